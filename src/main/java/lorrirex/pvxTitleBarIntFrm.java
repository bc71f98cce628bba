/*
 * Replaces an internal frame's border mouse listener with one that passes each event to the
 * standard listener only when the frame is the main window's highWindow. createBorderListener
 * keeps the listener built by the base UI in mia and returns the filtering wrapper, which reaches
 * it through owner.
 */
package lorrirex;

import java.awt.event.MouseEvent;

import javax.swing.JInternalFrame;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Internal frame UI that only forwards border mouse events while its frame
 * is the main window's active window.
 */
public class pvxTitleBarIntFrm extends BasicInternalFrameUI {
    MouseInputAdapter mia;

    public pvxTitleBarIntFrm(JInternalFrame b) {
        super(b);
    }

    protected MouseInputAdapter createBorderListener(JInternalFrame w) {
        // The base listener is still created so the wrapper has something to delegate to; the base
        // UI installs the returned wrapper instead.
        mia = super.createBorderListener(w);
        return (new BorderListener(this, w));
    }
    
    protected static class BorderListener extends MouseInputAdapter{
    	JavXInternalFrame win;
        MainWindow mt;
        final pvxTitleBarIntFrm owner;
        
        public BorderListener(pvxTitleBarIntFrm frm, JInternalFrame w) {
            owner = frm;
            // The cast requires every frame given to this UI to be a JavXInternalFrame.
            win = (JavXInternalFrame)w;
            // The main window may not exist yet at construction time; each handler looks it up
            // again while mt is null.
            mt =  getMainWin();
        }
        
        public MainWindow getMainWin() {
        	return (MainWindow)win.applet.getPvxGuiManager().getMainWindow();
        }//getMainWin
        
        public void mouseClicked(MouseEvent e) {
        	if (mt==null) mt = getMainWin();
            // Events on any other frame are dropped, so the base listener's dragging and resizing
            // do not act on it.
            if (win == mt.highWindow )
                owner.mia.mouseClicked(e);
        }
        public void mouseDragged(MouseEvent e) {
        	if (mt==null) mt = getMainWin();
            if (win == mt.highWindow )
                owner.mia.mouseDragged(e);
        }
        public void mouseEntered(MouseEvent e) {
            if (mt==null) mt = getMainWin();
            if (win == mt.highWindow )
                owner.mia.mouseEntered(e);
        }
        public void mouseExited(MouseEvent e) {
            if (mt==null) mt = getMainWin();
            if (win == mt.highWindow )
                owner.mia.mouseExited(e);
        }
        public void mouseMoved(MouseEvent e) {
            if (mt==null) mt = getMainWin();
            if (win == mt.highWindow )
                owner.mia.mouseMoved(e);
        }
        public void mousePressed(MouseEvent e) {
            if (mt==null) mt = getMainWin();
            if (win == mt.highWindow )
                owner.mia.mousePressed(e);
        }
        public void mouseReleased(MouseEvent e) {
            if (mt==null) mt = getMainWin();
            if (win == mt.highWindow )
                owner.mia.mouseReleased(e);
        }
    }//InnerClass
}// pvxTitleBarIntFrm class
