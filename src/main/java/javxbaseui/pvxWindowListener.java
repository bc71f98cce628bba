package javxbaseui;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javxclientcontrol.PvxHost;

/** A top-level frame's close box: the host is sent the close control -1999, the frame stays. */
public class pvxWindowListener extends WindowAdapter {
	Window owner;
	PvxHost host;

	public pvxWindowListener(Window owner, PvxHost host) {
		this.owner = owner;
		this.host = host;
	}

	public void windowClosing(WindowEvent e) {
		if (host != null) host.sendCtl(-1999);
	}

	public void setToNull() {
		owner = null;
		host = null;
	}
}
