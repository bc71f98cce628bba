/*
 * Swing component showing one TextPlaneModel: DefaultPvxCanvas gets it from the GUI manager and
 * links model and view both ways, so the model repaints through it. TextPlaneModel.renderIt draws
 * the graphic layers with its drawing helpers.
 */
package javxbaseui;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;

/** The component that shows a text plane. */
public interface TextPlaneView {
	/**
	 * TextPlaneModel repaints this component, whole or one cursor cell, and sets the pointer on it
	 * and on its parent's children.
	 */
	Component getImplComponent();
	TextPlaneMouseListener getMouseEventHandler();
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
	/**
	 * PvxGUIManager.focusUpdate reads and records here the last control to lose focus.
	 */
	MseI getMse();
	void setG2DStroke(Graphics g, graphicObj go);
	void setPattern(Graphics g, graphicObj go, int fillPattern);
	void setRectanglePattern(Graphics g, graphicObj go, int fillPattern);
	void drawG2DImage(Graphics g, Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2);
	void drawG2DUnderLine(Graphics g, FontMetrics fm, int x, int y, int width, String text);
	void draw4DFrame(Graphics g, int x, int y, int width, int height);
	/**
	 * Added to a text shape's top y to give the baseline that drawString uses.
	 */
	int getLineAscent(Graphics g, FontMetrics fm, String text);
	void rotateG2D(Graphics g, double radians, double x, double y);
}
