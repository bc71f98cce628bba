package lorrirex;

import java.awt.Color;
import java.awt.Font;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/** The grid control (major 71): a table of cells the host reads and writes one by one. */
public class PvxGrid extends pvxTable {
	public static Border gridBorder = new LineBorder(Color.gray);

	public PvxGrid(int ctl, int rows, String mess, Font font, int opt, String tip, KeyStroke ky, byte maj,
			String form, int colNum, int sp, MainWindow appl, int mctl) {
		super(ctl, rows, mess, font, opt, tip, ky, maj, form, colNum, sp, appl, mctl, "");
	}

	/** The grid's format with one comma after every column's spec. */
	public static String prepFormat(String fmt) {
		return fmt.endsWith(",") ? fmt : fmt + ",";
	}

	public void setXColour(Color c, boolean bg) { throw new UnsupportedOperationException(); }
	public Color getXColour(boolean bg) { throw new UnsupportedOperationException(); }
	public void setNewCellFont(Font f) { throw new UnsupportedOperationException(); }
	public void loadXTxt(String txt, int pos, int n) { throw new UnsupportedOperationException(); }
	public void AddRwCl(int col, int row) { throw new UnsupportedOperationException(); }
	public void delRwCl(int col, int row) { throw new UnsupportedOperationException(); }
	public void clearRwCl(int col, int row, int forCols, int forRows) { throw new UnsupportedOperationException(); }
	public byte[] XReadNext() { throw new UnsupportedOperationException(); }
	public byte[] XRead() { throw new UnsupportedOperationException(); }
	public void lockCells(int col, int row, boolean editable) { throw new UnsupportedOperationException(); }
	public void XWrite(int col, int row, String value) { throw new UnsupportedOperationException(); }
	public void XSelectReset() { throw new UnsupportedOperationException(); }
	public byte[] SelectRead() { throw new UnsupportedOperationException(); }
	public byte[] SelectReadNext() { throw new UnsupportedOperationException(); }
	public void gotoCell(int col, int row, boolean edit, int forCols, int forRows) { throw new UnsupportedOperationException(); }
	public void gotoCell(int col, int row, boolean edit) { throw new UnsupportedOperationException(); }
	public void gotoCell(boolean edit) { throw new UnsupportedOperationException(); }
	public byte[] XFind(int col, int row) { throw new UnsupportedOperationException(); }
}
