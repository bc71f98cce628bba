/*
 * A radio button for a control that reports each action through focusSubject and records how it
 * was activated in an end-of-message byte, which getChkState or getEOM reads once. processKeyEvent
 * handles the keys: the arrows move focus within the ButtonGroup looked up from the GUI manager,
 * Enter writes 13 straight to the connection, and Tab records 9. A title can embed an image name
 * in braces, which setText loads through guiMngr, and the text and icon layout is recomputed
 * whenever the text, bounds or font change. doClick selects the button with the action listener
 * detached.
 */
package lorrirex;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxGUIManager;
import javxbaseui.TextPlaneMouseListener;
import javxbaseui.pvxKeyListener;

public class pvxRadio extends JRadioButton implements SwingButtonComponent, ActionListener {

	/**
	 * subId identifies this button within its group and becomes the first byte of getChkState.
	 */
	public int ctlValue, options, subId, focusValue =0;
	/**
	 * signlOnly, set by option 0x200000 or setSignalOnly, also stops the button from taking focus
	 * when clicked.
	 */
	boolean hasFocus,signlOnly;
	String message,prevMess;
	byte major, eom;

	MainWindow applet;	
	/**
	 * The group is cached after the first successful lookup in getPvxBtnGrp.
	 */
	ButtonGroup butGrp;
	TextPlaneMouseListener mlist;
	String iconName;
	ConcretePvxFocusSubject focusSubject;
	RightMouseListener rml;
	PropertyListHelper plh;
	PvxGUIManager guiMngr;
	SwingButtonHelper btnHelper; 
	/**
	 * icn is read at indices 0 and 1, and at 0 to 3 when bit 0x80000 is set, so it needs at least
	 * that many entries.
	 */
	public pvxRadio(int ctl,  
			String title, ImageIcon[] icn, 
			int opt, 
			String tip,
			Font font,
			int subI,
			String mess,
			char hotKey,
			byte maj, MainWindow appl,
			Color bgCol,
			int mctl,
			boolean imgOnLeft) {
		super(); 
		setMargin(new Insets(0,0,0,0));
		setBackground(bgCol);
		applet = appl;
		// guiMngr is set before the setText calls below, which may load an image through it.
		guiMngr = applet.conCon.getPvxGuiManager();
		setText(title);
		options = opt;
	  	scanOptions();
	  	btnHelper = new SwingButtonHelper(this, options);
		setContentAreaFilled(false);
		// A text-only title ending in ':' puts the text before the button, right-aligned, and
		// drops the colon, so "Name:" shows as "Name". Otherwise imgOnLeft chooses the side.
		if (icn[0] == null && !title.equals("")) {
			if (title.endsWith(":")) {
				setHorizontalTextPosition(SwingConstants.LEADING);
				setHorizontalAlignment(SwingConstants.RIGHT);
				setText(title.substring(0, title.length()-1));
			}
		}
		else
		if (imgOnLeft) {
			setHorizontalTextPosition(SwingConstants.RIGHT);
			setHorizontalAlignment(SwingConstants.LEFT);			
		}
		else {
			setHorizontalTextPosition(SwingConstants.LEFT);
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		major = maj;
		subId=subI;
		// With bit 0x80000 the four icons serve as the disabled, normal, rollover and selected
		// images, and the text is centered over them.
		if ((opt & 0x80000) != 0) {
			setBorder(null);
			setDisabledIcon(icn[0]); 
			setIcon(icn[1]);
			setRolloverIcon(icn[2]);
			setSelectedIcon(icn[3]);
			setHorizontalTextPosition(SwingConstants.CENTER);
		}
		else {
			if (icn[0] != null) {
				setIcon(icn[0]);
				setContentAreaFilled(true);
			}
			if (icn[1] != null) {
				setSelectedIcon(icn[1]);
				setContentAreaFilled(true);
			}
		}
		// '~' means no hot key
		if (hotKey != '~')
			setMnemonic(hotKey);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		if (!tip.equals(""))
			setToolTipText(tip); 
		setFont(font);
		ctlValue = ctl;
     	message=mess;
     	
   		addFocusListener(new FocusEventHandler(this));
    	addActionListener(this);
    	
    	// Enable key events
    	enableEvents(AWTEvent.KEY_EVENT_MASK);
    	addKeyListener(new pvxKeyListener(applet.conCon,true));
    	mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
		addMouseListener(new MouseEventHandler(this));
		if (mctl != 0) {
	    	rml = new RightMouseListener(mctl, appl);     	
	    	addMouseListener(rml);
	    }

    	focusSubject = new ConcretePvxFocusSubject(this, applet.conCon, guiMngr);
	}
	public void removeAllPvxListeners() {
		removeActionListener(this);
		removeMouseMotionListener(mlist);
		if (rml != null)
			removeMouseListener(rml);
		focusSubject.removeAll();
	}

	public void processKeyEvent(KeyEvent evt) {
		// Only KEY_PRESSED is examined, and every event still goes on to the inherited handling
		// below.
		if (evt.getID() == KeyEvent.KEY_PRESSED) {
			switch (evt.getKeyCode()) {
				case KeyEvent.VK_TAB :
					setEOM((byte)9);
					break;
				case KeyEvent.VK_LEFT :
				case KeyEvent.VK_UP :
					focusOn(false);
					evt.consume();
					break;	
				case KeyEvent.VK_RIGHT :
				case KeyEvent.VK_DOWN :
					focusOn(true);
					evt.consume();
					break;
				case KeyEvent.VK_ENTER :
					setEOM((byte)13);
					// Enter bypasses the observers and writes 13 straight to the connection,
					// flushing it at once.
					applet.conCon.write(13);
					applet.conCon.writeflush();
					evt.consume();
					break;				
			}
		}
		super.processKeyEvent(evt);
	}
   // Moves focus to the next or previous button of the group, wrapping around
   private void focusOn(boolean next) {
	   // In a group of A, B and C, next from C focuses A and previous from A focuses C. A button
	   // not found in the group, or with no group registered, moves nothing.
	   ButtonGroup bg = getPvxBtnGrp();
	   if (bg == null) return;
	   // prvRb tracks the element just before this one. With this as the only member, Next wraps
	   // back to itself, and Previous runs the inner loop to the end and also lands on itself.
	   JComponent prvRb = null;
	    Enumeration e = bg.getElements();
	   while (e.hasMoreElements()) {
		   JComponent rd = (JComponent) e.nextElement();
		   if(rd != this) { 
			   prvRb = rd;
			   continue;
		   }
		   if(next) {
			   if(!e.hasMoreElements()) {
				   e = bg.getElements();
			   }
			   ((JComponent) e.nextElement()).requestFocusInWindow();
			   return; 
		   }
		   if(prvRb == null) {
			   while (e.hasMoreElements()) rd = (JComponent) e.nextElement();
			   rd.requestFocusInWindow();
			   return;
		   } 
		   prvRb.requestFocusInWindow();
		   return; 
		}
	}
	public ButtonGroup getPvxBtnGrp() {
		// The key is "Ctl" plus ctlValue, so 7 gives "Ctl7". It is looked up in the global table
		// when major is 114 and in the active table otherwise. A failed lookup is not cached and
		// is retried on the next call.
		if (butGrp == null) 
			butGrp = (ButtonGroup) 
				(major == 114 ? applet.conCon.getPvxGuiManager().getGlobalCtrls() : applet.conCon.getPvxGuiManager().getHighActiveCtrls()).get(
					new StringBuffer().append("Ctl").append(Integer.toString(ctlValue)).toString());
		return butGrp;
	}
	/**
	* Applies the option flags to the button.
	*/
	public void scanOptions() {
		// Flags are only applied here and never undone, so a later call cannot re-enable or show
		// the button.
		if ((1 & options)!=0)
			setEnabled(false);
		if ((2 & options)!=0)
			setVisible(false);
		if ((4 & options) != 0 ||
			(0x400000 & options)!=0)
			setBorderPainted(false);
		if ((0x100000 & options) !=0) {
			setContentAreaFilled(false);
		}
		if ((0x200000 & options)!=0) {
			signlOnly = true;
			setRequestFocusEnabled(false);
		}
	}
   public boolean isManagingFocus() {
		return true;
    }
   public boolean isFocusTraversable() {
		return true;
	}
	/**
	 * Every action event notifies observers with ctlValue; doClick avoids this by detaching the
	 * listener.
	 */
	public void actionPerformed(ActionEvent ae) {
		focusSubject.notifyCtlEventObservers(ctlValue);
	}
	static class MouseEventHandler extends MouseInputAdapter {
		final pvxRadio owner;	
		MouseEventHandler(pvxRadio radio) {
			owner = radio;
		}
		/**
		 * A single press sets 1 and a multiple press sets 2. Because the press comes before the
		 * action event, getChkState called from an observer can tell which it was.
		 */
		public void mousePressed(MouseEvent e) {
			if (e.getClickCount() > 1) {
				owner.setEOM((byte)2);
				return;
			}
		    owner.setEOM((byte)1);
		}
	}
	/* 
	 *  A method to return state info
	 */

	public byte[] getChkState( ) {
		// subId 3 after a double press gives {3, 2}, and the end byte is reset to 0.
		byte[]  retData = new byte[2];
		retData[0] = (byte)subId;
		retData[1] = getEOM();
		return retData;
	}
	public byte getEOM( ) {
		byte retByte = eom;
		eom = 0;
		return retByte;
	}
	public void setEOM(byte eo) {
		eom = eo;
	}
	/**
		*    Method to return the XML control reference GetMajorNum
		*/
	public byte getMajor() {
			return major;
		}
	public void setEnabled(boolean enabled) {
		if(enabled != isEnabled()) {
			if (mlist == null)
				mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
	  		if(enabled)
				removeMouseMotionListener(mlist);
			else
  				addMouseMotionListener(mlist);
  			super.setEnabled(enabled);
		}
	}		
	public int getCtl() {
		return ctlValue;
	}		
	/**
	 * time is ignored. The button is selected directly, with this listener detached during the
	 * change so observers are not notified.
	 */
	public void doClick(int time) {
		removeActionListener(this);
		super.setSelected(true);
		addActionListener(this);
	}
	/**
	 * Control 7 with subId 3 gives "Ctl7:3", unlike the group key "Ctl7" used in getPvxBtnGrp.
	 */
	public String getCtlString() {
		return new StringBuffer().append("Ctl").append(ctlValue).append(":").append(subId).toString();
	}		
	public String getProps() {
		return ",BitmapPosition,HoverColour,Tbl,Text,";
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String mess) {
		message = mess;
	}		
  	static class FocusEventHandler extends FocusAdapter {
		final pvxRadio owner;	
		FocusEventHandler(pvxRadio radio) {
			owner = radio;
		}
		/**
		 * Both focus directions are forwarded to the observers, which decide what to send.
		 */
		public void	focusGained(FocusEvent evt) {
	    	owner.hasFocus=true;
			owner.focusSubject.notifyFocusObservers(evt);
	    }
	    public void	focusLost(FocusEvent evt) {	
	    	owner.hasFocus=false;
			owner.focusSubject.notifyFocusObservers(evt);
		}
	}
	public void setAuto(boolean aut) {
		
	}
	public boolean getAuto() {
		return false;
	}
    public void setFocusVal(int ctl) {
    	focusValue = ctl;
    }
    public int getFocusVal() {
    	return focusValue;
    }
	/**
	 * For "Save {disk} now" the image "disk" is looked up and the text becomes "Save  now". If the
	 * image is not found, the braces are still removed and the icon is left as it was. With "{}",
	 * or a '}' missing or placed before '{', the text stays as given. Text without '{' removes any
	 * icon. iconName is reset first and is set only when the image loads.
	 */
	public void setText(String writeValue) {
		iconName = "";
		int opnBrcI = writeValue.indexOf('{');
		if (opnBrcI != -1) {
			int closeBrcI = writeValue.indexOf('}');
			if (closeBrcI > opnBrcI+1) {
				String imageName = writeValue.substring(opnBrcI + 1, closeBrcI);
				Image masterIm = guiMngr.uniGetImage(imageName.trim(), false, this);
				if (masterIm != null) {
					iconName = imageName;
					setIcon(new ImageIcon(masterIm));
					setContentAreaFilled(true);
					setBorderPainted(true);
				}
				writeValue = writeValue.substring(0,opnBrcI) + writeValue.substring(closeBrcI + 1);
			}			
		}
		else {
			if (getIcon() != null) {
				setIcon(null);
				setContentAreaFilled(false);
				setBorderPainted(false);
			}
		}
		super.setText(writeValue);
		SwingGUIManager.pvxTextIconLayout(this);
	}
	/**
	 * The layout depends on size as well as text, so it is redone here and in setFont.
	 */
	public void	setBounds(int x, int y, int width, int height) {
		super.setBounds(x,y,width,height);
		SwingGUIManager.pvxTextIconLayout(this);
	}
	public void setFont(Font font) {
		super.setFont(font);
		SwingGUIManager.pvxTextIconLayout(this);
	}
	public void setIconName(String icn) {
		iconName = icn;
	} 
	public String getIconName() {
		return iconName;
	}
	public PvxGUIManager getGuiMngr() {
		return guiMngr;
	}
	/**
	   *    Method to return storable properties data
	   */
	public String getPropVal(String propName,boolean bNumeric) {
		return btnHelper.getPropVal(propName, bNumeric);
	}
   
	public void setPropVal(String propName,String writeValue,boolean bNumeric) {
		btnHelper.setPropVal(propName, writeValue, bNumeric);
	}
	public boolean getSignalOnly() {
		return signlOnly;
	}
	public void setSignalOnly(boolean signl) {
		signlOnly = signl;
		// Focus-on-click is kept in step with the flag, as scanOptions does.
		setRequestFocusEnabled(!signlOnly);
	}
	public void setPvxState(String state) {
	}
	public RightMouseListener getRightMouseListener() {
		return rml;
	}	
	public void addRightMouseListener(int mnu_ctl) {
		rml = new RightMouseListener(mnu_ctl, applet);
		addMouseListener(rml);
	}		
	public PropertyListHelper getPropertyListHelper() {
		return plh;
	}	
	public void setPropertyListHelper(PropertyListHelper initPlh) {
		plh = initPlh;
	}
}
