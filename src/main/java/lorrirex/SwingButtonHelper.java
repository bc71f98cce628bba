/*
 * Reads and writes the shared button properties through getPropVal and setPropVal, and swaps the
 * button's background while the mouse is over it. Setting HOVERCOLOUR registers this helper as a
 * mouse listener the first time only, since hover is null until then. mouseEntered saves the
 * current background and mouseExited puts it back, then clears the saved value.
 */
package lorrirex;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.AbstractButton;
import javxclientcontrol.JavXUtil;

/**
 * The properties all buttons share: BitmapPosition (1: image on the left, 0: right),
 * HoverColour (the background while the mouse is over it) and Text ("{image}caption").
 */
public class SwingButtonHelper extends MouseAdapter {
	AbstractButton btn;
	int options;
	Color hover, normal;
	boolean imgOnLeft = true;

	public SwingButtonHelper(AbstractButton btn, int options) {
		this.btn = btn;
		this.options = options;
	}

	public String getPropVal(String propName, boolean bNumeric) {
		if (propName.equals("BITMAPPOSITION")) return imgOnLeft ? "1" : "0";
		if (propName.equals("HOVERCOLOUR")) return hover == null ? "" : ((SwingButtonComponent)btn).getGuiMngr().getStrColor(hover);
		if (propName.equals("TEXT")) {
			String icon = ((SwingButtonComponent)btn).getIconName();
			// With an image named "save" and the caption "OK" this gives "{save}OK"; with no image
			// it gives just "OK".
			return (icon == null || icon.equals("") ? "" : "{" + icon + "}") + btn.getText();
		}
		return "";
	}

	public void setPropVal(String propName, String writeValue, boolean bNumeric) {
		if (propName.equals("BITMAPPOSITION")) {
			imgOnLeft = JavXUtil.stringToInt(writeValue) != 0;
			SwingGUIManager.pvxBitMapPostion(btn, imgOnLeft);
		} else if (propName.equals("HOVERCOLOUR")) {
			if (hover == null) btn.addMouseListener(this);
			hover = ((SwingButtonComponent)btn).getGuiMngr().getPvxColor(writeValue, true);
		}
	}

	public void mouseEntered(MouseEvent e) {
		// A disabled button keeps its colour and nothing is saved, so the next exit finds normal
		// null and changes nothing.
		if (!btn.isEnabled()) return;
		normal = btn.getBackground();
		btn.setBackground(hover);
	}

	public void mouseExited(MouseEvent e) {
		if (normal != null) btn.setBackground(normal);
		normal = null;
	}
}
