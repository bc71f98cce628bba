package lorrirex;

import java.awt.Graphics;

import javax.swing.JLayeredPane;

import javxbaseui.PvxCanvas;
import javxbaseui.TextPlaneModel;

public class pvxLayeredPane extends JLayeredPane {
	boolean repaint;
	TextPlaneModel planeModel;

	public pvxLayeredPane(PvxCanvas cvs) {
		// The text plane model is fetched once, at construction.
		planeModel = cvs.getTextPlaneModel();
	}
    /** Paints only while no control has been added to the text plane model.
     */
    public void paintComponent(Graphics screen)
 	{
     	// Once the model reports an added control, this pane stops painting its own background.
     	if(!planeModel.isCtrlAdded()) {
    		super.paintComponent(screen);
     	}
	} // end paintComponent( Graphics screen)
}
