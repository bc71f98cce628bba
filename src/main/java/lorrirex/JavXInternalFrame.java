/*
 * Builds an internal frame around a character-mode canvas, sizing the text view, an optional
 * status bar and child frames in pixels taken from the canvas's character width and height. The
 * constructor picks a title-bar or title-less UI, hands the frame's active-control table to the
 * GUI manager, and installs a hidden glass pane; updateUI keeps that UI choice. Controls and child
 * frames go into the layered pane's modal layer, which removeAllCtrl and scrlRemoveCtls scan when
 * clearing them. Close and resize events reach the host as control codes. dispose unhooks the
 * frame from the GUI manager's high control, high window and active-window list before releasing
 * the canvas.
 */
package lorrirex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import javxbaseui.DefaultPvxCanvas;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxCanvas;
import javxbaseui.PvxComponent;
import javxbaseui.TextPlaneModel;
import javxbaseui.TextPlaneView;

import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;

/** Used to generate windows within the main client window.
 */
public class JavXInternalFrame extends JInternalFrame implements SwingWindow, PvxComponent {

    /**Text plane model*/
    TextPlaneModel planeModel;
    private MainWindow mt;
    boolean resizable;
    boolean windScrllWidth = false;
    boolean windScrllHeight = false;
    /**Windows status bar*/
    public StatusBar statusBar;
    boolean paint;
    /**
     * Keys are "Ctl" plus a control number, or that key plus ":" and a sub id for radio and toggle
     * buttons. The same table object is given to the GUI manager as its high active controls,
     * which dispose and removeAllCtrl check by identity.
     */
    private Hashtable ActiveCtls;

    ActionListener actionListener;
    /**Windows canvas */
    public PvxCanvas canvas;
    TextPlaneView planeView;
    PvxHost applet;
    /**
     * Character-cell origin from the constructor; addChildWindow adds it to a child's offsets when
     * building the child's canvas.
     */
    int iFrmX;
    int iFrmY;
    public static ImageIcon clearImg;

    public int getWIN_Y() {
        return JavXUtil.WIN_Y;
    }

    /** Constructs a new window.
     */
    public JavXInternalFrame(int x, int y, final int argWidth, final int argHeight, String title, int[] curAttrb,
                             int winNumb, boolean resizabl, boolean closable, boolean maximizable, boolean iconifiable,
                             boolean withTitle, boolean statBar, boolean textWin, boolean border,  PvxHost applet) {
        super(title, resizabl, closable, maximizable, iconifiable);
        iFrmX = x;
        iFrmY = y;
        this.applet = applet;
        // The custom title bar is used only for a titled window that is not a text window; every
        // other combination gets the title-less UI.
        if (withTitle == true && textWin == false) {
            setUI(new pvxTitleBarIntFrm(this));
        } else {
            setUI(new noTitleBarIntFrm(this));
        }

        resizable = resizabl;
        ActiveCtls = new Hashtable();  //removal of active ctl for this window when exiting

        // Runs after the UI is chosen, so an untitled text window keeps the title-less UI while
        // its canvas and border are built as for a plain window.
        if (withTitle == false && textWin == true) {
            textWin = false;
        }  //if window has no title bar then it cannot be a dialog

        // The canvas owns the text plane model and view; the model's character width and height
        // turn every cell count in this class into pixels.
        canvas = new DefaultPvxCanvas(x, y, argWidth, argHeight, 2, curAttrb, winNumb, textWin, title, applet);
        planeModel = canvas.getTextPlaneModel();
        planeView = canvas.getTextPlaneView();
        this.addCanvas(canvas, argWidth, argHeight, withTitle, border, applet);


        if (border == false || textWin == true) //if it is a dialog hide the border
            setBorder(null);

        if (statBar) {
            // The bar sits directly under the text area: 25 rows of 16 px characters put it at y
            // 400. Its width is the columns times the character width plus the left inset, and its
            // height is a fixed 25 px.
            statusBar = new StatusBar("", canvas, planeModel.getScrWinWidth(), planeModel.getCharHeight());
            statusBar.reshape(0, planeModel.getCharHeight() * argHeight, planeModel.getCharWidth() * argWidth + getInsets().left, 25);
            rootPane.getLayeredPane().add(statusBar, JLayeredPane.MODAL_LAYER);
        }

        // The frame never closes itself; setClosed and the close listener turn a close request
        // into a message to the host.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        if (closable) addInternalFrameListener(new IntrnlWinList(this)); //listener to capture close event

        //Add a listener for window events.
        addComponentListener(new MyCompListener(this));

        /*Instance of GLassPane putting in the window */
        applet.getPvxGuiManager().setHighActiveCtrls(ActiveCtls);
        // The glass pane starts hidden; PvxGlassPane reroutes mouse presses only while it is
        // visible.
        setGlassPane(new PvxGlassPane(this.applet));
        getGlassPane().setVisible(false);

        // Loaded only by the first frame constructed, then shared by later frames through the
        // static field.
        if (clearImg == null)
            clearImg = new ImageIcon(applet.getPvxGuiManager().uniGetImage("!clear", true, this));
        setFrameIcon(clearImg);
    }

    /** A new look and feel keeps the frame's own title bar (or none) and its missing border. */
    public void updateUI() {
        // During the superclass constructor ui is neither custom class yet, so the default UI is
        // installed there and replaced later in this constructor.
        if (ui instanceof pvxTitleBarIntFrm || ui instanceof noTitleBarIntFrm) {
            javax.swing.border.Border b = getBorder();
            setUI(ui instanceof pvxTitleBarIntFrm ? (javax.swing.plaf.InternalFrameUI)new pvxTitleBarIntFrm(this) : new noTitleBarIntFrm(this));
            if (b == null) setBorder(null);
        } else super.updateUI();
    }

    /**
     * Close requests send code -1999 to the host, the same code that setClosed sends under
     * DO_NOTHING_ON_CLOSE.
     */
    public static class IntrnlWinList extends InternalFrameAdapter {
        final JavXInternalFrame frame;

        public IntrnlWinList(JavXInternalFrame frame) {
            this.frame = frame;
        }

        public void internalFrameClosing(InternalFrameEvent wevt) {

            frame.applet.sendCtl(-1999);
        }
    }

    /** Adds a canvas to the Internal Frame*/
    public void addCanvas(PvxCanvas cvs, final int argWidth, final int argHeight, boolean withTitle, boolean border, PvxHost applet) {

        Component cvsComp = cvs.getTextPlaneView().getImplComponent();
        TextPlaneModel cvsModel = cvs.getTextPlaneModel();

        // Width is the columns times the character width plus the left inset, and height is the
        // rows times the character height; 80 by 25 cells of 8 by 16 px with a 4 px inset gives
        // 644 by 400.
        cvsComp.reshape(0, 0, cvsModel.getCharWidth() * argWidth + getInsets().left, cvsModel.getCharHeight() * argHeight);
        rootPane.getLayeredPane().add(cvsComp, JLayeredPane.DEFAULT_LAYER);
        cvsModel.addInternalFrm(withTitle, border);
    }


    /** Adds an internal frame to the current frame */
    public JavXInternalFrame addChildWindow(int argX, int argY, int argWidth, int argHeight, String title, int[] curAttrb,
                                            int winNumb, boolean resizable, boolean closable, boolean maximizable,
                                            boolean iconifiable, boolean withTitle, int barHeight, boolean statBar,
                                            boolean textWin, boolean border, PvxHost applet) {

        // The child's canvas origin is this frame's origin plus the offsets. Its pixel position
        // below uses the offsets alone, relative to this frame's layered pane.
        JavXInternalFrame newWin = new JavXInternalFrame(iFrmX + argX, iFrmY + argY, argWidth, argHeight, title, curAttrb,
                winNumb, resizable, closable, maximizable, iconifiable, withTitle, statBar, textWin, border, applet);
        // Pixel sizes come from the child canvas's character metrics, not this frame's.
        int newWinCvsW = newWin.canvas.getTextPlaneModel().getCharWidth();
        int newWinCvsfntHLine = newWin.canvas.getTextPlaneModel().getCharHeight();

        // A positive barHeight raises the frame by that many pixels and adds them to its height,
        // so the text area stays at row argY. For example, argY 5 with 16 px rows and a 20 px bar
        // gives y 60 plus 20 px of extra height.
        if (barHeight > 0) {


            // The extra 25 px matches the status bar's fixed height set in the constructor.
            if (statBar) {
                newWin.reshape(newWinCvsW * argX, newWinCvsfntHLine * argY - barHeight,
                        newWinCvsW * argWidth + newWin.getInsets().left + newWin.getInsets().right,
                        (newWinCvsfntHLine * argHeight + barHeight) + newWin.getInsets().top
                                + newWin.getInsets().bottom + 25);
            } else {
                newWin.reshape(newWinCvsW * argX, newWinCvsfntHLine * argY - barHeight,
                        newWinCvsW * argWidth + newWin.getInsets().left + newWin.getInsets().right,
                        (newWinCvsfntHLine * argHeight + barHeight) + newWin.getInsets().top + newWin.getInsets().bottom);
            }
        } else {


            if (statBar) {
                newWin.reshape(newWinCvsW * argX, newWinCvsfntHLine * argY,
                        newWinCvsW * argWidth + newWin.getInsets().left + newWin.getInsets().right,
                        (newWinCvsfntHLine * argHeight) + newWin.getInsets().top
                                + newWin.getInsets().bottom + 25);
            } else {
                newWin.reshape(newWinCvsW * argX, newWinCvsfntHLine * argY,
                        newWinCvsW * argWidth + newWin.getInsets().left + newWin.getInsets().right,
                        (newWinCvsfntHLine * argHeight) + newWin.getInsets().top + newWin.getInsets().bottom);
            }
        }
        //set Z index for new window
        rootPane.getLayeredPane().add(newWin, JLayeredPane.MODAL_LAYER);  //adds a child frame


        return newWin;
    } //end

    /** Disposes window*/
    public void dispose() {
        // The high control is released while ActiveCtls still holds it (removeAllCtrl clears it).
        PvxComponent highCtl = applet.getPvxGuiManager().getHighCtrl();
        if (highCtl != null && this.ActiveCtls.contains(highCtl))
            applet.getPvxGuiManager().setHighCtrl(null);
        // Runs while ActiveCtls and applet are still set, since removeAllCtrl clears the table and
        // reaches the GUI manager through applet.
        removeAllCtrl(true);
        // Compared by identity, so the manager's table is dropped only while it is still this
        // frame's.
        if (applet.getPvxGuiManager().getHighActiveCtrls() != null && applet.getPvxGuiManager().getHighActiveCtrls() == this.ActiveCtls)
            applet.getPvxGuiManager().setHighActiveCtrls(null);

        ActiveCtls = null;

        canvas.setToNull();
        canvas = null;
        statusBar = null;

        // The high window is cleared whichever window held it.
        applet.getPvxGuiManager().setHighWindow(null);

        if (applet.getPvxGuiManager().getActiveWindows().contains(this))
            applet.getPvxGuiManager().getActiveWindows().remove(this);

        // Must follow every GUI manager call above, since each of them goes through applet.
        applet = null;
        super.dispose();

    } //end dispose method

    public void destroy() {
        //no implementation
    }

    public void setSelectedFrame(PvxBaseWindow internalFrame) {
        //no implementation
    }

    public byte getEOM() {
        return 0;   //not used
    }

    public void setEOM(byte eo) {
        //not used for windows
    }

    //paints the frame only while no control has been added to the text plane
    public void paintComponent(Graphics g) {
        // If planeModel is null or a control has been added, the frame's own background is not
        // painted.
        if (planeModel != null)
            if (planeModel.isCtrlAdded() == false)
                super.paintComponent(g);
    } //end paintComponent


    /**Overrides setClosed for an internal frame*/
    public void setClosed(boolean b) {
        // The outcome depends only on the close operation, not on b. Unless that operation is
        // changed, it is DO_NOTHING_ON_CLOSE from the constructor, so a close request only sends
        // -1999 and the frame stays open.
        switch (getDefaultCloseOperation()) {
            case JInternalFrame.DO_NOTHING_ON_CLOSE:
                //notify handler
                applet.sendCtl(-1999);
                break;
            case JInternalFrame.HIDE_ON_CLOSE:
                try {
                    // A vetoed close is ignored and the frame stays as it was.
                    super.setClosed(b);
                } catch (PropertyVetoException pve) {
                }
                break;
            case JInternalFrame.DISPOSE_ON_CLOSE:
                try {
                    // dispose runs only if the superclass close was not vetoed.
                    super.setClosed(b);
                    this.dispose();
                } catch (PropertyVetoException pve) {
                }
                break;
            default:
                break;
        }
    }

    public Hashtable getActiveCtrls() {
        return ActiveCtls;
    }  //gets hash of active controls for this window

    public boolean getResizable() {
        return resizable;
    }

    public PvxCanvas getCanvas() {
        return canvas;
    }

    public boolean getScrllWidth() {
        return windScrllWidth;
    }

    public boolean getScrllHeight() {
        return windScrllHeight;
    }

    public void setScrllWidth(boolean width) {
        windScrllWidth = width;
    }

    public void setScrllHeight(boolean heigt) {
        windScrllHeight = heigt;
    }

    /**
     * A negative wid shrinks the frame. The size change fires a resize event, so MyCompListener
     * also moves the status bar and notifies the host.
     */
    public void addToWidth(final int wid) {
        invalidate();
        setSize(getSize().width + wid, getSize().height);
        validate();
        repaint();
    }

    public void addToHeight(final int hite) {
        invalidate();
        setSize(getSize().width, getSize().height + hite);
        validate();
        repaint();
    }

    //removes all focuseble ctrls in a window
    public void removeAllCtrl(boolean disposed) {
        //do not remove global focus
        Component[] cp = rootPane.getLayeredPane().getComponentsInLayer(JLayeredPane.MODAL_LAYER.intValue());
        // Held locally so that a match is cleared in the manager only once.
        PvxComponent highCtrl = applet.getPvxGuiManager().getHighCtrl();
        Hashtable globalCtrls = applet.getPvxGuiManager().getGlobalCtrls();
        // Only PvxComponent entries in the modal layer are handled; other components in that layer
        // stay.
        for (int x = 0; x < cp.length; x++) {
            if (cp[x] instanceof PvxComponent) {
                PvxComponent ptc = (PvxComponent) cp[x];
                ptc.removeAllPvxListeners();
                if (highCtrl == ptc) {
                    applet.getPvxGuiManager().setHighCtrl(null);
                    highCtrl = null;
                }
                // Global controls stay in the layer; only when the window is being disposed are
                // they also removed from the GUI manager by their control string.
                if (globalCtrls.contains(ptc)) {
                    if (disposed) {
                        applet.getPvxGuiManager().removeCtrl(ptc.getCtlString(), null);
                    }
                } else {
                    // The scroll pane is hidden, and its table is released and detached from the
                    // viewport, before the pane leaves the layer.
                    if (cp[x] instanceof pvxScrollPane) {
                        pvxScrollPane pscrl = (pvxScrollPane) cp[x];
                        pscrl.setVisible(false);
                        if (pscrl.getViewport().getView() instanceof pvxTable) {
                            pvxTable tbl = (pvxTable) pscrl.getViewport().getView();
                            tbl.setToNull();
                        }
                        pscrl.getViewport().setView(null);
                    }
                    rootPane.getLayeredPane().remove(cp[x]);
                }
            }
        }
        // The whole table is emptied, including the keys of global controls that were left in the
        // layer.
        ActiveCtls.clear();
        if (applet.getPvxGuiManager().getHighActiveCtrls() == ActiveCtls)
            applet.getPvxGuiManager().getHighActiveCtrls().clear();
    }

    //remove ctrls for a partian scroll remove
    public void scrlRemoveCtls(int scrlX_1, int scrlY_1, int scrlX_2, int scrlY_2) {
        // Removes modal-layer components whose top-left corner lies between (scrlX_1, scrlY_1 - 2)
        // and (scrlX_2, scrlY_2), together with their ActiveCtls entries.
        Component[] cp = rootPane.getLayeredPane().getComponentsInLayer(JLayeredPane.MODAL_LAYER.intValue());
        for (int x = 0; x < cp.length; x++) {
            // The top edge allows 2 px of slack, so a control at y 98 still counts when scrlY_1 is
            // 100.
            int locX = cp[x].getX();
            int locY = cp[x].getY();
            //remove only ctrls on the scrllpane
            if (locX >= scrlX_1 && locY >= scrlY_1 - 2 && locX <= scrlX_2 && locY <= scrlY_2) {
                // Every component in the range is cast to PvxComponent. Its key is "Ctl" plus its
                // control number, for example "Ctl12".
                String ctl = "Ctl" + Integer.toString(((PvxComponent) cp[x]).getCtl());
                ((PvxComponent) cp[x]).removeAllPvxListeners();
                //remove button group
                if (ActiveCtls.get(ctl) instanceof ButtonGroup) {
                    // A group is stored as its ButtonGroup under the base key and its radio and
                    // toggle buttons under the key plus ":" and their sub id, for example
                    // "Ctl12:3". All of these entries are removed here.
                    ButtonGroup bg = (ButtonGroup) ActiveCtls.get(ctl);
                    ActiveCtls.remove(ctl);
                    Enumeration e = bg.getElements();
                    while (e.hasMoreElements()) {
                        JComponent rtbtn = (JComponent) e.nextElement();
                        if (rtbtn instanceof pvxRadio) {
                            pvxRadio rb = (pvxRadio) rtbtn;
                            ActiveCtls.remove(ctl + ":" + Integer.toString(rb.subId));
                        } else if (rtbtn instanceof pvxToggle) {
                            pvxToggle tb = (pvxToggle) rtbtn;
                            ActiveCtls.remove(ctl + ":" + Integer.toString(tb.subId));
                        }
                    }
                }

                if (cp[x] instanceof pvxScrollPane) {
                    pvxScrollPane pscrl = (pvxScrollPane) cp[x];
                    pscrl.setVisible(false);
                    if (pscrl.getViewport().getView() instanceof pvxTable) {
                        pvxTable tbl = (pvxTable) pscrl.getViewport().getView();
                        tbl.setToNull();
                    }
                    pscrl.getViewport().setView(null);
                }
                // Drops the base key of a control that is not a group; a group's base key was
                // already removed above.
                ActiveCtls.remove(ctl);
                rootPane.getLayeredPane().remove(cp[x]);
            }


        }
    }

    public void setFocusVal(int ctl) {/*nothing here*/ }

    public int getFocusVal() {
        return 0;
    }

    public String getMessage() {
        return "";
    }

    public void setMessage(String mess) {/*nothing here*/ }

    public String getCtlString() {
        return "0";
    }


    public String getProps() {
        return "";
    }

    public String getPropVal(String propName, boolean bNumeric) {
        return "";
}

    public void setPropVal(String propName, String writeValue, boolean bNumeric) {/*nothing*/ }

    public int getCtl() {
        return 0;
    } //gets control number

    public void doClick(int time){/*Do nothing here*/}

    public boolean isDialogue() {
        return false;
    } //is it a text dialog (dialog in chracter mode)

    public boolean isDialWMnu() {
        return false;
    } //isDialWMnu

    public byte getMajor() {
        return 'I';
    } //gets type of control major

    public void setAuto(boolean aut) {/*nothing here*/ }

    public boolean getAuto()  //not used for windows left in for interface compatibility
    {
        return false;
    }


    /** Moves the status bar to the bottom of the resized window and
     * notifies the host of the resize.
     */
    static class MyCompListener extends ComponentAdapter {
        final JavXInternalFrame frame;

        MyCompListener(JavXInternalFrame frame) {
            this.frame = frame;
        }

        public void componentResized(ComponentEvent ce) {

            // Only frames built with a status bar move it.
            if (frame.statusBar != null) {
                // The bar is kept 26 px above the inner bottom edge, below the title bar. For
                // example, height 500 with 30 px of vertical insets and no title bar gives y 444.
                frame.statusBar.setLocation(0, (frame.getSize().height -
                        (frame.getInsets().top + frame.getInsets().bottom) - 26
                        - ((javax.swing.plaf.basic.BasicInternalFrameUI)frame.getUI()).getNorthPane().getPreferredSize().height));
                frame.statusBar.revalidate();
            }
            super.componentResized(ce);
            // The host is told of every resize as code -1105, whether or not the frame has a
            // status bar.
            frame.applet.sendCtl(-1105);
        }
    } /*end of MyCompListener*/


    /**
     * Controls go into this frame's layered pane, the same pane whose modal layer the removal
     * methods scan.
     */
    public Container getPvxCompContainer() {
        return getRootPane().getLayeredPane();
    }

    /**
     * Returns the GUI manager's current window container rather than this frame's parent.
     */
    public Container getDeskTopContainer() {
        return applet.getPvxGuiManager().getCurrentWindowContainer();
    }


    public boolean isFocusTraversable() {
        //always return false for windows
        return false;
    }

    //no implementation needed
    public PropertyListHelper getPropertyListHelper() {
        return null;
    }

    public java.awt.Component getImplComponent() {
        return this;
    }
    public void removeAllPvxListeners() {
        //nothing here for JavX internal frame
    }


}
