/*
 * Declares what a Swing text or list control adds to the shared text component type: a right-click
 * listener, a hot key and a property helper.
 */
package lorrirex;

import javax.swing.KeyStroke;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxTextComponent;

/** A Swing text or list control. */
public interface SwingBasicTextComponet extends PvxTextComponent {
	RightMouseListener getRightMouseListener();
	void addRightMouseListener(int mnu_ctl);
	void setHotKeyCh(KeyStroke ky);
	String getHotKeyCh();
	void setPropertyListHelper(PropertyListHelper plh);
}
