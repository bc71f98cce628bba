/*
 * Looks up entries in the top frame's Swing menu bar by id, text or control number, builds popup
 * menus from a byte record and numbers their entries, and changes the state of controls kept in
 * Hashtables keyed by strings such as "Ctl5" or, for group members, "Ctl5:2". Menu calls go
 * through getMenuItem, which searches by control number when the id holds "#" and otherwise walks
 * the menus with getIDdMnu. addPopupMenu fills the shared popup field; finalizeUpPopup and
 * destroyPopupMenu act on that same field later. Several control calls report an unknown key to
 * the host through synCan(65) and an entry of the wrong kind through synCan(26), while hideCtrl,
 * showCtrl and enableCtrl just do nothing for an unknown key.
 */
package lorrirex;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;
import javax.swing.text.JTextComponent;

import javxbaseui.PvxButtonComponent;
import javxbaseui.PvxCanvas;
import javxbaseui.PvxComponent;
import javxbaseui.TextPlaneView;
import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;

/** Finds menu entries, builds and ends popup menus, and switches controls on, off, enabled, hidden or shown. */
public abstract class SwingGUIMenusAndStates extends SwingGUITextControlBuilder {
    SwingGUIMenusAndStates(PvxHost initPvxHost) {
        super(initPvxHost);
    }

    /**
     * Searches one menu and its submenus for an entry whose id or text equals mnItId, ignoring
     * case; ids shorter than two characters give null. When the id ends in M (either case), any
     * pvxMenuItem whose id has the same second-to-last character also matches, so "XAM" matches an
     * item with id "BAR". Entries are checked in order and the first match wins.
     */
    private javax.swing.JComponent getIDdMnu(String mnItId, javax.swing.JMenu menu) {
        char lastChar;
        char secondLast;
        int mnItIdLen = mnItId.length();
        if (mnItIdLen < 2) {
            return null;
        }
        lastChar = mnItId.toUpperCase().charAt(mnItIdLen - 1);
        secondLast = mnItId.toUpperCase().charAt(mnItId
                .length() - 2);
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) instanceof pvxMenuItem) {
                pvxMenuItem mnIt = (pvxMenuItem) menu.getItem(i);
                String mID = mnIt.menItID;
                if (mID.equalsIgnoreCase(mnItId) || mnIt
                        .getText().equalsIgnoreCase(mnItId)) {
                    return mnIt;
                }
                if (lastChar == 'M' && mID.length() >= 2 && mID
                        .toUpperCase()
                        .charAt(mID.length() - 2) == secondLast) {
                    return mnIt;
                }
            } else if (menu.getItem(i) instanceof pvxMenu) {
                pvxMenu topMnu = (pvxMenu) menu.getItem(i);
                if (topMnu.menItID.equalsIgnoreCase(mnItId)) {
                    return topMnu;
                }
                // The recursive result is passed up only if it is a pvxMenuItem whose id matches
                // exactly or by the M rule, so a match found by text alone, or a nested pvxMenu,
                // goes no further than this level.
                javax.swing.JComponent mnuComp = getIDdMnu(mnItId, (JMenu) menu.getItem(i));
                if (mnuComp instanceof pvxMenuItem) {
                    pvxMenuItem retPvMnuItem = (pvxMenuItem) mnuComp;
                    String mID = retPvMnuItem.menItID;
                    if (retPvMnuItem != null && mID.equalsIgnoreCase(mnItId)) {
                        return retPvMnuItem;
                    }
                    if (lastChar == 'M' && mID.length() >= 2 && mID
                            .toUpperCase()
                            .charAt(mID.length() - 2) == secondLast) {
                        return retPvMnuItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search by control number: the menu itself is tested first, then its entries in
     * order, descending into each submenu before moving on. The first hit is returned, or null if
     * there is none.
     */
    public JMenuItem getMenuWithCtl(pvxMenu topMnu, int findCtl) {
        if (topMnu.ctlValue == findCtl) {
            return topMnu;
        }
        for (int i = 0; i < topMnu.getItemCount(); i++) {
            JMenuItem curItm = topMnu.getItem(i);
            if (curItm instanceof pvxMenu) {
                curItm = getMenuWithCtl((pvxMenu) curItm, findCtl);
                if (curItm != null) {
                    return curItm;
                }
            } else if (curItm instanceof pvxMenuItem) {
                pvxMenuItem itm = (pvxMenuItem) curItm;
                if (itm.ctlValue == findCtl) {
                    return itm;
                }
            }
        }
        return null;
    }

    /**
     * Resolves an id to an entry in the top frame's JMenuBar. Returns null when there is no top
     * frame, no bar or no match.
     */
    public JMenuItem getMenuItem(String mnItId) {
        Component itm;
        JFrame topFrame = (JFrame)MainWin.highCanvas.getTextPlaneView().getTopFrame();
        if (topFrame != null) {
            // An id containing "#" is a control number read from the second character onward, so
            // "#12" looks up control 12 among top-level items and inside each top-level menu.
            if (mnItId.indexOf("#") != -1) {
                int findCtl = javxclientcontrol.JavXUtil.stringToInt(mnItId
                        .substring(1));
                javax.swing.JMenuBar menBar = topFrame.getJMenuBar();
                if (menBar == null) {
                    return null;
                }
                for (int x = 0; x < menBar.getMenuCount(); x++) {
                    itm = menBar.getComponentAtIndex(x);
                    if (itm instanceof pvxMenu) {
                        itm = getMenuWithCtl((pvxMenu) itm, findCtl);
                        if (itm != null) {
                            return (JMenuItem) itm;
                        }
                    } else if (itm instanceof pvxMenuItem) {
                        pvxMenuItem mnIt = (pvxMenuItem) itm;
                        if (mnIt.ctlValue == findCtl) {
                            return mnIt;
                        }
                    }
                }
                return null;
            }
            // Otherwise each top-level menu is matched on its own id, then searched inside with
            // getIDdMnu; top-level plain items are matched by id only.
            javax.swing.JMenuBar menBar = topFrame.getJMenuBar();
            if (menBar == null) {
                return null;
            }
            javax.swing.JComponent mnuComp;
            for (int x = 0; x < menBar.getMenuCount(); x++) {
                if (menBar.getComponentAtIndex(x) instanceof pvxMenu) {
                    pvxMenu topMnu = (pvxMenu)menBar.getMenu(x);
                    if (topMnu.menItID.equalsIgnoreCase(mnItId)) {
                        return topMnu;
                    }
                    mnuComp = getIDdMnu(mnItId, topMnu);
                    if (mnuComp instanceof JMenuItem) {
                        return (JMenuItem) mnuComp;
                    }
                } else if (menBar.getComponentAtIndex(x) instanceof pvxMenuItem) {
                    pvxMenuItem mnIt = (pvxMenuItem)menBar.getComponentAtIndex(x);
                    if (mnIt.menItID.equalsIgnoreCase(mnItId)) {
                        return mnIt;
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Enables or disables entries. For "#" ids the string may list several separated by commas, as
     * "#3,#7", each trimmed and looked up on its own. Every id must name an existing entry,
     * because the result of getMenuItem is used without a null check.
     */
    public void menuEnable(String mnItId, boolean enable) {
        int nPos = mnItId.indexOf("#");
        if (nPos != -1) {
            // 44 is the code of ','. A lone id gets a trailing comma; the tokenizer ignores the
            // empty tail, so the loop runs once for it.
            if (mnItId.indexOf(44) == -1) {
                mnItId = new StringBuffer() .append(mnItId) .append(",")
                .toString();
            }
            StringTokenizer toke = new StringTokenizer(mnItId, ",");
            while (toke.hasMoreElements()) {
                String mnItIdStr = toke.nextToken().trim();
                getMenuItem(mnItIdStr) .setEnabled(enable);
            }
        } else {
            getMenuItem(mnItId) .setEnabled(enable);
        }
    }

    /**
     * Same id parsing and the same need for existing entries as menuEnable, applied to setSelected
     * instead of setEnabled.
     */
    public void setMenuBarOn(String mnItId, boolean on) {
        int nPos = mnItId.indexOf("#");
        if (nPos != -1) {
            if (mnItId.indexOf(44) == -1) {
                mnItId = new StringBuffer() .append(mnItId) .append(",")
                .toString();
            }
            StringTokenizer toke = new StringTokenizer(mnItId, ",");
            while (toke.hasMoreElements()) {
                String mnItIdStr = toke.nextToken().trim();
                getMenuItem(mnItIdStr) .setSelected(on);
            }
        } else {
            getMenuItem(mnItId) .setSelected(on);
        }
    }

    /**
     * Builds and shows a popup from a record: byte 0 is a mode character, bytes 1-4 give x and y
     * in hundredths of a character cell, and the menu text starts at byte 5. With a decoded x of
     * 250 and a character width of 8 pixels, x is 2.5 * 8 = 20 pixels.
     */
    public void addPopupMenu(byte[] data) {
        Hashtable menuItems = new Hashtable();
        Hashtable topMenu = new Hashtable();
        // The old reference is dropped before parsing, so an early return below leaves popup null.
        popup = null;
        int colBrc;
        int ctlValue = pvxMenu.DEF_MENU_CTL;
        char numCtl = (char) data[0];
        PvxCanvas canvas = MainWin.highCanvas;
        TextPlaneView planeView = canvas.getTextPlaneView();
        // The ctrl-added flag is set when a control is created, so speedVisible is only called
        // once controls exist on the canvas.
        if (canvas.getTextPlaneModel().isCtrlAdded()) {
            planeView.speedVisible();
        }
        int x = (int) (javxclientcontrol.JavXUtil
                .byteToFloat(data[1], data[2]) / 100.0F * canvas
                .getTextPlaneModel().getCharWidth());
        int y = (int) (javxclientcontrol.JavXUtil
                .byteToFloat(data[3], data[4]) / 100.0F * canvas
                .getTextPlaneModel().getCharHeight());
        String dataStr = javxclientcontrol.JavXUtil.arrayToString(data, 5);
        // Each pass hands the text to getMenuHash, which leaves the unparsed rest under the
        // "dataStr" key of the table it filled. Parsing stops when one character or less is left,
        // and a false result abandons the whole popup.
        while (dataStr.length() > 1) {
            colBrc = dataStr.indexOf(":[");
            // A ":[" after the start marks a submenu's entries, which go to menuItems with colBrc
            // moved onto the '['; otherwise the next '[' starts top-level entries for topMenu.
            if (colBrc > 0) {
                colBrc++;
                if (!getMenuHash(dataStr, colBrc, false, menuItems, false)) {
                    return;
                }
                dataStr = (String) menuItems.get("dataStr");
            } else {
                colBrc = dataStr.indexOf('[');
                if (!getMenuHash(dataStr, colBrc, true, topMenu, false)) {
                    return;
                }
                dataStr = (String) topMenu.get("dataStr");
            }
        }
        // The "dataStr" bookkeeping key is removed so it is not turned into a menu entry.
        if (menuItems.containsKey("dataStr")) {
            menuItems.remove("dataStr");
        }
        if (topMenu.containsKey("dataStr")) {
            topMenu.remove("dataStr");
        }
        popup = (PvxPopup) createMenuComponent(topMenu, menuItems,
                ctlValue, false);
        // Mode 'N' numbers every entry still holding DEF_MENU_CTL, starting at 1, and keeps the
        // mode on the popup for finalizeUpPopup.
        if (numCtl == 'N') {
            assignCtlsToPopup(0, popup.getSubElements());
            popup.setNumCtl(numCtl);
        }
        // A position of 0,0 means none was given, so the popup opens where the view last recorded
        // its invoker and point.
        if (x == 0 && y == 0) {
            popup.show(planeView.getPopupInvoker(), planeView
                    .getPopX(), planeView.getPopY());
        } else {
            popup.show(planeView.getImplComponent(), x, y);
        }
        if (popup != null) {
            popup.setVisible(true);
            popup.requestFocus(true);
        }
        // After showing, the popup is flagged visible, the host gets doNotSynAck(true), and the
        // stored invoker is cleared so a later 0,0 popup does not reuse it.
        setPopupVis(true);
        pvxHost.doNotSynAck(true);
        planeView.setPopupInvoker(null, 0, 0);
    }

    /**
     * Numbers menu entries level by level: each pvxMenu or pvxMenuItem at this level still holding
     * DEF_MENU_CTL gets the next number, then the children of all entries here are gathered into
     * one array and numbered by a recursive call. Returns the last number given. For items A and
     * B, where B is a submenu holding C and D, A gets 1 and B 2; B's child is its popup, whose
     * entries C and D get 3 and 4.
     */
    public int assignCtlsToPopup(int ctlValue, MenuElement mns[]) {
        if (mns.length > 0) {
            int totalChildren = 0;
            ArrayList childrenVec = new ArrayList();
            for (int indx = 0; indx < mns.length; indx++) {
                // A JPopupMenu takes no number itself; only its entries are passed on to the next
                // level.
                if (mns[indx] instanceof JPopupMenu) {
                    JPopupMenu pvxMnuComp = (JPopupMenu) mns[indx];
                    pvxMnuComp.getComponent();
                    if (pvxMnuComp.getSubElements().length > 0) {
                        totalChildren += pvxMnuComp.getSubElements().length;
                        MenuElement subsChildren[] = pvxMnuComp.getSubElements();
                        childrenVec.add(subsChildren);
                    }
                } else if (mns[indx] instanceof pvxMenu) {
                    pvxMenu pvxMnuComp = (pvxMenu) mns[indx];
                    if (pvxMnuComp.ctlValue == pvxMenu.DEF_MENU_CTL) {
                        ctlValue++;
                        pvxMnuComp.ctlValue = ctlValue;
                    }
                    if (pvxMnuComp.getSubElements().length > 0) {
                        totalChildren += pvxMnuComp.getSubElements().length;
                        MenuElement subsChildren[] = pvxMnuComp.getSubElements();
                        childrenVec.add(subsChildren);
                    }
                } else if (mns[indx] instanceof pvxMenuItem) {
                    pvxMenuItem pvxMnuComp = (pvxMenuItem) mns[indx];
                    if (pvxMnuComp.ctlValue == pvxMenu.DEF_MENU_CTL) {
                        ctlValue++;
                        pvxMnuComp.ctlValue = ctlValue;
                    }
                }
            }
            int numSubs = childrenVec.size();
            if (numSubs > 0) {
                // totalChildren was summed from the same arrays, so the copies fill totSubs
                // exactly.
                MenuElement totSubs[] = new MenuElement[totalChildren];
                int destPos = 0;
                for (int cx = 0; cx < numSubs; cx++) {
                    MenuElement element[] = (MenuElement[]) childrenVec.get(cx);
                    System.arraycopy(element, 0, totSubs, destPos, element.length);
                    destPos += element.length;
                }
                return assignCtlsToPopup(ctlValue, totSubs);
            }
            return ctlValue;
        }
        return ctlValue;
    }

    /**
     * Empties and hides the current popup and drops the reference; does nothing when there is
     * none.
     */
    public void destroyPopupMenu() {
        if (popup != null) {
            popup.removeAll();
            popup.setVisible(false);
            popup = null;
        }
    }

    /**
     * Marks the popup as answered and returns its mode character; popup must be set, as it is
     * after addPopupMenu and before destroyPopupMenu.
     */
    public char finalizeUpPopup() {
        setPopupVis(false);
        popup.setResponded(true);
        return popup.getNumCtl();
    }

    /**
     * Selects the first menu of the top frame's bar, if the frame, its bar and that menu all
     * exist.
     */
    public void gotoMenuBar() {
        if (MainWin != null) {
            JFrame topFrame = (JFrame) MainWin.highCanvas
                    .getTextPlaneView().getTopFrame();
            // getMenu(0) is null on an emptied bar, or when the first entry is a plain item.
            if (topFrame != null && topFrame.getJMenuBar() != null && topFrame.getJMenuBar().getMenu(0) != null) {
                topFrame.getJMenuBar().getMenu(0).setSelected(true);
            }
        }
    }

    /**
     * The old bar is swapped for an empty JMenuBar rather than null, so later getJMenuBar calls
     * find a bar. A frame without a bar has its menus on MainWin (see addMenuBar), whose bar goes.
     */
    public void removeMenuBar() {
        JFrame topFrame = (JFrame) MainWin.highCanvas.getTextPlaneView().getTopFrame();
        // The canvas frame is used when it has its own bar; otherwise MainWin is used.
        if (topFrame != null && topFrame.getJMenuBar() == null) {
            topFrame = MainWin;
        }
        if (topFrame != null && topFrame.getJMenuBar() != null) {
            // invalidate before and validate after the swap make the frame lay out again with the
            // new, empty bar.
            topFrame.invalidate();
            JMenuBar menBar = topFrame.getJMenuBar();
            menBar.removeAll();
            topFrame.remove(menBar);
            JMenuBar filler = new JMenuBar();
            topFrame.setJMenuBar(filler);
            topFrame.validate();
        }
        // Only a MainWindow frame has its status bar positioned again after the swap.
        if (topFrame instanceof MainWindow) {
            ((MainWindow) topFrame).positionStatBar(topFrame);
        }
    }

    /**
     * Empties and hides the bar of the canvas frame, or of MainWin when that frame has none.
     * setMenuBar(null) clears only the AWT menu bar slot, so the emptied, hidden JMenuBar stays
     * set and getJMenuBar still returns it. Nothing happens without a top frame.
     */
    public void clearMenuBar() {

        JFrame topFrame = (JFrame) MainWin.highCanvas.getTextPlaneView().getTopFrame();
        if (topFrame != null) {
            JMenuBar menBar = topFrame.getJMenuBar();
            if (menBar == null) {
                topFrame = MainWin;
                menBar = MainWin.getJMenuBar();
            }
            if (menBar == null) {
                return;
            }
            menBar.removeAll();
            menBar.setVisible(false);
            topFrame.setMenuBar(null);
        }
    }

    /**
     * Deselects one control by key. A key with ':' names a group member, as "Ctl5:2", whose group
     * is stored under the part before the colon, "Ctl5". An unknown key gives synCan(65); an entry
     * that is not a button, including a group key itself, gives synCan(26).
     */
    public void radioButtonOff(String rctl) {
        if (highActiveCtrls.containsKey(rctl)) {
            Object ob = highActiveCtrls.get(rctl);
            if (ob instanceof JToggleButton) {
                JToggleButton rdio = (JToggleButton) highActiveCtrls.get(rctl);
                if (rctl.indexOf(":") >= 0) {
                    // Taking the button out of its group first clears the group's record of it as
                    // the selection, so after it is deselected and put back the group has no
                    // selected member.
                    pvxButtonGroup bg = (pvxButtonGroup) highActiveCtrls.get(rctl.substring(0, rctl.indexOf(":")));
                    bg.remove(rdio);
                    rdio.setSelected(false);
                    bg.add(rdio);
                } else {
                    rdio.setSelected(false);
                }
            } else if(ob instanceof AbstractButton) {
                ((AbstractButton)ob).setSelected(false);
            } else {
                pvxHost.synCan(26);
            }
        } else {
            pvxHost.synCan(65);
        }
    }

    /**
     * Check boxes, radio and toggle buttons are only marked selected. Other PvxButtonComponent
     * entries (push and tri-state buttons) are clicked instead.
     */
    public void buttonON(String ctl, Hashtable highActiveCtrls) throws NullPointerException {
        // A group key such as "Ctl5" holds a pvxButtonGroup, not a button, so it gives synCan(26);
        // an unknown key gives synCan(65). The highActiveCtrls parameter hides the field of the
        // same name.
        if(highActiveCtrls.containsKey(ctl)) {
            Object ob = highActiveCtrls.get(ctl);
            if(ob instanceof JToggleButton) {
                AbstractButton b = (AbstractButton)ob;
                b.setSelected(true);
            } else if(ob instanceof PvxButtonComponent) {
                PvxButtonComponent b = (PvxButtonComponent)ob;
                // doClick(500) shows the button pressed for 500 ms and then fires its action as a
                // user click would.
                b.doClick(500);
            } else {
                pvxHost.synCan(26);
            }
        } else {
            pvxHost.synCan(65);
        }
    }

    /**
     * Enables or disables one control and does nothing for an unknown key. Majors 71, 76 and 77
     * leave the switch for the scroll-pane path below; 108 first sets its text field and then uses
     * its areaScrl1 pane on that path; every other major is handled inside the switch and returns.
     */
    public void enableCtrl(String ctl, boolean enabled, Hashtable highActiveCtrls) 
        throws NullPointerException {
        Component txtcomp;
        if(highActiveCtrls.containsKey(ctl)) {
            MainWin.highCanvas.getTextPlaneView().speedVisible();
            PvxComponent jc = (PvxComponent)highActiveCtrls.get(ctl);
            switch (jc.getMajor()) {
                case 71:
                case 76:
                case 77:
                break;

                case 108:
                pvxSingleLine txtFld = ((pvxVarListBox)highActiveCtrls.get(ctl)).txtFld;
                // Editable follows enabled, so a disabled text field also refuses typing; the
                // default branch does the same for text components.
                txtFld.setEnabled(enabled);
                txtFld.setEditable(enabled);
                break;

                default:
                Object obj = highActiveCtrls.get(ctl);
                // A button group has each member set, since the members are the buttons on screen.
                if(obj instanceof ButtonGroup) {
                    ButtonGroup bg = (ButtonGroup)obj;
                    Enumeration e = bg.getElements();
                    while(e.hasMoreElements()) {
                        ((JToggleButton)e.nextElement()) .setEnabled(enabled);
                    }
                } else {
                    // For a scroll pane, the view inside it is the control that changes.
                    if(obj instanceof JScrollPane) {
                        txtcomp = ((JScrollPane)obj).getViewport().getView();
                    } else {
                        txtcomp = (JComponent)obj;
                    }
                    txtcomp.setEnabled(enabled);
                    if(txtcomp instanceof JTextComponent) {
                        ((JTextComponent)txtcomp).setEditable(enabled);
                    }
                }
                return;
            }
            JScrollPane sp;
            if(jc.getMajor() == 108) {
                sp = ((pvxVarListBox)highActiveCtrls.get(ctl)).areaScrl1;
            } else {
                sp = (JScrollPane)highActiveCtrls.get(ctl);
            }
            txtcomp = sp.getViewport().getView();
            txtcomp.setEnabled(enabled);
            if(txtcomp instanceof JTextComponent) {
                ((JTextComponent)txtcomp).setEditable(enabled);
            }
        }
    }

    /**
     * Hides a control, or every member of a group stored under the key; an unknown key changes
     * nothing, because its lookup is null and fails both tests.
     */
    public void hideCtrl(String ctl, Hashtable highActiveCtrls) throws NullPointerException {
        if(highActiveCtrls.get(ctl) instanceof ButtonGroup) {
            ButtonGroup bg = (ButtonGroup)highActiveCtrls.get(ctl);
            Enumeration e = bg.getElements();
            while(e.hasMoreElements()) {
                ((JToggleButton)e.nextElement()).setVisible(false);
            }
        } else if(highActiveCtrls.containsKey(ctl)) {
            JComponent b = (JComponent)highActiveCtrls.get(ctl);
            b.setVisible(false);
        }
    }

    /**
     * Mirror of hideCtrl that makes the control, or each group member, visible again.
     */
    public void showCtrl(String ctl, Hashtable highActiveCtrls) throws NullPointerException {
        if(highActiveCtrls.get(ctl) instanceof ButtonGroup) {
            ButtonGroup bg = (ButtonGroup)highActiveCtrls.get(ctl);
            Enumeration e = bg.getElements();
            while(e.hasMoreElements()) {
                ((JToggleButton)e.nextElement()).setVisible(true);
            }
        } else if(highActiveCtrls.containsKey(ctl)) {
            JComponent b = (JComponent)highActiveCtrls.get(ctl);
            b.setVisible(true);
        }
    }

    /**
     * Reads a control's state as bytes: a group's selected member, a check box's state text, a
     * tri-state button's state, or what activated a push button. A group entry is treated as major
     * 'R' (82). Returns null for other majors, for a group with nothing selected, and for an
     * unknown key, which also gives synCan(65).
     */
    public byte[] getTriState(String ctl, Hashtable highActiveCtrls) {
        byte returnTxt[] = null;
        char maj;
        PvxComponent jc = null;
        if (highActiveCtrls.containsKey(ctl)) {
            if(highActiveCtrls.get(ctl) instanceof ButtonGroup) {
                maj = 'R';
            } else {
                jc = (PvxComponent)highActiveCtrls.get(ctl);
                maj = (char)jc.getMajor();
            }
            switch(maj) {
                case 66:
                case 98:
                // String.getBytes uses the platform default charset.
                returnTxt = ((pvxButton)jc).getActivatedBy().getBytes();
                break;

                case 67:
                case 99:
                pvxCheck cb = (pvxCheck)jc;
                returnTxt = cb.getChkState().getBytes();
                break;

                case 82:
                case 114:
                ButtonGroup bg = (ButtonGroup)highActiveCtrls.get(ctl);
                Enumeration e = bg.getElements();
                // The loop does not stop at a hit, so the last selected member it meets supplies
                // the state.
                while(e.hasMoreElements()) {
                    JToggleButton rb = (JToggleButton)e.nextElement();
                    if(rb.isSelected()) {
                        if(rb instanceof pvxRadio) {
                            returnTxt = ((pvxRadio)rb).getChkState();
                        } else {
                            returnTxt = ((pvxToggle)rb).getChkState();
                        }
                    }
                }
                break;

                case 84:
                case 116:
                pvxTriBtn tb = (pvxTriBtn)jc;
                returnTxt = tb.getTriState();
                break;

                default:
                break;
            }
        } else {
            pvxHost.synCan(65);
        }
        return returnTxt;
    }

    /**
     * Returns the text of one entry of a list-like control from the highActiveCtrls field. Drop
     * boxes and list boxes take a 1-based index, so 1 reads the first entry, and an index past the
     * end gives synCan(11) and null. Tables and trees get the index unchanged through findTxt. An
     * unknown key gives synCan(65); other majors return null.
     */
    public byte[] findInCtrl(String ctl, int indx) throws NullPointerException {
        byte returnTxt[] = null;
        if (highActiveCtrls.containsKey(ctl)) {
            PvxComponent jc = (PvxComponent)highActiveCtrls.get(ctl);
            switch(jc.getMajor()) {
                case 68:
                pvxDropBox db = (pvxDropBox)highActiveCtrls.get(ctl);
                indx--;
                if (db.getItemCount() > indx) {
                    returnTxt = db.getItemAt(indx) .toString() .getBytes();
                } else {
                    pvxHost.synCan(11);
                }
                break;

                case 71:
                case 126:
                JScrollPane tableScrl = (JScrollPane)highActiveCtrls.get(ctl);
                pvxTable tb = (pvxTable)tableScrl.getViewport().getView();
                returnTxt = tb.findTxt(indx);
                break;

                case 76:
                case 108:
                JScrollPane sp;
                // Major 108 keeps its list inside areaScrl1, while 76 is stored as the scroll pane
                // itself.
                if(jc.getMajor() == 108) {
                    sp = ((pvxVarListBox)highActiveCtrls.get(ctl)).areaScrl1;
                } else {
                    sp = (JScrollPane)highActiveCtrls.get(ctl);
                }
                pvxListBox lb = (pvxListBox)sp.getViewport().getView();
                DefaultListModel lbm = (DefaultListModel)lb.getModel();
                indx--;
                if (lbm.getSize() > indx) {
                    returnTxt = lbm.getElementAt(indx) .toString().getBytes();
                } else {
                    pvxHost.synCan(11);
                }
                break;

                case 101:
                JScrollPane treeScrll = (JScrollPane)highActiveCtrls.get(ctl);
                pvxTree tree = (pvxTree)treeScrll.getViewport().getView();
                returnTxt = tree.findTxt(indx);
                break;

                default:
                break;
            }
        } else {
            pvxHost.synCan(65);
        }
        return returnTxt;
    }
}
