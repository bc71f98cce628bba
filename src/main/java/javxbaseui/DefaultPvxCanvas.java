package javxbaseui;

import javxclientcontrol.PvxHost;

/** A window's text plane: a TextPlaneModel shown by the view the GUI manager makes. */
public class DefaultPvxCanvas implements PvxCanvas {
	TextPlaneModel model;
	TextPlaneView view;
	PvxHost host;
	boolean printPage;

	public DefaultPvxCanvas(int x, int y, int cols, int rows, int kind, int[] curAttrb, int winNumb,
			boolean txtWin, String title, PvxHost host) {
		this(x, y, cols, rows, kind, curAttrb, winNumb, txtWin, title, host, false);
	}

	public DefaultPvxCanvas(int x, int y, int cols, int rows, int kind, int[] curAttrb, int winNumb,
			boolean txtWin, String title, PvxHost host, boolean printPage) {
		this.host = host;
		this.printPage = printPage;
		model = new TextPlaneModel(cols, rows, curAttrb, winNumb);
		view = host.getPvxGuiManager().makeTextPlaneView(this, null, host);
		view.setTextPlaneModel(model);
		model.setView(view);
	}

	public TextPlaneModel getTextPlaneModel() { return model; }
	public TextPlaneView getTextPlaneView() { return view; }
	public MseI createMSE() { return new MseI(); }

	/** Stops the view's input; the model and view stay, since MainWindow.dropWn reselects after a dispose. */
	public void setToNull() {
		if (view != null) view.removeAllListeners();
	}
}
