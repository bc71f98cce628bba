package lorrirex;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenu;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxComponent;
import javxbaseui.PvxGUIManager;
import javxbaseui.pvxKeyListener;

/**
 * This class manages PVX menus
 */
public class pvxMenu extends JMenu implements ActionListener,
    PvxComponent{
	/**
	 * Default control value, kept when the text has no number after '='. actionPerformed sends
	 * nothing while a menu still holds it.
	 */
	static int DEF_MENU_CTL=1000001;
  int ctlValue=DEF_MENU_CTL;
  boolean hasFocus;
  boolean onMenuBar;
  byte major=78;
  String menItID="";
  MainWindow applet;
  JFrame topFrame;
  ConcretePvxFocusSubject focusSubject;
  /**
   * Shared by every pvxMenu and loaded on first use, so the check image is read once.
   */
  static ImageIcon check;
  PvxGUIManager guiMngr;

  /**
   * Constructor method
   * <p>
   * <b>Parameters:</b><BR>
   * String text - the menu text<BR>
   * MainWindow applet - the pvx main window<BR>
   * boolean onmnubar - if this is a menu on the menu bar
   * @param applet MainWindow
   * @param onmnubar boolean
   * @param text String
   */
  public pvxMenu(String text, MainWindow applet, boolean onmnubar) {
	// is this a menu under the menu Bar?
	onMenuBar=onmnubar;
	this.applet=applet;
	guiMngr=applet.conCon.getPvxGuiManager();
		  // Ampersand markers are removed before '=' is looked for, so every index below refers to
		  // the stripped text.
		  text=getMNHotKey(text);
		  // Text is "label=value". Only the first '=' splits it, and the label is everything
		  // before it.
		  int eqls=text.indexOf('=');
		  if(eqls==-1) {
			setText(text);
		  }
		  else {
			int strlen=text.length();
			setText(text.substring(0,eqls));
			// get control value from the part after '=', which may be negative
			if(strlen>(eqls+1)) {
			  char fc=text.charAt(eqls+1);
			  // A leading non-digit is a style letter: B bold, D disabled, C check icon (only off
			  // the menu bar). Any other letter is skipped the same way, just without a style.
			  if(!Character.isDigit(fc)) {
				// handle style properties
					if(fc=='B'||fc=='b') {
					  Font cfont = getFont().deriveFont(Font.BOLD);
					  setFont(cfont);
					}
					else if(fc=='D'||fc=='d') {
					  setEnabled(false);
					}
					else if((!onMenuBar)&&(fc=='C'||fc=='c')) {
					  if(check==null) {
						check=new ImageIcon(guiMngr.getBMP("check.gif",false,this));
					  }
					  setIcon(check);
					}
				// increase eqls if '-' for negative numeric value
				if(fc!='-') eqls=eqls+1;
			  }
			  // The letter is skipped by moving eqls one place, so "Save=B45" reads 45. A '-' is
			  // left in place as the sign, so "X=-7" reads -7. A letter with no digits after it
			  // keeps DEF_MENU_CTL.
			  ctlValue=getCtlForMnu(eqls,text);
			}
		  }
	  setVisible(true);
	  addActionListener(this);
	  addKeyListener(new pvxKeyListener(applet.conCon));
	  focusSubject=new ConcretePvxFocusSubject(this,applet.conCon,guiMngr);
  }

  /**
   * get the hot key for the menu item
   * @param text String
   * @return String
   */
  public String getMNHotKey(String text) {
	// search for ampersand hot key markers
	  boolean mnSearch=true;
	  char hotKey;
	  int startIndx=0;
	// Each single '&' is removed and the next character becomes the mnemonic and is appended to
	// menItID. "&&" becomes a literal '&'. The last marker sets the mnemonic, but menItID keeps
	// every one. Example: "&File" gives "File", mnemonic F, menItID "F".
	while(mnSearch) {
			int htK;
			if((htK=text.indexOf('&',startIndx))>=0) {
			  // A trailing '&' with nothing after it stays in the text and ends the search.
			  if((text.length()>(htK+1))) {
				// look for hot key
				if(text.charAt(htK+1)=='&') {
				  // doubled ampersand: drop one and keep searching
				  text=text.substring(0,htK)+text.substring(htK+1);
				}
				else {
				  hotKey=text.charAt(htK+1);
				  text=text.substring(0,htK)+text.substring(htK+1);
				  setMnemonic(hotKey);
		  		  menItID+=hotKey;
				}
				// restart search after see a good hot key
				startIndx=htK+1;
			  }
			  else mnSearch=false;
			} // htK>=0
			else mnSearch=false;
		}
	  return text;
	}

  /**
   * remove all property listeners for this menu
   */
  public void removeAllPvxListeners() {
    removeActionListener(this);
	focusSubject.removeAll();
	}

  /**
   * determine the control value for the menu
   * @param eqls int
   * @param text String
   * @return int
   */
  public static int getCtlForMnu(int eqls,String text) {
	// trim extraneous blanks; eqls moves left by the leading blanks taken off
	eqls-=text.indexOf(text.trim());
	text=text.trim();
	int strlen=text.length();
	int retValue=DEF_MENU_CTL;
	// Only a digit or '-' right after eqls starts a number; otherwise DEF_MENU_CTL is returned.
	if((strlen>eqls+1)&&
	   (Character.isDigit(text.charAt(eqls+1))||
	   (text.charAt(eqls+1)=='-'))) {
	  int numCtr=1;
	  // Collects the run of digits and '-' that starts at eqls+1, stopping at the first other
	  // character. Example: "Open=123x" with eqls 4 gives "123".
	  while((numCtr+eqls)<strlen) {
		char c=text.charAt(eqls+numCtr);
		if(Character.isDigit(c)||
		  (numCtr==1)||(c=='-'));
		else
		  break;
		numCtr++;
	  }
	  String ctlval=text.substring(eqls+1,eqls+numCtr);
	  if(!ctlval.equals("")) {
		// A run that is not a valid int, such as a lone "-", "1-2" or a value past the int
		// range, keeps DEF_MENU_CTL.
		try {
		  retValue=Integer.parseInt(ctlval.trim());
		} catch (NumberFormatException e) {}
	  }
	  return retValue;
	}
	else return retValue;
  }

  /**
   * handling a focus event when the applet has a dialogue
   * @param e FocusEvent
   */
  protected void processFocusEvent(FocusEvent e) {
	// handling a case where the applet has a dialogue
	if(onMenuBar&&(applet.highWindow!=null)&&applet.highWindow.isDialogue()) {
	  // make sure this is not the main frame for this applet
	  if(getTopFrame()!=(JFrame)applet.highWindow) return;
	}

	// Reached unless this is a menu bar menu outside the high window while that window is a
	// dialogue; in that case the focus event is dropped.
	super.processFocusEvent(e);
  }

  /**
   * process mouse motion events when applet has a dialogue
   * @param e MouseEvent
   */
  protected void processMouseMotionEvent(MouseEvent e) {
	// handling a case where the applet has a dialogue
	if((getTopFrame()!=null)&&(applet.highWindow!=null)) {
	  // While a dialogue is the high window, motion over a menu bar menu in another frame goes to
	  // the high canvas text plane instead of this menu.
	  if(onMenuBar&&applet.highWindow.isDialogue()) {
	// make sure this is not the main frame for this applet
		if(getTopFrame()!=(JFrame)applet.highWindow) {
		  // forward the event to the high canvas's text plane
		  applet.highCanvas.getTextPlaneView().getImplComponent().dispatchEvent(e);
		}
		else super.processMouseMotionEvent(e);
	  }
	  else super.processMouseMotionEvent(e);
	}
	else super.processMouseMotionEvent(e);
  }

  /**
   * handle mouse event when applet has a dialogue
   * @param e MouseEvent
   */
  public void processMouseEvent(MouseEvent e) {
	// handling a case where the applet has a dialogue
	if((getTopFrame()!=null)&&(applet.highWindow!=null)) {
	  // Same routing as processMouseMotionEvent, for press, release and click events.
	  if(onMenuBar&&applet.highWindow.isDialogue()) {
	// make sure this is not the main frame for this applet
		if(getTopFrame()!=(JFrame)applet.highWindow) {
		  // forward the event to the high canvas's text plane
		  applet.highCanvas.getTextPlaneView().getImplComponent().dispatchEvent(e);
		}
		else super.processMouseEvent(e);
	  }
	  else super.processMouseEvent(e);
	}
	else super.processMouseEvent(e);
  }


  /**
   * get the top window for the applet
   * @return JFrame
   */
  public JFrame getTopFrame() {
	// A frame, once found, is cached and never looked up again. If the walk ends at a JApplet or
	// null, nothing is cached and the walk repeats on the next call.
	if(topFrame==null) {
	  Object anchorpoint=getParent();

	  while((!((anchorpoint instanceof JFrame)||
		 (anchorpoint instanceof JApplet)))&&
	   (anchorpoint!=null)) {
		if(anchorpoint!=null)
		  anchorpoint=((Component)anchorpoint).getParent();
	  }
	  if(anchorpoint instanceof JFrame)
		topFrame = (JFrame)anchorpoint;
	  else topFrame=null;
	}
	return topFrame;
  }

  // implement the PvxComponent interface
  /**
   * get the major type of this control
   * @return byte
   */
  public byte getMajor() {
	return major;
  }

  /**
   * get the (pvx) control value
   * @return int
   */
  public int getCtl() {
	return ctlValue;
  }

  /**
   * get the properties for this menu
   * @return String
   */
  public String getProps() {
	return "";
  }

  /**
   * get the property value for this menu
   * @param propName String
   * @param bNumeric boolean
   * @return String
   */
  public String getPropVal(String propName, boolean bNumeric) {
	return "";
  }

  /**
   * set the property value of the menu
   * @param propName String
   * @param writeValue String
   * @param bNumeric boolean
   */
  public void setPropVal(String propName, String writeValue, boolean bNumeric) {
  }

  /**
   * get the message (not implemented for menu)
   * @return String
   */
  public String getMessage() {
	return "";
  }

  /**
   * set the message (not implemented for menu)
   * @param mess String
   */
  public void setMessage(String mess) {
  }

  /**
   * get the ctl string for this menu e.g. "Ctl123245"
   * @return String
   */
  public String getCtlString() {
     return "Ctl"+ctlValue;
  }

  /**
   * respond to an action event created when a menu item is selected
   * @param ae ActionEvent
   */
  public void actionPerformed(ActionEvent ae) {
	// A menu with no control value in its text still holds DEF_MENU_CTL and sends nothing.
	if(ctlValue!=DEF_MENU_CTL) {
	  guiMngr.chosenMnuItm=menItID;
	  // Menu bar menus notify control event observers. Popup menus answer the popup with the value
	  // and menItID instead.
	  if(onMenuBar) {
		focusSubject.notifyCtlEventObservers(ctlValue);
		// Written again after the observers ran, so the field holds this id when the handler
		// returns.
		guiMngr.chosenMnuItm=menItID;
	  }
	  else {
		applet.conCon.sendPopupResponse(ctlValue,menItID);
	  }
	} // ctl != default menu ctl
 }

  public boolean isManagingFocus() {
	return true;
  }

  public boolean isFocusTraversable() {
	return true;
  }

  public void setAuto(boolean aut) {
  }

  public boolean getAuto() {
	return false;
  }

  public void setFocusVal(int ctl) {
  }

  public int getFocusVal() {
    return 0;
  }

  public byte getEOM() {
    return (byte)0;
  }

  public void setEOM(byte eo) {
  }

  public PropertyListHelper getPropertyListHelper() {
	return null;
  }

}
