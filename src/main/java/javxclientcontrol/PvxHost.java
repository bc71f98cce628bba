package javxclientcontrol;

import javxbaseui.PvxGUIManager;

/** The client's side of the connection to the host program. */
public interface PvxHost {
	PvxGUIManager getPvxGuiManager();
	void write(int b);
	void writeflush();
	void sendCtl(int ctl);
	void sendPopupResponse(int ctl, String id);
	void synCan(int code);
	void doNotSynAck(boolean b);
}
