package lorrirex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.SwingUtilities;

/**
 * A control's right click: the place is recorded for the host's popup menu, and the menu
 * control mnu_ctl is sent to the host, which answers with the menu.
 */
public class RightMouseListener extends MouseAdapter {
	public int mnu_ctl;
	MainWindow appl;

	public RightMouseListener(int mnu_ctl, MainWindow appl) {
		this.mnu_ctl = mnu_ctl;
		this.appl = appl;
	}

	public void mousePressed(MouseEvent e) {
		if (!SwingUtilities.isRightMouseButton(e) || mnu_ctl == 0) return;
		appl.highCanvas.getTextPlaneView().setPopupInvoker(e.getComponent(), e.getX(), e.getY());
		appl.conCon.sendCtl(mnu_ctl);
	}
}
