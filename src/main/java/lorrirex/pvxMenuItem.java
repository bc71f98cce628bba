package lorrirex;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxComponent;
import javxbaseui.PvxGUIManager;
import javxbaseui.pvxKeyListener;

/**
 * This class manages PVX menu items.
 */
public class pvxMenuItem extends JMenuItem implements
    ActionListener, PvxComponent {
/**
 * -1 marks an item with no '=' or nothing after it. setCtl fills the value only while it is still
 * -1.
 */
int ctlValue = -1;
boolean hasFocus;
boolean onMenuBar;
byte major = 78;
String menItID = "";
MainWindow applet;
JFrame topFrame;
ConcretePvxFocusSubject focusSubject;
/**
 * Shared by all pvxMenuItems. A second image given after '|', if found, replaces it, so later 'C'
 * items and setSelected show that image.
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
 */
  public pvxMenuItem(String text, MainWindow applet, boolean onmnubar) {
	// is this a menu under the menu Bar?
	onMenuBar = onmnubar;
	this.applet = applet;
	// Ampersand markers are removed first, so the tab, brace and '=' indexes refer to the stripped
	// text.
	text = getMNHotKey(text);
	// Only the first tab is replaced with four spaces.
	int tab = text.indexOf('\t');
	if (tab != -1) {
	  text = text.substring(0, tab) + "    " + text.substring(tab + 1);
	}
	guiMngr = applet.conCon.getPvxGuiManager();
	// An image is given as "{name}" or "{name|second}". It is cut out of the label before '=' is
	// looked for, so an '=' inside the braces does not split the text. A '}' before the '{' leaves
	// the text unchanged. An image that is not found leaves the item without one.
	int imgBrc = text.indexOf('{');
	if (imgBrc > -1) {
	  // image begin brace --> look for closing
	  int imgCloseBrc = text.indexOf('}');
	  if (imgCloseBrc > imgBrc) {
		String imgName;
		// The first '|' inside the braces is taken as the separator.
		int pipeIndx = text.indexOf('|', imgBrc);
		if (pipeIndx > -1 && pipeIndx < imgCloseBrc) {
		  // contains pipe delimited second image name
		  imgName = text.substring(imgBrc + 1, pipeIndx);
		  String img2Name = text.substring(pipeIndx + 1, imgCloseBrc);
		  Image img2 = guiMngr.uniGetImage(img2Name,false,this);
		  if (img2 != null) check = new ImageIcon(img2);
		} else
		  imgName = text.substring(imgBrc + 1, imgCloseBrc);
		if (imgBrc > 0)
		  text = text.substring(0, imgBrc) + text.substring(imgCloseBrc + 1);
		else
		  text = text.substring(imgCloseBrc + 1);
		Image img = guiMngr.uniGetImage(imgName,false,this);
		if (img != null) setIcon(new ImageIcon(img));
	  } // image name proper
	} // start with open brace
	// Same "label=value" rule as pvxMenu. An '=' followed by no number gives DEF_MENU_CTL from
	// getCtlForMnu, which setCtl will not replace.
	int eqls = text.indexOf('=');
	if (eqls == -1)
	  setText(text);
	else {
	  int strlen = text.length();
	  setText(text.substring(0, eqls));
	  if (strlen > eqls + 1) {
		char fc = text.charAt(eqls + 1);
		if ( (strlen > eqls + 1) && (!Character.isDigit(fc))) {
		  // handle style properties
		  if (fc == 'B' || fc == 'b') {
			Font cfont = getFont().deriveFont(Font.BOLD);
			setFont(cfont);
		  }
		  else if (fc == 'D' || fc == 'd') {
			setEnabled(false);
		  }
		  else if ( (!onMenuBar) && (fc == 'C' || fc == 'c')) {
			if (check == null) {
			  check = new ImageIcon(guiMngr.getBMP("check.gif",false,this));
			}
			// Replaces any image set from the braces above.
			setIcon(check);
		  }
		  // increase cnt if '-' to handle negative numeric ctl
		  if (fc != '-')
			eqls = eqls + 1;
		  // As in pvxMenu, a style letter is skipped and a '-' kept as the sign, so "Cut=D12"
		  // reads 12 and disables the item.
		  ctlValue = pvxMenu.getCtlForMnu(eqls, text);
		}
		else
		  ctlValue = pvxMenu.getCtlForMnu(eqls, text);
	  } // strlen>eqls+1
	}
	setVisible(true);
	addFocusListener(new FocusEventHandler(this));
	addActionListener(this);
	addKeyListener(new pvxKeyListener(applet.conCon));
	focusSubject = new ConcretePvxFocusSubject(this, applet.conCon,guiMngr);
}

/**
 * Get the hot key for this menu item
 * @param text String
 * @return String
 */
public String getMNHotKey(String text) {
// search for ampersand hot key markers
	boolean mnSearch = true;
	char hotKey;
	int startIndx = 0;
	// Same marker rules as pvxMenu.getMNHotKey: "&&" gives '&', and a single '&' sets the mnemonic
	// and appends the letter to menItID.
	while (mnSearch) {
  int htK;
  if ( (htK = text.indexOf('&', startIndx)) >= 0) {
	if ( (text.length() > (htK + 1))) {
	  // look for hot key
	  if (text.charAt(htK + 1) == '&') {
		// doubled ampersand: drop one and keep searching
		text = text.substring(0, htK) + text.substring(htK + 1);
	  }
	  else {
		hotKey = text.charAt(htK + 1);
		text = text.substring(0, htK) + text.substring(htK + 1);
		setMnemonic(hotKey);
		menItID += hotKey;
	  }
	  // restart search after see a good hot key
	  startIndx = htK + 1;
	} // htK>=0
	else
	  mnSearch = false;
  }
  else
	mnSearch = false;
  }
  ;

  return text;
}

/**
 * remove all PVX listeners for the menu item
 */
public void removeAllPvxListeners() {
  removeActionListener(this);
	focusSubject.removeAll();
	}

  /**
   * handle a focus event when the applet has a dialogue
   * @param e FocusEvent
   */
  protected void processFocusEvent(FocusEvent e) {
	// handling a case where the applet has a dialogue
	if(onMenuBar&&(applet.highWindow!=null)&&applet.highWindow.isDialogue()) {
	  // make sure this is not the main frame for this applet
	  if(getTopFrame()!=(JFrame)applet.highWindow) return;
	}
	super.processFocusEvent(e);
  }


  /**
   * handle a motion event when the applet has a dialogue.
   * @param e MouseEvent
   */
  protected void processMouseMotionEvent(MouseEvent e) {
	// handling a case where the applet has a dialogue
	if((getTopFrame()!=null)&&(applet.highWindow!=null)) {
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
   * handle a mouse event when the applet has a dialogue.
   * @param e MouseEvent
   */
  public void processMouseEvent(MouseEvent e) {
	// handling a case where the applet has a dialogue
	if((getTopFrame()!=null)&&(applet.highWindow!=null)) {
	  if(onMenuBar&&applet.highWindow.isDialogue()) {
	// make sure this is not the main frame for this applet
		if(getTopFrame()!=(JFrame)applet.highWindow) {
		applet.highCanvas.getTextPlaneView().getImplComponent().dispatchEvent(e);
	  }
	  else super.processMouseEvent(e);
	  }
	  else super.processMouseEvent(e);
	}
	else super.processMouseEvent(e);
  }

  /**
   * get the top window for this applet
   * @return JFrame
   */
  public JFrame getTopFrame() {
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
// implement interface

	/**
	 * set the control value (if not yet set) and prepend the hot key to the item id
	 * @param ctlVal int
   * @param hotKey String
	 */
	public void setCtl(int ctlVal, String hotKey) {
	  // A value already parsed from the text wins. The hot key is prepended on every call, so
	  // setCtl(5,"F") on an item whose menItID is "x" gives "Fx".
	  if (ctlValue == -1)
		ctlValue = ctlVal;
	  menItID = hotKey + menItID;
	}

  /**
   * get the message.
   * @return String
   */
  public String getMessage() {
	return "";
  }

  /**
   * set the message.
   * @param mess String
   */
  public void setMessage(String mess) {
  }

  /**
   * get the major type for this control
   * @return byte
   */
  public byte getMajor() {
	return major;
  }

  /**
   * get the properties for this menu item
   * @return String
   */
  public String getProps() {
	return "";
  }

  /**
   * get the property value for this menu item.
   * @param propName String
   * @param bNumeric boolean
   * @return String
   */
  public String getPropVal(String propName, boolean bNumeric) {
	return "";
  }

  /**
   * set the property value for this menu item.
   * @param propName String
   * @param writeValue String
   * @param bNumeric boolean
   */
  public void setPropVal(String propName, String writeValue, boolean bNumeric) {
  }

  /**
   * get the control value for this menu control value.
   * @return int
   */
  public int getCtl() {
	return ctlValue;
  }

  /**
   * get the ctl string for this menu e.g. "Ctl123456"
   * @return String
   */
  public String getCtlString() {
	return "Ctl" + ctlValue;
  }

  /**
   * register this control as the applet's high control
   */
  public void registerCtl() {
	applet.setHighCtrl(this);
		}
  public void registerCtlLostFocus() {
	// Records this item's value as the last control to lose focus.
	applet.highCanvas.getTextPlaneView().getMse().setLstCtrlToLoseFocus(ctlValue);
		}

// implement the ActionListener interface
	/**
	 * Respond to an action event from SWING (when menu item is selected)
	 * @param ae ActionEvent
	 */
	public void actionPerformed(ActionEvent ae) {
	// Every item is sent, including one still at -1 or DEF_MENU_CTL. Observers are notified before
	// chosenMnuItm is updated, so during notification it still holds the previous choice.
	if (onMenuBar) {
	  focusSubject.notifyCtlEventObservers(ctlValue);
	  guiMngr.chosenMnuItm = menItID;
	} else {
	  applet.conCon.sendPopupResponse(ctlValue,menItID);
	}
  }

  public boolean isFocusTraversable() {
	return true;
  }

	static class FocusEventHandler extends FocusAdapter {
	  final pvxMenuItem item;
	  FocusEventHandler(pvxMenuItem menuItem) {
		this.item=menuItem;
	  }
	  /**
	   * Only menu bar items take part in high-control tracking; popup items only update hasFocus.
	   */
	  public void focusGained(FocusEvent evt) {
		item.hasFocus=true;
		if(item.onMenuBar)
		  item.registerCtl();
	  }
	  public void focusLost(FocusEvent evt) {
		item.hasFocus=false;
		if(item.onMenuBar) {
		  item.registerCtlLostFocus();
		}
	}
	} // class FocusEventHandler

  /**
   * Deselecting clears the icon entirely, so an image from braces is lost as well.
   */
  public void setSelected(boolean select) {
	if (select) {
	  if (check == null) {
		check = new ImageIcon(guiMngr.getBMP("check.gif",false,this));
		}
	setIcon(check);
	}
	else {
	// remove the check icon
	setIcon(null);
	}
	super.setSelected(select);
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
