package lorrirex;

import java.awt.Color;
import javax.swing.AbstractButton;
import javxclientcontrol.JavXUtil;

/**
 * The properties all buttons share: BitmapPosition (1: image on the left, 0: right),
 * HoverColour (the background while the mouse is over it) and Text ("{image}caption").
 */
public class SwingButtonHelper {
	AbstractButton btn;
	int options;
	Color hover;
	boolean imgOnLeft = true;

	public SwingButtonHelper(AbstractButton btn, int options) {
		this.btn = btn;
		this.options = options;
	}

	public String getPropVal(String propName, boolean bNumeric) {
		if (propName.equals("BITMAPPOSITION")) return imgOnLeft ? "1" : "0";
		if (propName.equals("HOVERCOLOUR")) return hover == null ? "" : "RGB:" + hover.getRed() + ":" + hover.getGreen() + ":" + hover.getBlue();
		if (propName.equals("TEXT")) {
			String icon = null;
			try {
				icon = (String)btn.getClass().getMethod("getIconName").invoke(btn);
			} catch (Exception e) {}
			return (icon == null || icon.equals("") ? "" : "{" + icon + "}") + btn.getText();
		}
		return "";
	}

	public void setPropVal(String propName, String writeValue, boolean bNumeric) {
		if (propName.equals("BITMAPPOSITION")) {
			imgOnLeft = JavXUtil.stringToInt(writeValue) != 0;
			SwingGUIManager.pvxBitMapPostion(btn, imgOnLeft);
		} else if (propName.equals("HOVERCOLOUR")) {
			hover = ((SwingGUIManager)((MainWindow)javax.swing.SwingUtilities.getWindowAncestor(btn)).guiManager).getPvxColor(writeValue, true);
		} else if (propName.equals("TEXT")) {
			btn.setText(writeValue);
		}
	}
}
