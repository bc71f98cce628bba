/*
 * A password entry field that reports user actions to observers through focusSubject and records
 * the key that ended input in the end-of-message byte eom. The constructor installs a
 * LimitedPlainDocument, and every insertion into it sets changed. The key handler, the focus
 * handler and the document callbacks share the changed, ctlSent, ctlSend and auto flags to decide
 * when notifyCtlEventObservers fires with ctlValue. enterListener handles Tab, Enter, the arrows
 * and the function keys, then passes most keys on to pkl; FocusEventHandler signals on leaving
 * when no key has already done so. getPvxText packs the end byte and the text for the caller and
 * clears the end byte.
 */
package lorrirex;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.TextPlaneMouseListener;
import javxbaseui.pvxKeyListener;

import javxclientcontrol.ConnectionControl;
import javxclientcontrol.JavXUtil;

public class pvxPassLine extends JPasswordField implements ActionListener, SwingBasicTextComponet, 
	DocumentListener {
	//Data members
	int ctlValue;
	/**
	 * options holds the flags tested in scanOptions plus the 0x200 signal-on-exit bit; a nonzero
	 * focusValue is sent to observers when focus is gained.
	 */
	int options, focusValue = 0;
	byte major;
	/**
	 * eom is set by the key handlers and read once through getEOM, which resets it to 0.
	 */
	private byte eom = 0;
	/**
	 * changed is set by insertUpdate and cleared on focus gain or after a notification; ctlSent
	 * tells focusLost that a key has already signalled; ctlSend permits the signal for the current
	 * key only.
	 */
	boolean hasFocus, changed, auto, striptrl, editMode,ctlSent,ctlSend;
	String message, prevMess;
	ActionListener actionListener;
	MainWindow applet;
	TextPlaneMouseListener mlist;
	pvxKeyListener pkl;
	TextFieldPropUtil propUtil;
	ConcretePvxFocusSubject focusSubject;
	RightMouseListener rml;
	PropertyListHelper plh;
	KeyStroke key;
	
	/**
	 * mxLen becomes the propUtil limit that keyTyped enforces. A mctl of 0 means no right-click
	 * listener is added. ky is registered as a window-wide hot key that reaches actionPerformed.
	 */
	public pvxPassLine(int ctl, String mess, Font font, int opt, String tip, int mxLen, String nulStr,
			KeyStroke	ky,
			byte maj, MainWindow appl, int mctl) {
		super(nulStr);
		applet 	 = appl;
		changed	 = false;
		setOpaque(true);
		major = maj; 
		// This document replaces the default one, so the initial text is set again in it. Only
		// insertions into it mark the field changed, so deleting text alone never counts as an edit.
		LimitedPlainDocument ltd = new LimitedPlainDocument(0,opt);
		setDocument(ltd);
		setText(nulStr);
		ltd.addDocumentListener(this);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		ctlValue = ctl;
		setFont(font);
		options=opt;
		message=mess;
		setEchoChar('$');
		// scanOptions may call setEnabled before mlist is assigned below, so setEnabled fetches
		// mlist itself when it is null.
		scanOptions();
		// Tool Tip
		if (!tip.equals(""))
			setToolTipText(tip);
		addFocusListener(new FocusEventHandler(this));
		setHotKeyCh(ky);
		// pkl is the downstream key handler that each key reaching the end of keyPressed is
		// forwarded to.
		pkl = new pvxKeyListener(applet.conCon,true);
		addKeyListener( new enterListener(this));
        mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
     	propUtil = new TextFieldPropUtil(this, options, mxLen);
	   	if(mctl != 0)
    	{
    		rml = new RightMouseListener(mctl, appl);     	
    		addMouseListener(rml);
    	}
		focusSubject = new ConcretePvxFocusSubject(this, applet.conCon,
			 applet.conCon.getPvxGuiManager());
	}
	/**
	 * Detaches the listeners that tie the field to the window; the focus and key listeners stay
	 * attached.
	 */
	public void removeAllPvxListeners() {
		removeActionListener(this);
		removeMouseMotionListener(mlist);
		if (rml != null)
			removeMouseListener(rml);
		focusSubject.removeAll();
	}
	static class enterListener extends KeyAdapter {
		final pvxPassLine owner;	
		enterListener(pvxPassLine line) {
			owner = line;
		}
		public void	keyTyped(KeyEvent evt) {
			// A typed character is dropped with a beep once the text length reaches mxChr, where 0
			// means no limit; backspace and typing over a selection still pass. With mxChr 4 and
			// text "abcd", 'e' is consumed, but with "abc" selected it goes through. The length
			// comes from the overridden getText, so it is trimmed when striptrl is set.
			int mxChr = owner.propUtil.mxChr;
			if (mxChr == 0 || owner.getText().length() < owner.propUtil.mxChr || evt.getKeyChar() == '\b' || 
					owner.getSelectedText() != null)
				return;
			evt.consume();
			Toolkit.getDefaultToolkit().beep();
		}
		public void	keyPressed(KeyEvent evt) {	
			int kc = evt.getKeyCode();
			// Ignore Alt and modifier keys
			if (evt.isAltDown() || kc == KeyEvent.VK_ALT || kc == KeyEvent.VK_SHIFT ||
					kc == KeyEvent.VK_CONTROL)
				return;
			switch (kc) {
			case KeyEvent.VK_TAB :
				owner.setEOM((byte)9);
				// In auto mode Tab returns before the notification below, so it is forwarded to
				// pkl without signalling.
				if (owner.auto) {
					owner.ctlSend = false;
					owner.pkl.keyPressed(evt);
					return;
				}
				owner.ctlSend = true;
				// An edited field is signalled below, so focusLost skips its own signal.
				owner.ctlSent = owner.changed;
				break;
			// Up and Down send fixed codes to observers and are not forwarded to pkl.
			case KeyEvent.VK_UP :
				owner.focusSubject.notifyCtlEventObservers(-1011);
				return;
			case KeyEvent.VK_DOWN :
				owner.focusSubject.notifyCtlEventObservers(-1012);
				return;
			case KeyEvent.VK_ENTER :
				// With tabAsEnter, Enter is rewritten into a Tab so pkl treats it as one. The
				// field notifies only if it was edited, and then focusLost skips its own signal.
				if (ConnectionControl.tabAsEnter) {
					owner.setEOM((byte)9);
					owner.ctlSent = owner.changed;
					if (owner.changed)
						owner.focusSubject.notifyCtlEventObservers(owner.ctlValue);
					evt.setKeyChar('\t');
					evt.setKeyCode(KeyEvent.VK_TAB);
					owner.changed = false;
					break;
				}
				// A plain Enter notifies whether or not the text was edited, and it is not
				// forwarded to pkl.
				owner.setEOM((byte)13);
				owner.focusSubject.notifyCtlEventObservers(owner.ctlValue);
				owner.changed = false;
				return;
			case KeyEvent.VK_F1 : case KeyEvent.VK_F2 : case KeyEvent.VK_F3 :
			case KeyEvent.VK_F4 : case KeyEvent.VK_F5 : case KeyEvent.VK_F6 :
			case KeyEvent.VK_F7 : case KeyEvent.VK_F8 : case KeyEvent.VK_F9 :
			case KeyEvent.VK_F10 : case KeyEvent.VK_F11 : case KeyEvent.VK_F12 :
				// An edited field gets kc+17 as its end byte: F1 (VK_F1 is 112) gives 129, stored
				// as the byte -127. An unedited field gets 0.
				if (owner.changed)
					owner.setEOM((byte)(kc+17));
				else
					owner.setEOM((byte)0);
				owner.ctlSend = true;
				break;
			}
			// In auto mode every key that reaches here notifies, typed characters included.
			// ctlSend holds for this key alone.
			if (owner.auto || (owner.changed && owner.ctlSend)) {
				owner.focusSubject.notifyCtlEventObservers(owner.ctlValue);
				owner.changed = false;
			}
			// Cleared so that the next key does not inherit this key's permission to signal.
			owner.ctlSend = false;
			owner.pkl.keyPressed(evt);
		}
	}
	/**
	* Applies the option flags to the field.
	*/
	public void scanOptions() {	
		// Each bit is tested on its own. Only the hidden bit has an else branch, so a later call
		// can show the field again, but no other flag that has been set is undone here.
		if ((0x80000 & options)!=0)
			setBorder(null);
		if ((0x800 & options)!=0)
			setEditable(false);
		if ((1 & options)!=0)
			setEnabled(false);
		if ((2 & options)!=0)
			setVisible(false);
		else
			setVisible(true);
		if ((0x1000 & options)!=0)
			auto = true;	
		if ((0x100000 & options) != 0)
			striptrl = true;	
		if ((8 & options)!=0) {
			editMode = true;
		}
		Insets mlp = MainWindow.mlPad;
		if (mlp != null)
			setMargin(mlp);

	}

	/**
	 * Reached through the hot key registered in setHotKeyCh; it takes focus unless the field
	 * already holds it.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (!hasFocus)
			requestFocusInWindow();		
	}
	
	public boolean isManagingFocus() {
		return true;
	}
	public boolean isFocusTraversable() {
			return true;
	}

	public byte getMajor() {
		return major;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String mess) {
		message = mess;
	}		
	/**
	 * Read-once: a second call returns 0 until a handler sets the byte again.
	 */
	public byte getEOM( ) {
		byte retByte = eom;
		eom = 0;
		return retByte;
	}
	public void setEOM(byte eo) {
		eom = eo;
	}

	public void	registerCtl() {
		applet.setHighCtrl(this);
	}
	public void	registerCtlLostFocus() {
		applet.highCanvas.getTextPlaneView().getMse().setLstCtrlToLoseFocus(ctlValue);
	}
	/*
	 * Returns the text, trimmed when trailing characters are stripped
	 */
	public String getText() {
		// String.trim removes leading as well as trailing whitespace, so "  ab " becomes "ab".
		// Every reader in this class goes through this override.
		if (striptrl) 
			return	super.getText().trim();
		else
			return	super.getText();
	}
	/*
	 *	Returns the text preceded by a three byte header:
	 *	the end-of-message byte and two 0xff bytes
	 */
	public byte[] getPvxText() {
		// Text "ab" with eom 9 gives the five bytes {9, 0xff, 0xff, 'a', 'b'}. Each char keeps
		// only its low eight bits, and calling getEOM here clears the end byte.
		String retString = getText();
		int len = retString.length();
		byte[] returnTxt = new byte[len+3];
		returnTxt[0] = getEOM();
		returnTxt[1] = (byte)0xff;
		returnTxt[2] = (byte)0xff;
		for(int i=0;i<len;i++)
			returnTxt[i+3] = (byte)((retString.charAt(i)));
		return returnTxt;
	}
	/**
		* Sets the text, trimmed when trailing characters are stripped
		*/
	public void	setText(String text) {
		// The constructor calls this before scanOptions has set striptrl, so the initial text is
		// stored untrimmed.
		if (striptrl) 
			super.setText(text.trim());
		else
			super.setText(text);
	}
		/**
	   *    Method to return the XML control reference
	   */
	public int getCtl() {
		return ctlValue;
	}
	public String getProps() {
		return ",Len,Lock,Nul,Scroll,Sep,SelectLength,SelectOffset,"+
				"SelectText,SignalOnExit,Uppercase,";
	}
	/**
	 *    Method to return storable properties data
	 */
	public String getPropVal(String propName,boolean bNumeric) {
		// bNumeric is ignored; propUtil decides the format.
		return propUtil.getPropVal(propName);
	}
	public void setPropVal(String propName,String writeValue,boolean bNumeric) {
		propUtil.setPropVal(propName, writeValue);
	}
	public void doClick(int time) {		
	}
	public void setAuto(boolean aut) {
		auto = aut;
	}
	public boolean getAuto() {
		return auto;
	}	
	public void setEnabled(boolean enabled) {
		// The text plane's mouse-motion handler is attached only while the field is disabled.
		// Acting only on a real change keeps the handler from being added twice.
		if(enabled != isEnabled())
		{
			if (mlist == null)
				mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
	  		if(enabled)
				removeMouseMotionListener(mlist);
			else
  				addMouseMotionListener(mlist);
  			super.setEnabled(enabled);
		}
	}
	public String getCtlString() {
		return "Ctl" + ctlValue;
	}
	/*
	 DocumentListener methods
	 */
    public void changedUpdate(DocumentEvent event) {
	}

    public void removeUpdate(DocumentEvent event) {
    }
    
    /**
     * A programmatic setText with nonempty text also marks the field changed, because it inserts
     * into the document.
     */
    public void insertUpdate(DocumentEvent event) {
    	changed = true;
    }
    
	static class FocusEventHandler extends FocusAdapter {
		final pvxPassLine owner;	
		FocusEventHandler(pvxPassLine line) {
			owner = line;
		}
	    /**
	     * Clearing changed means only edits made during this visit can trigger a signal. The
	     * status bar message is saved so that focusLost can restore it.
	     */
	    public void focusGained(FocusEvent evt) {
	    	owner.hasFocus=true;
	    	owner.changed = false;
	    	owner.registerCtl();
	    	if (owner.editMode) {
	    		owner.setCaretPosition(owner.getText().length());
	    		owner.moveCaretPosition(owner.getText().length());
	    	}
	    	else {
	    		owner.selectAll();
	    	}
	    	if (owner.applet.highCanvas.getTextPlaneView().getStatusBar() != null) 	
		 	if (!owner.message.equals("")) {
				StatusBar sb = (StatusBar)owner.applet.highCanvas.getTextPlaneView().getStatusBar();
				// Save current status bar message
				owner.prevMess = sb.getMessage();
				sb.setMessage(owner.message);
			}
	    	// The focus code is skipped when this control was the last to lose focus, as
	    	// registerCtlLostFocus records, so regaining focus right after losing it does not
	    	// repeat the signal.
	    	if (owner.focusValue != 0 && owner.applet.highCanvas.getTextPlaneView().getMse().
	    			getLstCtrlToLoseFocus() != owner.ctlValue) {
		    	owner.focusSubject.notifyCtlEventObservers(owner.focusValue);
	    	}
	    }
	    public void	focusLost(FocusEvent evt) {	
	    	owner.hasFocus=false;
	    	// A temporary loss skips the status restore and the signal but keeps changed, so the
	    	// edit can still be signalled on a later permanent loss.
	    	if (!evt.isTemporary()) {
 		    	if (owner.applet.highCanvas.getTextPlaneView().getStatusBar() != null) {
	    			if (!owner.message.equals(""))
	    				((StatusBar)owner.applet.highCanvas.getTextPlaneView().
	    						getStatusBar()).setMessage(owner.prevMess);
	    		}
	    		// The field signals if the 0x200 bit is set or the text was edited, unless a key
	    		// has already signalled or auto mode signals per key.
	    		if (!owner.ctlSent && !owner.auto&&((owner.options & 0x200) != 0 || owner.changed))
	    			owner.focusSubject.notifyCtlEventObservers(owner.ctlValue);
	    	}
	    	owner.registerCtlLostFocus();
	    	owner.ctlSent = false;
	    }
	}
    public void setFocusVal(int ctl) {
    	focusValue = ctl;
    }
    public int getFocusVal() {
    	return focusValue;
    }
	/**
	 * Mirrors the focusLost condition without the ctlSent and auto checks.
	 */
	public boolean getSignalOnLostFocus() {
		if ((options &  0x200) == 0 && !changed)
			return false;
		return true;
	}
	public void setSignalOnLostFocus(boolean signlOnExit) {
		// Toggles the 0x200 bit that focusLost and getSignalOnLostFocus read.
		options = JavXUtil.turnOnOrOffBit(signlOnExit, options, 0x200);
	}
	public boolean isLoading() {
		return false;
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
	public void setHotKeyCh(KeyStroke initkey) {
		// The previous stroke is unregistered so that only one hot key triggers actionPerformed.
		if (key != null)
			unregisterKeyboardAction(key);
		key = initkey;
		registerKeyboardAction(this, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
	} 
	public String getHotKeyCh() {
		if (key == null)
			return "";
		// The key code is shown as a char; for letter keys it equals the uppercase letter, so VK_A
		// (65) gives "A".
		return "" + (char)key.getKeyCode();
	} 		
}
