/*
 * Drives the client's grid commands end to end on one grid control, Ctl9, which grid() builds and
 * loads with three rows. Host cells are addressed column first, then row, with rows counted from
 * 1; column 0 stands for a whole row, row 0 for a whole column, and cell 0,0 for the grid. Tests
 * check replies through the cell, find, read and select helpers and look at the PvxGrid through
 * HostPlayer.on. Edits are made by sending key and focus events straight to the components, and
 * their reports arrive as ctl 9 events on the HostPlayer.
 */
package lorrirex;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

public class GridTest {
	HostPlayer h;
	/**
	 * The grid inside Ctl9's scroll pane, set by grid().
	 */
	PvxGrid g;

	@After
	public void tearDown() throws Exception {
		if (h != null) h.end();
	}

	/** Starts the client and makes grid Ctl9 (columns Name, Qty, Price; separator '|') with three rows. */
	void grid() throws Exception {
		h = HostPlayer.start();
		// Kind G with separator |; each column is given as a bracketed title, a letter and a
		// width, and the grid gains a column 0, giving four columns.
		assertEquals(0, h.status("AT", HostPlayer.p().b('G').w(9).w(200).w(200).w(4000).w(800).b(0).b('|')
			.s("Grid message").s("").w(0).s("[Name]l12 [Qty]n6 [Price]r8").s("Grid tip").w(0).get()));
		g = (PvxGrid)((JScrollPane)h.gui.getHighActiveCtrls().get("Ctl9")).getViewport().getView();
		// Rows are separated by ; and each cell ends with |; this load puts Apple, Pear and Plum
		// in rows 1 to 3.
		assertEquals(0, h.status("LT", HostPlayer.p().w(9).w(-1).w(0).raw("Apple|3|1.20|;Pear|5|0.80|;Plum|7|2.10|;".getBytes()).get()));
	}

	static byte[] at(String ctl, int... n) {
		// The control name followed by each number as a word, for example at("Ctl9", 2, 2) for
		// column 2, row 2.
		HostPlayer.P p = HostPlayer.p().s(ctl);
		for (int i : n) p.w(i);
		return p.get();
	}

	/** A cell read as "col,row,text" (the EOM byte dropped); fails on an error. */
	String cell(String code, byte[] payload) throws Exception {
		String r = h.read(code, payload);
		// The first char is skipped, then column and row come as two chars each, high first:
		// \r\0\2\0\2 followed by 59 gives 2,2,59.
		return (r.charAt(1) * 256 + r.charAt(2)) + "," + (r.charAt(3) * 256 + r.charAt(4)) + "," + r.substring(5);
	}

	int lock(int col, int row, boolean editable) throws Exception {
		// Row 0 applies the lock to the whole column, as lock(1, 0, false) later shows for column
		// 1.
		return h.status("GL", HostPlayer.p().s("Ctl9").w(col).w(row).b(editable ? 1 : 0).get());
	}

	String find(int col, int row) throws Exception {
		return cell("GF", at("Ctl9", col, row));
	}

	String read(char op) throws Exception {
		// GR and GS name the grid by number, not by control name; op ' ' is the current cell and
		// 'N' the next.
		return cell("GR", HostPlayer.p().w(9).b(op).get());
	}

	String select(char op) throws Exception {
		return cell("GS", HostPlayer.p().w(9).b(op).get());
	}

	/** The user types into the cell being edited. */
	void type(String s) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Characters go as KEY_TYPED events straight to the editor component, so an edit must
			// already be running.
			Component c = g.getEditorComponent();
			for (char ch : s.toCharArray())
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
		});
	}

	void pressEnter() throws Exception {
		// Enter is sent to the grid itself, not to the editor field.
		SwingUtilities.invokeAndWait(() -> g.dispatchEvent(new KeyEvent(g, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\r')));
	}

	/** Paints the grid as the screen does. */
	void paint() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// An offscreen image of the grid's size lets the paint code run without a screen.
			BufferedImage im = new BufferedImage(g.getWidth(), g.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics gr = im.getGraphics();
			g.paint(gr);
			gr.dispose();
		});
	}

	void focusLost() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			FocusEvent e = new FocusEvent(g, FocusEvent.FOCUS_LOST, false);
			// The listeners are called directly, so the test does not depend on a real focus
			// change.
			for (FocusListener l : g.getFocusListeners()) l.focusLost(e);
		});
	}

	@Test
	public void gridIsCreatedWithItsColumnsAndLoaded() throws Exception {
		grid();
		// Four columns: the three named ones plus column 0.
		assertEquals(4, (int)HostPlayer.on(() -> g.getColumnCount()));
		assertEquals("Name", HostPlayer.on(() -> g.getColumnName(1)));
		assertEquals("Price", HostPlayer.on(() -> g.getColumnName(3)));
		assertEquals(PvxGrid.gridBorder, ((JScrollPane)h.gui.getHighActiveCtrls().get("Ctl9")).getBorder());
		assertEquals(0, h.status("LT", HostPlayer.p().w(9).w(0).w(0).raw("Fig|9|3.00|".getBytes()).get()));
		// Position 0 appends after the last row and position 1 inserts before row 1, giving Date,
		// Apple, Pear, Plum, Fig.
		assertEquals(0, h.status("LT", HostPlayer.p().w(9).w(1).w(0).raw("Date|1|9.90|".getBytes()).get()));
		assertEquals(5, (int)HostPlayer.on(() -> g.getRowCount()));
		assertEquals("1,1,Date", find(1, 1));
		assertEquals("3,3,0.80", find(3, 3));
		assertEquals("1,5,Fig", find(1, 5));
		// FI returns a row's cells, each followed by |.
		assertEquals("Pear|5|0.80|", h.read("FI", HostPlayer.p().s("Ctl9").w(3).get()));
	}

	@Test
	public void hostWritesReadsTheCurrentAndNextCellAndFinds() throws Exception {
		grid();
		assertEquals(0, h.status("GW", HostPlayer.p().w(9).w(2).w(2).raw("55".getBytes()).get()));
		assertEquals("2,2,55", find(2, 2));
		assertEquals("Pear|55|0.80|", h.read("FI", HostPlayer.p().s("Ctl9").w(2).get()));
		// a write past the last row adds the rows up to it
		assertEquals(0, h.status("GW", HostPlayer.p().w(9).w(1).w(5).raw("Kiwi".getBytes()).get()));
		assertEquals(5, (int)HostPlayer.on(() -> g.getRowCount()));
		assertEquals("1,5,Kiwi", find(1, 5));
		assertEquals(0, h.status("GG", at("Ctl9", 2, 2)));
		assertEquals("2,2,55", read(' '));
		// Next moves right along the row and wraps to column 1 of the next row: 2,2 then 3,2 then
		// 1,3.
		assertEquals("3,2,0.80", read('N'));
		assertEquals("1,3,Plum", read('N'));
		assertEquals("1,1,Apple", find(1, 1));
		// Status 11 for column 4 or row 6, each past the grid's end.
		assertEquals(11, h.status("GF", at("Ctl9", 4, 1)));
		assertEquals(11, h.status("GF", at("Ctl9", 1, 6)));
	}

	@Test
	public void rowsAndColumnsAreAddedDeletedAndCleared() throws Exception {
		grid();
		// Column 0 inserts an empty row at 2, pushing Pear to row 3; row 0, below, inserts a
		// column at 3, moving Price to column 4.
		assertEquals(0, h.status("GA", at("Ctl9", 0, 2)));
		assertEquals(4, (int)HostPlayer.on(() -> g.getRowCount()));
		assertEquals("1,2,", find(1, 2));
		assertEquals("1,3,Pear", find(1, 3));
		assertEquals(0, h.status("GA", at("Ctl9", 3, 0)));
		assertEquals(5, (int)HostPlayer.on(() -> g.getColumnCount()));
		assertEquals("3,1,", find(3, 1));
		assertEquals("4,1,1.20", find(4, 1));
		assertEquals(0, h.status("GW", HostPlayer.p().w(9).w(3).w(1).raw("x".getBytes()).get()));
		assertEquals("Apple|3|x|1.20|", h.read("FI", HostPlayer.p().s("Ctl9").w(1).get()));
		// With both numbers non-zero, row 2 and column 2 are removed together: rows drop to 3,
		// columns to 4, and x moves from column 3 to 2.
		assertEquals(0, h.status("GD", at("Ctl9", 2, 2)));
		assertEquals(3, (int)HostPlayer.on(() -> g.getRowCount()));
		assertEquals(4, (int)HostPlayer.on(() -> g.getColumnCount()));
		assertEquals("3,2,0.80", find(3, 2));
		assertEquals("2,1,x", find(2, 1));
		assertEquals("1,2,Pear", find(1, 2));
		// a 2 x 2 block, then a whole row (column 0)
		assertEquals(0, h.status("GC", at("Ctl9", 1, 1, 2, 2)));
		assertEquals("1,1,", find(1, 1));
		assertEquals("2,2,", find(2, 2));
		assertEquals("3,2,0.80", find(3, 2));
		// Column 0 with row 3 clears all of row 3.
		assertEquals(0, h.status("GC", at("Ctl9", 0, 3, 0, 0)));
		assertEquals("3,3,", find(3, 3));
		// Deleting column 9 of a four-column grid answers 11.
		assertEquals(11, h.status("GD", at("Ctl9", 9, 0)));
	}

	@Test
	public void lockedCellsAreNotEditedAndUnlockedEditsAreReadBack() throws Exception {
		grid();
		assertEquals(0, lock(1, 0, false));
		assertEquals(0, h.status("GG", at("Ctl9", 1, 2)));
		assertFalse(HostPlayer.on(() -> g.isEditing()));
		// the focus the go-to asks for, if it comes, comes before the edits
		for (int i = 0; i < 20 && !g.hasFocus; i++) Thread.sleep(50);
		assertEquals(0, h.status("GG", at("Ctl9", 2, 2)));
		assertTrue(HostPlayer.on(() -> g.isEditing()));
		// The typed 0 goes after Pear's quantity 5, giving 50.
		type("0");
		pressEnter();
		assertTrue(h.awaitEvent("ctl 9"));
		assertEquals("2,2,50", read(' '));
		// an edit that is not ended by Enter is signalled when the grid is left
		assertEquals(0, h.status("GG", at("Ctl9", 3, 1)));
		// 5 goes after 1.20; moving to the locked cell 1,3 ends the edit without starting another,
		// and leaving the grid then sends the event and keeps 1.205.
		type("5");
		assertEquals(0, h.status("GG", at("Ctl9", 1, 3)));
		assertFalse(HostPlayer.on(() -> g.isEditing()));
		paint();
		focusLost();
		assertTrue(h.awaitEvent("ctl 9"));
		assertEquals("3,1,1.205", find(3, 1));
		// a locked cell can be unlocked again
		assertEquals(0, lock(1, 3, true));
		assertEquals(0, h.status("GG", at("Ctl9", 1, 3)));
		assertTrue(HostPlayer.on(() -> g.isEditing()));
	}

	@Test
	public void anEditBegunByADoubleClickAndEndedByEnterSendsTheControl() throws Exception {
		grid();
		// getCellRect takes the table row and column; table row 1 is host row 2, so this
		// double-clicks host cell 2,2.
		h.click(g, HostPlayer.on(() -> g.getCellRect(1, 2, true)), 2);
		// the editor's own field takes the focus, so Enter goes to it, not to the grid
		JTextField field = HostPlayer.on(() -> (JTextField)g.getEditorComponent());
		assertTrue(HostPlayer.awaitFocus(field));
		SwingUtilities.invokeAndWait(() -> field.setText("59"));
		h.post(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\r'));
		assertTrue(h.awaitEvent("ctl 9"));
		// The raw reply for cell 2,2 holding 59.
		assertEquals("\r\0\2\0\2" + "59", h.read("GF", at("Ctl9", 2, 2)));
	}

	@Test
	public void goToACellAndSelectARangeThenReadAndResetIt() throws Exception {
		grid();
		assertEquals(0, h.status("GG", at("Ctl9", 3, 2)));
		// Host row 2 is table row 1, while column numbers are the same in both.
		assertEquals(1, (int)HostPlayer.on(() -> g.getSelectedRow()));
		assertEquals(3, (int)HostPlayer.on(() -> g.getSelectedColumn()));
		// Op ' ' with 2, 1, 2, 2 selects a block two columns wide and two rows high, starting at
		// column 2, row 1.
		assertEquals(0, h.status("GS", HostPlayer.p().w(9).b(' ').w(2).w(1).w(2).w(2).get()));
		assertEquals(2, (int)HostPlayer.on(() -> g.getSelectedRowCount()));
		assertEquals(2, (int)HostPlayer.on(() -> g.getSelectedColumnCount()));
		// R reads the range's first cell and N walks it row by row; past the last cell the answer
		// is status 11, and r starts the walk over.
		assertEquals("2,1,3", select('R'));
		assertEquals("3,1,1.20", select('N'));
		assertEquals("2,2,5", select('N'));
		assertEquals("3,2,0.80", select('N'));
		assertEquals(11, h.status("GS", HostPlayer.p().w(9).b('N').get()));
		assertEquals(0, h.status("GS", HostPlayer.p().w(9).b('r').get()));
		assertEquals("2,1,3", select('R'));
		// the range's first cell is the current one
		assertEquals("2,1,3", read(' '));
		// cell 0,0 is the grid itself
		assertEquals(0, h.status("GG", at("Ctl9", 0, 0)));
		assertEquals(11, h.status("GG", at("Ctl9", 2, 9)));
	}

	@Test
	public void autoModeReportsAnEditAtOnce() throws Exception {
		grid();
		assertEquals(0, h.status("GG", at("Ctl9", 2, 1)));
		type("1");
		// Without GU, the ended edit must not be reported: events are drained until 500 ms pass
		// with none, and none of them may be ctl 9.
		SwingUtilities.invokeAndWait(() -> g.getCellEditor().stopCellEditing());
		String e;
		while ((e = h.events.poll(500, TimeUnit.MILLISECONDS)) != null) assertNotEquals("ctl 9", e);
		// After GU, the next edit is reported as soon as it ends.
		assertEquals(0, h.status("GU", at("Ctl9")));
		assertEquals(0, h.status("GG", at("Ctl9", 2, 2)));
		type("1");
		SwingUtilities.invokeAndWait(() -> g.getCellEditor().stopCellEditing());
		assertTrue(h.awaitEvent("ctl 9"));
		assertEquals("2,2,51", find(2, 2));
	}

	@Test
	public void badSubOperationsCellZeroAndUnknownGridsGetTheirErrorsAndTheClientGoesOn() throws Exception {
		grid();
		// 98 for an unknown sub-operation, 60 for reading cell 0,0, 65 for a grid that does not
		// exist, and 11 for R with no range selected.
		assertEquals(98, h.status("GR", HostPlayer.p().w(9).b('x').get()));
		assertEquals(98, h.status("GS", HostPlayer.p().w(9).b('q').get()));
		assertEquals(60, h.status("GF", at("Ctl9", 0, 0)));
		assertEquals(65, h.status("GA", at("Ctl8", 0, 1)));
		assertEquals(65, h.status("GR", HostPlayer.p().w(8).b(' ').get()));
		assertEquals(11, h.status("GS", HostPlayer.p().w(9).b('R').get()));
		// The client still answers normally after all those errors.
		assertEquals("1,2,Pear", find(1, 2));
	}
}
