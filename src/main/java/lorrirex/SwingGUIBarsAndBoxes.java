/*
 * Builds the Swing controls that the host describes in byte messages: scroll bars, option message
 * boxes and menu bars. addScrollBar decodes a control number and bounds in hundredths of a
 * character cell, registers the bar in highActiveCtrls and places it on the current layered pane.
 * addMenuBar turns a bracketed menu text into two hashtables through repeated getMenuHash calls,
 * which hand the unparsed rest back under the key "dataStr"; createMenuComponent and
 * setItemsOnMenu then build a JMenuBar or popup from those tables. A control number that is
 * already registered is refused through pvxHost.synCan(65), and a malformed menu text through
 * synCan(87). addOptionMsgBox shows a JOptionPane built from comma options and returns the answer
 * as an upper-case word.
 */
package lorrirex;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;

import javxbaseui.PvxCanvas;
import javxbaseui.PvxComponent;
import javxbaseui.PvxGUIManager;
import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;

/**
 *
 *  Provides a Swing specific framework for the PvxGUIManager subsystem.
 */
public abstract class SwingGUIBarsAndBoxes extends SwingGUISession {
    SwingGUIBarsAndBoxes(PvxHost initPvxHost) {
        super(initPvxHost);
    }

    // SCROLL BAR ADD
    public  void addScrollBar(byte[] data, byte major)
    {
        // Message layout: bytes 0-1 hold the control number, bytes 2-9 hold four two-byte bounds
        // (x, y, width, height), and from byte 10 there is a two-byte option length followed by
        // the options.
        int ctlValue     = JavXUtil.byteToInt(data[0], data[1]);
        int indx         = 10;
        int optLen       = JavXUtil.byteTo_UInt(data[indx], data[indx+1]);
        JavXUtil.getOpt(data, false, indx);   
        indx             += (optLen + 2); 
        pvxScroll scrollBar = new pvxScroll(ctlValue, major, MainWin);
        Hashtable ActiveCtls = highActiveCtrls;
        
        // A control number that is already in the table is neither rebuilt nor re-added; the else
        // branch reports it through synCan(65).
        if (!ActiveCtls.containsKey("Ctl" + Integer.toString(ctlValue)))
		{
			
			PvxCanvas canvas = MainWin.highWindow.getCanvas(); 
			JLayeredPane lp = 
				(JLayeredPane)getCurrentComponentContainer();
			canvas.getTextPlaneModel().setCtrlAdded(true);
			
			if (lp.isVisible() && speedVisible)
            {
				// hide the layered pane while the speedometer is visible
                lp.setVisible(false);
            }
				
			int cvsW = canvas.getTextPlaneModel().getCharWidth();
			int cvsFntHLine = canvas.getTextPlaneModel().getCharHeight();
           
			// Bounds are floats in hundredths of a character. For example, if x decodes to 250.0
			// with a char width of 8 and a minimum column of 3, then x = (int)(2.5*8) + 3*8 = 44.
			// Width and height get no offset.
			int x = (int)(JavXUtil.byteToFloat(data[2], data[3])/100 * cvsW) + canvas.
                getTextPlaneModel().getMinColumnIx() * cvsW;
			int y = (int)(JavXUtil.byteToFloat(data[4], data[5])/100 * cvsFntHLine) + canvas.
                getTextPlaneModel().getMinLineIx() * cvsFntHLine;
			int width = (int)(JavXUtil.byteToFloat(data[6], data[7])/100 * cvsW);
			int height = (int)(JavXUtil.byteToFloat(data[8], data[9])/100 * cvsFntHLine);
			
			// Given bounds move below a dialog's menu bar. All-zero bounds stay zero, so the
			// default bars below apply; they are placed from where the canvas is.
			if (MainWin.highWindow.isDialWMnu() && x + y + width + height != 0)
			{
				y += 25;	
			}

			// 45 builds a horizontal bar and 124 a vertical one. Any other major leaves the bar
			// unregistered and off the pane, though it still gets a property helper below.
			switch (major)
			{
				case 45:
                    
                    // The bar is registered before default bounds are worked out, so a default bar
                    // is registered too.
                    ActiveCtls.put("Ctl" + Integer.toString(ctlValue), scrollBar);
                    //Zero bounds: default horizontal scroll bar below the high canvas.
					if (x + y + width + height == 0)
					{
						x = 0;
						// The bar sits directly under the canvas component and is one text line
						// tall. The window grows by that height and records that it has a height
						// scroll bar.
						y = MainWin.highCanvas.getTextPlaneView().getImplComponent().getY() + MainWin.highCanvas.getTextPlaneView().getImplComponent().getSize().height;
						width = MainWin.highCanvas.getTextPlaneView().getImplComponent().getSize().width;
						height = MainWin.highCanvas.getTextPlaneModel().getCharHeight();
						MainWin.highWindow.addToHeight(height);
						scrollBar.windowScroll = true;
						MainWin.highWindow.setScrllHeight(true);
					}

                    scrollBar.setBounds(x, y, width, height);
					lp.add(scrollBar,JLayeredPane.MODAL_LAYER); 
                    break;
                case 124:
                    ActiveCtls.put("Ctl" + Integer.toString(ctlValue), scrollBar);

                    //Zero bounds: default vertical scroll bar at the right of the high canvas.
					if (x + y + width + height == 0)
					{
						// The bar starts 4 pixels inside the canvas's right edge and is two
						// characters wide (16 pixels at a char width of 8). The window grows by
						// that width.
						x = MainWin.highCanvas.getTextPlaneView().getImplComponent().getSize().width - 4;
						y = MainWin.highCanvas.getTextPlaneView().getImplComponent().getY() + 1;
						width = MainWin.highCanvas.getTextPlaneModel().getCharWidth() * 2;
						height = MainWin.highCanvas.getTextPlaneView().getImplComponent().getSize().height;
						MainWin.highWindow.addToWidth(width);
						scrollBar.windowScroll = true;
						MainWin.highWindow.setScrllWidth(true);
					}
                    scrollBar.setBounds(x, y, width, height);
					lp.add(scrollBar,JLayeredPane.MODAL_LAYER); 

					// A height under two text lines marks the bar as a spinner; the default window
					// bar is none.
					if (!scrollBar.windowScroll && JavXUtil.byteToFloat(data[8], data[9])/100 < 2.0F )
					{
						scrollBar.spiner = true;
					}
                    break;
                default:
                    break;
            }

			// Every scroll bar gets a DefaultPropertyListHelper, whatever its major.
			scrollBar.setPropertyListHelper(new DefaultPropertyListHelper(scrollBar));
			// Focus is put back only when no window is on top: to the top frame's focus owner if
			// it has one, otherwise to the canvas component.
			if (PvxGUIManager.WINDOW_ON_TOP ==null) 
			{
				if (canvas.getTextPlaneView().getTopFrame() != null)
				{
					Component ownr = 
						canvas.getTextPlaneView().getTopFrame().getFocusOwner();
					
					if (ownr == null)	
						canvas.getTextPlaneView().getImplComponent().requestFocus();
					else 
					{
						ownr.requestFocusInWindow();
					}
				}
			}
		} 
        else
		{
			pvxHost.synCan(65);
		}
			
    }
 
   /**
    * Besides turning off the focus traversal keys, so that Tab and Shift-Tab reach the component
    * as ordinary key events, this sets the control string as a tooltip when SHOWCTLS is on.
    */
   public static void setFocusTraversalKeysEnabled(JComponent pvxComp){
       if (JavXUtil.SHOWCTLS)
       {
           pvxComp.setToolTipText(
                   ((PvxComponent)pvxComp).getCtlString());
       }
       pvxComp.setFocusTraversalKeysEnabled(false);
   }

	public static KeyStroke getHotKey(char key)
	{
		// A zero char means no hot key. Any other key is bound with Alt. The char goes in as a key
		// code, which for a letter is its upper case ('a' as a code is the keypad's 1).
		if (key == '\0') return null;

		// For example, 'f' gives the key code of F with the Alt mask, that is Alt+F.
		return KeyStroke.getKeyStroke(Character.toUpperCase(key),
                ActionEvent.ALT_MASK);
	}
    
    public String getLookAndFeelName(){
        return UIManager.getLookAndFeel().getName();
    }
    
	/**
	 * optString is a comma list read case-insensitively, and a later token of the same kind
	 * overrides an earlier one. For example, "stop,YESNO,tim=5" gives an error icon, Yes/No
	 * buttons and a 5000 ms timeout. A message type or option left at -1 is passed to
	 * PvxOptionPane as it is.
	 */
	public String addOptionMsgBox(String optString, String message, String title)
	{

	
		int optInt    = -1;
		int messageType = -1;
		int tim = -1;
		String timVal;
		String tmpArg;
		int x;
		String[] optionsStr = null;

		if (!optString.equals("")) 
		{
			StringTokenizer toke = new StringTokenizer(optString, ",");
			int tokeCt = toke.countTokens();

			for (x = 0; x < tokeCt; x++)
			{
				tmpArg = toke.nextToken().trim();

				if (tmpArg.equalsIgnoreCase("stop"))
				{
					messageType = JOptionPane.ERROR_MESSAGE;
				}
				else if (tmpArg.toUpperCase(JavXUtil.local).startsWith("TIM"))
				{
					// With no '=' present, indexOf gives -1, so the whole token is parsed as the
					// number. Seconds are then turned into milliseconds.
					int eq = tmpArg.indexOf('=');
					timVal = tmpArg.substring(eq+1).trim();

					tim = JavXUtil.stringToInt(timVal);
					tim *= 1000;
				}
				else if (tmpArg.equalsIgnoreCase("info"))
				{
					messageType = JOptionPane.INFORMATION_MESSAGE;
				}
				else if (tmpArg.equalsIgnoreCase("question") || tmpArg.equals("?"))
				{
					messageType = JOptionPane.QUESTION_MESSAGE;
				}
				else if (tmpArg.equalsIgnoreCase("exclamation") || tmpArg.equals("!"))
				{
					messageType = JOptionPane.WARNING_MESSAGE;
				}
				else if (tmpArg.equalsIgnoreCase("YESNO"))
				{
					optInt = JOptionPane.YES_NO_OPTION;
				}
				else if (tmpArg.equalsIgnoreCase("YES"))
				{
					// "YES" on its own also gets Yes/No buttons; only the null-answer mapping
					// below treats it differently.
					optInt = JOptionPane.YES_NO_OPTION;
				}
				else if (tmpArg.equalsIgnoreCase("CANCEL"))
				{
					optInt = JOptionPane.OK_CANCEL_OPTION;
				}
				else if (tmpArg.equalsIgnoreCase("YESNOCANCEL"))
				{
					optInt = JOptionPane.YES_NO_CANCEL_OPTION;
				}
				else if (tmpArg.equalsIgnoreCase("ABORT"))
				{
					// With custom labels, JOptionPane returns the chosen label object rather than
					// an index, so the final else branch answers "ABORT", "RETRY" or "IGNORE".
					optInt = JOptionPane.YES_NO_OPTION;
					optionsStr = new String[3];
					optionsStr[0] = "Abort";    // JOptionPane.YES_OPTION = 0
					optionsStr[1] = "Retry";    // JOptionPane.NO_OPTION  = 1
					optionsStr[2] = "Ignore";	// JOptionPane.CANCEL_OPTION = 2
				}
				else if (tmpArg.equalsIgnoreCase("RETRYCANCEL"))
				{
					// Only the labels are set here; the option type keeps whatever an earlier
					// token gave it, or -1.
					optionsStr = new String [2];
					optionsStr[0] = "Retry";    // JOptionPane.OK_OPTION     = 0
					optionsStr[1] = "Cancel";   // JOptionPane.CANCEL_OPTION = 1
				} 
			} //for 
		} // not equal ""

		// len is the message length before the line-break and tab replacements.
		int len = message.length();
		message = message.replaceAll("\u008a","\n");
		message = message.replaceAll("\t","    ");
		PvxOptionPane pane = new PvxOptionPane(message,
											   messageType,
											   optInt, 
											   optionsStr, 
											   len);
		// The dialog's parent is the high canvas's top frame. It stays null when there is no main
		// window or high canvas.
		JFrame prntModal = null;
		
		if (this.MainWin != null)
		{ 
			if (this.MainWin.highCanvas != null)
			{
				prntModal = 
					(JFrame)this.MainWin
						.highCanvas.getTextPlaneView().
						getTopFrame();
	
				getHighCanvas().getTextPlaneView().speedVisible();
			}
		}
		Timer timeOut = null;

		try
		{
			// The option-pane flag is on only while the dialog is up. The outer finally clears it
			// and stops the timer even if showing the dialog throws.
			this.setOptionPanVis(true);
			// In an applet without a top frame, the applet frame is disabled while the modal
			// dialog shows. The finally re-enables it and gives focus back to the frame and the
			// canvas.
			if (prntModal == null && MainWin != null && JavXUtil.isApplet)
			{
				MainWin.getAppletFrame().setEnabled(false);
				try {
					JDialog dialog = pane.createDialog(JOptionPane.getFrameForComponent(MainWin), title);
					dialog.setModal(true);

					// The timer must be started before show(), because show() on a modal dialog
					// blocks until the dialog is hidden. The timer's hide is what ends that block.
					timeOut = timeOutMsgBx(tim, dialog, timeOut);
						
					dialog.show();
					dialog.dispose();
				} finally {
                    MainWin.getAppletFrame().setEnabled(true);
                    MainWin.getAppletFrame().requestFocus();
					if (MainWin.highCanvas != null)
						MainWin.highCanvas.getTextPlaneView().getImplComponent().requestFocus();
				}
			}
			else
			{
				// JOptionPane.createDialog returns a modal dialog, so show() blocks here as well.
				JDialog dialog = pane.createDialog(prntModal, title);
	
				timeOut = timeOutMsgBx(tim, dialog, timeOut);
				dialog.show();
				dialog.dispose();
			}
		} finally {
			this.setOptionPanVis(false);
			if (timeOut != null) {
				timeOut.stop();
			}
		}
		// A null value is answered from the whole option string, not from single tokens. For
		// example, "stop,YESNO" matches no case and gives "CANCEL", while plain "YESNO" gives
		// "NO".
		Object selectedValue = pane.getValue();
		String returnVal = "CANCEL";
	
		if (selectedValue == null)	
		{
			if (optString.equalsIgnoreCase("YESNO"))
			{
				returnVal = "NO";
			}
			else if (optString.equalsIgnoreCase("YES"))
			{
				returnVal = "YES";
			}
			else if (optString.equalsIgnoreCase("CANCEl"))
			{
				returnVal = "CANCEL";
			}
			else if (optString.equalsIgnoreCase("YESNOCANCEL"))
			{
				returnVal = "CANCEL";
			}
			else if (optString.equalsIgnoreCase("ABORT"))
			{
				returnVal = "ABORT";
			}
			else if (optString.equalsIgnoreCase("RETRYCANCEL"))
			{
				returnVal = "CANCEL";
			}
			else if (optString.equalsIgnoreCase("OK"))
			{
				returnVal = "OK";
			}
		}
		else if (selectedValue instanceof Integer) 
		{
			// OK_OPTION has the same value as YES_OPTION (0), so an OK button answers "YES".
			// CLOSED_OPTION answers "OK".
			switch (((Integer)selectedValue).intValue())
			{
			case JOptionPane.CLOSED_OPTION:
				returnVal = "OK";
				break;
			case JOptionPane.YES_OPTION:
				returnVal = "YES";
				break;
			case JOptionPane.NO_OPTION:
				returnVal = "NO";
				break;
			case JOptionPane.CANCEL_OPTION:
				returnVal = "CANCEL";
				break;
			} // switch
		}
		else 
		{
			// A custom label comes back upper-cased in JavXUtil.local, for example "Retry" becomes
			// "RETRY".
			returnVal = selectedValue.toString()
				.toUpperCase(JavXUtil.local);
		}

		return (returnVal);
	}

	/**
	 * With tim of 0 or less, the given timer (null at both call sites) is returned unchanged.
	 * Otherwise a started, repeating Swing timer hides the dialog on each tick until the caller
	 * stops it.
	 */
	private Timer timeOutMsgBx(int tim, final JDialog dialog, Timer timeOut) {
		if (tim > 0) {
			timeOut =
				new Timer(
					tim,
					new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							dialog.setVisible(false);
						}
					});
			timeOut.start();
		}
		return timeOut;
	}
	
	// creates a MENU JMenuBar
    public void addMenuBar (byte[] data)
	{                       
        // data is a two-byte control number followed by menu text from byte 2. With null or fewer
        // than 6 bytes, menus are reset and a bar holding one blank menu under control number
        // 500000 is installed.
        Hashtable menuItems = new Hashtable(); //Sub menu items, keyed by the id of
                                               //the menu that holds them.
        Hashtable topMenu = new Hashtable();   //Only the key "Menu", holding the
                                               //top level menu items.
		JMenuBar mb = null;
	
       	JFrame frame = (JFrame) MainWin.highCanvas.getTextPlaneView().getTopFrame(); 
		Hashtable menuBars = getMenuBars();
		// A dialog without its own menu bar puts the menu on the main window, whose menus are
		// reset first. In either case the dialog's menuBars table is the one that is used.
		if (MainWin.highWindow instanceof JavXDialogFrame)    
		{
			JavXDialogFrame jd = (JavXDialogFrame) MainWin.highWindow;
			
			if (!jd.mnuBar) 
            {
				frame = MainWin;    
				rstMnu(frame, menuBars);
			}	
			menuBars =  jd.menuBars;
		}

			int ctlValue = 500000;
		if (data == null || data.length < 6)
		{
			rstMnu(frame, menuBars); 
			Vector vec = new Vector();     
			vec.add(new pvxMenu(" ", MainWin, true));
			topMenu.put("Menu", vec);
			mb = (JMenuBar)createMenuComponent(topMenu, menuItems, ctlValue, true);
		} 
		else
		{
			ctlValue = JavXUtil.byteToInt(data[0], data[1]);
			
			// A repeated control number is refused before any parsing, and the frame's current bar
			// is left in place.
			if (menuBars.containsKey("Ctl" + Integer.toString(ctlValue)))
			{
				pvxHost.synCan(65);
				return;
			}

            String dataStr = JavXUtil.arrayToString(data, 2); 

			// Each pass consumes one bracketed list. A ":[" anywhere means a sub menu list is
			// parsed first, otherwise the top list. The rest of the text comes back under
			// "dataStr" in whichever table was filled. A failed parse returns with nothing
			// installed.
			while (dataStr != null && dataStr.length() > 1)
			{
			    int colBrc = dataStr.indexOf(":[");		//Menu with sub menu items.
    
                if (colBrc > 0)	
				{
					if (!getMenuHash(dataStr, colBrc + 1, false, menuItems, true))
						return;	
					
					dataStr = (String)menuItems.get("dataStr");
				} else
				{
					colBrc = dataStr.indexOf('[');	//Top menu item.
					if (!getMenuHash(dataStr, colBrc, true, topMenu, true))
						return;
					
					dataStr = (String)topMenu.get("dataStr");
				}
			}
            //Clean up
            if (menuItems.containsKey("dataStr")) { menuItems.remove("dataStr");    }
            if (topMenu.containsKey("dataStr")){topMenu.remove("dataStr");}

			//Walk the hashtable and return a JComponent that can be attached to the 
			//this canvas's frame image.
						
			mb = (JMenuBar) createMenuComponent(topMenu, menuItems, ctlValue, true);
			menuBars.put("Ctl" + Integer.toString(ctlValue), mb);
		}
		
		// Without a frame, the bar is only stored in menuBars and attached nowhere.
		if (frame == null)
		{
			if (JavXUtil.isApplet)
			{
				// no frame to attach the menu bar to
			} 
		}
		else
		{
			// invalidate and validate around setJMenuBar make the frame lay out again with the new
			// bar, or with none when mb is null.
			frame.invalidate();
			
			if (mb != null) {
                mb.setBorderPainted(false);
            }
			frame.setJMenuBar(mb);
			frame.validate();
			
			if (frame instanceof JavXDialogFrame) 
			{
				((JavXDialogFrame) frame).mnuBarCtl = ctlValue; 
			} 
		}

		if (mb != null)
		{
			// The main window's status bar is repositioned after the bar height is recorded.
			JavXUtil.DEFAULT_MENUBAR_H = mb.getHeight();
			if (frame instanceof MainWindow) {
				((MainWindow) frame).positionStatBar(frame);
            }
		}
	}
	
	//Clears the menu bars and removes the frame's current menu bar.
	public void rstMnu (JFrame frame, Hashtable menuBars)
	{
		// This clears both the passed table and the inherited topMenu table. Each menu on the
		// frame's bar is emptied before the bar itself is removed.
		menuBars.clear();
		
		topMenu.clear();
			
		if (frame != null)
		{
			JMenuBar menBar = frame.getJMenuBar();
			if (menBar != null)
			{
			
				for (int x = 0; x < menBar.getMenuCount(); x++)
				{
					//cast the Component to reach the removeAll method
					//java.awt Component doesn't have removeAll
					Component menuComp = menBar.getComponent(x);
					if (menuComp instanceof pvxMenuItem) {
						pvxMenuItem mit = (pvxMenuItem) menuComp;
						mit.removeAll();
					} else if (menuComp instanceof pvxMenu) {
						pvxMenu mnut = (pvxMenu) menuComp;
						mnut.removeAll();
					} 
				}
				      
				menBar.removeAll();
				frame.remove(menBar);
			}
		}    
		menuBars = new Hashtable();	
	}

	/**
	 * Hashtable topMenu will contain the top level menu item
	 * keyed by "Menu" with its sub menus added to it.
	 *
	 * 
	 * Hashtable menuItems will contain all of the sub menu
	 * items keyed by the id of the menu that holds them.
	 * 
	 * If menuBar is true a JMenuBar will be returned, if false
	 * a JPopupMenu will be returned including the pvxPopup separators.
	 */
	JComponent createMenuComponent(Hashtable topMenu, Hashtable menuItems, int ctlValue, boolean menuBar)
	{
		JComponent mb;
		if (menuBar) {
			mb = new JMenuBar();
		}
		else {
			mb = new PvxPopup(MainWin);
		}
		
        //Do the top first, then pass the menubar to setItemOnMenu to recursively 
        //build the menu tree.
        if (topMenu.containsKey("Menu")){
            // A top entry with empty text becomes a separator on a popup and is dropped on a menu
            // bar. A top entry that has no sub items becomes a plain pvxMenuItem carrying its
            // control number, mnemonic and icon.
            Vector topMenuItems = (Vector)topMenu.get("Menu");
            Enumeration e = topMenuItems.elements();
			while (e.hasMoreElements()) {
				pvxMenu m = (pvxMenu)e.nextElement();

				if (m.getText().equals("")) {
					if (mb instanceof PvxPopup) {
						((PvxPopup)mb).addSeparator();
					}
				} else {
					// A menu still holding pvxMenu.DEF_MENU_CTL takes the bar's control number.
					if (m.ctlValue == pvxMenu.DEF_MENU_CTL)
						m.ctlValue = ctlValue;

					setItemsOnMenu(m, menuItems, ctlValue);
					if (m.getItemCount() == 0) {
						pvxMenuItem pvxmi = new pvxMenuItem(m.getText(), MainWin, menuBar);

						pvxmi.setCtl(m.ctlValue, (char)m.getMnemonic()+"");
						pvxmi.setMnemonic((char)m.getMnemonic());
						pvxmi.setIcon(m.getIcon());
						mb.add(pvxmi);
					} else
						mb.add(m);
				}
			}
		}		
		return mb;
	} 

	/**
	 * Parses the list whose '[' is at colBrc. With menu true its items become pvxMenu objects
	 * under "Menu"; otherwise they become pvxMenuItem objects keyed by the text between the
	 * character after the previous ']' and the ':'. Trace for "[File,Edit],File:[Open,Save]":
	 * colBrc 17 gives key "File" and items Open and Save, and menuDataStr leaves "[File,Edit]".
	 * The next call, with colBrc 0, puts File and Edit under "Menu" and leaves "".
	 */
	boolean getMenuHash(String dataStr, int colBrc, boolean menu, Hashtable menuItems, boolean putOnMenuBar)
	{
		if (colBrc < 0) 
		{
			pvxHost.synCan(87);
			return false;
		}
		Vector menuItemVec = new Vector();
		Vector topMenu = new Vector();
		String  menuItemKey   = "";
		String  menuItem      = "";

		int prevCloseBrc = dataStr.lastIndexOf(']', colBrc);
		if (menu)
			menuItemKey = "Menu";
		else
		{
			if (prevCloseBrc == -1)	
				menuItemKey = dataStr.substring(0,colBrc-1); 	//Menu item does not directly follow
																//the menu item
			else
				menuItemKey = 
					dataStr.substring(prevCloseBrc + 2,colBrc-1);    	//Menu item does follow with sometext
		}
		// In a key with '#', the text from '#' to the next comma is dropped. For example, "A#3,B"
		// becomes "AB".
		int cNumb = menuItemKey.indexOf("#");
		if (cNumb != -1)
		{
			String prefix = menuItemKey.substring(0,cNumb).trim();
			int cma = menuItemKey.indexOf(',', cNumb);
			menuItemKey.substring(cNumb+1, cma).trim();
			String suffix = menuItemKey.substring(cma+1).trim();
			menuItemKey = prefix + suffix;
		}

		int closeBrc = dataStr.indexOf(']', colBrc);

		if (closeBrc < 0)								//Missing ']' 
		{
			pvxHost.synCan(87);
			return false;
		}

		// A comma inside the list means several items; otherwise the single item runs up to ']'.
		int comma = dataStr.indexOf(',', colBrc);
		if (comma != -1 && closeBrc != -1)
		{
			int menuItemLen = Math.min(comma,closeBrc);
			if (comma < closeBrc)
			{
				int mark = colBrc + 1;
				menuItem = dataStr.substring(mark, menuItemLen);
				while (comma < closeBrc && comma != -1)	
				{
					if (menu) 
					{
						topMenu.add(new pvxMenu(menuItem, MainWin, putOnMenuBar));
						menuItems.put(menuItemKey, topMenu);
					}
					else 
					{
						// An empty item is stored as the string "sep", which setItemsOnMenu turns
						// into a separator.
						if (menuItem.equals(""))
							menuItemVec.add("sep");
						else
							menuItemVec.add(new pvxMenuItem(menuItem, MainWin, putOnMenuBar));
							
						menuItems.put(menuItemKey, menuItemVec);
					}
	
					// After each item, the next end is the nearer of the following comma and ']'.
					// When either is missing, the farther one is used, which for the last item is
					// ']'.
					closeBrc = dataStr.indexOf(']', comma + 1);
		
					mark = comma;
					comma = dataStr.indexOf(',', mark + 1);
					if (comma != -1 && closeBrc != -1)
					{
						menuItemLen = Math.min(comma, closeBrc);
						menuItem = dataStr.substring(mark + 1, menuItemLen);			
					}
					else	
					{
						menuItemLen = Math.max(comma, closeBrc);
						menuItem = dataStr.substring(mark + 1, menuItemLen);			
				
					}
					
				}
	
				if (menu) {
					topMenu.add(new pvxMenu(menuItem, MainWin, putOnMenuBar));
					menuItems.put(menuItemKey, topMenu); //Top menu finished
				}
				else 
				{
					if (menuItem.equals(""))
						menuItemVec.add("sep");
					else
						menuItemVec.add(new pvxMenuItem(menuItem, MainWin, putOnMenuBar));
						
					menuItems.put(menuItemKey, menuItemVec);
				}
							
				dataStr  = menuDataStr(dataStr, prevCloseBrc, menuItemLen);
			}
			else
			{
			
				menuItem = dataStr.substring(colBrc + 1, closeBrc);

				if (menu)
				{
					topMenu.add(new pvxMenu(menuItem, MainWin, putOnMenuBar));
					menuItems.put(menuItemKey, topMenu);
				} else {
					if (menuItem.equals(""))
						menuItemVec.add("sep");
					else
						menuItemVec.add(new pvxMenuItem(menuItem, MainWin, putOnMenuBar));

					menuItems.put(menuItemKey, menuItemVec);
				}
				dataStr = menuDataStr(dataStr, prevCloseBrc, menuItemLen);
			}
		} //End of complete menu item
		else if (comma != -1 || closeBrc != -1)
		{
			int menuItemLen;
			if (closeBrc == -1)
			{
				pvxHost.synCan(87);
				return false;
			}
			else if (comma == -1)
			{
				menuItemLen = closeBrc;

				menuItem = dataStr.substring(colBrc + 1, menuItemLen);
				if (menu) {
					topMenu.add(new pvxMenu(menuItem, MainWin, putOnMenuBar));
					menuItems.put(menuItemKey, topMenu); //Top menu finished
				} else {
					if (menuItem.equals(""))
						menuItemVec.add("sep");
					else
						menuItemVec.add(new pvxMenuItem(menuItem, MainWin, putOnMenuBar));

					menuItems.put(menuItemKey, menuItemVec);
				}
				dataStr  = menuDataStr(dataStr, prevCloseBrc, menuItemLen);
			}		
		}
		else 
		{
			
			pvxHost.synCan(87);
			return false;
		}
			
		menuItems.put("dataStr", dataStr);	//dataStr will be removed from hashTable on return
											// to calling method.
		return true;
	}

	/**
	 * menuItemLen is the index of the list's ']'. When the list is at the front (prevCloseBrc -1),
	 * everything through that ']' and one following comma is cut off, or all of it if nothing
	 * remains. Otherwise the text after the previous ']' up to and including this ']' is cut out,
	 * as in "[File,Edit],File:[Open,Save]" becoming "[File,Edit]".
	 */
	public String menuDataStr(String dataStr, int prevCloseBrc, int menuItemLen) 
	{
				
		if (prevCloseBrc == -1)
		{
			dataStr.length();
			if (menuItemLen + 1 > dataStr.length() - 1)
			{
				dataStr = "";
	
			}	
			else
			{	
				dataStr  = dataStr.substring(menuItemLen + 1);
				if (dataStr.charAt(0) == ',')
					dataStr = dataStr.substring(1);
			}
							
		} // Menu item following current menu item without text
					
		else	//Another menu (partial) next in the buffer
		{
			dataStr = dataStr.substring(0, prevCloseBrc + 1) +
					  dataStr.substring(menuItemLen + 1);
		}	
		
		return dataStr;
	}


	/* 
	*=============================================================================================
	*             SET MENU BAR ITEMS 
	*=============================================================================================
	* 
	*	Used to set menu bar items 
	*
	*/
	private void setItemsOnMenu(pvxMenu m, Hashtable menuItems, int ctlValue)
	{
        //Recursively searches menuItems for all contained menu items and
        //creates pvxMenu objects containing pvxMenu objects as required.  
		String hotKey = m.menItID;
		Vector menuIt = null;
		
		// The holder's id is looked up all upper-case, then all lower-case, so a mixed-case key
		// matches neither.
		if (menuItems.containsKey(hotKey.toUpperCase(JavXUtil.local)))
			menuIt = (Vector)menuItems.get(hotKey.toUpperCase(JavXUtil.local));
		else if (menuItems.containsKey(hotKey.toLowerCase(JavXUtil.local)))
			menuIt = (Vector)menuItems.get(hotKey.toLowerCase(JavXUtil.local));
		
		
		if (menuIt != null)
		{
			Enumeration menuVec = menuIt.elements();
			while (menuVec.hasMoreElements())
			{

				try {
					pvxMenuItem pvxmi = (pvxMenuItem)menuVec.nextElement();
					// Each item gets the bar's control number and its holder's id.
					pvxmi.setCtl(ctlValue, hotKey);

					String subMenuId = pvxmi.menItID;
					// An item whose own id has an entry of items becomes a sub menu, built by
					// recursing with the same tables.
					if (menuItems.containsKey(subMenuId.toUpperCase(JavXUtil.local)) ||
							menuItems.containsKey(subMenuId.toLowerCase(JavXUtil.local)))
					{
						pvxMenu subMenu = new pvxMenu(pvxmi.getText(), MainWin, true);
						subMenu.setMnemonic(pvxmi.getMnemonic());
						subMenu.menItID = subMenuId;
						setItemsOnMenu(subMenu, menuItems, ctlValue);
						m.add(subMenu);
					}
					else {
						m.add(pvxmi);
					}
				}
				catch (ClassCastException cce)
				{   
					// a "sep" entry marks a separator
					m.addSeparator();
				}
			}
		}
	}
}
