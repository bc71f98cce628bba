package lorrirex;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.KeyStroke;
import javax.swing.event.MouseInputAdapter;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.TextPlaneMouseListener;
import javxbaseui.pvxKeyListener;

import javxclientcontrol.JavXUtil;

/**
 * This is a wrapper class for the JComboBox class. It uses the EOM byte to
 * notify other objects that it has received an action which is being processed
 * in a non-standard response fashion.
 */
public class pvxDropBox extends JComboBox implements SwingBasicTextComponet, ActionListener {
	/**
	 * Property names are wrapped in commas so a lookup of ",Name," matches whole names only. Keep
	 * the leading and trailing comma when editing this list.
	 */
	public String allTableProps = ",CurrentItem,DroppedOn,Item,ItemCount,ItemText,Sep,SepLoad,SignalOnExit,Tbl,"; 

	int ctlValue;
	int options;
	int focusValue = 0;
	int item;
	char sep = '\250';
	char sepload;
	byte major;
	/**
	 * EOM byte sent with the next signal; getEOM reads it and clears it back to 0.
	 */
	private byte eom = 0; 
	private boolean hasFocus;
	private boolean auto; 
	private boolean keypressed;
	private boolean pvxAction;
	private boolean ctlSent;
	private boolean ctlSend;
	private boolean changed;
	
	public boolean metal;
	String message; // A holder onto which other objects can store 
	         // whatever information they desire.
	String prevMess;
	String tbl;
	
	private KeyStroke key;
	

	MainWindow applet;
	TextPlaneMouseListener mlist;
	pvxKeyListener pkl;
	boolean ingrid;
	boolean lookupCellType;
	ConcretePvxFocusSubject focusSubject; // Tells us how to interact with system level focus issues.
	RightMouseListener rml;
	public static final int TBL=1; // Property for Tbl
	/**
	 * This map is shared with pvxTable, so the numeric codes used in getPropVal and setPropVal
	 * must match its mapping.
	 */
	public final static HashMap tableProps = pvxTable.tableProps; // We share the same property set @see pvxTable
	PropertyListHelper plh; // For various help with this component in property editing context.
	
	/** Constructs a pvxDropBox that is used inside a grid. */
	public pvxDropBox() {
		// No applet is set here. ingrid keeps setEnabled off the branch that needs one. The grid
		// constructors never call addAllXListeners, so focusSubject stays null, which is why the
		// handlers check it.
		this.ingrid = true;
	}
	/** This constructor is used to construct a pvxDropBox used inside a grid.
	 * 
	 * @param ctl is the control number assigned by PVX to this control.
	 * @param appl Reference to the parent GUI Frame for this applet.
	 * @param lookups If this flag is set to true, we're building a pvxDropBox for a lookup cell, which never shows its popup.
	 */
	public pvxDropBox(int ctl, MainWindow appl, boolean lookups)
	{
		lookupCellType = lookups;
		this.ingrid = true;
		applet = appl;
		this.ctlValue = ctl;
		message = "";
		
		// A hidden popup and a single row keep the lookup cell to one value. isPopupVisible,
		// setPopupVisible and showPopup keep it hidden afterwards.
		if(lookupCellType) {
			this.setPopupVisible(false);
			this.setMaximumRowCount(1);
		}
	}
	/** This constructor is used to construct a pvxDropBox used inside a grid.
	 * 
	 * @param ctl is the control number assigned by PVX to this control.
	 * @param appl Reference to the parent GUI Frame for this applet.
	 */
	public pvxDropBox(int ctl, MainWindow appl) {
		this(ctl, appl, false);
	}

	/** This constructor is used by ClientController to construct a pvxDropBox based on some PVX code adding a JComboBox 
	 * 
	 * @param ctl is the control number assigned by PVX to this control.
	 * @param height
	 * @param mess
	 * @param font
	 * @param opt
	 * @param tip
	 * @param tblCon
	 * @param ky
	 * @param maj
	 * @param appl is a reference to the parent MainWindow object.
	 * @param mctl menu number for the right mouse listener, 0 for none.
	 */
	public pvxDropBox(
		int ctl,
		int height,
		String mess,
		Font font,
		int opt,
		String tip,
		String tblCon,
		KeyStroke ky,
		byte maj,
		MainWindow appl,
		int mctl) 
	{
		applet = appl;
		metal = false;
		keypressed = false;
		this.major = maj;
		tbl = tblCon;
		// Lowercase 'd' marks an editable drop box; it is normalized to 'D' and gets the shorter
		// property list. setEditable has to run before addAllXListeners, which checks isEditable
		// to hook the child components.
		if(major == (byte) 'd') {
			setEditable(true);
			major = (byte) 'D';
			allTableProps = ",DroppedOn,Item,ItemCount,ItemText,Sep,SepLoad,"; 
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setMaximumRowCount(height);
		changed = true;
		this.ctlValue = ctl;
		setFont(font);
		this.ctlValue = ctl;
		options = opt;
		this.message = mess;
		setHotKeyCh(ky);
		// tip must not be null; an empty tip leaves the tooltip unset.
		if (!(tip.equals("")))
			setToolTipText(tip);
		setLightWeightPopupEnabled(true);
		addFocusListener(new FocusEventHandler(this));
		addAllXListeners();
		// Option bits are applied after the listeners are attached, so bit 0x800 can still turn
		// editing off here.
		scanOptions();
		// A menu number of 0 means no right mouse listener, and rml stays null.
		if (mctl != 0)
		 {
			rml = new RightMouseListener(mctl, appl);
			addMouseListener(rml);
		} // end if
	} // end pvxDropBoX constructor
	/** The main purpose of this method is to simply get focus on this pvxDropBox object. 
	 * @param ae is ActionEvent which can be ignored.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		// The editor's Enter, or leaving it, commits the typed text as JComboBox does; the host
		// learns of it from enterListener or reads it, so the commit itself sends nothing.
		if(ae.getSource() != this) {
			pvxAction = true;
			super.actionPerformed(ae);
			pvxAction = false;
			return;
		}
		// Fired by the hotkey registered in setHotKeyCh. The hasFocus check avoids a needless
		// focus request.
		if(!hasFocus) this.requestFocusInWindow();
	}
	
	/** The constructor of this object sets up all listeners of this type.*/
	public void addAllXListeners() {
		// Uses applet.conCon and applet.highCanvas, so applet must be set before this runs.
		focusSubject = new ConcretePvxFocusSubject(this, applet.conCon, applet.conCon.getPvxGuiManager());
		pkl = new pvxKeyListener(applet.conCon); // Watch for function keys pressed.
		enterListener el = new enterListener(this);
		if(isEditable()) { // An editable combo box receives keys on its child components, so listen there too.
			Component[] comboComponents = getComponents();
			for(int i = 0; i < comboComponents.length; i++) {
				comboComponents[i].addKeyListener(el);
			}
		}
		addKeyListener(el);
		// We need this data in order to control the cursor around the screen using the mouse.
		mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
		
	}
	/** This method simply removes existing listeners to this object. 
	 */
	public void removeAllPvxListeners() {
		removeActionListener(this);
		removeMouseMotionListener(mlist);
		if(rml != null)
			removeMouseListener(rml);
		// focusSubject is only created by addAllXListeners, so call this only on a box built by
		// the full constructor.
		focusSubject.removeAll();
	}
	/** This method handles the sending of the End Of Message byte with the field.
	 * For instance the EOM byte will tell you how it loses focus via SIG_TAB etc.
	 * After calling this method, the internal record of this byte is reset.
	 * @return byte representing the EOM
	 */
	public byte getEOM() {
		// Read-and-clear: a second call without a new setEOM returns 0, so read it once per
		// message.
		byte retByte = eom; 
		eom = 0;
		return retByte;
	}
	/** This allows external classes to change the EOM Byte that is being sent with the next PVX Signal message  
	 * @param eo is byte of the EOM to send.
	 */
	public void setEOM(byte eo) { 
			eom = eo;
	}
	/** This method is called when we're sending back the selected value on a TBL type pvxDropBox.
	 * @return byte[] whereby we have the EOM at position 0, the row position (1 offset) in 1 and 2
	 */
	public byte[] getSelectedPvxRow()
	{
		byte[] returnTxt = new byte[3];
		// getSelectedIndex is -1 with no selection, which becomes row 0 after the increment.
		int si1 = getSelectedIndex();
		si1++;
		returnTxt[0] = getEOM();
		// The row goes out big-endian in two bytes. For example, index 299 gives row 300 = 0x012C,
		// which is bytes 1 and 44. Rows above 65535 keep only their low 16 bits.
		returnTxt[1] = (byte) ((si1 >> 8) & 0x00ff);
		returnTxt[2] = (byte) (si1 & 0x00ff);
		return returnTxt;
	}
	
	/** This is a simple mouse listener event handler which listens to
	 * both single and double clicks on this widget. 
	 */
	static class MouseEventHandler extends MouseInputAdapter {
		final pvxDropBox dropBox;
	
		/** Constructor for this class
		 * 
		 * @param box The instance of the pvxDrop Box to use.
		 */
		MouseEventHandler(pvxDropBox box) {
			this.dropBox = box;
		}
		
		public void mousePressed(MouseEvent e) {
			// A double click records EOM 2 and a single click EOM 1, before the control event is
			// sent.
			if(e.getClickCount() > 1)
				dropBox.setEOM((byte) 2);
			else
				dropBox.setEOM((byte) 1);
			if(dropBox.focusSubject != null) {
				dropBox.focusSubject.notifyCtlEventObservers(dropBox.ctlValue);
			} // end if
		} // end method mousePressed
	}
	/** The enterListener class is an inner class responsible for handling the transmission of ENTER keys to PVX
	 *
	 */
	static class enterListener extends KeyAdapter {
		final pvxDropBox dropBox;
		
		/** Constructor that Sets up instance variables
		 * 
		 * @param box pvxDropBox object to use.
		 */
		enterListener(pvxDropBox box) {
			this.dropBox = box;
		} // end enterListener constructor
		
		public void keyPressed(KeyEvent evt) {
			int kc = evt.getKeyCode();

			// Alt combinations and lone modifier keys are left alone and are not passed to pkl
			// either.
			if (!evt.isAltDown() && kc!=KeyEvent.VK_ALT && kc != KeyEvent.VK_SHIFT && kc!=KeyEvent.VK_CONTROL)
			{
				switch (kc)
				{
					case KeyEvent.VK_ENTER:
						// Enter returns before pkl, so the function key listener never sees it.
						// changed is cleared only when the event was actually sent.
						// The editor's typed text is committed first, without an event, so the
						// editor's own Enter finds nothing left to commit and sends no second one.
						if(dropBox.isEditable()) dropBox.actionPerformed(new ActionEvent(dropBox.getEditor(), 0, ""));
						dropBox.setEOM((byte) 13);
						if(dropBox.focusSubject != null) {
							dropBox.focusSubject.notifyCtlEventObservers(dropBox.ctlValue);
							dropBox.changed = false;
						}
						return;
						
					case KeyEvent.VK_UP:
					// keypressed tells selectedItemChanged that the coming selection change came
					// from the keyboard, so it is marked rather than sent. Auto mode sends at once
					// instead.
					case KeyEvent.VK_DOWN:	dropBox.keypressed = true;
											if(dropBox.auto) {
												if(dropBox.focusSubject != null) 
													dropBox.focusSubject.notifyCtlEventObservers(dropBox.ctlValue);
												dropBox.changed = false;
												dropBox.ctlSend = false;
											}
												
											// Returns before pkl, so arrow keys never reach the
											// function key listener.
											super.keyPressed(evt);
											return;
											
					// In auto mode Tab clears the pending change and goes straight to pkl.
					// Otherwise it falls through to the shared send check below.
					case KeyEvent.VK_TAB: 	dropBox.setEOM((byte) 9);
											if(dropBox.auto) {
												dropBox.changed = false;
												dropBox.ctlSend = false;
												dropBox.pkl.keyPressed(evt);
												return;
											}
											break;
											
					case KeyEvent.VK_F1:
					case KeyEvent.VK_F2:
					case KeyEvent.VK_F3:
					case KeyEvent.VK_F4:
					case KeyEvent.VK_F5:
					case KeyEvent.VK_F6:
					case KeyEvent.VK_F7:
					case KeyEvent.VK_F8:
					case KeyEvent.VK_F9:
					case KeyEvent.VK_F10:
					case KeyEvent.VK_F11:
					// Function keys carry kc + 17 only when there is an unsent change: VK_F1 (112)
					// gives 129, which as a byte is -127. With no change the EOM is 0. ctlSend
					// arms the shared check below.
					case KeyEvent.VK_F12: if(dropBox.changed)
											  dropBox.setEOM((byte) (kc + 17));
										  else
											  dropBox.setEOM((byte) 0);
										  dropBox.ctlSend = true;
										  break;
											
					default:   break;
				} // end switch
				// Reads as auto || (changed && ctlSend). In auto mode every other key also sends.
				if(dropBox.auto || dropBox.changed && dropBox.ctlSend) {
					if(dropBox.focusSubject != null)
						dropBox.focusSubject.notifyCtlEventObservers(dropBox.ctlValue);
					dropBox.changed = false;
					dropBox.ctlSend = false;
				}
				// Every key that did not return above, including Tab outside auto mode, also
				// reaches pkl.
				dropBox.pkl.keyPressed(evt);
			} // end if
		} // end method keyPressed
	} // end inner class enterListener
	/** Message can be used for a number of things. Typically it is used by ClientControl to
	 *  store a value that the user asked to audit.
	 * 
	 * @return String representing the message.
	 * 
	 */
	public String getMessage() {
		return(this.message);
	}
	
	/** Sets the message.
	 * 
	 * @param mess String Mess to set.
	 */
	public void setMessage(String mess) {
		this.message = mess;
	}
	
	/** FocusListerner on this control (pvxDropBox).
	 * This class allows us to track focus events and pass them on
	 * to the focus subject's observers.
	 */
	static class FocusEventHandler extends FocusAdapter {
		final pvxDropBox dropBox;
		
		/** Constructor sets up working with the instance of the pvxDropBox object to use.
		 * 
		 * @param box pvxDropBox object to use.
		 */
		FocusEventHandler(pvxDropBox box) {
			this.dropBox = box;
		} // end constructor

		/*
		 * @see java.awt.event.FocusAdapter#focusGained(java.awt.event.FocusEvent)
		 */
		public void focusGained(FocusEvent evt) {
			dropBox.hasFocus = true;
			dropBox.changed = false;
			// Typing is received by the editor component, so focus is handed on to it.
			if(dropBox.isEditable())
				dropBox.getEditor().getEditorComponent().requestFocusInWindow();
			if(dropBox.focusSubject != null)
				dropBox.focusSubject.notifyFocusObservers(evt);
		} // end method focusGained(FocusEvent evt)

		public void focusLost(FocusEvent evt) {
			dropBox.hasFocus = false;
			dropBox.keypressed = false;
			// Temporary losses and auto mode send no focus notification. keypressed is cleared
			// above so a later mouse selection is sent right away.
			if(!evt.isTemporary() && !dropBox.auto) {
				if(dropBox.focusSubject != null)
					dropBox.focusSubject.notifyFocusObservers(evt);
			}
			dropBox.changed = false;
		} // end method focusLost(FocusEvent evt)
	} // end static class FocusEventHandler()

	/**
	 * If the user used the keyboard to change the Item, it is only marked as changed; otherwise,
	 * unless PVX itself changed the selection, the control event is sent immediately.
	 *
	 */
	public void selectedItemChanged()
	{
		// A keyboard change is only marked here. It is sent later by Enter, Tab, a function key,
		// or on lost focus through getSignalOnLostFocus.
		if(keypressed) {
			changed = true;
			keypressed = false;
		}
			
		else if(!pvxAction) {
			if(focusSubject != null)
				focusSubject.notifyCtlEventObservers(ctlValue);
			changed = false;
			ctlSend = false;
		}
		// The superclass call fires the item events, so it runs after the flags above are settled.
		super.selectedItemChanged();
	}
	
	/** This method is used by ClientController for returning the selected Item in text format back to PVX.
	 * The item can be either text based or taken from the tbl characters, so we branch on that.
	 * @return 0 = eom, the next two bytes are -1, the value comes next; null if there is no tbl character for the selection,
	 * or, without tbl, no selected item in a box that is not editable.
	 */ 
	public byte[] getPvxSelectedItem() {
		// tbl must not be null. A non-empty tbl holds one code character per item, in item order.
		if(!tbl.equals("")) {
			int x = getSelectedIndex();
			// With no selection, or no code character for it, this falls through to return null.
			if(x >= 0 && tbl.length() > x) { // just in case 
				byte[] returnTxt = new byte[4];
				returnTxt[0] = getEOM(); 
				returnTxt[1] = -1;
				returnTxt[2] = -1;
				// For example, tbl "YN" with index 1 sends 'N' after the EOM and the two -1 bytes.
				returnTxt[3] = (byte) tbl.charAt(x);
				
				return returnTxt;
			} // end if
		}
		else if(isEditable() || getSelectedItem() != null) {
			String retString;
			if(isEditable()) {
				retString = getEditor().getItem().toString();
			}
			else { 
				retString = (String) getSelectedItem();
			}
			// Each char is narrowed to its low 8 bits, so "AB" gives {eom, -1, -1, 65, 66}.
			int len = retString.length();
			byte[] returnTxt = new byte[len+3];
			returnTxt[0] = getEOM();
			returnTxt[1] = -1;
			returnTxt[2] = -1;
			for(int i = 0; i < len; i++) {
				returnTxt[i+3] = (byte) retString.charAt(i);
			} // end for
			
			return returnTxt;
		} // end outer else
		return null;
	}
	/** This sets the selected item in the drop box from PVX given the
	 * parameter being sent. If tbl has values, then this indicates a 
	 * character for which to look up the selection on.
	 * @param tblIndx Value to use to lookup.
	 */
	public void setPvxSelectedItem(String tblIndx) {
		// An empty value changes nothing and leaves pvxAction clear.
		if(tblIndx.equals("")) return;
		this.pvxAction = true;
		if(!tbl.equals("")) {
			// The position of the code in tbl is the item index: tbl "YNM" with "N" selects index
			// 1. A code that is not found, or lies past the item count, goes to synCan instead.
			int x = tbl.indexOf(tblIndx);
			
			if((x != -1) && (x < getItemCount()))
				this.setSelectedIndex(x);
			else 
				applet.conCon.synCan(0x000b);
				
		}
		else 
			setSelectedItem(tblIndx);
			
		this.pvxAction = false;
	}
	/** ClientController can call this if it needs to set the selected index of the drop down.
	 * The change is marked as done by PVX, so no control event is sent for it.
	 * @param indx Index value.
	 */
	public void setPvxSelectedIndex(int indx) {
		this.pvxAction = true;
		super.setSelectedIndex(indx);
		this.pvxAction = false;
	}
	/**
	 * This method is used to scan the options flag that is passed into this 
	 * object.
	 */
	private void scanOptions() {

		// Option bits: 0x80000 no border, 0x800 not editable, 1 disabled, 2 hidden, 0x1000 auto.
		// auto is only ever switched on here, never off.
		if ((options & 0x80000)!=0)
			setBorder(null);
		if ((options & 0x800)!=0) setEditable(false);
		if ((options & 1)!=0) setEnabled(false);
		if ((options & 2)!=0) setVisible(false);
		else setVisible(true);
		if ((options & 0x1000)!=0) auto = true;
	}
	/** This object will always be a focus manager.
	 * @return boolean assuming true.
	 */
	public boolean isManagingFocus()
	{
		// Swing documents that a component managing focus moves its traversal keys to Ctrl+Tab,
		// which lets plain Tab reach enterListener.
		return true;
	}
	/** This object is always focus traversible. 
	 * @return boolean assuming always true.
	 */
	public boolean isFocusTraversable()
	{
		return true;
	}
	/** Returns the type of the component.
	 * 
	 * @return byte representing the PVX type.
	 */
	public byte getMajor()
	{
		return this.major;
	}
	/** This nethod is used to set the Boundary of this object.
	 * 
	 * @param rec Rectangle
	 */
	public void setBounds(Rectangle rec) {
		// Invalidated before and validated after the resize, so the child components are laid out
		// again and repainted at the new size.
		invalidate();
		super.setBounds(rec);
		Component[] comboComponents = getComponents();
		for(int i = 0; i < comboComponents.length; i++) {
			comboComponents[i].repaint();
		} // end for loop
		validate();
		repaint();
	}
	/** Sets the enabled state. Outside a grid, the text plane mouse listener
	 * is registered while disabled and removed while enabled.
	 * @param enabled boolean value 
	 */
	public void setEnabled(boolean enabled){
		// In a grid only the state changes and no text plane listener is touched, which also keeps
		// the no-applet constructor working.
		if(ingrid)
			super.setEnabled(enabled);
		else if(enabled != isEnabled()) {
			if(mlist == null)
				mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
			this.registerComboMouseListener(mlist, enabled);
			super.setEnabled(enabled);
		}
	} // end setEnabled
	/** Register the pvxDropBox mouse listener.
	 * If enable is true, this removes the listener otherwise, we add the listener.
	 * @param listener TextPlaneMouseListener
	 * @param enable See method description.
	 */
	public void registerComboMouseListener(TextPlaneMouseListener listener, boolean enable)
	{
		// The flag is inverted to mirror setEnabled: true removes the listener from the box and
		// its children, false adds it.
		Component[] comboComponents = this.getComponents();
		
		for(int i = 0; i < comboComponents.length; i++) {
			if(enable) { 
				comboComponents[i].removeMouseMotionListener(listener);
				comboComponents[i].removeMouseListener(listener);
			}
			else {
				comboComponents[i].addMouseMotionListener(listener);
				comboComponents[i].addMouseListener(listener);
			} // end inner else
		} // end for
		if(enable) { 
			removeMouseMotionListener(listener);
			removeMouseListener(listener);
		}
		else {
			addMouseMotionListener(listener);
			addMouseListener(listener);
		} // end else
	} // end method registerComboMouseListener( .. )
	
	/** Returns the ctl value PVX has associated with this pvxDropBox
	 *  @return int assigned.
	 */
	public int getCtl() {
		return(this.ctlValue);
	}
	/** This method returns a list of properties that a pvxDropBox object accepts.
	 * 
	 * <b>Note</b>:
	 * <code>static Hashmap tableProps</code> variable in pvxTable describes all properties these two objects access.
	 * After adding that property, add it to the String allTableProps here so that they can correctly be returned by this method.
	 * <p><i>Note: They should start and end with the ,</i></p>
	 * @return String representing all properties access is allowed upon.
	 */
	public String getProps() {return allTableProps;}
	/**
	 * This method returns the value of a particular property. The property name is case sensitive.
	 * 
	 * @param propName is a String representation of the property you want to work with.
	 * @param bNumeric - Boolean for whether numeric only.
	 * @return String value of the item being asked for.
	 */
	public String getPropVal(String propName, boolean bNumeric) {
		if(tableProps.containsKey(propName)) {
			int prop = ((Integer) tableProps.get(propName)).intValue();
			switch(prop) {
				case TBL:
					return tbl;
				// Case numbers are the codes tableProps maps property names to.
				case pvxTable.ITEMCOUNT: // item count
					return getModel().getSize() + "";
				case pvxTable.ITEM: // current item number
					return item + "";
				case pvxTable.ITEMTEXT: // text of the current item number
					// item is 1-based, so element item-1 is returned.
					return(getModel().getElementAt(item-1) + "");
				case pvxTable.DROPPEDON:
					return "0";
				case pvxTable.SEP: // separator
					return(sep+"");
				case pvxTable.SEPLOAD: // load separator
					return(sepload+"");
				default:
			} // end switch
		} // end if
		return "";
	} // end method getPropVal( .. )
	
	/** 
	 * This method works in conjunction with getPropVal( .. ) with the difference being, it allows you to write values ot the control.
	 * See the documentation there for more details.
	 * @param propName is the type of property being reference
	 * @param writeValue String representation of the value to write.
	 * @param bNumeric - Boolean for whether numeric only.
	 */
	public void setPropVal(String propName, String writeValue, boolean bNumeric){
		if(tableProps.containsKey(propName)) {
			int prop = ((Integer) tableProps.get(propName)).intValue();
			switch(prop) {
				case TBL:
					tbl = writeValue;
					return;
				case pvxTable.ITEM: // current item number
					item = JavXUtil.stringToInt(writeValue);
					return;
				case pvxTable.CURRENTITEM: // selects the given 1-based item
					pvxAction = true; // User didn't do this.
					if(JavXUtil.isNumericArg(writeValue)) {
						int selItem = Integer.parseInt(writeValue);
						// Converts the 1-based value to an index; out-of-range values are ignored.
						selItem--;
						if((selItem >= 0) && (selItem < getModel().getSize())) 
							this.setSelectedIndex(selItem);
					} // end if
					pvxAction = false;
					return;
				case pvxTable.ITEMTEXT: // text of the current item number
					if(item > 0 && ((item-1) < getModel().getSize())) {
						// The text goes in before the item, then only that item is removed (an empty
						// loadTxt would clear them all), so a selection on it passes to the new text.
						if(writeValue.equals("")) insertItemAt("", item-1);
						else loadTxt(writeValue, item);
						pvxAction = true; // The removal is not the user's choice.
						removeItemAt(item);
						pvxAction = false;
					}
					else
						applet.conCon.synCan(0x000b);
					return;
				case pvxTable.SEP: // separator
					break;
				case pvxTable.SEPLOAD: // load separator, also sets the separator
					sepload = writeValue.charAt(0);
					break;
				default:
					return;
			} // end inner switch
			// Separator and load separator both reach this line. writeValue must be non-empty here
			// or charAt(0) throws.
			sep = writeValue.charAt(0);
		} // Emd global if
	} // end method setPropVal(String propName, String writeValue);

	/**
	 *  Does nothing for this control.
	 *  @param time ignored.
	 */
	public void doClick(int time)
	{
		
	}
	/** This method allows us to set if this object
	 * will be signaling conditions while a user is hitting keys or not.
	 * @param aut boolean value to set.
	 * */
	public void setAuto(boolean aut)
	{
		auto = aut;
	}
	
	/** Returns whether or not we will send signals while a user is hitting key variations to choose
	 * items in the drop down.
	 * @return boolean flag.
	 */
	public boolean getAuto()
	{
		return auto;
	}
	
	/**
	 * This method sets the maximum amount of rows to display in the pvxDropBox popup window.
	 * This method overrides the super class and does a super to the setMaximumRowCount.
	 * It also then calls doLayout() as well.
	 * @param rh is the number of rows to display to.
	 */
	public void setMaximumRowCount(int rh)
	{
		super.setMaximumRowCount(rh);
		doLayout();
	} 
	 /** This method returns a String representation of the control.
	  * String is typically for debugging purposes
	  * @return String representation of this control.
	  */
	public String getCtlString()
	{
		return "Ctl" + this.ctlValue;
	}
	/** This method can be used to load all the items in the list,
	 * to insert a single item, or, with an empty txt, to remove all items.
	 * @param txt Txt to use in the loading.
	 * @param insrtPos int specifying where to put the value in the list: -1 loads all, 0 appends, otherwise the 1-based position.
	 * Note: When loading all, the last character of txt is the sepload separating multiple items.
	 */
	public void loadTxt(String txt, int insrtPos)
	{
		int xpos;
		this.pvxAction = true;
		changed = false;
 
		// Empty text clears the list even when insrtPos names a position.
		if(txt.equals("")) {
			removeAllItems();
		} // An empty text clears the list
 
		else if(insrtPos == -1) { 
			// For example, "Red,Green,Blue," uses ',' as sepload and loads Red, Green and Blue.
			sepload = txt.charAt(txt.length() -1);
			txt = txt.substring(0, txt.length()-1);
			if(getItemCount() != 0)
				removeAllItems();
			insrtPos = 0;
			xpos = txt.indexOf(sepload);
			// If the separator is absent, or appears only at the end of the trimmed text, the
			// whole text is one item: "Red,," loads "Red,".
			if((xpos != -1) && (xpos != txt.length() - 1)) {
				// StringTokenizer skips empty tokens, so "A,,B," loads only A and B.
				StringTokenizer toke = new StringTokenizer(txt, sepload + "");
				while(toke.hasMoreElements()) {
					insertItemAt(toke.nextToken(), insrtPos);
					insrtPos++;
				} // end while
			} else // Only a single item, so the sepLoad is ignored.
				insertItemAt(txt, insrtPos);
		} // end outer if
	
		else if(insrtPos == 0) {
			// 0 appends after the last item.
			insrtPos = getItemCount();
			insertItemAt(txt, insrtPos); 
		} // end else if
 
		else {
			// Converts 1-based to 0-based. A position beyond count + 1 is out of range for
			// insertItemAt.
			insrtPos--;
			insertItemAt(txt, insrtPos);
		} // Insert at the given 1-based position
				
				
		// Runs under pvxAction, so no control event is sent. If a key press is still pending, the
		// change is only marked.
		selectedItemChanged();
		pvxAction = false;
	}
	/** Sets the focus value for what this control is suppose to do.
	 * 
	 * @param ctl numeric static value for what this control controls
	 */
	public void setFocusVal(int ctl)
	{
		focusValue = ctl;
	}
	
	/** Returns the focus value of this control.
	 * @return int
	 */
	public int getFocusVal()
	{
		return focusValue;
	}
	/** A lookup cell in a grid never shows its popup.
	 */
	public boolean isPopupVisible()
	{
		if(ingrid && lookupCellType) 
			return false;
		else 
			return super.isPopupVisible();
	}
	/** Change the visibility of the popup; a lookup cell in a grid always keeps it hidden.
	 * @param v boolean value to set
	 */
	public void setPopupVisible(boolean v)
	{
		if(ingrid && lookupCellType)
			super.setPopupVisible(false);
		else
		super.setPopupVisible(v);
	}
	/** Shows the popup, except for a lookup cell in a grid.
	 * 
	 */
	public void showPopup() {
		if(ingrid && lookupCellType) 
			; // do nothing.
		else 
			super.showPopup();
	}
	/** This method return the configured flag for whether or not to signal when exiting focus in the current field,
	 * and also since we can have a change on the selection to make sure we send an update, we can also check for that here.
	 * @return boolean value indicating if exiting this field needs to signal.
	 */
	public boolean getSignalOnLostFocus()
	{
		// Signals when option bit 0x200 (512, the SignalOnExit bit) is set or an unsent keyboard
		// change is pending.
		if((options & 0x200) == 0 && !changed)
			return false;
		else 
			return true;
	}
	
	/** This method is used to configure the property <i>SignalOnExit</i> 
	 * @param signlOnExit flag to set.
	 */
	public void setSignalOnLostFocus(boolean signlOnExit)
	{
		options = JavXUtil.turnOnOrOffBit(signlOnExit, options, 512);
	}
	/**
	 * Loading isn't implemented on pvxDropBoxes.
	 * 
	 * @return boolean - currently hardcoded to false.
	 */
	public boolean isLoading()
	{
		return false;
	}
	/**
	 * Returns the RightMouseListener for this object
	 * @return the rml
	 */
	public RightMouseListener getRightMouseListener() {
		return rml;
	}
	/**
	 * From the given mnu_ctl, create a RightMouseListener w/ it, and then add it as mouse listener of this component
	 * @param mnu_ctl is the integer menu number to associate with the new RightMouseListener
	 */
	public void addRightMouseListener(int mnu_ctl){
		rml = new RightMouseListener(mnu_ctl, applet);
		this.addMouseListener(rml);
	
	}
	public PropertyListHelper getPropertyListHelper() {
		return plh;
	}
	public void setPropertyListHelper(PropertyListHelper initPlh) {
		 plh = initPlh;
	}

	/** This method is responsible for setting the hotkey
	 * @param initkey KeyStroke object value to use in registering with this object.
	 */
	public void setHotKeyCh(KeyStroke initkey)
	{
		// Only one hotkey is registered at a time; the old one is dropped first.
		if (key != null) unregisterKeyboardAction(key);
		key = initkey;
		registerKeyboardAction(this,key,WHEN_IN_FOCUSED_WINDOW);
	} // end method
	
	public String getHotKeyCh()
	{
		if(key == null) return "";
		else 
			return (char) key.getKeyCode()+"";
	}
	
} /** end class pvxDropBox */
