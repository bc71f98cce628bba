package lorrirex;

import javxbaseui.PvxButtonComponent;

/** A Swing button control. */
public interface SwingButtonComponent extends PvxButtonComponent {
	RightMouseListener getRightMouseListener();
	void addRightMouseListener(int mnu_ctl);
}
