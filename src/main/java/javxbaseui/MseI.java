package javxbaseui;

/**
 * The mouse state the host reads: the last button status, the cell and pixel the mouse is
 * at (with the window's offset from the main window), the current control and the last
 * control that lost focus.
 */
public class MseI {
	public byte status;
	public int column, colOffset, line, lineOffset;
	public int x, windowX, y, windowY;
	public int curCtrl, lstCtrlToLoseFocus;

	public void setMseStatus(byte s) { status = s; }
	public void setColumn(int col, int winCol) { column = col; colOffset = winCol; }
	public void setLine(int ln, int winLine) { line = ln; lineOffset = winLine; }
	public void setCurrentX(int px, int winX) { x = px; windowX = winX; }
	public void setCurrentY(int py, int winY) { y = py; windowY = winY; }
	public void setCurCtrl(int ctl) { curCtrl = ctl; }
	public void setLstCtrlToLoseFocus(int ctl) { lstCtrlToLoseFocus = ctl; }
	public int getLstCtrlToLoseFocus() { return lstCtrlToLoseFocus; }
}
