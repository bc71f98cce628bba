/*
 * Implements a toggle button that reports its control value to control observers through a
 * ConcretePvxFocusSubject when clicked, and its focus gains and losses through the same subject.
 * The constructor reads an option bitmask, an icon array, a hot key and a tooltip. setText strips
 * a braced image name from the title and loads it as the icon, so guiMngr must be set before the
 * first setText. Arrow keys move focus within the ButtonGroup registered under the button's
 * control name, and Enter sends control 0. An end-of-message code set through setEOM is returned
 * once, by getEOM or getChkState, and then cleared.
 */
package lorrirex;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxGUIManager;
import javxbaseui.TextPlaneMouseListener;
import javxbaseui.pvxKeyListener;

import javxclientcontrol.JavXUtil;

public class pvxToggle extends JToggleButton implements SwingButtonComponent, ActionListener
{
  public int ctlValue, options;
  public int subId;
  /**
   * sendctl is cleared by doClick on Mac and makes actionPerformed skip one notification;
   * signlOnly marks a button that does not take focus when clicked.
   */
  boolean hasFocus, signlOnly, sendctl = true;
  String message, prevMess;
  /**
   * eom holds the pending end-of-message code; reading it through getEOM resets it to 0.
   */
  byte major, eom;
  MainWindow  applet;
  ButtonGroup butGrp;
  TextPlaneMouseListener mlist;
  RightMouseListener rml;
  String iconName;

  ConcretePvxFocusSubject focusSubject;
  PropertyListHelper plh;

  PvxGUIManager guiMngr;

  SwingButtonHelper btnHelper;

  public pvxToggle (int ctl, String title, ImageIcon[] icn, int opt, String tip, Font font, int subI, String mess, char hotKey, byte maj, MainWindow appl, int mctl)
  {
    // The title is set once guiMngr is there: setText loads a braced image name through it.
    super();

    applet = appl;
    guiMngr = applet.conCon.getPvxGuiManager ();
    setText(title);

    options = opt;
    // scanOptions may call setEnabled(false), which fetches the mouse handler itself because mlist
    // is not yet assigned at this point.
    scanOptions();

    btnHelper = new SwingButtonHelper (this, options);

    setContentAreaFilled (true);

    // A title ending in a colon puts the text before the icon, left aligned, and drops the colon,
    // so "Name:" shows as "Name".
    if (title.endsWith(":"))
    {
      setHorizontalTextPosition(SwingConstants.LEADING);
      setHorizontalAlignment(SwingConstants.LEFT);
      setText (title.substring(0, title.length()-1));
    }

    major = maj;
    subId = subI;

    // Option 0x80000 takes four icons with no border, in the order disabled, normal, rollover and
    // selected; otherwise the first two icons, when present, are the normal and selected icons.
    if ((options & 0x80000) != 0)
    {
      setBorder (null);
      setDisabledIcon (icn[0]);
      setIcon (icn[1]);
      setRolloverIcon (icn[2]);
      setSelectedIcon (icn[3]);
      setHorizontalTextPosition (SwingConstants.CENTER);
    }
    else
    {
      if (icn[0] != null)
      {
        setIcon(icn[0]);
        setContentAreaFilled (true);
      }

      if (icn[1] != null)
        setSelectedIcon(icn[1]);
    }

    // The character '~' means no mnemonic.
    if (hotKey != '~')
      setMnemonic(hotKey);

    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    if (!tip.equals(""))
      setToolTipText(tip);

    setFont(font);

    ctlValue = ctl;
    message = mess;

    addFocusListener(new FocusEventHandler(this));
    addActionListener(this);

    enableEvents(AWTEvent.KEY_EVENT_MASK);
    addKeyListener(new pvxKeyListener(applet.conCon));

    // Kept so that setEnabled and removeAllPvxListeners can attach and detach the same handler.
    mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();

    // A menu control of 0 means no right-mouse listener.
    if (mctl != 0)
    {
      rml = new RightMouseListener(mctl, appl);
      addMouseListener(rml);
    }

    focusSubject = new ConcretePvxFocusSubject (this, applet.conCon, guiMngr);

    setMargin(new Insets (0,0,0,0));
  }

  public void removeAllPvxListeners ()
  {
    removeActionListener (this);
    removeMouseMotionListener(mlist);
    if (rml != null)
      removeMouseListener(rml);
    focusSubject.removeAll();
  }

  public void scanOptions()
  {
    // Bits: 0x1 starts disabled, 0x2 hidden, 0x100000 transparent with no content fill, 0x200000
    // signal-only.
    if ((options & 0x1) != 0)
      setEnabled(false);

    if ((options & 0x2) != 0)
      setVisible(false);

    if ((options & 0x4) == 0)
    {
    }

    if ((options & 0x100000) != 0)
    {
      setOpaque(false);
      setContentAreaFilled (false);
    }

    if ((options & 0x200000) != 0)
    {
      signlOnly = true;
      setRequestFocusEnabled(false);
    }
  }

  public void processKeyEvent (KeyEvent evt)
  {
    if (evt.getID () == KeyEvent.KEY_PRESSED)
    {
      int kc = evt.getKeyCode();
      switch (kc)
      {
        case KeyEvent.VK_ENTER:
          // Enter sends control value 0, not this button's ctlValue; each handled key is consumed
          // so it goes no further.
          focusSubject.notifyCtlEventObservers(0);
          evt.consume();
          break;
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_UP:
          focusOn(false);
          evt.consume();
          break;
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_DOWN:
          focusOn(true);
          evt.consume();
          break;
        default:
          super.processKeyEvent (evt);
          break;
      }
    }
    else
      super.processKeyEvent (evt);
  }

  public ButtonGroup getPvxBtnGrp ()
  {
    // The group is looked up once and cached: major code 114 selects the global controls and any
    // other code the high active controls, both keyed by "Ctl" plus the control value, e.g.
    // "Ctl7". A null result is not cached, so the lookup repeats on the next call.
    if (butGrp == null)
      butGrp = (ButtonGroup)(major == 114 ? applet.conCon.getPvxGuiManager().getGlobalCtrls() : applet.conCon.getPvxGuiManager().getHighActiveCtrls()).get (
        new StringBuffer("Ctl").append(Integer.toString(ctlValue)).toString());

    return butGrp;
  }

  /**
   * Moves focus to this button's neighbour in its group, wrapping at both ends. In a group A, B,
   * C, Right on C focuses A and Left on A focuses C. Nothing moves if this button is not in the
   * group, or no group is registered under its control name.
   */
  private void focusOn (boolean next)
  {
    ButtonGroup bg = getPvxBtnGrp();
    if (bg == null)
      return;
    JComponent rd, prvRb = null;
    Enumeration e = bg.getElements();
    loop:
    while (e.hasMoreElements())
    {
      rd = (JComponent)e.nextElement ();
      if (rd == this)
      {
        if (next)
        {
          // At the end of the group the enumeration restarts, so the first element gets focus; in
          // a one-button group that is this button itself.
          if (!e.hasMoreElements())
            e = bg.getElements();
          ((JComponent)e.nextElement()).requestFocusInWindow();
        }
        else
        {
          // This button is first, so the rest of the enumeration is walked to reach the last
          // element, which gets focus.
          if (prvRb == null)
          {
            while (e.hasMoreElements())
              rd = (JComponent)e.nextElement ();

            rd.requestFocusInWindow();
            return;
          }

          prvRb.requestFocusInWindow ();
        }
        break loop;
      }
      else
        prvRb = rd;
    }
  }

  public boolean isManagingFocus()
  {
    return true;
  }

  public boolean isFocusTraversable() {
    return true;
  }

  public void actionPerformed (ActionEvent ae)
  {
    // A cleared flag swallows one event and re-arms itself.
    if (sendctl)
      focusSubject.notifyCtlEventObservers(ctlValue);
    else
      sendctl = true;
  }

  public byte[] getChkState ()
  {
    // Two bytes: subId cut to its low byte, then the pending end-of-message code, which this read
    // clears.
    byte[] retData = new byte[2];
    retData[0] = (byte)subId;
    retData[1] = getEOM ();
    return retData;
  }

  public byte getMajor ()
  {
    return major;
  }

  public void setEnabled (boolean enabled)
  {
    // Only a real change acts. A disabled button listens for mouse motion through the text plane's
    // handler and an enabled one stops; mlist is fetched here when null because scanOptions can
    // run this before the constructor assigns it.
    if (enabled != isEnabled())
    {
      if (mlist == null)
        mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();

      if (enabled)
        removeMouseMotionListener(mlist);
      else
        addMouseMotionListener(mlist);
      super.setEnabled(enabled);
    }
  }

  public int getCtl()
  {
    return ctlValue;
  }

  public String getProps()
  {
    // Each name sits between commas, leading and trailing included.
    return ",BitmapPosition,HoverColour,Tbl,Text,";
  }

  public void setText (String writeValue)
  {
    Image masterIm;
    String imageName;

    // Assign image name, if there is one
    iconName = "";
    // Only the first '{' and the first '}' count. "{save.gif}Save" loads "save.gif" and shows
    // "Save"; the braces are stripped even when the image fails to load, but an empty name as in
    // "a{}b", or a '}' before the '{', leaves the text unchanged. Text with no '{' clears any
    // icon.
    int opnBrcI = writeValue.indexOf('{');
    if (opnBrcI != -1) {
      int closeBrcI = writeValue.indexOf('}');
      if (closeBrcI > opnBrcI + 1) {
        imageName = writeValue.substring(opnBrcI + 1, closeBrcI);
        if ((masterIm = guiMngr.uniGetImage(imageName.trim(),
            false, this)) != null) {
          // The untrimmed name is recorded, though the trimmed one was loaded.
          iconName = imageName;
          setIcon(new ImageIcon(masterIm));
        }
        writeValue = writeValue.substring(0, opnBrcI) + writeValue.substring(closeBrcI + 1);
      }
    } else if (getIcon() != null) {
      setIcon(null);
    }
    super.setText(writeValue);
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

  public String getPropVal(String propName, boolean bNumeric)
  {
    return btnHelper.getPropVal (propName, bNumeric);
  }

  public void setPropVal(String propName, String writeValue, boolean bNumeric)
  {
    btnHelper.setPropVal (propName, writeValue, bNumeric);
  }

  public void doClick (int time)
  {
    // On Mac the flag makes the next actionPerformed skip its notification.
    if (JavXUtil.isMac)
    {
      // On Mac, suppress the next controller event
      sendctl = false;
    }
    // The listener is detached during the programmatic click, so the click itself sends no
    // controller event.
    removeActionListener (this);
    super.doClick (time);
    addActionListener (this);

  }

  public String getCtlString()
  {
    // For control 12 and subId 3 this gives "Ctl12:3".
    return new StringBuffer ("Ctl").append (ctlValue).append (":").append (subId).toString();
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage(String mess)
  {
    message = mess;
  }

  static class FocusEventHandler extends FocusAdapter
  {
    final pvxToggle owner;

    FocusEventHandler (pvxToggle toggle)
    {
      owner = toggle;
    }

    public void focusGained (FocusEvent evt)
    {
      // hasFocus is updated before observers hear of the change.
      owner.hasFocus = true;
      owner.focusSubject.notifyFocusObservers (evt);
    }

    public void focusLost (FocusEvent evt)
    {
      owner.hasFocus = false;
      owner.focusSubject.notifyFocusObservers (evt);
    }
  }


  public void setAuto(boolean aut)
  {
  }

  public boolean getAuto()
  {
    return false;
  }

  public void setFocusVal(int ctl)
  {
  }

  public int getFocusVal()
  {
    return 0;
  }

  public byte getEOM()
  {
    byte retByte = eom;
    // Read-once: the code stays 0 until setEOM is called again.
    eom = 0;
    return retByte;
  }

  public void setEOM(byte eo)
  {
    eom = eo;
  }

  static class KeyEventHandler extends KeyAdapter
  {
    final pvxToggle owner;

    KeyEventHandler(pvxToggle toggle)
    {
      owner = toggle;
    }

    public void keyPressed(KeyEvent evt)
    {
      int kc = evt.getKeyCode();

      switch (kc)
      {
        case KeyEvent.VK_TAB:
          // Tab is recorded as 9 and Enter as 13, their character codes; other keys leave the code
          // alone.
          owner.setEOM((byte) 9);
          break;
        case KeyEvent.VK_ENTER:
          owner.setEOM((byte) 13);
          break;
      }
    }
  }

  public boolean getSignalOnly()
  {
    return signlOnly;
  }

  public void setSignalOnly(boolean signl)
  {
    signlOnly = signl;
    // A signal-only button does not request focus when clicked.
    setRequestFocusEnabled(!signlOnly);
  }

  public void setPvxState (String state)
  {
  }

  public RightMouseListener getRightMouseListener ()
  {
    return rml;
  }

  public void addRightMouseListener (int mnu_ctl)
  {
    rml = new RightMouseListener(mnu_ctl, applet);
    addMouseListener(rml);
  }

  public PropertyListHelper getPropertyListHelper ()
  {
    return plh;
  }

  public void setPropertyListHelper (PropertyListHelper initPlh)
  {
    plh = initPlh;
  }
}
