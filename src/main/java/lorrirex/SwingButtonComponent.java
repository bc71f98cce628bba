/*
 * Declares a Swing button's right-click listener, image name and GUI manager, which
 * SwingButtonHelper uses for colours and text.
 */
package lorrirex;

import javxbaseui.PvxButtonComponent;
import javxbaseui.PvxGUIManager;

/** A Swing button control. */
public interface SwingButtonComponent extends PvxButtonComponent {
	RightMouseListener getRightMouseListener();
	void addRightMouseListener(int mnu_ctl);
	String getIconName();
	PvxGUIManager getGuiMngr();
}
