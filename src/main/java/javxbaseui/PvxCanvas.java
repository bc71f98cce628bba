package javxbaseui;

/** A window's text plane: its model (cells) and its view (the Swing component). */
public interface PvxCanvas {
	TextPlaneModel getTextPlaneModel();
	TextPlaneView getTextPlaneView();
	MseI createMSE();
	void setToNull();
}
