package lorrirex;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

import javxbaseui.PvxCanvas;
import javxbaseui.PvxGUIManager;
import javxbaseui.TextPlaneView;

import javxclientcontrol.PvxHost;

/**
 * This is a custom class that will be used as a glass pane to
 * forward mouse event to the top most application iff the windows
 * precedes over the application.
 */
public class PvxGlassPane extends JComponent {

    PvxHost pvxHost;
    JDesktopPane desktop;
    PvxGUIManager guiMngr;

    public PvxGlassPane(PvxHost initPvxHost) {
        this.pvxHost = initPvxHost;
        this.guiMngr = pvxHost.getPvxGuiManager();

        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Overridden Method
     * Enables mouse events only while the glass pane is visible
     */
    public void setVisible(boolean visible) {
        if (visible)
            enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        else disableEvents(AWTEvent.MOUSE_EVENT_MASK);
        super.setVisible(visible);
    }

    /**
     * Method responsible for consuming and dispatching the relevant mouse events to
     * PvxGlassPane, PvxHighCanvas, PvxHighCtrl
     */
    public void processMouseEvent(MouseEvent e) {
        // Events this pane has re-dispatched are ignored. Without this, the self-dispatch below
        // would recurse.
        if (e instanceof SpecialMouseEvent) {
            return;
        }
        int id = e.getID();
        switch (id) {
            case MouseEvent.MOUSE_PRESSED:
            case MouseEvent.MOUSE_RELEASED:
            case MouseEvent.MOUSE_CLICKED:
                // When the high window is a top-level Window or the main window, press, release
                // and click go straight to the high canvas.
                if ((guiMngr.getHighWindow() instanceof Window) || (guiMngr.getHighWindow() == guiMngr.getMainWindow())) {
                    /*Mouse Press is over a high canvas, Hence redirect to Canvas */
                    redirectToHigh(e, guiMngr.getHighCanvas());
                    return;
                } else {
                    /*Mouse Press is NOT over a high canvas, Hence redirect to a global control
                    *found under the pointer in the top most container, or else to the high canvas
                    */
                    setVisible(false);
                    if (desktop == null)
                        desktop = (JDesktopPane) guiMngr.getCurrentWindowContainer();

                    Hashtable globalCtrls = pvxHost.getPvxGuiManager().getGlobalCtrls();
                    Point point = SwingUtilities.convertPoint(this, e.getX(), e.getY(), desktop);
                    Component component = SwingUtilities.getDeepestComponentAt(desktop, point.x, point.y);

                    // Only registered global controls receive the click directly. Anything else
                    // goes to the high canvas.
                    if (component != null && globalCtrls.contains(component)) {
                        component.dispatchEvent(new SpecialMouseEvent(SwingUtilities.convertMouseEvent(this, e, component)));

                    } else {
                        redirectToHigh(e, guiMngr.getHighCanvas());
                    }
                    setVisible(true);
                    break;
                }
            // Other mouse events (enter, exit and so on) are re-sent to this pane as
            // SpecialMouseEvent and then dropped by the check above.
            default:
                dispatchEvent(new SpecialMouseEvent(SwingUtilities.convertMouseEvent(this, e, this)));
        }
    }

    /**
     * Redirect event to highcanvas
     */
    private void redirectToHigh(MouseEvent e, PvxCanvas canvas) {
        TextPlaneView view = canvas.getTextPlaneView();
        Component viewComp = view == null ? null : view.getImplComponent();
        if (view == null || viewComp == null)
            return;
        // Focus moves to the view, and its top frame is raised, before the event is delivered.
        if (!viewComp.hasFocus()) {
            if (view.getTopFrame() != null) {
                Window frm = view.getTopFrame();
                frm.toFront();
                frm.requestFocus();
            }
            viewComp.requestFocus();
        }
        viewComp.dispatchEvent(new SpecialMouseEvent(SwingUtilities.convertMouseEvent(this, e, viewComp)));
    }

    /**
     * Helper event class for defining custom events
     */
    static class SpecialMouseEvent extends MouseEvent {

        /**
         * Copies source, id, time, modifiers, position, click count and popup trigger. Its type
         * alone marks it as already redirected.
         */
        SpecialMouseEvent(MouseEvent e) {
            super((Component) e.getSource(), e.getID(), e.getWhen(),
                    e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
                    e.isPopupTrigger());
        }

    }

}
