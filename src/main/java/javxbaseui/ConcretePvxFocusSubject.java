package javxbaseui;

import java.awt.event.FocusEvent;
import javxclientcontrol.PvxHost;

/**
 * The events of one control: control events go to the host, focus changes to the GUI
 * manager's focusUpdate.
 */
public class ConcretePvxFocusSubject {
	PvxComponent owner;
	PvxHost host;
	PvxGUIManager guiMngr;

	public ConcretePvxFocusSubject(PvxComponent owner, PvxHost host, PvxGUIManager guiMngr) {
		this.owner = owner;
		this.host = host;
		this.guiMngr = guiMngr;
	}

	public void notifyCtlEventObservers(int ctl) {
		if (host != null) host.sendCtl(ctl);
	}

	public void notifyFocusObservers(FocusEvent evt) {
		if (guiMngr != null) guiMngr.focusUpdate(evt, owner);
	}

	public void removeAll() {
		host = null;
		guiMngr = null;
	}
}
