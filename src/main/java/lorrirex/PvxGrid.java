package lorrirex;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.Vector;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;

import javxclientcontrol.JavXUtil;

/**
 * The grid control (major 71): a table of cells the host reads and writes one by one. Cells are
 * numbered from 1 as the host counts them: column 0 is the row header, row n is the model's
 * row n-1. Unlocked cells are edited by the user; an edit marks the grid changed, and in auto
 * mode it is reported at once. A cell read answers the EOM byte, the column and the row (16
 * bits each) and the cell's text.
 */
public class PvxGrid extends pvxTable {
	public static Border gridBorder = new LineBorder(Color.gray);

	Color xBack = Color.white, xFore = Color.black;
	// The read cursor of XRead/XReadNext (host numbering) and the place in the selected cells.
	int rdCol, rdRow = 1, selPos;

	public PvxGrid(int ctl, int rows, String mess, Font font, int opt, String tip, KeyStroke ky, byte maj,
			String form, int colNum, int sp, MainWindow appl, int mctl) {
		super(ctl, rows, mess, font, opt, tip, ky, maj, form, colNum, sp, appl, mctl, "");
		// The model inserts a row on its first write while replace is set; a grid writes in place.
		replace = false;
		((ColumnData) tColumns.get(0)).unlocked = false;
		setCellSelectionEnabled(true);
		setSelectionMode(addNull ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		trackColr = UIManager.getColor("Table.selectionBackground");
		layoutCols();
	}

	/** The grid's format with one comma after every column's spec (spaces between specs become commas). */
	public static String prepFormat(String fmt) {
		StringBuffer sb = new StringBuffer();
		char close = 0;
		for (int i = 0; i < fmt.length(); i++) {
			char c = fmt.charAt(i);
			if (close != 0) { if (c == close) close = 0; }
			else if (c == '[') close = ']';
			else if (c == '(') close = ')';
			else if (c == '{') close = '}';
			else if (c == ' ' || c == ',') {
				if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ',') sb.append(',');
				continue;
			}
			sb.append(c);
		}
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ',') sb.append(',');
		return sb.toString();
	}

	/** Renderers and widths for the columns; column 0 is drawn as the row header (a renderer of its own). */
	void layoutCols() {
		setSize();
		getColumnModel().getColumn(0).setCellRenderer(new PvxNormalHeaderRenderer(this));
	}

	public void setXColour(Color c, boolean bg) {
		if (bg) xBack = c;
		else xFore = c;
		for (int r = 0; r < pvxRows.size(); r++)
			for (int col = 1; col < columns; col++) setCellToColumnDefaultColours(cell(col, r + 1));
		repaint();
	}

	void setCellToColumnDefaultColours(pvxCellData pd) {
		pd.backGround = xBack;
		pd.forGround = xFore;
	}

	public Color getXColour(boolean bg) {
		return bg ? xBack : xFore;
	}

	public void setCellToColumnDefaults(int ncol, pvxCellData pvData) {
		super.setCellToColumnDefaults(ncol, pvData);
		if (ncol > 0) setCellToColumnDefaultColours(pvData);
	}

	public void setNewCellFont(Font f) {
		for (int r = 0; r < pvxRows.size(); r++)
			for (int col = 0; col < columns; col++) cell(col, r + 1).font = f;
		for (int col = 0; col < columns; col++) ((ColumnData) tColumns.get(col)).cFont = f;
		if (getTableHeader() != null) getTableHeader().setFont(f);
		setFont(f);
		repaint();
	}

	/**
	 * Loads rows as a report table does: insrtPos 0 appends, n inserts before row n, -1 clears
	 * and loads rows ended by the text's last character; "" at n deletes row n. The second number
	 * of the record is not used.
	 */
	public void loadXTxt(String txt, int insrtPos, int n) {
		loadTxt(txt, insrtPos);
		replace = false;
	}

	/** The cell at host column col, row row (row 1 is the first). */
	pvxCellData cell(int col, int row) {
		return (pvxCellData) ((Vector) pvxRows.elementAt(row - 1)).elementAt(col);
	}

	/** True, after error 11, when (col, row) is no cell from (minCol, minRow) on. */
	boolean bad(int col, int row, int minCol, int minRow) {
		if (col >= minCol && col < columns && row >= minRow && row <= pvxRows.size()) return false;
		conCon.synCan(11);
		return true;
	}

	/** Writes a cell. */
	void putCell(int col, int row, Object value) {
		cell(col, row).setValue(value);
		rowText(row);
		tableChanged(new TableModelEvent(pvTM, row - 1, row - 1));
	}

	/** Keeps the row's text (each cell and the separator), which the row reads answer, in step. */
	void rowText(int row) {
		StringBuffer sb = new StringBuffer();
		for (int c = 1; c < columns; c++) sb.append(cell(c, row).toString()).append(sep);
		((PvxRow) pvxRows.elementAt(row - 1)).setRowValue(sb.toString());
	}

	/** A new empty row at model index r. */
	void newRow(int r) {
		Vector row = getNewRow();
		pvxRows.insertElementAt(row, r);
		rowText(r + 1);
		tableChanged(new TableModelEvent(pvTM, r, r, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
	}

	/** Inserts an empty row before row, and/or an empty column before col (as wide as the one there). */
	public void AddRwCl(int col, int row) {
		if (row > 0) newRow(Math.min(row - 1, pvxRows.size()));
		if (col > 0) {
			int c = Math.min(col, columns);
			ColumnData like = (ColumnData) tColumns.get(c - 1);
			tColumns.add(c, new ColumnData("", "", like.cWidth / (float) cnvW, like.cAlignment, CELL_TYPE_NORMAL));
			char[] cp = new char[columns + 1];
			System.arraycopy(colProp, 0, cp, 0, c);
			cp[c] = '*';
			System.arraycopy(colProp, c, cp, c + 1, columns - c);
			colProp = cp;
			columns++;
			for (int r = 0; r < pvxRows.size(); r++) {
				pvxCellData pd = new pvxCellData("");
				setCellToColumnDefaults(c, pd);
				((Vector) pvxRows.elementAt(r)).insertElementAt(pd, c);
			}
			columnsChanged();
		}
	}

	void columnsChanged() {
		tableChanged(new TableModelEvent(pvTM, TableModelEvent.HEADER_ROW));
		layoutCols();
	}

	/** Deletes row row and/or column col. */
	public void delRwCl(int col, int row) {
		if (bad(col, row, 0, 0)) return;
		if (row > 0) {
			pvxRows.removeElementAt(row - 1);
			tableChanged(new TableModelEvent(pvTM, row - 1, row - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
		}
		if (col > 0) {
			tColumns.remove(col);
			char[] cp = new char[columns - 1];
			System.arraycopy(colProp, 0, cp, 0, col);
			System.arraycopy(colProp, col + 1, cp, col, columns - col - 1);
			colProp = cp;
			columns--;
			for (int r = 0; r < pvxRows.size(); r++) ((Vector) pvxRows.elementAt(r)).removeElementAt(col);
			columnsChanged();
		}
	}

	/**
	 * Empties forCols x forRows cells from (col, row); a count under 1 is 1. Column 0 means every
	 * column, row 0 every row.
	 */
	public void clearRwCl(int col, int row, int forCols, int forRows) {
		if (bad(col, row, 0, 0)) return;
		int c1 = col == 0 ? columns - 1 : Math.min(columns - 1, col + Math.max(forCols, 1) - 1);
		int r1 = row == 0 ? pvxRows.size() : Math.min(pvxRows.size(), row + Math.max(forRows, 1) - 1);
		for (int r = Math.max(row, 1); r <= r1; r++)
			for (int c = Math.max(col, 1); c <= c1; c++) putCell(c, r, "");
	}

	/**
	 * Locks (editable false) or unlocks a cell; column 0 means the whole row, row 0 the whole
	 * column, rows added later included.
	 */
	public void lockCells(int col, int row, boolean editable) {
		if (bad(col, row, 0, 0)) return;
		for (int c = Math.max(col, 1); c < (col == 0 ? columns : col + 1); c++) {
			if (row == 0) ((ColumnData) tColumns.get(c)).unlocked = editable;
			for (int r = Math.max(row, 1); r <= (row == 0 ? pvxRows.size() : row); r++) cell(c, r).unlocked = editable;
		}
		repaint();
	}

	public boolean isCellEditable(int row, int column) {
		return column > 0 && row < pvxRows.size() && cell(column, row + 1).unlocked;
	}

	/** Writes a cell; rows up to row are added as needed. */
	public void XWrite(int col, int row, String value) {
		if (col < 0 || col >= columns || row < 1) {
			conCon.synCan(11);
			return;
		}
		while (pvxRows.size() < row) newRow(pvxRows.size());
		putCell(col, row, value);
	}

	/** The reply for a cell: EOM, column, row, text. */
	byte[] cellBytes(int col, int row) {
		byte[] t = JavXUtil.getBytes(cell(col, row).toString());
		byte[] b = new byte[t.length + 5];
		b[0] = getEOM();
		b[1] = (byte) (col >> 8);
		b[2] = (byte) col;
		b[3] = (byte) (row >> 8);
		b[4] = (byte) row;
		System.arraycopy(t, 0, b, 5, t.length);
		return b;
	}

	public byte[] XFind(int col, int row) {
		return bad(col, row, 0, 1) ? null : cellBytes(col, row);
	}

	/** Reads the current cell (the first if there is none) and starts the reading there. */
	public byte[] XRead() {
		int r = getSelectionModel().getLeadSelectionIndex(), c = getColumnModel().getSelectionModel().getLeadSelectionIndex();
		rdRow = r < 0 || c < 0 ? 1 : r + 1;
		rdCol = r < 0 || c < 0 ? 1 : c;
		return XFind(rdCol, rdRow);
	}

	/** Reads the next cell, left to right then down. */
	public byte[] XReadNext() {
		if (++rdCol >= columns) {
			rdCol = 1;
			rdRow++;
		}
		return XFind(rdCol, rdRow);
	}

	/** The selected cells (column, row in host numbering), row by row. */
	int[][] selectedCells() {
		int[] rs = getSelectedRows(), cs = getSelectedColumns();
		Vector v = new Vector();
		for (int i = 0; i < rs.length; i++)
			for (int j = 0; j < cs.length; j++)
				if (cs[j] > 0) v.add(new int[] { cs[j], rs[i] + 1 });
		return (int[][]) v.toArray(new int[v.size()][]);
	}

	public void XSelectReset() {
		selPos = 0;
	}

	public byte[] SelectRead() {
		int[][] cells = selectedCells();
		if (selPos >= cells.length) {
			conCon.synCan(11);
			return null;
		}
		return cellBytes(cells[selPos][0], cells[selPos][1]);
	}

	public byte[] SelectReadNext() {
		selPos++;
		return SelectRead();
	}

	/** Selects forCols x forRows cells from (col, row), which becomes the current cell. */
	public void gotoCell(int col, int row, boolean edit, int forCols, int forRows) {
		if (bad(col, row, 1, 1)) return;
		int c1 = Math.min(columns - 1, col + Math.max(forCols, 1) - 1);
		int r1 = Math.min(pvxRows.size(), row + Math.max(forRows, 1) - 1);
		if (isEditing()) getCellEditor().stopCellEditing();
		getSelectionModel().setSelectionInterval(r1 - 1, row - 1);
		getColumnModel().getSelectionModel().setSelectionInterval(c1, col);
		scrollRectToVisible(getCellRect(row - 1, col, true));
		selPos = 0;
	}

	/** Goes to the cell and, when edit is set and the cell is unlocked, starts editing it. */
	public void gotoCell(int col, int row, boolean edit) {
		if (bad(col, row, 1, 1)) return;
		gotoCell(col, row, edit, 1, 1);
		gotoCell(edit);
	}

	/** Gives the grid the focus at its current cell (the first when there is none). */
	public void gotoCell(boolean edit) {
		if (getSelectionModel().getLeadSelectionIndex() < 0 && pvxRows.size() > 0) gotoCell(1, 1, false, 1, 1);
		requestFocusInWindow();
		gotoGridCell(edit);
	}

	public void gotoGridCell(boolean edit) {
		int r = getSelectionModel().getLeadSelectionIndex(), c = getColumnModel().getSelectionModel().getLeadSelectionIndex();
		if (edit && r >= 0 && c > 0) editCellAt(r, c);
	}

	/** A finished edit goes into the cell; a change marks the grid changed, and auto mode reports it. */
	public void editingStopped(ChangeEvent e) {
		TableCellEditor ed = getCellEditor();
		if (ed == null) return;
		int r = editingRow, c = editingColumn;
		Object v = ed.getCellEditorValue();
		removeEditor();
		if (v != null && !v.toString().equals(cell(c, r + 1).toString())) {
			putCell(c, r + 1, v);
			keh.setChanged(true);
			if (auto) focusSubject.notifyCtlEventObservers(ctlValue);
		}
		// Enter in the editor's own field (an edit begun by a double click) never reaches the
		// grid's keys: it is reported here as processKeyEvent reports it.
		AWTEvent ev = EventQueue.getCurrentEvent();
		if (ev instanceof KeyEvent && ev.getSource() != this && ((KeyEvent) ev).getKeyCode() == KeyEvent.VK_ENTER) keh.keyPressed((KeyEvent) ev);
	}

	protected void processKeyEvent(KeyEvent e) {
		// Enter ends an edit before the key handler reports it, so the host reads the new value.
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER && isEditing()) getCellEditor().stopCellEditing();
		super.processKeyEvent(e);
	}

	public String getPropVal(String propName, boolean bNumeric) {
		if (propName.equals("SIGNALONEXIT")) return SignalOnExit ? "1" : "0";
		return super.getPropVal(propName, bNumeric);
	}

	public void setPropVal(String propName, String writeValue, boolean bNumeric) {
		if (propName.equals("SIGNALONEXIT")) SignalOnExit = !writeValue.equals("0");
		else super.setPropVal(propName, writeValue, bNumeric);
	}
}
