/*
 * Drives drop boxes, list boxes, variable list boxes and report tables through a HostPlayer. Each
 * test starts a client, adds controls with AT, fills them with LT and selects with WT. It then
 * checks what RT, RB, FI, PS and PG answer, the Swing components the client built and the control
 * events it sent. Items count from 1 in WT, FI and RB, and a missing item, match or selection
 * answers status 11 while the test goes on.
 */
package lorrirex;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

/** Drop boxes, list boxes, variable list boxes and report tables, driven by a played host. */
public class ListsTest {
	/**
	 * Set by each test; tearDown skips end when start itself threw and left it null.
	 */
	HostPlayer h;

	@After
	public void tearDown() throws Exception {
		if (h != null) h.end();
	}

	/** AT: the major, then addTextCtrl's record (a 4-byte options field). */
	void add(char major, int id, int y, int opts, String format, int sep, String tbl) throws Exception {
		// After the major and id come four 16-bit values (200, y, 3000, 600), a zero byte, a zero
		// word, "msg" and "", the options, the format, two empty strings, the table, the separator
		// byte and a last zero word.
		byte[] p = HostPlayer.p().b(major).w(id).w(200).w(y).w(3000).w(600).b(0).w(0).s("msg").s("")
			.opt(opts).s(format).s("").s("").s(tbl).b(sep).w(0).get();
		assertEquals(0, h.status("AT", p));
	}

	int load(int id, int pos, String text) throws Exception {
		// pos 0 appends and pos 2 inserts, so Apple, Banana, Cherry then Apricot at 2 gives Apple,
		// Apricot, Banana, Cherry. pos -1 goes out as 0xFFFF and loads one text split at its
		// semicolons, as "Red;Green;Blue;" gives three rows.
		return h.status("LT", HostPlayer.p().w(id).w(pos).raw(text.getBytes("ISO-8859-1")).get());
	}

	int write(int id, int indx) throws Exception {
		// indx counts from 1; 0 leaves no row selected, and 9 on three rows answers 11.
		return h.status("WT", HostPlayer.p().w(id).w(indx).get());
	}

	int writeText(int id, String text) throws Exception {
		// The 255, 0 pair stands where WT's index goes and makes it select the item with this
		// text; no match answers 11, as "Ten" does.
		return h.status("WT", HostPlayer.p().w(id).b(255).b(0).raw(text.getBytes("ISO-8859-1")).get());
	}

	int[] read(String code, int id) throws Exception {
		// Returns the whole reply, status first, so a test can check an error status or single
		// data bytes.
		return h.cmd(code, HostPlayer.p().s("Ctl" + id).get());
	}

	/** The data of a read after its EOM byte and the 0xFF 0xFF marker. */
	String text(int id) throws Exception {
		// h.read fails the test on a nonzero status, so this is only for a control with a
		// selection.
		return h.read("RT", HostPlayer.p().s("Ctl" + id).get()).substring(3);
	}

	String find(int id, int n) throws Exception {
		// n counts rows in the order shown, so after a sort it follows the new order; past the
		// last row h.read fails, where tests use cmd to see 11.
		return h.read("FI", HostPlayer.p().s("Ctl" + id).w(n).get());
	}

	Object ctl(int id) {
		Object c = h.gui.getHighActiveCtrls().get("Ctl" + id);
		// Lists and tables are kept under their id as the scroll pane around them; unwrapping
		// gives the list or table itself.
		return c instanceof JScrollPane ? ((JScrollPane)c).getViewport().getView() : c;
	}

	void key(Component c, int code, char ch) throws Exception {
		// Dispatched straight to c on the event thread, so the key reaches it without focus and is
		// handled before key returns.
		SwingUtilities.invokeAndWait(() -> {
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, ch));
			// An arrow or other key with no character sends only KEY_PRESSED.
			if (ch != KeyEvent.CHAR_UNDEFINED) c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
		});
	}

	/** Waits until the batch loaded into c has been shown. */
	void shown(SwingListTextComponent c) throws Exception {
		// Waits up to 100 times 50 ms, five seconds, for the batch to be shown.
		for (int i = 0; i < 100 && c.isLoading(); i++) Thread.sleep(50);
		assertFalse(c.isLoading());
		h.sync();
	}

	/** Commands sent at once, without waiting for each reply; all must succeed. */
	void burst(Object... codesAndPayloads) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < codesAndPayloads.length; i += 2)
			b.write(HostPlayer.frame((String)codesAndPayloads[i], (byte[])codesAndPayloads[i + 1]));
		// One write puts every frame on the socket before the first reply, so the client reads
		// them back to back as a batch.
		h.out.write(b.toByteArray());
		h.out.flush();
		// One reply per command, taken in order and waited for up to 20 s each; a missing one
		// gives null and fails the test.
		for (int i = 0; i < codesAndPayloads.length; i += 2) assertEquals(0, h.replies.poll(20, TimeUnit.SECONDS)[0]);
	}

	JLabel cell(pvxTable t, int r, int c) throws Exception {
		// prepareRenderer gives the label as the table would paint it, text, icon and alignment
		// included.
		return HostPlayer.on(() -> (JLabel)t.prepareRenderer(t.getCellRenderer(r, c), r, c));
	}

	@Test
	public void dropBoxLoadsSelectsReadsAndFinds() throws Exception {
		h = HostPlayer.start();
		add('D', 1, 200, 0, "", 0, "");
		load(1, 0, "Apple");
		load(1, 0, "Banana");
		load(1, 0, "Cherry");
		load(1, 2, "Apricot");
		assertEquals(0, write(1, 2));
		assertEquals("Apricot", text(1));
		// RB's last two data bytes are the index 2, high byte first; the byte before them is 0
		// after the host's own WT.
		assertArrayEquals(new int[] {0, 0, 0, 2}, read("RB", 1));
		assertEquals(0, writeText(1, "Cherry"));
		assertEquals("Cherry", text(1));
		// Find is by position: the rows are Apple, Apricot, Banana, Cherry, so the third is
		// Banana.
		assertEquals("Banana", find(1, 3));
		// Five is past the four rows.
		assertEquals(11, h.cmd("FI", HostPlayer.p().s("Ctl1").w(5).get())[0]);
		assertFalse(h.events.contains("ctl 1"));
		pvxDropBox db = (pvxDropBox)ctl(1);
		// A choice by key in the open list is only marked; a later one by mouse is sent.
		SwingUtilities.invokeAndWait(() -> db.setPopupVisible(true));
		// Up moves the mark from Cherry to Banana and RT already reads it.
		key(db, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		assertEquals("Banana", text(1));
		assertFalse(h.events.contains("ctl 1"));
		SwingUtilities.invokeAndWait(() -> db.setSelectedIndex(0));
		assertTrue(h.awaitEvent("ctl 1"));
		assertEquals("Apple", text(1));
	}

	@Test
	public void editableDropBoxTakesTypedText() throws Exception {
		h = HostPlayer.start();
		// Lower-case d gives a box whose editor is a JTextField the test can type into.
		add('d', 1, 200, 0, "", 0, "");
		load(1, -1, "Apple;Banana;");
		writeText(1, "Banana");
		pvxDropBox db = (pvxDropBox)ctl(1);
		JTextField ed = (JTextField)db.getEditor().getEditorComponent();
		// The user clicks into the box: its field has the focus, which its Enter needs.
		assertTrue(HostPlayer.takeFocus(ed));
		SwingUtilities.invokeAndWait(() -> ed.selectAll());
		// selectAll first makes Kiwi replace Banana; RT reads the typed text before any Enter.
		for (char c : "Kiwi".toCharArray()) key(ed, KeyEvent.VK_UNDEFINED, c);
		assertEquals("Kiwi", text(1));
		key(ed, KeyEvent.VK_ENTER, '\r');
		// Enter sends the event once: the commit of the typed text sends none of its own.
		assertEquals("Kiwi", text(1));
		assertEquals(1, h.events.stream().filter("ctl 1"::equals).count());
		// Leaving the edited line commits its text to the box and leaves focus where it went.
		SwingUtilities.invokeAndWait(() -> ed.setText("Plum"));
		SwingUtilities.invokeAndWait(() -> {
			// The listeners are called directly so the focus loss happens without moving the real
			// focus.
			for (FocusListener l : ed.getFocusListeners()) l.focusLost(new FocusEvent(ed, FocusEvent.FOCUS_LOST, false, null));
		});
		assertEquals("Plum", db.getSelectedItem());
	}

	@Test
	public void listBoxSelectsByIndexAndTextReadsAndFinds() throws Exception {
		h = HostPlayer.start();
		add('L', 2, 200, 0, "", 0, "");
		for (String s : new String[] {"One", "Two", "Three", "Four"}) load(2, 0, s);
		pvxListBox lb = (pvxListBox)ctl(2);
		// The batch is shown once the host stops sending: the list knows every row.
		shown(lb);
		// The last of the four rows has a height only once the list holds every row.
		assertTrue(lb.getCellBounds(3, 3).height > 0);
		write(2, 3);
		assertEquals("Three", text(2));
		assertArrayEquals(new int[] {0, 0, 0, 3}, read("RB", 2));
		write(2, 0);
		// Index 0 clears the selection, and RT with none answers 11, as the fresh list 3 does
		// below.
		assertEquals(11, read("RT", 2)[0]);
		writeText(2, "Two");
		assertEquals("Two", text(2));
		assertEquals(11, writeText(2, "Ten"));
		assertEquals("Four", find(2, 4));
		assertEquals(11, h.cmd("FI", HostPlayer.p().s("Ctl2").w(5).get())[0]);

		// With 0x2000 both WT indices stay selected, and RT joins their texts as Red;Blue;.
		add('L', 3, 1000, 0x2000, "", 0, "");
		assertEquals(11, read("RT", 3)[0]);
		// Loaded and selected in one burst: the host's choice stays when the batch is shown.
		burst("LT", HostPlayer.p().w(3).w(-1).raw("Red;Green;Blue;".getBytes()).get(),
			"WT", HostPlayer.p().w(3).w(1).get(), "WT", HostPlayer.p().w(3).w(3).get());
		shown((pvxListBox)ctl(3));
		assertEquals("Red;Blue;", text(3));
		assertArrayEquals(new int[] {0, 0, 0, 2}, read("RB", 3));
	}

	@Test
	public void listBoxDoubleClickAndEnterSendTheControl() throws Exception {
		h = HostPlayer.start();
		add('L', 2, 200, 0, "", 0, "");
		load(2, -1, "One;Two;Three;");
		pvxListBox lb = (pvxListBox)ctl(2);
		shown(lb);
		// Count 2 posts press, release and click twice on the second row, the second set with
		// click count 2.
		h.click(lb, lb.getCellBounds(1, 1), 2);
		assertTrue(h.awaitEvent("ctl 2"));
		// After the double click RB's first data byte is 2; the index 2 is the clicked row.
		assertArrayEquals(new int[] {0, 2, 0, 2}, read("RB", 2));
		key(lb, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
		assertTrue(h.awaitEvent("ctl 2"));
		// RT's first data byte is the EOM byte, 13 after Enter.
		assertEquals(13, read("RT", 2)[1]);
	}

	@Test
	public void autoListSignalsTheUsersChoiceButNotTheHosts() throws Exception {
		h = HostPlayer.start();
		add('L', 2, 200, 0x1000, "", 0, "");
		load(2, -1, "One;Two;Three;");
		writeText(2, "Two");
		write(2, 3);
		pvxListBox lb = (pvxListBox)ctl(2);
		shown(lb);
		// Under 0x1000 neither the host's writeText nor its write of row 3 sent an event; the
		// single click below does.
		assertFalse(h.events.contains("ctl 2"));
		h.click(lb, lb.getCellBounds(0, 0), 1);
		assertTrue(h.awaitEvent("ctl 2"));
		assertEquals("One", text(2));
	}

	@Test
	public void variableListBoxLineFollowsTheList() throws Exception {
		h = HostPlayer.start();
		add('l', 5, 200, 0, "", 0, "");
		load(5, 0, "North");
		load(5, 0, "South");
		pvxVarListBox vl = (pvxVarListBox)ctl(5);
		shown(vl.getListBox());
		assertTrue(vl.txtFld.isShowing() && vl.areaScrl1.isShowing());
		pvxListBox lb = vl.getListBox();
		h.click(lb, lb.getCellBounds(1, 1), 1);
		// One click copies the row's text into the line, and RB's first data byte is then 1.
		assertEquals("South", vl.txtFld.getText());
		assertEquals("South", text(5));
		assertArrayEquals(new int[] {0, 1, 0, 2}, read("RB", 5));
		assertEquals("North", find(5, 1));
	}

	@Test
	public void reportTableShowsSortsSelectsAndReads() throws Exception {
		h = HostPlayer.start();
		// [Name]L12 is a left column 12 characters wide, {} makes no column of its own, and rows
		// split at commas, so !Down in the second field leaves Qty as column 1.
		add('L', 4, 200, 0x10000, "[Name]L12 {} [Qty]R5 [Price]N8", ',', "");
		load(4, 0, "Apple,!Down,3,1.20");
		load(4, 0, "Banana,,12,0.25");
		load(4, 0, "Cherry,,7,10.5");
		pvxTable t = (pvxTable)ctl(4);
		shown(t);
		assertEquals(3, t.getRowCount());
		int cw = h.gui.getHighCanvas().getTextPlaneModel().getCharWidth();
		assertEquals(12 * cw, t.getColumnModel().getColumn(0).getWidth());
		assertEquals("Qty", t.getColumnModel().getColumn(1).getHeaderValue());
		JLabel c = cell(t, 0, 0);
		assertEquals("Apple", c.getText());
		assertNotNull(c.getIcon());
		c = cell(t, 0, 1);
		assertEquals("3", c.getText());
		assertEquals(SwingConstants.RIGHT, c.getHorizontalAlignment());
		// No row is selected yet.
		assertEquals(11, read("RT", 4)[0]);
		write(4, 2);
		// A table row reads as the whole loaded record, empty field and all.
		assertEquals("Banana,,12,0.25", text(4));
		assertArrayEquals(new int[] {0, 0, 0, 2}, read("RB", 4));
		assertEquals("Cherry,,7,10.5", find(4, 3));
		// Row 4 is past the three and 0 is no row, so both answer 11.
		assertEquals(11, h.cmd("FI", HostPlayer.p().s("Ctl4").w(4).get())[0]);
		assertEquals(11, h.cmd("FI", HostPlayer.p().s("Ctl4").w(0).get())[0]);
		assertEquals(11, write(4, 9));
		// A click on the Price header sorts by its numbers, a second one the other way round.
		Rectangle price = t.getTableHeader().getHeaderRect(2);
		h.click(t.getTableHeader(), price, 1);
		// First click orders the prices 0.25, 1.20, 10.5: Banana, Apple, Cherry.
		assertEquals("Banana", t.getValueAt(0, 0).toString());
		assertEquals("Apple", t.getValueAt(1, 0).toString());
		h.click(t.getTableHeader(), price, 1);
		// Second click: Cherry, Apple, Banana.
		assertEquals("Cherry", t.getValueAt(0, 0).toString());
		assertEquals("Apple", t.getValueAt(1, 0).toString());
		// Third in the reversed order is Banana, where before the sort FI 3 gave Cherry.
		assertEquals("Banana,,12,0.25", find(4, 3));
	}

	int setProp(int id, String prop, String value) throws Exception {
		// Control name, property, value, then a 0 byte; the test of a new format sends 1 in that
		// byte with Item.
		return h.status("PS", HostPlayer.p().s("Ctl" + id).s(prop).s(value).b(0).get());
	}

	String getProp(int id, String prop) throws Exception {
		return h.read("PG", HostPlayer.p().s("Ctl" + id).s(prop).b(0).get());
	}

	@Test
	public void itemTextReplacesOnlyThatItem() throws Exception {
		h = HostPlayer.start();
		add('L', 2, 200, 0, "", 0, "");
		load(2, -1, "One;Two;Three;Four;");
		shown((pvxListBox)ctl(2));
		write(2, 4);
		setProp(2, "Item", "2");
		// Item picks the row ItemText acts on, counted from 1.
		assertEquals(0, setProp(2, "ItemText", "Zwei"));
		// The list is told where the new text went: the selection stays on its row.
		assertEquals("Four", text(2));
		assertEquals("Zwei", find(2, 2));
		// An empty text empties the item, the last one too, and deletes no row.
		setProp(2, "Item", "4");
		assertEquals(0, setProp(2, "ItemText", ""));
		assertEquals("4", getProp(2, "ItemCount"));
		assertEquals("", find(2, 4));
		assertEquals("Three", find(2, 3));

		add('D', 1, 1000, 0, "", 0, "");
		load(1, -1, "Apple;Banana;Cherry;");
		write(1, 2);
		setProp(1, "Item", "2");
		assertEquals(0, setProp(1, "ItemText", "Blueberry"));
		// The drop box keeps three items, and since the replaced item was the selected one, RT
		// reads Blueberry.
		assertEquals("3", getProp(1, "ItemCount"));
		assertEquals("Cherry", find(1, 3));
		assertEquals("Blueberry", text(1));
		setProp(1, "Item", "3");
		assertEquals(0, setProp(1, "ItemText", ""));
		assertEquals("3", getProp(1, "ItemCount"));
		// Replacing item texts sends no control event.
		assertFalse(h.events.contains("ctl 1"));
	}

	@Test
	public void placeholderRowsAreAskedForReadAndPassedInASearch() throws Exception {
		h = HostPlayer.start();
		add('L', 3, 200, 0, "", 0, "");
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 30; i++) rows.append("r" + i + ";");
		load(3, -1, rows.toString());
		pvxListBox lb = (pvxListBox)ctl(3);
		shown(lb);
		// A 0-based index from the list as shown; the traces below take last as 9.
		int last = HostPlayer.on(() -> lb.getLastVisibleIndex());
		// Placeholders from the last visible row on: only that row is to be asked for.
		setProp(3, "ItemCount", "" + last);
		setProp(3, "ItemNeededCtl", "77");
		setProp(3, "ItemCount", "30");
		// ItemNeededCtl sets which control's event is sent; with last 9 the range asked for is
		// rows 10 to 10.
		assertTrue(h.awaitEvent("ctl 77"));
		assertEquals("" + (last + 1), getProp(3, "ItemNeededFrom"));
		assertEquals("" + (last + 1), getProp(3, "ItemNeededTo"));
		// A placeholder has no text yet; a search by text passes over it.
		write(3, last + 1);
		assertEquals("", text(3));
		assertEquals(11, writeText(3, "zzz"));
		// r1 is a loaded row, found though placeholders lie after it.
		assertEquals(0, writeText(3, "r1"));
		assertEquals("r1", text(3));
		// With no ItemNeededCtl nothing is sent; a placeholder as the first visible row only is
		// the whole range asked for.
		add('L', 4, 1000, 0, "", 0, "");
		// On an empty list ItemCount 1 makes row 1 a placeholder, and the nine loads append s1 to
		// s9 as rows 2 to 10.
		setProp(4, "ItemCount", "1");
		for (int i = 1; i < 10; i++) load(4, 0, "s" + i);
		shown((pvxListBox)ctl(4));
		setProp(4, "ItemCount", "11");
		assertFalse(h.events.contains("ctl 0"));
		setProp(4, "ItemNeededCtl", "78");
		setProp(4, "ItemCount", "12");
		assertTrue(h.awaitEvent("ctl 78"));
		// The range ends at row 1, the placeholder at the top of the view.
		assertEquals("1", getProp(4, "ItemNeededTo"));
	}

	@Test
	public void variableListBoxLineIsEmptyForARowPastItsTable() throws Exception {
		h = HostPlayer.start();
		add('l', 5, 200, 0, "", 0, "A");
		load(5, 0, "North");
		load(5, 0, "South");
		pvxVarListBox vl = (pvxVarListBox)ctl(5);
		pvxListBox lb = vl.getListBox();
		shown(lb);
		h.click(lb, lb.getCellBounds(0, 0), 1);
		// With a table the line shows the table's entry for the clicked row, not the row's text:
		// row 1 gives A.
		assertEquals("A", vl.txtFld.getText());
		h.click(lb, lb.getCellBounds(1, 1), 1);
		// The table has one entry, so row 2 empties the line.
		assertEquals("", vl.txtFld.getText());
	}

	@Test
	public void reportTableTakesANewFormatDropsFieldsPastItAndReadsItemText() throws Exception {
		h = HostPlayer.start();
		add('L', 4, 200, 0x10000, "[Name]L12 {} [Qty]R5", ',', "");
		load(4, 0, "Apple,!Down,3");
		// No Item has been set yet.
		assertEquals(11, h.status("PG", HostPlayer.p().s("Ctl4").s("ItemText").b(0).get()));
		assertEquals(0, h.status("PS", HostPlayer.p().s("Ctl4").s("Item").s("1").b(1).get()));
		assertEquals("Apple,!Down,3", getProp(4, "ItemText"));
		// The new columns take the old ones' place; the last is a blank (b) column.
		assertEquals(0, setProp(4, "Fmt", "[Code]L4 [Name]L10 [Qty]R5 b3"));
		// Though loads append, X1 becomes row 1 below: the new format dropped the Apple row.
		assertEquals(0, load(4, 0, "X1,Pear,4,extra"));
		pvxTable t = (pvxTable)ctl(4);
		shown(t);
		// Code, Name, Qty and the blank b3 column.
		assertEquals(4, t.getColumnCount());
		assertEquals("Code", t.getColumnModel().getColumn(0).getHeaderValue());
		assertEquals("4", t.getValueAt(0, 2).toString());
		// FI still returns the record as loaded, extra field included.
		assertEquals("X1,Pear,4,extra", find(4, 1));
	}

	@Test
	public void unknownControlGetsError65AndTheClientGoesOn() throws Exception {
		h = HostPlayer.start();
		// Ctl99 was never added.
		assertEquals(65, read("RT", 99)[0]);
		assertEquals(65, read("RB", 99)[0]);
		assertEquals(65, h.cmd("FI", HostPlayer.p().s("Ctl99").w(1).get())[0]);
		assertEquals(65, load(99, 0, "x"));
		assertEquals(65, write(99, 1));
		add('D', 1, 200, 0, "", 0, "");
		// Id 1 is taken by the drop box; here a zero word stands where opt writes its four-byte
		// field.
		assertEquals(65, h.status("AT", HostPlayer.p().b('L').w(1).w(0).w(0).w(100).w(100).b(0).w(0)
			.s("").s("").w(0).s("").s("").s("").s("").b(0).w(0).get()));
		// The errors left the connection serving commands.
		assertEquals(0, load(1, 0, "Still here"));
		assertEquals("Still here", find(1, 1));
	}

	@Test
	public void multipleSelectionTableClearsOnIndexZeroAndLowerCaseBlankColumnLoads() throws Exception {
		h = HostPlayer.start();
		add('L', 4, 200, 0x12000, "[Name]L12 [Qty]R5", ',', "");
		load(4, 0, "Apple,3");
		load(4, 0, "Pear,5");
		pvxTable t = (pvxTable)ctl(4);
		shown(t);
		write(4, 2);
		// Index 0 answers 0 here and leaves no row selected.
		assertEquals(0, write(4, 0));
		assertEquals(0, t.getSelectedRowCount());
		add('L', 5, 1000, 0x10000, "[Name]L12 [Qty]R5 b5", ',', "");
		// A lower-case b column in the format still loads with status 0.
		assertEquals(0, load(5, 0, "Apple,3,x"));
		assertEquals(4, ((pvxTable)ctl(5)).getColumnCount());
	}
}
