/*
 * Implements a button that steps through three states, 0, 1 and 2, and reports the current state
 * as one character from a three-character table, "012" by default. With icons swapped, each state
 * shows its own icon. When no icons are given, default state images are loaded; when only a first
 * icon is given, paintComponent marks states 1 and 2 by drawing over the background. A click
 * counts only while the button has focus, as tracked by its FocusEventHandler, or when it is
 * signal-only, and each accepted click notifies the focus subject's control observers with
 * ctlValue. Reads and writes of the VALUE and TBL keys of pvxCheck.tableProps are handled here;
 * other properties go to SwingButtonHelper.
 */
package lorrirex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxGUIManager;
import javxbaseui.TextPlaneMouseListener;
import javxbaseui.pvxKeyListener;

// A button cycling through three states.
// Without icons, default state images are used.
public class pvxTriBtn extends JButton implements SwingButtonComponent, ActionListener
{
  /**
   * stateCtr holds the current state, normally 0 to 2; focusValue is only stored and returned.
   */
  int ctlValue, options, stateCtr, focusValue = 0;
  /**
   * noImage means the default state images are in use; swap means the icon changes per state,
   * otherwise paintComponent draws the state.
   */
  boolean hasFocus, noImage, swap, signlOnly;
  /**
   * tbl maps each state index to the character reported for it.
   */
  char[] tbl = new char[3];
  String message, prevMess;
  ImageIcon icn1, icn2, icn3;
  byte major;
  byte eom;
  /**
   * Background colour captured at construction, used to fill state 1.
   */
  Color bgCol;
  MainWindow applet;
  TextPlaneMouseListener mlist;
  String iconName;
  ConcretePvxFocusSubject focusSubject;
  RightMouseListener rml;
  PropertyListHelper plh;

  PvxGUIManager guiMngr;

  SwingButtonHelper btnHelper;

  public pvxTriBtn (int ctl, String title, ImageIcon[] icn, int opt, String tip, Font font, String mess, char hotKey, byte maj, MainWindow appl, int mctl, String inittbl, boolean imgOnLeft)
  {
    // The title is set once guiMngr is there: setText loads a braced image name through it.
    super();
    applet = appl;

    guiMngr = applet.conCon.getPvxGuiManager();
    // An icon loaded here from a braced name is replaced by the first state icon below when one
    // exists.
    setText(title);

    major = maj;

    icn1 = icn[0];
    icn2 = icn[1];
    icn3 = icn[2];

    setMargin(new Insets (0,0,0,0));

    noImage = false;
    swap = true;

    // With no icons, default images for all three states are loaded, and the button draws without
    // border or background.
    if (icn1 == null && icn2 == null && icn3 == null)
    {
      icn1 = new ImageIcon(guiMngr.getBMP ("state1.gif", false, this));

      setOpaque(false);
      setBorderPainted(false);
      noImage = true;
    }
    else
      // Center image horizontally
      if (imgOnLeft)
      {
        setHorizontalAlignment (SwingConstants.CENTER);
        setHorizontalTextPosition (SwingConstants.RIGHT);
      }
      else
      {
        setHorizontalTextPosition (SwingConstants.LEFT);
        setHorizontalAlignment (SwingConstants.CENTER);
      }

    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    if (!tip.equals(""))
      setToolTipText(tip);

    if (hotKey != '~')
      setMnemonic(hotKey);

    // Icons given but no second icon: swap goes false, so states are drawn rather than swapped,
    // unless a third icon turns it back on below. With first and second icons but no third, swap
    // stays true and state 2 shows no icon.
    if (icn2 == null)
    {
      if (noImage)
        icn2 = new ImageIcon(guiMngr.getBMP ("state2.gif", false, this));
      else
      {
        noImage = false;
        swap = false;
      }
    }

    if (icn3 == null)
    {
      if (noImage)
        icn3 = new ImageIcon(guiMngr.getBMP ("state3.gif", false, this));
    }
    else
      swap = true;

    setFont(font);

    ctlValue = ctl;
    options = opt;
    message = mess;

    options = opt;
    scanOptions();

    btnHelper = new SwingButtonHelper(this, options);

    if (icn1 != null)
      setIcon(icn1);

    stateCtr = 0;

    addFocusListener(new FocusEventHandler(this));
    addActionListener(this);

    addKeyListener(new pvxKeyListener(applet.conCon));

    mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();

    bgCol = getBackground();

    if (mctl != 0)
    {
      rml = new RightMouseListener(mctl, appl);
      addMouseListener(rml);
    }

    focusSubject = new ConcretePvxFocusSubject (this, applet.conCon, guiMngr);

    // A table shorter than three characters falls back to "012"; a longer one uses its first
    // three, so "YN?x" gives 'Y', 'N', '?'.
    if (!inittbl.equals("") && inittbl.length() >= 3)
    {
      tbl[0] = inittbl.charAt(0);
      tbl[1] = inittbl.charAt(1);
      tbl[2] = inittbl.charAt(2);
    }
    else
    {
      tbl[0] = '0';
      tbl[1] = '1';
      tbl[2] = '2';
    }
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
    if ((options & 0x1) != 0)
      setEnabled(false);

    if ((options & 0x2) != 0)
      setVisible(false);

    // Bits: 0x1 disables, 0x2 hides, 0x4 or 0x400000 hides the border, 0x100000 makes the button
    // transparent, 0x200000 makes it signal-only.
    if (((options & 0x4) != 0) ||
      ((options & 0x400000) != 0))
    {
      setBorderPainted(false);
    }

    if ((options & 0x100000) != 0)
      setOpaque(false);

    if ((options & 0x200000) != 0)
    {
      signlOnly = true;
      setRequestFocusEnabled(false);
    }
  }

  public byte[] getTriState()
  {
    byte[] retData = new byte[2];

    // The table character is cut to a byte; a state outside 0..2 reports -1. The second byte is
    // the pending end-of-message code, cleared by this read.
    if (stateCtr > -1 && stateCtr < tbl.length)
      retData[0] = (byte)tbl[stateCtr];
    else
      retData[0] = -1;

    retData[1] = getEOM();
    return retData;
  }

  public void actionPerformed(ActionEvent ae)
  {
    // A click changes state only while focused or when signal-only. States cycle 0, 1, 2, 0: state
    // 2, or a state set outside 0..2, becomes -1 so the increment gives 0.
    if (hasFocus || signlOnly)
    {
      if (stateCtr >= 2 || stateCtr < 0)
        stateCtr = -1;
      stateCtr++;

      // Layout is invalidated around the state change because the new icon can change the
      // preferred size.
      invalidate ();

      setPvxState (stateCtr);

      validate ();

      focusSubject.notifyCtlEventObservers(ctlValue);
    }
  }

  public void setPvxState (int state)
  {
    // The number is turned into text and parsed back by the string form.
    setPvxState (new StringBuffer ().append (state).toString ());
  }

  public void setPvxState (String state)
  {
    // Non-numeric text throws NumberFormatException from parseInt. Out-of-range numbers are stored
    // but change no icon, and getTriState then reports -1.
    stateCtr = Integer.parseInt (state);

    switch (stateCtr)
    {
      // The icon changes only when default images are used or swap is set; otherwise
      // paintComponent shows the state.
      case 0:
        if (noImage)
          setIcon(icn1);
        else if (swap)
          setIcon(icn1);
        break;
      case 1:
        if (noImage)
          setIcon(icn2);
        else if (swap)
          setIcon(icn2);
        break;
      case 2:
        if (noImage)
          setIcon(icn3);
        else if (swap)
          setIcon(icn3);
        break;
    }
  }

  public boolean isManagingFocus()
  {
    return true;
  }

  public boolean isFocusTraversable ()
  {
    return true;
  }

  public byte getMajor()
  {
    return major;
  }

  public byte getEOM()
  {
    // Read-once: the code resets to 0 after it is returned.
    byte retByte = eom;
    eom = 0;
    return retByte;
  }

  public void setEOM(byte eo)
  {
    eom = eo;
  }

  static class KeyEventHandler extends KeyAdapter
  {
    final pvxTriBtn owner;

    KeyEventHandler(pvxTriBtn btn)
    {
      owner = btn;
    }

    public void keyPressed(KeyEvent evt)
    {
      int kc = evt.getKeyCode();

      switch (kc)
      {
        case KeyEvent.VK_TAB:
          // Tab is recorded as 9 and Enter as 13, their character codes.
          owner.setEOM((byte) 9);
          break;
        case KeyEvent.VK_ENTER:
          owner.setEOM((byte) 13);
          break;
      }
    }
  }

  public void setEnabled (boolean enabled)
  {
    // Only a real change acts. A disabled button passes mouse motion to the text plane's handler;
    // mlist is fetched here when null because scanOptions can call this before the constructor
    // assigns it.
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
    return ",BitmapPosition,HoverColour,Tbl,Text,";
  }

  public void setText (String writeValue)
  {
    Image masterIm;
    String imageName;

    // Assign image name, if there is one
    iconName = "";
    // Only the first '{' and '}' count. "{on.gif}Go" loads "on.gif" and shows "Go"; an empty name
    // or a '}' before the '{' leaves the text as is, and text without '{' clears the icon.
    int opnBrcI = writeValue.indexOf('{');
    if (opnBrcI != -1) {
      int closeBrcI = writeValue.indexOf('}');
      if (closeBrcI > opnBrcI + 1) {
        imageName = writeValue.substring(opnBrcI + 1, closeBrcI);
        if ((masterIm = guiMngr.uniGetImage(imageName.trim(),
            false, this)) != null) {
          iconName = imageName;
          setIcon(new ImageIcon(masterIm));
        }
        writeValue = writeValue.substring(0, opnBrcI) + writeValue.substring(closeBrcI + 1);
      }
    } else if (getIcon() != null) {
      setIcon(null);
    }
    super.setText (writeValue);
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

  public void setPropVal(String propName, String writeValue, boolean bNumeric)
  {
    if (pvxCheck.tableProps.containsKey (propName))
    {
      int prop = ((Integer) pvxCheck.tableProps.get (propName)).intValue();

      switch (prop)
      {
        // VALUE is written as a state number, e.g. "1", but read back by getPropVal as the table
        // character for that state.
        case pvxCheck.VALUE:
          setPvxState (writeValue);
          break;
        case pvxCheck.TBL:
          // Same fallback as the constructor: fewer than three characters restores "012".
          if (!writeValue.equals("") && writeValue.length() >= 3)
          {
            tbl[0] = writeValue.charAt(0);
            tbl[1] = writeValue.charAt(1);
            tbl[2] = writeValue.charAt(2);
          }
          else
          {
            tbl[0] = '0';
            tbl[1] = '1';
            tbl[2] = '2';
          }
          break;
      }
    }
    else
      btnHelper.setPropVal (propName, writeValue, bNumeric);
  }

  public String getPropVal(String propName, boolean bNumeric)
  {
    String retVal = "";

    // A key in tableProps other than VALUE or TBL yields an empty string.
    if (pvxCheck.tableProps.containsKey (propName))
    {
      int prop = ((Integer) pvxCheck.tableProps.get (propName)).intValue();

      switch (prop)
      {
        case pvxCheck.VALUE:
          // The table character for the current state, e.g. "N" for state 1 of "YN?"; empty for
          // a state outside 0..2.
          if (stateCtr > -1 && stateCtr < tbl.length)
            retVal = new StringBuffer ().append (tbl[stateCtr]).toString ();
          break;
        case pvxCheck.TBL:
          // All three table characters, e.g. "YN?".
          retVal = new String (tbl);
          break;
      }
    }
    else
      retVal = btnHelper.getPropVal (propName, bNumeric);

    return retVal;
  }

  public void doClick (int time)
  {
    // Detaching the listener keeps a programmatic click from changing state or notifying
    // observers.
    removeActionListener(this);
    super.doClick(time);
    addActionListener(this);
  }

  public String getCtlString()
  {
    // For control 12 this gives "Ctl12", with no subId part.
    return new StringBuffer ("Ctl").append (ctlValue).toString();
  }

  public void paintComponent(Graphics screen)
  {
    // Drawing is used only when icons were given but are not swapped. State 1 fills with the saved
    // background and draws a dark gray cross, and state 2 fills dark gray. Opacity is turned off
    // first so the superclass painting does not fill the background over this drawing, and it is
    // restored for other states.
    if (!noImage && !swap)
    {
      if (stateCtr == 1)
      {
        setOpaque(false);
        screen.setColor(bgCol);
        screen.fillRect(0, 0, getWidth(), getHeight());
        screen.setColor(Color.darkGray);
        screen.drawLine(0, getHeight(), getWidth(), 0);
        screen.drawLine(0, 0, getWidth(), getHeight());
      }
      else
      if (stateCtr == 2)
      {
        setOpaque(false);
        screen.setColor(Color.darkGray);
        screen.fillRect(0, 0, getWidth(), getHeight());
      }
      else
      if (!isOpaque ())
        setOpaque(true);
    }

    super.paintComponent(screen);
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
    final pvxTriBtn owner;

    FocusEventHandler(pvxTriBtn btn)
    {
      owner = btn;
    }

    public void focusGained(FocusEvent evt)
    {
      // hasFocus decides whether actionPerformed changes state.
      owner.hasFocus = true;
      owner.focusSubject.notifyFocusObservers (evt);
    }

    public void focusLost(FocusEvent evt)
    {
      owner.hasFocus = false;
      owner.focusSubject.notifyFocusObservers (evt);
    }
  }

  public void setFocusVal(int ctl)
  {
    focusValue = ctl;
  }

  public int getFocusVal()
  {
    return focusValue;
  }

  public boolean getSignalOnly()
  {
    return signlOnly;
  }

  public void setSignalOnly(boolean signl)
  {
    signlOnly = signl;
    // A signal-only button does not request focus when clicked; actionPerformed still accepts its
    // clicks without focus.
    setRequestFocusEnabled(!signlOnly);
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
