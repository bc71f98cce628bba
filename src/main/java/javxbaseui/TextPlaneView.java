package javxbaseui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

/** The component that shows a text plane. */
public interface TextPlaneView {
	Component getImplComponent();
	TextPlaneMouseListener getMouseEventHandler();
	MseI getMse();
	Component getStatusBar();
	Frame getTopFrame();
	Window getTopWindow();
	void removeAllListeners();
	void removeDebugWin();
	boolean isMakeVisible();
	void setMakeVisible(boolean b);
	void speedVisible();
	int getTopInset();
	Component getPopupInvoker();
	int getPopX();
	int getPopY();
	void setPopupInvoker(Component c, int x, int y);
	void setTextPlaneModel(TextPlaneModel model);
	void addStatusBar(Object statBar);
	void setStatusBarMessage(String mess, int posNum);
	void defineStatusBar(int[] lbls);
	void sizeMN(int cols, int rows);
	void showFrm(short state);
	void playBeep(String name);
	void setDragDrop(int drag, int drop, int fire);
	void addDebugPopUp(boolean debug);
	void createComponentImage();
	void stopCursorTimer();
	void startCursorTimer();
}
