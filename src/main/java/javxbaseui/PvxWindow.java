/*
 * Host window with its own text plane, controls and desktop; TextPlaneModel.makeSureOnTop calls
 * toFront on PvxGUIManager.WINDOW_ON_TOP.
 */
package javxbaseui;

import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;

/** A host window with its own text plane, controls and desktop. */
public interface PvxWindow extends PvxBaseWindow {
	Hashtable getActiveCtrls();
	Container getDeskTopContainer();
	Container getPvxCompContainer();
	boolean isDialWMnu();
	boolean isDialogue();
	void toFront();
	void addToHeight(int h);
	void addToWidth(int w);
	void dispose();
	/**
	 * WinList.sortByFocusStack matches windows by this canvas's window number; a null canvas puts
	 * the window after the focus-stack matches.
	 */
	PvxCanvas getCanvas();
	Component getGlassPane();
	boolean getScrllHeight();
	boolean getScrllWidth();
	void removeAllCtrl(boolean disposed);
	void setScrllHeight(boolean b);
	void setScrllWidth(boolean b);
	void setVisible(boolean b);
}
