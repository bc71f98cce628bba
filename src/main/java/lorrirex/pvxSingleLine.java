/*
 * Implements a single-line text field that reports user activity as control events through
 * fireCtl, which passes them to the focus subject's observers. The document listener methods
 * record edits in the changed flag. The key, mouse and focus handlers combine that flag with the
 * option bits, the auto flag and the ctlSent/ctlSend flags to decide when to fire. Each handler
 * also sets an end-of-message byte, which getPvxText reads and clears when it builds the outgoing
 * byte array. The handlers depend on propUtil, focusSubject and applet, which the constructor sets
 * up.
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
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.TextPlaneMouseListener;
import javxbaseui.pvxKeyListener;

import javxclientcontrol.ConnectionControl;
import javxclientcontrol.JavXUtil;

/**
 * Single line text field control.
 */
public class pvxSingleLine extends JTextField implements
    DocumentListener,
    ActionListener,
    KeyListener,
    SwingBasicTextComponet {
    /**
     * Control number sent by fireCtl for ordinary events; focusGained also compares it with the
     * last control to lose focus.
     */
    int ctlValue;
    /**
     * Control number fired when focus is gained; 0 turns that event off.
     */
    int focusValue = 0;
    int options;
    byte major;
    /**
     * End-of-message byte set by the key and mouse handlers; getEOM returns it and resets it to 0.
     */
    private byte eom = 0;
    boolean hasFocus;
    /**
     * changed is set by insertUpdate and removeUpdate on any document edit, and cleared by
     * setPvxText, by focusGained and after the key handler fires.
     */
    boolean changed;
    boolean write;
    /**
     * ctlSent marks that a key handler already signalled this exit, so focusLost does not fire
     * again; focusLost resets it. ctlSend asks the block after the key switch to fire if the text
     * was edited.
     */
    boolean auto, striptrl, editMode, ctlSent, ctlSend;
    String message, prevMess, format;
    Hashtable actions;
    pvxListBox pvxList;
    protected boolean bspace, rArrow, delete, kEnd;
    /**
     * Caret position saved on each permanent focus loss; it is -1 until the first one.
     */
    protected int pos = -1;
    LimitedPlainDocument ltd;
    MainWindow applet;
    TextPlaneMouseListener mlist;
    pvxKeyListener pkl;
    TextFieldPropUtil propUtil;
    ConcretePvxFocusSubject focusSubject;
    RightMouseListener rml;
    PropertyListHelper plh;
    KeyStroke key;

    /**
     * Creates a new instance of pvxSingleLine
     * 
     * @param ctl pvx control number
     * @param msg help message if applet supports
     * @param font 
     * @param nFlags various run time options
     * @param tip
     * @param nMax max number of characters allowed
     * @param nulStr what to send if its a non error null string
     * @param formt
     * @param ky the hot key character
     * @param maj major value
     * @param appl the main window applet
     * @param mctl if the is a right mnu pop-up this field is != 0
     */
    public pvxSingleLine(int ctl,
        String msg,
        Font font,
        int nFlags,
        String tip,
        int nMax,
        String nulStr,
        String formt,
        KeyStroke ky,
        byte maj,
        MainWindow appl,
        int mctl) {
        applet = appl;
        format = formt;
        options = nFlags;
        setOpaque(true);

        major = maj;
        // The limited document is installed before setText, so the initial text goes through it
        // and through this listener.
        ltd = new LimitedPlainDocument(0, nFlags);
        setDocument(ltd);
        ltd.addDocumentListener(this);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        ctlValue = ctl;
        setFont(font);
        message = msg;
        // Because the listener is already attached, a nonempty nulStr triggers insertUpdate and
        // leaves changed true.
        setText(nulStr);
        if (!tip.equals("")) {
            setToolTipText(tip);
        }
        // scanOptions can call setEnabled(false) before mlist is assigned below, which is why
        // setEnabled fetches mlist itself when it is null.
        scanOptions();
        addFocusListener(new FocusEventHandler(this));
        addActionListener(this);
        // The hot key calls actionPerformed, which moves focus to this field.
        setHotKeyCh(ky);
        pkl = new pvxKeyListener(applet.conCon, true);
        addKeyListener(new enterListener(this));
        addMouseListener(new MouseEventHandler(this));
        mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
        propUtil = new TextFieldPropUtil(this, nFlags, nMax);
        // A right-click menu listener is added only when mctl is nonzero.
        if (mctl != 0) {
            rml = new RightMouseListener(mctl, appl);
            addMouseListener(rml);
        }
        focusSubject = new ConcretePvxFocusSubject(this, applet.conCon,
            applet.conCon.getPvxGuiManager());

    }

    /**
     * Detaches the action, mouse-motion and right-menu listeners and the focus subject's
     * observers; the focus, key and document listeners stay attached.
     */
    public void removeAllPvxListeners() {
        removeActionListener(this);
        removeMouseMotionListener(mlist);
        if (rml != null) {
            removeMouseListener(rml);
        }
        focusSubject.removeAll();
    }

    public void setAuto(boolean aut) {
        auto = aut;
    }

    public boolean getAuto() {
        return auto;
    }

    /**
     * Bit 0x80 right-aligns and takes precedence over 0x100, which centres; for example, 0x180
     * right-aligns only. Bit 1 disables, 0x800 makes the field read-only, 0x80000 removes the
     * border and 2 hides it (otherwise it is shown). Bits 0x1000, 0x100000 and 8 set auto,
     * striptrl and editMode; a clear bit never resets those flags.
     */
    public void scanOptions() {
        if ((options & 0x80) != 0) {
            setHorizontalAlignment(RIGHT);
        } else {
            if ((options & 0x100) != 0) {
                setHorizontalAlignment(CENTER);
            }
        }
        if ((options & 1) != 0) {
            setEnabled(false);
        }
        if ((options & 0x800) != 0) {
            setEditable(false);
        }
        if ((options & 0x80000) != 0) {
            setBorder(null);
        }
        if ((options & 2) != 0) {
            setVisible(false);
        } else {
            setVisible(true);
        }
        if ((options & 0x1000) != 0) {
            auto = true;
        }
        if ((options & 0x100000) != 0) {
            striptrl = true;
        }
        if ((options & 8) != 0) {
            editMode = true;
        }
        Insets mlp = MainWindow.mlPad;
        if (mlp != null) {
            this.setMargin(mlp);
        }
    }//scanOptions

    public byte getMajor() {
        return major;
    }

    /**
     * Read-and-clear: a second call with no handler in between returns 0, so getPvxText consumes
     * the value.
     */
    public byte getEOM() {
        byte retByte = eom;
        eom = 0;
        return retByte;
    }

    public void setEOM(byte eo) {
        eom = eo;
    }

    /**
     *  Description of the Method
     *
     *@param  text  Text to assign to control.
     */
    public void setPvxText(String text) {
        // In auto mode the control event fires before the new text is set.
        if (auto) {
            fireCtl(ctlValue);
        }
        if (striptrl) {
            // trim removes leading as well as trailing whitespace.
            text = text.trim();
        }
        setText(text);
        setCaretPosition(0);
        // setText fires removeUpdate/insertUpdate, which set changed; clearing it afterwards keeps
        // a programmatic update from counting as an edit.
        changed = false;
    }//setPvxText

    public void addListBox(pvxListBox list) {
        pvxList = list;
        // Each call adds one more varListKeyListener.
        addKeyListener(new varListKeyListener(this));
    }

    /**
     * If variable list is non null will keep list selection from clearing
     * when the text field gets an enter.
     */
    static class varListKeyListener extends KeyAdapter {
        final pvxSingleLine owner;
  
        varListKeyListener(pvxSingleLine line) {
            owner = line;
        }
        
        public void keyPressed(KeyEvent evt) {
            if (evt.getKeyCode() != KeyEvent.VK_ENTER) {
                // Every key other than Enter clears the list selection, modifier keys included.
                owner.pvxList.clearSelection();
            }
        }
    }

    /**
     * This method notifies the main app of the control and provides a ref to it.
     */
    public void registerCtl() {
        applet.setHighCtrl(this);
    }

    /**
     * When a control losses focus it needs to notify the application of its
     * control number so that auto-folders as well as folders can be properly
     * handled.
     */
    public void registerCtlLostFocus() {
        // focusGained compares against this value to tell whether focus is coming back to the same
        // control.
        applet.highCanvas.getTextPlaneView().getMse().setLstCtrlToLoseFocus(ctlValue);
    }

    /**
     * With striptrl set, every caller sees trimmed text, including the length limit in keyTyped
     * and the empty-text check in focusLost.
     */
    public String getText() {
        if (striptrl) {
            return (super.getText().trim());
        } else {
            return (super.getText());
        }
    }

    /**
     * Builds {eom, -1, -1, chars...}; for example, "ab" after Enter gives {13, -1, -1, 97, 98}.
     * Each char is narrowed to its low 8 bits, and reading the eom clears it.
     */
    public byte[] getPvxText() {
        String retString = getText();
        int len = retString.length();
        byte[] returnTxt = new byte[len + 3];

        returnTxt[0] = getEOM();
        returnTxt[1] = -1;
        returnTxt[2] = -1;
        for (int i = 0; i < len; i++) {
            returnTxt[i + 3] = (byte)retString.charAt(i);
        }
        return (returnTxt);
    }//getPvxText

    /** Returns the control number.
     * @return the control number.
     */
    public int getCtl() {
        return ctlValue;
    }

    public String getProps() {
        return ",Len,Lock,Nul,Scroll,Sep,SelectLength,SelectOffset,SelectText,SignalOnExit,Uppercase,";
    }

    /**
     * bNumeric is not used; both accessors delegate by name to propUtil.
     */
    public String getPropVal(String propName, boolean bNumeric) {
        return (propUtil.getPropVal(propName));
    }

    public void setPropVal(String propName, String writeValue, boolean bNumeric) {
        propUtil.setPropVal(propName, writeValue);
    }//setPropVal

    public String getCtlString() {
        return ("Ctl" + ctlValue);
    }

   
    public void setEnabled(boolean enabled) {
        // Acting only on a real state change keeps mlist from being added twice. While the field
        // is disabled, mouse motion over it goes to the text-plane mouse handler, and enabling
        // removes that handler again.
        if (enabled != isEnabled()) {
            if (mlist == null) {
                mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
            }
            if (enabled) {
                removeMouseMotionListener(mlist);
            } else {
                addMouseMotionListener(mlist);
            }
            super.setEnabled(enabled);
        }//if
    }//setEnabled


    public void actionPerformed(ActionEvent ae) {
        // Reached through the hot key registration and the field's own action; it only moves focus
        // and fires no control event.
        if (!hasFocus)
        {
            requestFocusInWindow();
        }
    }//actionPerformed
    
    static class MouseEventHandler extends MouseInputAdapter {
        final pvxSingleLine owner;
  
        MouseEventHandler(pvxSingleLine line) {
            owner = line;
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseClicked(MouseEvent e) {
            // A double click sets eom 2 and fires in auto mode, while a single click only sets eom
            // 1. A double click first delivers a single-click event, so eom goes to 1 and then to
            // 2.
            if (e.getClickCount() > 1) {
                owner.setEOM((byte) 2);
                if (owner.auto) {
                    owner.fireCtl(owner.ctlValue);
                }
            } else {
                owner.setEOM((byte) 1);
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }
    }

    /**
     * Returns the help message.
     */
    public String getMessage() {
        return (message);
    }

    /**
     * Sets the help message.
     * @param mess help message for applet.
     */
    public void setMessage(String mess) {
        message = mess;
    }

    static class FocusEventHandler extends FocusAdapter {
        final pvxSingleLine owner;
  
        FocusEventHandler(pvxSingleLine line) {
            owner = line;
        }

        public void focusGained(FocusEvent evt) {
            owner.hasFocus = true;
            owner.changed = false;
            owner.registerCtl();
            Object osb = owner.applet.highCanvas.getTextPlaneView().getStatusBar();
            // The previous status text is saved only when a help message exists, and focusLost
            // restores it under the same test.
            if ((osb != null) && (!owner.message.equals(""))) {
                StatusBar sb = (StatusBar)osb;
                owner.prevMess = sb.getMessage();
                sb.setMessage(owner.message);
            }
            // Selection and the focus event happen only when this control was not the last one to
            // lose focus, so coming back to the same field keeps the caret where it was.
            if (owner.applet.highCanvas.getTextPlaneView().getMse().
                getLstCtrlToLoseFocus() != owner.ctlValue) {
                if (owner.editMode) {
                    // Setting and then moving the caret to the same end position leaves an empty
                    // selection, with the caret after the last character.
                    owner.setCaretPosition(owner.getText().length());
                    owner.moveCaretPosition(owner.getText().length());
                } else {
                    owner.selectAll();
                }
                if (owner.focusValue != 0) {
                    owner.fireCtl(owner.focusValue);
                }
            }
        } // focusGained

        public void focusLost(FocusEvent evt) {
            owner.hasFocus = false;
            // Temporary losses skip restoring the status bar, signalling the exit and saving the
            // caret.
            if (!evt.isTemporary()) {
                Object osb = owner.applet.highCanvas.getTextPlaneView().getStatusBar();
                if ((osb != null) && (!owner.message.equals(""))) {
                    ((StatusBar)osb).
                        setMessage(owner.prevMess);
                }
                // If a key handler already signalled (ctlSent), or auto mode fires on every key,
                // no exit event is fired here.
                if (!owner.ctlSent && !owner.auto
                   ) {
                   
                    // signal on exit is off and nothing changed
                    if (((owner.options & 0x200)==0) && !owner.changed) { 
                        // With signal-on-exit off and no edit, a change in the attached list box
                        // still fires.
                        if (owner.pvxList != null && owner.pvxList.keh.isChanged()) {
                            owner.fireCtl(owner.ctlValue);
                        }
                    } else {
                        owner.fireCtl(owner.ctlValue);
                    }
                }
                owner.pos = owner.getCaretPosition();
            }//if
            // These steps run on temporary and permanent loss alike, and resetting ctlSent lets
            // the next exit be judged fresh.
            owner.registerCtlLostFocus();
            owner.ctlSent = false;
            // Empty text is replaced by propUtil.nulStr when that is nonempty; the setText goes
            // through insertUpdate and sets changed.
            if (owner.getText().equals("")) {
                if (owner.propUtil.nulStr != null) {
                    if (!owner.propUtil.nulStr.equals("")) { 
                    	owner.setText(owner.propUtil.nulStr);
                    }
                }
            }
        }//focusLost
    }//FocusEventHandler

    public void keyTyped(KeyEvent event) {
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyPressed(KeyEvent event) {
    }

    private void adjustCaretForward(int pos) {
    }


    private void adjustCaretBackward(int pos) {
    } 


    public boolean isManagingFocus() {
        return (true);
    }

   

    public boolean isFocusTraversable() {
        return true;
    }

    public void changedUpdate(DocumentEvent event) {
    }

    public void removeUpdate(DocumentEvent event) {
        changed = true;
    }

    public void insertUpdate(DocumentEvent event) {
        if (ltd != null) {
            changed = true;
        }
    }
    static class enterListener extends KeyAdapter {
        final pvxSingleLine owner;
  
        enterListener(pvxSingleLine line) {
            owner = line;
        }
        /**
         * Prevent user from tying more than the length the text object accepts.
         */
        public void keyTyped(KeyEvent evt) {
            // mxChr 0 means no limit. Example: with mxChr 5 and text "abcde", typing 'x' with
            // nothing selected is consumed with a beep, while Enter, backspace or typing over a
            // selection still pass.
            int mxChr = owner.propUtil.mxChr;
            if (mxChr != 0) {
                if (owner.getText().length() >= mxChr) { // If we are at the max
                    // don't let new character
                    // But allow backspace and return. and selected text
                    if ((evt.getKeyChar() != '\n') && 
                        (evt.getKeyChar() != '\b') && 
                        (owner.getSelectedText() == null) 
                        ) {
                        evt.consume();
                        Toolkit.getDefaultToolkit().beep();
                    }
                }
            }
        }
        
        public void keyPressed(KeyEvent evt) {
            int kc = evt.getKeyCode();

            // Alt combinations and bare modifier keys return before pkl, so they never reach the
            // connection key listener.
            if (evt.isAltDown() || kc == KeyEvent.VK_ALT
                || kc == KeyEvent.VK_SHIFT || kc == KeyEvent.VK_CONTROL) {
                return;
            }
            switch (kc) {
                case KeyEvent.VK_TAB: {
                    owner.setEOM((byte) 9);
                    // In auto mode, Tab goes straight to pkl and returns, skipping the fire block
                    // below.
                    if (owner.auto) {
                        owner.ctlSend = false;
                        owner.pkl.keyPressed(evt);
                        return;
                    }
                    owner.ctlSend = true;
                    // An edited field is signalled below, so focusLost skips its own signal.
                    owner.ctlSent = owner.changed;
                    break;
                }
                case KeyEvent.VK_ENTER: {
                    // With tabAsEnter, Enter fires only if the text was edited and is then
                    // rewritten as a Tab, so pkl sees a Tab; in auto mode the block below fires
                    // again. Without it, Enter always fires with eom 13 and returns before pkl.
                    if (ConnectionControl.tabAsEnter) {
                        // enter behaves like a tab
                        owner.setEOM((byte) 9);
                        owner.ctlSent = owner.changed;
                        if (owner.changed) {
                            owner.fireCtl(owner.ctlValue);
                        }
                        evt.setKeyChar('\t');
                        evt.setKeyCode(KeyEvent.VK_TAB);
                        owner.changed = false;
                    } else {
                        owner.setEOM((byte) 13);
                        owner.fireCtl(owner.ctlValue);
                        owner.changed = false;
                        return;
                    }
                    break;
                }
                case KeyEvent.VK_UP: {
                    // The arrow keys fire fixed negative codes instead of ctlValue and are not
                    // passed to pkl.
                    owner.fireCtl(-1011);
                    return;
                }
                case KeyEvent.VK_DOWN: {
                    owner.fireCtl(-1012);
                    return;
                }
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
                case KeyEvent.VK_F12: {
                    // function key code mapped to its end-of-message byte
                    if (owner.changed) {
                        // The eom is the key code plus 17 only when the text was edited. For
                        // example, F1 (VK_F1 is 112) gives 129, which the byte cast stores as
                        // -127; unedited text gives 0.
                        owner.setEOM((byte)(kc + 17));
                    } else {
                        owner.setEOM((byte)0);
                    }
                    owner.ctlSend = true;
                    break;
                } // case function keys
                default:
                    break;
            }//switch
            // && binds tighter than ||, so this reads auto || (changed && ctlSend). ctlSend holds
            // for this key alone.
            if (owner.auto || owner.changed && owner.ctlSend) {
                owner.fireCtl(owner.ctlValue);
                owner.changed = false;
            }
            // ctlSend is cleared before pkl runs, so a request never carries over to the next key.
            owner.ctlSend = false;
            owner.pkl.keyPressed(evt);
        } // keyPressed
    }

    public void setFocusVal(int ctl) {
        focusValue = ctl;
    }

    public int getFocusVal() {
        return (focusValue);
    }

    /**
     * If changed or option state is true then true.
     */
    public boolean getSignalOnLostFocus() {
        // True when bit 0x200 is set or the text was edited since changed was last cleared.
        return ((options & 0x200)==0 && !changed)
            ? false
            : true;
    }

    /**
     * Set signal on exit option in options bit field.
     */
    public void setSignalOnLostFocus(boolean signlOnExit) {
        // Changes only bit 0x200 and keeps the other option bits.
        options = JavXUtil.turnOnOrOffBit(signlOnExit, options,
            0x200);
    }

    public boolean isLoading() {
        return (false);
    } // dummy method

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
        // The previous key is unregistered so that only one hot key is bound.
        // WHEN_IN_FOCUSED_WINDOW makes the key call actionPerformed from anywhere in the window.
        if (key != null) {
            unregisterKeyboardAction(key);
        }
        key = initkey;
        registerKeyboardAction(this, key, WHEN_IN_FOCUSED_WINDOW);
    }
    
    public String getHotKeyCh (){
    	if (key==null) return "";
    	// Returns the key code as a char; for example, VK_A (65) gives "A".
    	return(""+(char)key.getKeyCode());
    }

    public void fireCtl(int nCtl) {
        // Every control event goes through focusSubject, which the constructor creates.
        focusSubject.notifyCtlEventObservers(nCtl);
    }
}//pvxSingleLine
