package javxbaseui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javxclientcontrol.PvxHost;

/**
 * Sends a control's keys that the host must see (function keys, page keys, Tab) in the form
 * the text plane uses: 0x00, the modifier byte, the key code; a plain Tab as byte 9. With
 * navKeys set the control keeps the cursor keys (Home, End, arrows) for itself.
 */
public class pvxKeyListener extends KeyAdapter {
	PvxHost host;
	boolean navKeys;

	public pvxKeyListener(PvxHost host) {
		this(host, false);
	}

	public pvxKeyListener(PvxHost host, boolean navKeys) {
		this.host = host;
		this.navKeys = navKeys;
	}

	public void keyPressed(KeyEvent evt) {
		int kc = evt.getKeyCode();
		if (evt.isConsumed() || evt.isAltDown() || host == null) return;
		int mod = (evt.isShiftDown() ? 1 : 0) + (evt.isControlDown() ? 2 : 0);
		if (kc >= KeyEvent.VK_F1 && kc <= KeyEvent.VK_F12 || kc == KeyEvent.VK_PAGE_UP || kc == KeyEvent.VK_PAGE_DOWN
				|| (kc == KeyEvent.VK_TAB && mod > 0)
				|| (!navKeys && (kc == KeyEvent.VK_HOME || kc == KeyEvent.VK_END || kc == KeyEvent.VK_UP
					|| kc == KeyEvent.VK_DOWN || kc == KeyEvent.VK_LEFT || kc == KeyEvent.VK_RIGHT))) {
			host.write(0);
			host.write(mod);
			host.write(kc);
			host.writeflush();
		} else if (kc == KeyEvent.VK_TAB) {
			host.write(9);
			host.writeflush();
		} else return;
		evt.consume();
	}
}
