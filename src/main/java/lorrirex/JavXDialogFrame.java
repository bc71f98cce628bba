/*
 * Shows a text-grid canvas in a top-level Swing frame, sized in character cells, with an optional
 * menu bar, status bar and full-screen mode. Most constructors go through DlFrameInit, which
 * builds the canvas, calls setUpFrame to turn cell counts, insets and bars into a pixel size, and
 * registers this frame's active-control table with the GUI manager. The static standardFrameInsets
 * is shared by all frames: until a frame has been shown it holds -1, so frames are sized with a
 * guessed inset, and setVisible later corrects the height once real insets can be read.
 * MyCompListener caps user resizes at the size set during construction, skipping one self-made
 * resize flagged through pvxEvent. Controls sit in the layered pane's modal layer, which
 * removeAllCtrl, scrlRemoveCtls and dispose scan to detach them and drop the GUI manager's
 * references.
 */
package lorrirex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import javxbaseui.DefaultPvxCanvas;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxCanvas;
import javxbaseui.PvxComponent;
import javxbaseui.PvxGUIManager;
import javxbaseui.TextPlaneModel;
import javxbaseui.TextPlaneView;
import javxbaseui.pvxWindowListener;

import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;

class JavXDialogFrame extends JFrame implements SwingWindow, PvxComponent {

    /**
     * Created only when statBar is set in setUpFrame; otherwise null, which sizeStatusBar and the
     * resize listener check before touching it.
     */
    public StatusBar statusBar;
    public PvxCanvas canvas;
    /**
     * Set through setOwner; when non-null, dispose only tells the owner's view to drop its debug
     * window and skips all other cleanup.
     */
    public PvxCanvas owner;
    public PrintPlane printableCvs;
    /**
     * Keyed as "Ctl" plus a control number; dispose removes the entry for mnuBarCtl.
     */
    Hashtable menuBars = new Hashtable();
    JDesktopPane desktop;
    private boolean windScrllWidth;
    private boolean windScrllHeight;
    private boolean nodecoration;
    /**
     * Set by correctFrameSize just before its own setSize, and cleared by MyCompListener when it
     * skips that resize.
     */
    private boolean pvxEvent;
    /**
     * Keys are "Ctl" plus a control number, and for radio or toggle members of a ButtonGroup
     * entry, that key plus ":" and the member's subId. The same table is handed to the GUI manager
     * in DlFrameInit; it is null after dispose.
     */
    private Hashtable ActiveCtls = new Hashtable();
    /**
     * Canvas size in character cells, not pixels; setUpFrame multiplies them by the char width and
     * height.
     */
    int argWidth;
    int argHeight;
    /**
     * -500000 marks that no menu-bar control is assigned, and dispose skips menu cleanup in that
     * case.
     */
    int mnuBarCtl = -500000;

    boolean statBar;
    boolean mnuBar;
    /**
     * Cleared by setUpFrame when the security manager refuses a plain top-level window, after
     * extra height for the warning bar has been added.
     */
    boolean secure = true;
    boolean resizable;
    boolean rszWScrl;
    boolean debugWin;
    boolean fullscreen;
    boolean multiActive;
    boolean needsCorrectInsets;

    PvxHost applet;
    JMenuBar mb;

    /**
     * Size right after construction, used by MyCompListener as the largest size a user resize may
     * keep; correctFrameSize updates origHeight.
     */
    int origWidth, origHeight;

    /**
     * Extra width added for the side borders of decorated frames only.
     */
    static public final int borderW = 8;

    Point restoreXY = new Point(0, 0);
    TextPlaneModel planeModel;
    TextPlaneView planeView;

    /**
     * -1 until some frame has been shown; then it holds that frame's top plus bottom insets for
     * every later frame.
     */
    public static int standardFrameInsets = -1;
    /**
     * Guessed top plus bottom insets, used while standardFrameInsets is still below 1.
     */
    public static int defaultFrameInsets = 25;

    pvxWindowListener pwl;

    /**
     * Builds a debug window without DlFrameInit: no window listener, no status or menu bar,
     * closing disposes it, and it is shown at once. Width is cells times char width plus plane
     * border, side insets and 3 pixels; e.g. 8-pixel chars and 80 columns give 640 plus those
     * extras.
     */
    public JavXDialogFrame(int x, int y, int argWidt, int argHeigh, PvxHost appl) {
        super("Debug");
        debugWin = true;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        canvas = new DefaultPvxCanvas(x, y, argWidt, argHeigh, 2, null, 0, false, "Debug", appl);
        planeModel = canvas.getTextPlaneModel();
        planeView = canvas.getTextPlaneView();
        setSize(planeModel.getCharWidth() * argWidt + planeModel.getPlaneBorder() + getInsets().left + getInsets().right + 3, argHeigh * planeModel.getCharHeight() + getInsets().top + getInsets().bottom);
        rootPane.getLayeredPane().add(canvas.getTextPlaneView().getImplComponent(), JLayeredPane.DEFAULT_LAYER);
        planeView.getImplComponent().reshape(0, 0, planeModel.getCharWidth() * argWidt + getInsets().left, planeModel.getCharHeight() * argHeigh);
        applet = appl;
        planeModel.addDialFrm(true);
        setVisible(true);
    }

//////////////////////////////////////////////////////////////////////////////

    public JavXDialogFrame(int argX, int argY, int argWidt, int argHeigh, String title, int[] curAttrb, int winNumb, boolean resizabl, boolean closable, boolean maximizable, boolean iconifiable, boolean withTitle, boolean txtWin, boolean statBr, PvxHost appl, boolean canHaveMnu,
                        boolean resizeable, boolean rszWScrl, GraphicsDevice dev) {
        // Full-screen variant: DlFrameInit runs first, then the frame is made undecorated and
        // handed to the device. Any exception from these steps is ignored, leaving the frame as
        // configured so far.
        super(dev.getDefaultConfiguration());
        DlFrameInit(argX, argY, argWidt, argHeigh, title, curAttrb, winNumb, closable, maximizable, iconifiable, withTitle, txtWin, statBr, appl, canHaveMnu, resizeable, rszWScrl);
        fullscreen = true;
        dev.getDisplayMode();
        try {
            setUndecorated(true);
            setResizable(false);
            dev.setFullScreenWindow(this);
            validate();
        } catch (Exception e) {
            ;
        }
    }

//////////////////////////////////////////////////////////////////////////////

    public JavXDialogFrame(int argX, int argY, int argWidt, int argHeigh, String title, int[] curAttrb, int winNumb, PvxHost appl, boolean initmultiActive) {
        // Undecorated variant; nodecoration must be set before DlFrameInit, because setUpFrame
        // reads it to choose zero insets and border width.
        super(title);
        multiActive = initmultiActive;
        nodecoration = true;
        setUndecorated(true);
        DlFrameInit(argX, argY, argWidt, argHeigh, title, curAttrb, winNumb, false, false, false, false, false, false, appl, false, false, false);
        addComponentListener(new MyCompListener(this));
    }

//////////////////////////////////////////////////////////////////////////////

    public JavXDialogFrame(int argX, int argY, int argWidt, int argHeigh, String title, int[] curAttrb, int winNumb, boolean closable, boolean maximizable, boolean iconifiable, boolean withTitle, boolean txtWin, boolean statBr, PvxHost appl, boolean canHaveMnu, boolean resizeable,
                        boolean rszWScrl, boolean initmultiActive) {
        // Decorated variant whose resize listener keeps user resizes within the built size.
        super(title);
        multiActive = initmultiActive;
        DlFrameInit(argX, argY, argWidt, argHeigh, title, curAttrb, winNumb, closable, maximizable, iconifiable, withTitle, txtWin, statBr, appl, canHaveMnu, resizeable, rszWScrl);
        addComponentListener(new MyCompListener(this));
    }

//////////////////////////////////////////////////////////////////////////////

    public void DlFrameInit(int argX, int argY, int argWidt, int argHeigh, String title, int[] curAttrb, int winNumb, boolean closable, boolean maximizable, boolean iconifiable, boolean withTitle, boolean txtWin, boolean statBr, PvxHost appl, boolean canHaveMnu, boolean init_resizeable,
                            boolean rszWScrl) {
        // Set false here whatever is passed, so setUpFrame places the view straight in the layered
        // pane rather than in a scroll pane.
        this.rszWScrl = false;
        mnuBar = canHaveMnu;

        resizable = init_resizeable;
        setResizable(init_resizeable);
        // The menu bar holds one "Help" menu; setUpFrame then adds DEFAULT_MENUBAR_H to the height
        // and moves the view down by the same amount.
        if (mnuBar) {
            mb = new JMenuBar();
            mb.setBorderPainted(false);
            JMenu m = new JMenu("Help");

            mb.add(m);
            setJMenuBar(mb);
        }

        applet = appl;
        argWidth = argWidt;
        argHeight = argHeigh;
        statBar = statBr;

        // The title "Page To Print" selects the canvas constructor with an extra true argument;
        // null titles take the ordinary one.
        if (title != null && title.equals("Page To Print")) {
            canvas = new DefaultPvxCanvas(argX, argY, argWidth, argHeight, 2, curAttrb, winNumb, txtWin, title, applet, true);
        } else {
            canvas = new DefaultPvxCanvas(argX, argY, argWidth, argHeight, 2, curAttrb, winNumb, txtWin, title, applet);
        }
        planeModel = canvas.getTextPlaneModel();
        planeView = canvas.getTextPlaneView();

        // Must run after canvas, planeModel, planeView, argWidth, argHeight, statBar and mnuBar
        // are set, because setUpFrame reads all of them.
        setUpFrame();

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        pwl = new pvxWindowListener(this, applet);
        addWindowListener(pwl);
        // Cell coordinates become pixels, moved left by the plane border and up by the top inset.
        // E.g. 8-pixel chars, argX 10 and border 2 give x = 78; 16-pixel lines, argY 5 and top
        // inset 30 give y = 50.
        setLocation(planeModel.getCharWidth() * argX - planeModel.getPlaneBorder(), planeModel.getCharHeight() * argY - getInsets().top);
        planeModel.addDialFrm(false);

        // From here the manager's high active-control table is this frame's table; removeAllCtrl
        // and dispose compare against it by identity.
        applet.getPvxGuiManager().setHighActiveCtrls(ActiveCtls);
        origWidth = getWidth();
        origHeight = getHeight();
        // Only frames that are not multiActive get a PvxGlassPane, installed hidden.
        if (!multiActive) {
            setGlassPane(new PvxGlassPane(applet));
            getGlassPane().setVisible(false);
        }
    }

    public void requestFocus() {
        // While another window is PvxGUIManager.WINDOW_ON_TOP, this frame refuses focus; with no
        // top window set, every frame behaves normally. The three overrides below apply the same
        // test.
        if (PvxGUIManager.WINDOW_ON_TOP != null && PvxGUIManager.WINDOW_ON_TOP != this) {
            return;
        }

        super.requestFocus();
    }

    public boolean requestFocusInWindow() {
        // Returns false so callers see the request as refused rather than pending.
        if (PvxGUIManager.WINDOW_ON_TOP != null && PvxGUIManager.WINDOW_ON_TOP != this) {
            return false;
        }

        return super.requestFocusInWindow();
    }

    public boolean isFocusable() {
        boolean fcsbl = true;

        // Also reporting not focusable keeps AWT from giving focus to this frame by its own means.
        if (PvxGUIManager.WINDOW_ON_TOP != null && PvxGUIManager.WINDOW_ON_TOP != this) {
            fcsbl = false;
        }

        return fcsbl;
    }

    public void toFront() {
        if (PvxGUIManager.WINDOW_ON_TOP != null && PvxGUIManager.WINDOW_ON_TOP != this) {
            return;
        }

        super.toFront();
    }

    private void correctFrameSize() {
        // Stores this frame's measured vertical insets in the shared static, then, only for a
        // frame sized with the guess, shifts its height by the difference. E.g. top 30 and bottom
        // 8 give 38; dif = 38 - 25 = 13, so a height of 425 becomes 438, and origHeight follows so
        // later clamping uses the corrected height.
        Insets inst = getInsets();
        int tb = inst.bottom + inst.top;
        standardFrameInsets = tb;
        if (needsCorrectInsets) {
            int dif = standardFrameInsets - defaultFrameInsets;
            int dlHite = getHeight();
            int correctHite = dlHite + dif;
            // Marks the next resize as self-made so MyCompListener skips it instead of clamping it
            // against the old origHeight. An unchanged size fires no resize, so it is not marked.
            pvxEvent = dif != 0;
            setSize(getWidth(), correctHite);
            origHeight = getHeight();
            needsCorrectInsets = false;
        }
    }

    /**
     * Computes the frame size from the text grid. extraHeight collects the extra height the grid needs:
     * title and border insets, then the menu bar, the scroll pane allowance and the warning bar.
     * widthInsets adds the side borders. Undecorated frames use 0 for both.
     */
    private void setUpFrame() {
        int y = 0;
        int extraHeight;
        int widthInsets;
        if (nodecoration) {
            extraHeight = 0;
            widthInsets = 0;
        } else {
            // Below 1 means no frame has been measured yet, so the guess is used and this frame is
            // flagged for correctFrameSize.
            if (standardFrameInsets < 1) {
                extraHeight = defaultFrameInsets;
                needsCorrectInsets = true;
            } else {
                extraHeight = standardFrameInsets;
            }
            widthInsets = borderW;
        }
        if (mnuBar) {
            // y is also the view's top offset in the branch without scrolling, so the text grid
            // starts below the menu bar.
            y = JavXUtil.DEFAULT_MENUBAR_H;
            extraHeight += y;
        }

        // The whole layered pane becomes the scroll pane's viewport view, 12 pixels are added for
        // the scroll allowance, and the frame is made resizable.
        if (rszWScrl) {
            JScrollPane areaScrl2 = new JScrollPane();

            areaScrl2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            areaScrl2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

            rootPane.getLayeredPane().add(planeView.getImplComponent(), JLayeredPane.DEFAULT_LAYER);
            areaScrl2.setViewportView(rootPane.getLayeredPane());
            ((JComponent) planeView.getImplComponent()).setPreferredSize(new Dimension(planeModel.getCharWidth() * argWidth + getInsets().left, planeModel.getCharHeight() * argHeight));

            JPanel panel = new JPanel(new BorderLayout());
            panel.setPreferredSize(new Dimension(planeModel.getCharWidth() * argWidth + getInsets().left, planeModel.getCharHeight() * argHeight));
            panel.add(areaScrl2, BorderLayout.CENTER);
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(panel, BorderLayout.CENTER);
            extraHeight += 12;
            setResizable(true);
        } else {
            rootPane.getLayeredPane().add(planeView.getImplComponent(), JLayeredPane.DEFAULT_LAYER);
            planeView.getImplComponent().reshape(0, y, planeModel.getCharWidth() * argWidth + getInsets().left, planeModel.getCharHeight() * argHeight);
        }

        SecurityManager security = System.getSecurityManager();

        // checkTopLevelWindow returns false when the window may only be shown with a warning; the
        // frame then grows by the warning bar (resizable frames) or by WIN_Y. The check is skipped
        // when the manager reports macPlaf.
        if ((null != security) && !applet.getPvxGuiManager().macPlaf && !security.checkTopLevelWindow(this)) {

            if (resizable) {
                extraHeight += MainWindow.appletWarningBar;
            } else {
                extraHeight += JavXUtil.WIN_Y;
            }
            secure = false;
        }
        // E.g. 8-pixel chars, 80 columns, zero insets and borderW 8 give 648 wide; 16-pixel lines,
        // 25 rows and the 25-pixel guess give 425 high.
        int dw = planeModel.getCharWidth() * argWidth + getInsets().left + getInsets().right + widthInsets;
        int dh = argHeight * planeModel.getCharHeight() + getInsets().top + getInsets().bottom + extraHeight;

        if (statBar) {
            // The bar is placed at y = dh, the grid's bottom, then the frame grows by its height;
            // sizeStatusBar later places it relative to the real frame size.
            statusBar = new StatusBar("", canvas, planeModel.getScrWinWidth(), planeModel.getCharHeight());
            statusBar.reshape(-5, dh, dw, JavXUtil.STATBAR_H);
            dh += statusBar.getHeight();
            rootPane.getLayeredPane().add(statusBar, JLayeredPane.MODAL_LAYER);
        }
        setSize(dw, dh);
        sizeStatusBar();
    }

    public Hashtable getActiveCtrls() {
        return ActiveCtls;
    }

    public PvxCanvas getCanvas() {
        return canvas;
    }

    public boolean getResizable() {
        return resizable;
    }

    public void setFrmSize(int x, int y) {
        // x is the full frame width; y is the content height, to which the view's top inset and
        // the frame's vertical insets are added.
        setSize(x, y + planeView.getTopInset() + getInsets().top + getInsets().bottom);
    }

    public void sizeStatusBar() {

        // Keeps the bar at the bottom: y = frame height - vertical insets - bar height, e.g. 450 -
        // 38 - 20 = 392; x stays -5 as in setUpFrame.
        if (statusBar != null) {
            statusBar.setLocation(-5, getSize().height - (getInsets().top + getInsets().bottom + statusBar.getHeight()));
            statusBar.revalidate();
        }
    }

    public JRootPane getRootPane() {
        return rootPane;
    }

    static class PvxCompEvent extends ComponentEvent {

        final JavXDialogFrame dialogFrame;

        /**
         * Copies the source and id of the wrapped event and adds the frame that received it.
         */
        PvxCompEvent(JavXDialogFrame frame, ComponentEvent ce) {
            super((Component) ce.getSource(), ce.getID());
            dialogFrame = frame;
        }
    }

    ////////////////////
    static class MyCompListener extends ComponentAdapter {

        /**
         * The frame whose size this listener caps; set once when the constructor adds the
         * listener.
         */
        final JavXDialogFrame dialogFrame;

        MyCompListener(JavXDialogFrame frame) {
            dialogFrame = frame;
        }

        public void componentResized(ComponentEvent ce) {
            // Skips exactly one event, the one correctFrameSize caused.
            if (dialogFrame.pvxEvent) {
                dialogFrame.pvxEvent = false;
                return;
            }

            int ceWidth = ce.getComponent().getWidth();
            int ceHeight = ce.getComponent().getHeight();

            // When both sides grew, as on maximize, the frame snaps back to its original size;
            // otherwise each side is capped on its own. E.g. original 648x425 dragged to 700x400
            // becomes 648x400. Width never goes below 112. The setSize fires another resize that
            // lands within bounds, so no resize follows once the size stops changing.
            if (ceWidth > dialogFrame.origWidth && ceHeight > dialogFrame.origHeight) {
                dialogFrame.setSize(Math.max(dialogFrame.origWidth, 112), dialogFrame.origHeight);
            } else {
                if (ceWidth > dialogFrame.origWidth) {
                    ceWidth = dialogFrame.origWidth;
                }

                if (ceHeight > dialogFrame.origHeight) {
                    ceHeight = dialogFrame.origHeight;
                }
                dialogFrame.setSize(Math.max(ceWidth, 112), ceHeight);
            }

            if (dialogFrame.statusBar != null) {
                dialogFrame.sizeStatusBar();
                dialogFrame.statusBar.setSize(dialogFrame.getWidth(), dialogFrame.statusBar.getHeight());
            }
            super.componentResized(ce);
            dialogFrame.applet.sendCtl(-1105);
        }
    }

    public JavXInternalFrame addChildWindow(int argX, int argY, int argWidth, int argHeight, String title, int[] curAttrb, int winNumb, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable, boolean withTitle, int barHeight, boolean statBar, boolean textWin,
                                            boolean border, PvxHost applet) {
        // Places the new internal frame in pixels from its own canvas's char size. A positive
        // barHeight moves it up and adds that much height; a status bar adds 25 pixels. E.g.
        // 8-pixel chars with argX 2 give x = 16; 16-pixel lines, argY 3 and barHeight 20 give y =
        // 28.
        JavXInternalFrame newWin = new JavXInternalFrame(argX, argY, argWidth, argHeight, title, curAttrb, winNumb, resizable, closable, maximizable, iconifiable, withTitle, statBar, textWin, border, applet);

        int newWinCvsW = newWin.canvas.getTextPlaneModel().getCharWidth();
        int newWinCvsfntHLine = newWin.canvas.getTextPlaneModel().getCharHeight();

        if (barHeight > 0) {
            if (statBar) {
                newWin.reshape(newWinCvsW * argX, newWinCvsfntHLine * argY - barHeight, newWinCvsW * argWidth + newWin.getInsets().left + newWin.getInsets().right, newWinCvsfntHLine * argHeight + barHeight + newWin.getInsets().top + newWin.getInsets().bottom + 25);
            } else {
                newWin.reshape(newWinCvsW * argX, newWinCvsfntHLine * argY - barHeight, newWinCvsW * argWidth + newWin.getInsets().left + newWin.getInsets().right, newWinCvsfntHLine * argHeight + barHeight + newWin.getInsets().top + newWin.getInsets().bottom);
            }
        } else {

            if (statBar) {
                newWin.reshape(newWinCvsW * argX, newWinCvsfntHLine * argY, newWinCvsW * argWidth + newWin.getInsets().left + newWin.getInsets().right, newWinCvsfntHLine * argHeight + newWin.getInsets().top + newWin.getInsets().bottom + 25);
            } else {
                newWin.reshape(newWinCvsW * argX, newWinCvsfntHLine * argY, newWinCvsW * argWidth + newWin.getInsets().left + newWin.getInsets().right, newWinCvsfntHLine * argHeight + newWin.getInsets().top + newWin.getInsets().bottom);
            }
        }

        // Child windows share the modal layer with this frame's controls.
        rootPane.getLayeredPane().add(newWin, JLayeredPane.MODAL_LAYER);
        planeModel.addInternalFrm(withTitle, border);
        return newWin;
    }

////////////////////////////////////////////////////////////////////////////////////////////

    public void removeAllCtrl(boolean disposed) {
        // Walks the modal layer: every PvxComponent loses its listeners and, if it is the high
        // control, that reference is cleared. Controls in the manager's global table stay in the
        // layer and leave the manager only when disposed is true; all others are removed from the
        // layer.
        Component[] cp = rootPane.getLayeredPane().getComponentsInLayer(JLayeredPane.MODAL_LAYER.intValue());
        PvxComponent highCtrl = applet.getPvxGuiManager().getHighCtrl();
        Hashtable globalCtrls = applet.getPvxGuiManager().getGlobalCtrls();

        for (int x = 0; x < cp.length; x++) {
            if (cp[x] instanceof PvxComponent) {
                PvxComponent ptc = (PvxComponent) cp[x];
                ptc.removeAllPvxListeners();
                if (highCtrl == ptc) {
                    applet.getPvxGuiManager().setHighCtrl(null);
                    highCtrl = null;
                }

                // Hashtable.contains tests values, so this asks whether the control is one of the
                // manager's registered controls.
                if (globalCtrls.contains(ptc)) {
                    if (disposed) {
                        applet.getPvxGuiManager().removeCtrl(ptc.getCtlString(), null);
                    }
                } else {
                    // Scroll panes are hidden and emptied before removal; a table they show is
                    // also told to drop its data.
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

        // Cleared in place, so the manager still holding this same table sees it empty too.
        ActiveCtls.clear();

        if (applet.getPvxGuiManager().getHighActiveCtrls() == ActiveCtls) {
            applet.getPvxGuiManager().getHighActiveCtrls().clear();
        }
    }

    public void doClick(int time) {
    }

    public void update(Graphics g) {
        // Once the plane model reports added controls, the frame skips its own update and paint.
        if (planeModel == null || !planeModel.isCtrlAdded()) {
            super.update(g);
        }
    }

    public void paint(Graphics g) {
        if (planeModel == null || !planeModel.isCtrlAdded()) {
            super.paint(g);
        }
    }

    public void scrlRemoveCtls(int scrlX_1, int scrlY_1, int scrlX_2, int scrlY_2) {
        // Removes modal-layer components whose top-left corner falls inside the given rectangle.
        // Every component there must be a PvxComponent, or the cast below throws.
        Component[] cp = rootPane.getLayeredPane().getComponentsInLayer(JLayeredPane.MODAL_LAYER.intValue());
        int cnvsY = planeView.getImplComponent().getY();

        // Rectangle y values are canvas-relative, so they are moved by the view's offset, such as
        // the menu-bar height. E.g. offset 20 and rows 0 to 160 accept y from 18 up to 179, with 2
        // pixels of slack above; x bounds are inclusive at both ends.
        scrlY_1 += cnvsY;
        scrlY_2 += cnvsY;
        for (int x = 0; x < cp.length; x++) {
            int locX = cp[x].getX();
            int locY = cp[x].getY();

            if (locX >= scrlX_1 && locY >= (scrlY_1 - 2) && (locX <= scrlX_2) && (locY < scrlY_2)) {

                String ctl = "Ctl" + ((PvxComponent) cp[x]).getCtl();

                ((PvxComponent) cp[x]).removeAllPvxListeners();
                // A ButtonGroup entry stands for a radio or toggle group; each member's own
                // "Ctl"+n+":"+subId key is removed with it.
                if (ActiveCtls.get(ctl) instanceof ButtonGroup) {
                    ButtonGroup bg = (ButtonGroup) ActiveCtls.get(ctl);

                    ActiveCtls.remove(ctl);
                    for (Enumeration e = bg.getElements(); e.hasMoreElements(); ) {
                        JComponent rtbtn = (JComponent) e.nextElement();

                        if (rtbtn instanceof pvxRadio) {
                            pvxRadio rb = (pvxRadio) rtbtn;

                            ActiveCtls.remove(ctl + ":" + rb.subId);
                        } else {
                            if (rtbtn instanceof pvxToggle) {
                                pvxToggle tb = (pvxToggle) rtbtn;

                                ActiveCtls.remove(ctl + ":" + tb.subId);
                            }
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
                ActiveCtls.remove(ctl);
                rootPane.getLayeredPane().remove(cp[x]);
            }
        }
    }

    public boolean isDialWMnu() {
        return mnuBar;
    }

    public void setOwner(PvxCanvas tp) {
        owner = tp;
    }

    public void dispose() {

        if (owner != null) {
            owner.getTextPlaneView().removeDebugWin();
            super.dispose();
            return;
        } else if (applet == null) {
            super.dispose();
            return;
        }

        // The high control is released while ActiveCtls still holds it: removeAllCtrl clears the
        // table, and releases only the high control it finds in the modal layer.
        PvxComponent highCtl = applet.getPvxGuiManager().getHighCtrl();

        if (highCtl != null && ActiveCtls.contains(highCtl)) {
            applet.getPvxGuiManager().setHighCtrl(null);
        }
        removeAllCtrl(true);
        // The menu-bar entry is looked up first in this frame's menuBars, then in the manager's
        // table, and the bar's items and the bar itself are removed.
        if (mnuBarCtl != -500000) {
            if (mnuBar && menuBars.containsKey("Ctl" + mnuBarCtl)) {
                menuBars.remove("Ctl" + mnuBarCtl);
                JMenuBar mnub = getJMenuBar();

                if (mnub != null) {
                    mnub.removeAll();
                    remove(mnub);
                }
            } else {
                if (applet.getPvxGuiManager().getMenuBars() != null && applet.getPvxGuiManager().getMenuBars().containsKey("Ctl" + Integer.toString(mnuBarCtl))) {
                    applet.getPvxGuiManager().getMenuBars().remove("Ctl" + Integer.toString(mnuBarCtl));
                    JMenuBar mnub = getJMenuBar();

                    if (mnub != null) {
                        mnub.removeAll();
                        remove(mnub);
                    }
                }
            }
        }
        setVisible(false);

        // Only a manager table that is this frame's own is reset, so a table set by another window
        // stays.
        if (applet.getPvxGuiManager().getHighActiveCtrls() != null && applet.getPvxGuiManager().getHighActiveCtrls() == ActiveCtls) {
            applet.getPvxGuiManager().setHighActiveCtrls(null);
        }

        // After this, getActiveCtrls returns null.
        ActiveCtls = null;

        canvas.setToNull();
        canvas = null;
        statusBar = null;
        desktop = null;
        rootPane.setMenuBar(null);

        mb = null;
        // The manager is updated while applet is still set; applet is cleared only after its last
        // use.
        applet.getPvxGuiManager().setHighWindow(null);

        if (applet.getPvxGuiManager().getActiveWindows().contains(this)) {
            applet.getPvxGuiManager().getActiveWindows().remove(this);
        }

        applet = null;

        planeModel = null;
        planeView = null;

        // The listener is detached before setToNull, so no window event reaches it once cleared.
        removeWindowListener(pwl);
        pwl.setToNull();
        pwl = null;

        super.dispose();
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

    public void addToWidth(int wid) {
        // Grows the frame by wid pixels; a negative value shrinks it. origWidth is not changed, so
        // on frames with MyCompListener the resize this fires is capped at origWidth.
        invalidate();
        setSize(getSize().width + wid, getSize().height);
        validate();
        repaint();
    }

    public void addToHeight(int hite) {
        // Same as addToWidth for the height, capped at origHeight on frames with the resize
        // listener.
        invalidate();
        setSize(getSize().width, getSize().height + hite);
        validate();
        repaint();
    }

    // ********************************
    // PvxComponent Interface Methods
    // ********************************
    public byte getMajor() {
        // The frame answers the PvxComponent queries with fixed values: control number 0, control
        // string "0", empty properties and message, and setters that store nothing.
        return 87;
    }

    public int getCtl() {
        return 0;
    }

    public String getProps() {
        return "";
    }

    public String getPropVal(String propName, boolean bNumeric) {
        return "";
    }

    public void setPropVal(String propName, String writeValue, boolean bNumeric) {
    }

    public String getCtlString() {
        return "0";
    }

    public boolean isDialogue() {
        // Returns true, marking this component as a dialogue frame.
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

    public String getMessage() {
        return "";
    }

    public void setMessage(String mess) {
    }

    public void setVisible(boolean b) {
        // The status bar is placed before the frame appears so it is not first drawn at its
        // setUpFrame position.
        if (b) {
            sizeStatusBar();
        }

        super.setVisible(b);

        // Insets are read only after the frame is shown, while the static is still negative or
        // this frame was sized with the guess, so the correction runs once for each such frame.
        if (isVisible() && (standardFrameInsets < 0 || needsCorrectInsets)) {
            correctFrameSize();
            sizeStatusBar();
        }
    }

    public Container getPvxCompContainer() {
        // Returns the layered pane, whose modal layer removeAllCtrl and scrlRemoveCtls scan.
        return getRootPane().getLayeredPane();
    }

    public Container getDeskTopContainer() {
        // The container comes from the GUI manager, not from this frame's desktop field.
        return applet.getPvxGuiManager().getCurrentWindowContainer();
    }

    public void destroy() {
    }

    public void setSelectedFrame(PvxBaseWindow internalFrame) {
    }

    public boolean isFocusTraversable() {
        // Keeps the frame itself out of keyboard focus traversal.
        return false;
    }

    public byte getEOM() {
        return 0;
    }

    public void setEOM(byte eo) {
    }

    public PropertyListHelper getPropertyListHelper() {
        return null;
    }

    public Component getImplComponent() {
        // The frame is its own Swing component.
        return this;
    }

    public void removeAllPvxListeners() {
    }

    public int getWIN_Y() {
        // Reports the shared WIN_Y, the same amount setUpFrame adds for the warning on frames that
        // are not resizable.
        return JavXUtil.WIN_Y;
    }
    // ********************************
}
