package lorrirex;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.event.MouseInputAdapter;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.TextPlaneMouseListener;
import javxbaseui.pvxKeyListener;

import javxclientcontrol.JavXUtil;

/**
 * HTML line control. Unlike pvxDropBox it keeps no EOM or pending-change state, and its only
 * property is SignalOnExit.
 */
public class pvxHtmlLine extends JEditorPane implements ActionListener, SwingBasicTextComponet {
	int ctlValue;
	int options;
	int focusValue=0;
	byte major;
	boolean hasFocus;
	String message;
	String prevMess;//stores the previous value before the new value is entered
	ActionListener actionListener;
	Hashtable actions;
	MainWindow applet;
	TextPlaneMouseListener mlist;//mlist var
	ConcretePvxFocusSubject focusSubject;
	PropertyListHelper plh;
	KeyStroke key;

	public pvxHtmlLine(int ctl, String mess, int opt, String tip, KeyStroke ky, byte maj, MainWindow appl) throws IOException {
		applet = appl;
		this.major=maj;
		setOpaque(true);
		
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.ctlValue = ctl;
		this.options = opt;
		this.message = mess;

		if (!(tip.equals("")))     setToolTipText(tip);
		// Same option bits as pvxDropBox: 0x80000 no border, 0x800 read-only, 1 disabled, 2
		// hidden.
		if ((options & 0x80000)!=0)
			setBorder(null);
		if ((options & 0x800)!=0)
			setEditable(false);
		if ((options & 1)!=0)
			setEnabled(false);
		if ((options & 2)!=0)
			setVisible(false);
		else setVisible(true);
		// Both handlers use focusSubject without a null check; it is assigned at the end of this
		// constructor.
		addFocusListener(new FocusEventHandler(this));   
		addMouseListener(new MouseEventHandler(this));
		this.setHotKeyCh(ky);
		addKeyListener(new pvxKeyListener(applet.conCon, true));
		
		//We need this data in order to control the cursor around the screen using the mouse.
		mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
		//We create a concrete subject in the Observer pattern to pass on focus and control events.
		focusSubject = new ConcretePvxFocusSubject(this, applet.conCon, applet.conCon.getPvxGuiManager());
	}//End pvxHTMLline
	/** This removes the listeners from the component.
	 * 
	 */
	public void removeAllPvxListeners() {
		this.removeMouseMotionListener(mlist);
		this.focusSubject.removeAll();
	}
	/** This returns the major setting for this control
	 * 
	 * @return byte representing the major
	 */
	public byte getMajor()
	{
		return this.major;
	}
	/** Registers the current control as the high control of the main window.
	 * 
	 * 
	 */
	public void registerCtl(){
		applet.setHighCtrl(this);
	}
	/** This registers the control as the last control to lose focus.
	 */
	public void registerCtlLostFocus() {
		applet.highCanvas.getTextPlaneView().getMse().setLstCtrlToLoseFocus(ctlValue);
	}
	/**
	 * Does nothing for this control.
	 */
	public void doClick(int time) {
		//Don't do 
	}
	/** This is ignored for this control.
	 * @param aut
	 */
	public void setAuto(boolean aut)
	{
	}
	
	/** This is ignored for this control.
	 * @return always false
	 */
	public boolean getAuto()
	{
		return false;
	}
	/** Returns the text of the field to send to PVX.
	  * @return byte array of the byte that represent the text in the field.
	  */
    public byte[] getPvxText()
    {
		String retString = this.getText();

		int len = retString.length();
		byte[] returnTxt = new byte[len+3];
		// The EOM is always 1 here, independent of getEOM, which returns 0. Each char keeps only
		// its low 8 bits, so "Hi" gives {1, -1, -1, 72, 105}.
		returnTxt[0] = 1; // End Of Message is as follows.
		returnTxt[1] = -1; // Two sets of -1 follows for items and/or next row value.
		returnTxt[2] = -1;

		for(int i = 0; i < len; i++) {
			returnTxt[i+3] = (byte) retString.charAt(i);
		}//end for loop

		return returnTxt;
	} //end method getPvxText

	/** This method returns the value of ctlValue
	 * 
	 * @return ctlValue
	 */
	public int getCtl(){
		return(this.ctlValue);
	} //end getCtl.
	
	/** 
	 * This method returns a list of properties that a pvxHtmlLine object accepts.
	 * @return String representing all properties access is allowed upon.
	 */
	public String getProps(){
		return(",SignalOnExit,"); //just signalOnExit for now.
	}
	/**
	 * No properties are read from this control.
	 * 
	 * @param propName is a String representation of the property you want to work with.
	 * @param bNumeric - Boolean for whether numeric only.
	 * @return always an empty String.
	 */
	public String getPropVal(String propName, boolean bNumeric){
		return "";
	}

	/**
	 * No properties are written to this control.
	 * @param propName is the type of property being reference
	 * @param writeValue String representation of the value to write.
	 * @param bNumeric - Boolean for whether numeric only.
	 */
	public void setPropVal(String propName, String writeValue, boolean bNumeric){
	}

	
	/** This method will set the enabled state of the JEditorPane,
	 * but it will also register a mouse listener for the text component as well.
	 * This means when we register and deregister listeners, we need to known when to do this based on input
	 */
	public void setEnabled(boolean enabled){
		//Only act when the enabled state actually changes.
		if(enabled != isEnabled())
		{
			if(mlist == null)
				mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
			// Only the motion listener is toggled here, not the mouse listener. Disabled adds it
			// and enabled removes it.
			if(enabled)
				this.removeMouseMotionListener(mlist);
			else
				this.addMouseMotionListener(mlist);
			
			super.setEnabled(enabled);
		}//end if
	}//End method
	/** This returns a String representation of the control.
	  * String is typically for debugging purposes
	  * @return String representation of this control.
	  */
	public String getCtlString()
	{
		return "Ctl" + this.ctlValue;
	}
    /**
     * Fired by the hotkey registered in setHotKeyCh.
     */
    public void actionPerformed(ActionEvent ae)
    {
		//If the control doesn't have focus, ask for focus
    	if(!this.hasFocus)
        	this.requestFocusInWindow();
    }
    /** This class is focus traversable.
     * @return true
     */
    public boolean isFocusTraversable(){
    	return(true);
    }
    /** Message can be used for a number of things. Typically it is used by ClientControl to
	 *  store a value that the user asked to audit.
	 * 
	 * @return String representing the message.
	 * 
	 */
	public String getMessage()
	{
		return(message);
	}
	/** Sets the message.
	 * 
	 * @param mess String Mess to set.
	 */
	public void setMessage(String mess)
	{
		this.message = mess;
	}
    
	
	static class FocusEventHandler extends FocusAdapter {

	    final pvxHtmlLine htmlLine;

	    FocusEventHandler(pvxHtmlLine line) {
	 	this.htmlLine= line;
	    }
	
	    public void focusGained(FocusEvent evt) {
		htmlLine.hasFocus = true;
                // Every focus change is passed on, temporary ones included, unlike pvxDropBox.
                htmlLine.focusSubject.notifyFocusObservers(evt);
	    }

	    public void focusLost(FocusEvent evt) {
		htmlLine.hasFocus = false;
		htmlLine.focusSubject.notifyFocusObservers(evt);
	    }

	}

	static class MouseEventHandler extends MouseInputAdapter
	{

		final pvxHtmlLine htmlLine;

		MouseEventHandler(pvxHtmlLine line) {
			this.htmlLine= line;
		}

		public void mousePressed(MouseEvent e) {
			// Every press, single or double, sends a control event, and no EOM is recorded.
			htmlLine.focusSubject.notifyCtlEventObservers(htmlLine.ctlValue);
		}//end method mousePressed

		public void mouseEntered(MouseEvent e)
	    {
		}

		public void mouseExited(MouseEvent e) {
	    } // end method mouseExited.
	}
	
	/**
	 * This method is used to set the focus value.
	 * 
	 * @param ctl is the static focusObject value that this control refers to.
	 */
	public void setFocusVal(int ctl)
	{
		focusValue = ctl;
	} 
	
	/**
	 * @return int indicating the focus value for this control.
	 */
	public int getFocusVal(){
		return focusValue;
	}


	/**
	 * Returns whether the control signals when it loses focus.
	 *
	 */
	public boolean getSignalOnLostFocus()
	{
		// Only the option bit decides; there is no pending-change check as in pvxDropBox.
		if((options&0x200)!=0) return true;
		else return false;
	}

	/**
	 * Configures the SignalOnExit option of this control.
	 * 
	 * @param signlOnExit is a boolean flag
	 */
	public void setSignalOnLostFocus(boolean signlOnExit)
	{
		options = JavXUtil.turnOnOrOffBit(signlOnExit, options, 512);
	}		

	//There is no concept of loading in html.
	public boolean isLoading() {return false;}
	/**
	 * Returns the EOM property
	 */
	public byte getEOM() {
		// Always 0, and setEOM ignores its argument.
		return 0x00;
	}
	/**
	 * Sets the EOM property
	 * @param eo
	 */
	public void setEOM(byte eo) {
		//do nothing
	}
	/**
	 * Returns the RightMouseListener for this object It should be null
	 * @return the rml not used
	 */
	public RightMouseListener getRightMouseListener() {
		return null;
	}
	/**
	 * Not used by this control.
	 * @param mnu_ctl is the integer menu number
	 */
	public void addRightMouseListener(int mnu_ctl){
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
		// The key code is cast to char, so VK_A (65) gives "A".
		if(key == null) return "";
		else 
			return (char) key.getKeyCode()+"";
	}
}// End class.
