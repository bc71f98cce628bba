package javxbaseui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;

/**
 * The cells of one window's text plane: a character and a foreground and background colour
 * (indexes into PvxGUIManager.screenColours) per cell, the text cursor and the current
 * colours, the font and cell size, and the graphic layers drawn over the text.
 */
public class TextPlaneModel {
	public static final String DEFAULT_FONT = "Monospaced-PLAIN-12";

	/** The window's default font, as a Font.decode spec. */
	public static class PvxFont {
		public String fntSpecs;
		PvxFont(String spec) { fntSpecs = spec; }
	}

	int cols, rows, winNumber;
	char[][] chars;
	byte[][] fg, bg;
	int curCol, curRow, curFg = 0, curBg = 7;
	boolean cursorOn, cursorBlink = true, ctrlAdded, dontInit, backgr = true, dialFrm, internalFrm;
	int curCursor = Cursor.TEXT_CURSOR;
	Font font;
	int charWidth, charHeight, ascent;
	PvxFont winDefFont = new PvxFont(DEFAULT_FONT);
	LinkedList graphics = new LinkedList();
	String nameOfWDWICON;
	Rectangle bounds = new Rectangle();
	TextPlaneView view;

	public TextPlaneModel(int cols, int rows, int[] curAttrb, int winNumber) {
		this.cols = Math.max(cols, 1);
		this.rows = Math.max(rows, 1);
		this.winNumber = winNumber;
		if (curAttrb != null && curAttrb.length >= 2) {
			curFg = curAttrb[0] & 15;
			curBg = curAttrb[1] & 15;
		}
		font = Font.decode(DEFAULT_FONT);
		FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(font);
		charWidth = fm.charWidth('M');
		charHeight = fm.getHeight();
		ascent = fm.getAscent();
		chars = new char[this.rows][this.cols];
		fg = new byte[this.rows][this.cols];
		bg = new byte[this.rows][this.cols];
		clearWindow();
	}

	void setView(TextPlaneView v) { view = v; }

	// ---- what the host drives ----

	/** Writes text at the cursor in the current colours; CR, LF, BS and BEL act as on a terminal. */
	public void putText(byte[] b, int off, int len) {
		for (int i = off; i < off + len; i++) {
			int c = b[i] & 0xFF;
			switch (c) {
				case 13: curCol = 0; break;
				case 10: newLine(); break;
				case 8: if (curCol > 0) curCol--; break;
				case 7: Toolkit.getDefaultToolkit().beep(); break;
				default:
					if (curCol >= cols) { curCol = 0; newLine(); }
					chars[curRow][curCol] = (char)c;
					fg[curRow][curCol] = (byte)curFg;
					bg[curRow][curCol] = (byte)curBg;
					curCol++;
			}
		}
		repaint();
	}

	void newLine() {
		if (curRow < rows - 1) { curRow++; return; }
		for (int r = 0; r < rows - 1; r++) {
			chars[r] = chars[r + 1]; fg[r] = fg[r + 1]; bg[r] = bg[r + 1];
		}
		chars[rows - 1] = new char[cols]; fg[rows - 1] = new byte[cols]; bg[rows - 1] = new byte[cols];
		clearRow(rows - 1);
	}

	void clearRow(int r) {
		for (int c = 0; c < cols; c++) { chars[r][c] = ' '; fg[r][c] = (byte)curFg; bg[r][c] = (byte)curBg; }
	}

	/** Places the cursor at a column and line, both counted from 0. */
	public void setCursorPos(int col, int row) {
		curCol = Math.max(0, Math.min(col, cols - 1));
		curRow = Math.max(0, Math.min(row, rows - 1));
		repaint();
	}

	/** Sets the current foreground and background colours (0 to 15). */
	public void setColours(int fore, int back) {
		curFg = fore & 15;
		curBg = back & 15;
	}

	/** Clears every cell to the current background and puts the cursor home. */
	public void clearWindow() {
		for (int r = 0; r < rows; r++) clearRow(r);
		curCol = curRow = 0;
		repaint();
	}

	public char getChar(int col, int row) { return chars[row][col]; }
	public int getCurCol() { return curCol; }
	public int getCurRow() { return curRow; }

	void repaint() {
		if (view != null) view.getImplComponent().repaint();
	}

	/** Paints the cells inside clip, and the cursor when the view has focus. */
	public void paintPlane(Graphics g, Rectangle clip, boolean hasFocus) {
		g.setFont(font);
		int c0 = Math.max(0, clip.x / charWidth), c1 = Math.min(cols - 1, (clip.x + clip.width) / charWidth);
		int r0 = Math.max(0, clip.y / charHeight), r1 = Math.min(rows - 1, (clip.y + clip.height) / charHeight);
		g.setColor(PvxGUIManager.screenColours[curBg]);
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				g.setColor(PvxGUIManager.screenColours[bg[r][c]]);
				g.fillRect(c * charWidth, r * charHeight, charWidth, charHeight);
				if (chars[r][c] > ' ') {
					g.setColor(PvxGUIManager.screenColours[fg[r][c]]);
					g.drawChars(chars[r], c, 1, c * charWidth, r * charHeight + ascent);
				}
			}
		}
		if (hasFocus && cursorOn && curRow < rows && curCol < cols) {
			g.setColor(PvxGUIManager.screenColours[curFg]);
			g.fillRect(curCol * charWidth, curRow * charHeight + charHeight - 2, charWidth, 2);
		}
	}

	public void flashCursor() {
		cursorOn = !cursorOn;
		if (view != null) view.getImplComponent().repaint(curCol * charWidth, curRow * charHeight, charWidth, charHeight);
	}

	// ---- graphic layers ----

	public LinkedList getGraphicsList() { return graphics; }

	/** Draws shape index of a layer with the view's pen, fill, image and text helpers. */
	public void renderIt(Graphics2D g, ImageVector layer, int index) {
		graphicObj go = (graphicObj)layer.elementAt(index);
		Graphics2D g2 = (Graphics2D)g.create();
		try {
			view.setG2DStroke(g2, go);
			g2.setColor(go.getPenColor());
			switch (go.kind) {
				case graphicObj.LINE:
					g2.drawLine(go.x, go.y, go.x + go.a, go.y + go.b);
					break;
				case graphicObj.RECT:
					if (go.fillPattern != 0) {
						view.setRectanglePattern(g2, go, go.fillPattern);
						g2.fillRect(go.x, go.y, go.a, go.b);
					}
					g2.setPaint(go.getPenColor());
					g2.drawRect(go.x, go.y, go.a, go.b);
					break;
				case graphicObj.OVAL:
					if (go.fillPattern != 0) {
						view.setPattern(g2, go, go.fillPattern);
						g2.fillOval(go.x, go.y, go.a, go.b);
					}
					g2.setPaint(go.getPenColor());
					g2.drawOval(go.x, go.y, go.a, go.b);
					break;
				case graphicObj.FRAME:
					view.draw4DFrame(g2, go.x, go.y, go.a, go.b);
					break;
				case graphicObj.TEXT:
					if (go.font != null) g2.setFont(go.font);
					FontMetrics fm = g2.getFontMetrics();
					int base = go.y + view.getLineAscent(g2, fm, go.text);
					if (go.angle != 0) view.rotateG2D(g2, Math.toRadians(go.angle), go.x, go.y);
					g2.drawString(go.text, go.x, base);
					if (go.underline) view.drawG2DUnderLine(g2, fm, go.x, base, go.x + fm.stringWidth(go.text), go.text);
					break;
				case graphicObj.IMAGE:
					int w = go.image.getWidth(null), h = go.image.getHeight(null);
					if (w <= 0 || h <= 0) break;
					for (int ty = go.y; ty < go.y + go.b; ty += h)
						for (int tx = go.x; tx < go.x + go.a; tx += w) {
							int dw = Math.min(w, go.x + go.a - tx), dh = Math.min(h, go.y + go.b - ty);
							view.drawG2DImage(g2, go.image, tx, ty, tx + dw, ty + dh, 0, 0, dw, dh);
						}
					break;
			}
		} finally {
			g2.dispose();
		}
	}

	/** Adds a shape to a layer ("*default*" is always drawn; other layers while enabled). */
	public void addGraphic(String layer, graphicObj go) {
		graphics.getLayer(layer).addElement(go);
		repaint();
	}

	/** Turns a layer on or off. */
	public void enableLayer(String layer, boolean on) {
		graphics.getLayer(layer).setEnabled(on);
		repaint();
	}

	/** Removes a layer's shapes; "" removes every layer. */
	public void clearGraphics(String layer) {
		if (layer.equals("")) graphics = new LinkedList();
		else graphics.remove(layer);
		repaint();
	}

	// ---- geometry and state the windows read ----

	public int getCharWidth() { return charWidth; }
	public int getCharHeight() { return charHeight; }
	public int getScrOffRow() { return 0; }
	public int getScrOffCol() { return 0; }
	public int getWinWidth() { return cols; }
	public int getWinHeight() { return rows; }
	public int getWinNumber() { return winNumber; }
	public int getPlaneBorder() { return 0; }
	/** The plane's width in pixels. */
	public int getScrWinWidth() { return cols * charWidth; }
	public int getMinColumnIx() { return 0; }
	public int getMinLineIx() { return 0; }
	public Font getCurFont() { return font; }
	public PvxFont getWinDefPvxFont() { return winDefFont; }
	public String getFS() { return font.getFamily(); }
	public Color getCurBGCol() { return PvxGUIManager.screenColours[curBg]; }
	public boolean isCtrlAdded() { return ctrlAdded; }
	public void setCtrlAdded(boolean b) { ctrlAdded = b; }
	public boolean isCursorBlink() { return cursorBlink; }
	public boolean isDontInit() { return dontInit; }
	public int getCurCursor() { return curCursor; }
	public void setCurCursor(int c) { curCursor = c; }
	public void setBackgr(boolean b) { backgr = b; }
	public void setNameOfWDWICON(String s) { nameOfWDWICON = s; }
	public void addDialFrm(boolean debugFrame) { dialFrm = true; }
	public void addInternalFrm(boolean withTitle, boolean border) { internalFrm = true; }

	/** Records the window's place in pixels; windows lists the others, the last focused first. */
	public void initializeTextPlane(PvxWindow[] windows, int x, int y, int w, int h) {
		bounds.setBounds(x, y, w, h);
	}

	/** Sets a pointer shape on the view and on every control of the window. */
	public void setAllCursors(Cursor c) {
		if (view == null) return;
		Component v = view.getImplComponent();
		v.setCursor(c);
		Container p = v.getParent();
		if (p != null) {
			Component[] cs = p.getComponents();
			for (int i = 0; i < cs.length; i++) cs[i].setCursor(c);
		}
	}

	/** Brings the window that must stay on top back to the front. */
	public void makeSureOnTop() {
		if (PvxGUIManager.WINDOW_ON_TOP != null) PvxGUIManager.WINDOW_ON_TOP.toFront();
	}
}
