package javxbaseui;

import java.awt.Color;
import java.awt.Image;

/**
 * One shape of a graphic layer, in pixels: x, y, A (width) and B (height); for a line the
 * end point is x+A, y+B. kind: LINE, RECT, OVAL, TEXT or IMAGE.
 */
public class graphicObj {
	public static final int LINE = 0, RECT = 1, OVAL = 2, TEXT = 3, IMAGE = 4;
	public int kind, x, y, a, b, penStyle, fillPattern;
	public float penWidth = 1;
	public Color penColor = Color.black, fillColor, fillColor2;
	public String text;
	public Image image;

	public int getX() { return x; }
	public int getY() { return y; }
	public int getA() { return a; }
	public int getB() { return b; }
	public int getPenStyle() { return penStyle; }
	public float getPenWidth() { return penWidth; }
	public Color getPenColor() { return penColor; }
	public Color getFillColor() { return fillColor; }
	public Color getFillColor2() { return fillColor2 == null ? fillColor : fillColor2; }
}
