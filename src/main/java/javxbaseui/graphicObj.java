package javxbaseui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

/**
 * One shape of a graphic layer, in pixels: x, y, A (width) and B (height); a line runs from
 * x, y to x+A, y+B. Kinds: LINE, RECT and OVAL (filled with fillPattern, one of the view's
 * FILLPATTERN_ and GRADPATTERN_ codes), FRAME (a rounded frame), TEXT (underlined and rotated by angle degrees
 * as set) and IMAGE (the image tiled over the box).
 */
public class graphicObj {
	public static final int LINE = 0, RECT = 1, FRAME = 2, TEXT = 3, IMAGE = 4, OVAL = 5;
	public int kind, x, y, a, b, penStyle, fillPattern, angle;
	public float penWidth = 1;
	public Color penColor = Color.black, fillColor = Color.white, fillColor2;
	public boolean underline;
	public String text;
	public Font font;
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
