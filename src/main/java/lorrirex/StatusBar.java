package lorrirex;

import java.awt.Color;
import java.awt.Graphics;
import javax.swing.JComponent;
import javxbaseui.PvxCanvas;

/**
 * The status bar under a window: one or more panes of text. defStatus splits it into panes
 * of the given widths in characters, the last pane taking what is left; setMessage(text, n)
 * writes pane n (counted from 1), setMessage(text) the first.
 */
public class StatusBar extends JComponent {
	String[] messages = { "" };
	int[] paneWidths = new int[0];
	int charWidth, charHeight;

	public StatusBar(String text, PvxCanvas canvas, int width, int charHeight) {
		messages[0] = text == null ? "" : text;
		this.charHeight = charHeight;
		charWidth = canvas.getTextPlaneModel().getCharWidth();
		setSize(width, 25);
		setOpaque(true);
		canvas.getTextPlaneView().addStatusBar(this);
	}

	public String getMessage() {
		return messages[0];
	}

	public void setMessage(String text) {
		setMessage(text, 1);
	}

	public void setMessage(String text, int pane) {
		int i = Math.max(0, Math.min(pane - 1, messages.length - 1));
		messages[i] = text == null ? "" : text;
		repaint();
	}

	public String getMessage(int pane) {
		return messages[Math.max(0, Math.min(pane - 1, messages.length - 1))];
	}

	public void defStatus(int[] widths) {
		paneWidths = widths == null ? new int[0] : widths.clone();
		String[] m = new String[paneWidths.length + 1];
		for (int i = 0; i < m.length; i++) m[i] = i < messages.length ? messages[i] : "";
		messages = m;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		g.setColor(getBackground() == null ? Color.lightGray : getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(getFont());
		int x = 8;
		int base = (getHeight() + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
		for (int i = 0; i < messages.length; i++) {
			int w = i < paneWidths.length ? paneWidths[i] * charWidth : getWidth() - x;
			g.setColor(Color.gray);
			g.drawRect(x - 3, 2, w - 2, getHeight() - 5);
			g.setColor(getForeground() == null ? Color.black : getForeground());
			Graphics c = g.create(x, 0, Math.max(w - 6, 0), getHeight());
			c.drawString(messages[i], 0, base);
			c.dispose();
			x += w;
		}
	}
}
