/*
 * Drives the tree control with the same host commands the client gets. add() starts a HostPlayer
 * and creates control Ctl5 with option bits and an image format. load, select, read and find wrap
 * the LT, WT, RT and FI commands, and prop/ps set or read properties either directly or as a PS
 * message. The player and the tree are fields shared by every helper, so add() must run first in
 * each test, and tearDown ends the player. Checks compare the model's shape through nodes(), the
 * icon colour a row draws, and the EOM code and text the host reads back.
 */
package lorrirex;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import org.junit.After;
import org.junit.Test;

public class TreeTest {
	/**
	 * Option bits that are OR'd together and passed by add() as the control's options, e.g. TREE |
	 * HANDLES | PREFIXED.
	 */
	static final int TREE = 0x20000, HANDLES = 0x40000, EDITABLE = 8, AUTO = 0x1000, PREFIXED = 0x8000000;
	/**
	 * One colour per image written by images(), in the order of its names. icon() can then tell
	 * which image a row draws: leaf green, shut orange, open blue, st1 red, st2 magenta.
	 */
	static final Color[] COLOURS = { Color.green, Color.orange, Color.blue, Color.red, Color.magenta };
	/**
	 * Both fields are set by add(), and tearDown ends the player only when a test got as far as
	 * starting it.
	 */
	HostPlayer h;
	pvxTree t;

	@After
	public void tearDown() throws Exception {
		if (h != null) h.end();
	}

	/** Creates tree Ctl5 as the host does (AT, major 76) with the options and format given. */
	pvxTree add(int opts, String fmt) throws Exception {
		h = HostPlayer.start();
		assertEquals(0, h.status("AT", HostPlayer.p().b(76).w(5).w(200).w(200).w(3000).w(1200).b(0).w(0).s("Pick")
			.s("").opt(opts).s(fmt).s("").s("tip").s("").b('|').w(0).get()));
		// The control is registered as a scroll pane, and the tree is the view inside its
		// viewport.
		return t = (pvxTree)((JScrollPane)h.gui.getHighActiveCtrls().get("Ctl5")).getViewport().getView();
	}

	int load(int pos, String txt) throws Exception {
		// Rows are separated by ';' and levels by '|'. The text goes as ISO-8859-1, one byte per
		// char, so each node name is one byte per character.
		return h.status("LT", HostPlayer.p().w(5).w(pos).raw(txt.getBytes("ISO-8859-1")).get());
	}

	int select(String txt) throws Exception {
		return h.status("WT", HostPlayer.p().w(5).b(255).b(0).raw(txt.getBytes("ISO-8859-1")).get());
	}

	/** The host's read of the selection: the EOM byte as a number, a colon, the selected path. */
	String read() throws Exception {
		// r[0] is the status, r[1] the EOM byte, and r[2] and r[3] are both 0xFF. From index 4
		// each int is one byte of the path, turned straight into a char, giving e.g. "1:Nuts".
		int[] r = h.cmd("RT", HostPlayer.p().s("Ctl5").get());
		assertEquals(0, r[0]);
		assertEquals(0xFF, r[2]);
		assertEquals(0xFF, r[3]);
		StringBuilder sb = new StringBuilder().append(r[1]).append(':');
		for (int i = 4; i < r.length; i++) sb.append((char)r[i]);
		return sb.toString();
	}

	String find(int n) throws Exception {
		return h.read("FI", HostPlayer.p().s("Ctl5").w(n).get());
	}

	/** The tree's nodes in order, as "name(children),name". */
	static String nodes(TreeNode n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n.getChildCount(); i++) {
			TreeNode c = n.getChildAt(i);
			sb.append(i > 0 ? "," : "").append(c);
			if (c.getChildCount() > 0) sb.append('(').append(nodes(c)).append(')');
		}
		return sb.toString();
	}

	String nodes() {
		return nodes((TreeNode)t.getModel().getRoot());
	}

	void prop(String name, String value) throws Exception {
		Object c = h.gui.getHighActiveCtrls().get("Ctl5");
		// Runs on the event thread and waits, so the property is in effect before the test's next
		// step.
		SwingUtilities.invokeAndWait(() -> h.gui.setComponentPropertyValue(name, value, c, false));
	}

	/** A property set as the host sends it (PS); the reply's status. */
	int ps(String name, String value) throws Exception {
		return h.status("PS", HostPlayer.p().s("Ctl5").s(name).s(value).b(0).get());
	}

	String prop(String name) throws Exception {
		Object c = h.gui.getHighActiveCtrls().get("Ctl5");
		return HostPlayer.on(() -> h.gui.getComponentPropertyValue(name, c, false));
	}

	/** A left click with this click count on a visible row's text, as the user makes it. */
	void click(int row, int count) throws Exception {
		click(row, count, false);
	}

	/** A left click on a visible row's text, or on its expand handle. */
	void click(int row, int count, boolean handle) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = t.getRowBounds(row);
			// The handle lies one indent left of the row's text, so x falls just inside that
			// indent. Otherwise x is 4 px inside the text's right edge, and y is the row's middle.
			int x = handle ? r.x - ((BasicTreeUI)t.getUI()).getRightChildIndent() + 1 : r.x + r.width - 4, y = r.y + r.height / 2;
			// Press, release and click reach the tree in that order. Only the press carries the
			// button-down mask, and all three carry the count, so count 2 makes a double-click.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				t.dispatchEvent(new MouseEvent(t, id, 0, id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
					x, y, count, false, MouseEvent.BUTTON1));
		});
	}

	static void key(Component c, int code) throws Exception {
		// Only KEY_PRESSED is sent, with no typed or released event.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Images of one colour each: leaf, shut, open, st1, st2; returns their folder. */
	static String images() throws Exception {
		// Each image is a 16x16 square of one colour in a new temp folder, marked for deletion at
		// exit. The returned path ends in a separator so file names can be appended.
		File d = Files.createTempDirectory("tree").toFile();
		String[] n = { "leaf", "shut", "open", "st1", "st2" };
		for (int i = 0; i < n.length; i++) {
			BufferedImage b = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			java.awt.Graphics g = b.getGraphics();
			g.setColor(COLOURS[i]);
			g.fillRect(0, 0, 16, 16);
			File f = new File(d, n[i] + ".png");
			ImageIO.write(b, "png", f);
			f.deleteOnExit();
		}
		d.deleteOnExit();
		return d.getPath() + File.separator;
	}

	/** The colour in the middle of the icon the tree draws for a visible row. */
	Color icon(int row) throws Exception {
		BufferedImage b = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		// Renders the row unselected, with its real expanded and leaf state, then paints the
		// label's icon and samples pixel (8,8).
		SwingUtilities.invokeAndWait(() -> {
			TreePath p = t.getPathForRow(row);
			Object n = p.getLastPathComponent();
			Component c = t.getCellRenderer().getTreeCellRendererComponent(t, n, false, t.isExpanded(p), t.getModel().isLeaf(n), row, false);
			((JLabel)c).getIcon().paintIcon(t, b.getGraphics(), 0, 0);
		});
		return new Color(b.getRGB(8, 8));
	}

	@Test
	public void loadBuildsSortedBranchesWithTheirImagesAndStateIcons() throws Exception {
		String d = images();
		add(TREE | HANDLES | PREFIXED, "{" + d + "leaf.png|" + d + "shut.png|" + d + "open.png}");
		prop("StateBitmaps", d + "st1.png|" + d + "st2.png");
		// The load order is not kept: sorting ignores case, so apple comes before Banana before
		// Pear. With PREFIXED, {2} sets apple's state and is not part of its name.
		assertEquals(0, load(-1, "Veg|Leek;Fruit|Pear;Fruit|{2}apple;Nuts;"));
		assertEquals(0, load(0, "Fruit|Banana"));
		assertEquals("Fruit(apple,Banana,Pear),Nuts,Veg(Leek)", nodes());
		SwingUtilities.invokeAndWait(() -> t.expandRow(0));
		// With Fruit expanded the rows are Fruit, apple, Banana, Pear, Nuts, Veg. Fruit shows the
		// open image, apple (state 2) the second state image, Banana a leaf and collapsed Veg the
		// shut image.
		assertEquals(Color.blue, icon(0));
		assertEquals(Color.magenta, icon(1));
		assertEquals(Color.green, icon(2));
		assertEquals(Color.orange, icon(5));
		// With sorting off, a new child is appended after its siblings.
		prop("Sort", "0");
		assertEquals(0, load(0, "Fruit|Avocado"));
		assertEquals("Fruit(apple,Banana,Pear,Avocado),Nuts,Veg(Leek)", nodes());
	}

	@Test
	public void loadPositionInsertsBeforeTheNthNodeEmptyTextRemovesItOrClears() throws Exception {
		add(TREE, "");
		// Nodes count depth first from 1: A=1, A1=2, A2=3, B=4. Position 3 therefore puts Ax
		// before A2.
		assertEquals(0, load(-1, "A|A1;A|A2;B;"));
		assertEquals(0, load(3, "A|Ax"));
		assertEquals("A(A1,Ax,A2),B", nodes());
		// Empty text at position 2 removes node 2, A1; at -1 it clears the whole tree.
		assertEquals(0, load(2, ""));
		assertEquals("A(Ax,A2),B", nodes());
		// The parent's name starts the row: every level after it is built under it.
		assertEquals(0, load(2, "A|B|C|D"));
		assertEquals("A(B(C(D)),Ax,A2),B", nodes());
		assertEquals(0, load(-1, ""));
		assertEquals("", nodes());
	}

	@Test
	public void userChoiceAndDoubleClickSendEventsAndTheHostReadsAndSelects() throws Exception {
		add(TREE | HANDLES, "");
		load(-1, "Fruit|Pear;Fruit|apple;Nuts;");
		// Rows are 0 Fruit and 1 Nuts while Fruit is collapsed. The read after this single click
		// carries EOM 1.
		click(1, 1);
		assertEquals("1:Nuts", read());
		click(0, 1);
		// The double click on Fruit both expands it and sends a control event; the read then
		// carries EOM 2.
		click(0, 2);
		assertTrue(h.awaitEvent("ctl 5"));
		assertTrue(t.isExpanded(0));
		assertEquals("2:Fruit", read());
		// Down moves from Fruit to its first child, apple, and Enter sends an event whose read
		// carries EOM 13 and the full path.
		key(t, KeyEvent.VK_DOWN);
		key(t, KeyEvent.VK_ENTER);
		assertTrue(h.awaitEvent("ctl 5"));
		assertEquals("13:Fruit|apple", read());
		assertEquals(0, select("Fruit|Pear"));
		// RB gives the selected node's number last: Fruit 1, apple 2, Pear 3.
		assertArrayEquals(new int[] { 0, 0, 0, 3 }, h.cmd("RB", HostPlayer.p().s("Ctl5").get()));
		// WT with a number selects node 4, Nuts. After a host selection, reads carry EOM 0.
		assertEquals(0, h.status("WT", HostPlayer.p().w(5).w(4).get()));
		assertEquals("0:Nuts", read());
		prop("SelectIndex", "1");
		assertEquals("0:Fruit", read());
	}

	@Test
	public void autoTreeSendsEachChoiceAndNotifyExpandReportsExpandAndCollapse() throws Exception {
		add(TREE | AUTO, "");
		load(-1, "Fruit|Pear;Nuts;");
		// With AUTO, a single click sends an event at once.
		click(1, 1);
		assertTrue(h.awaitEvent("ctl 5"));
		assertEquals("1:Nuts", read());
		prop("Auto", "0");
		prop("NotifyExpand", "1");
		// With NotifyExpand on, each click on row 0's handle sends an event while Nuts stays
		// selected: EOM 45 on expand, 43 on collapse.
		click(0, 1, true);
		assertTrue(h.awaitEvent("ctl 5"));
		assertTrue(t.isExpanded(0));
		assertEquals("45:Nuts", read());
		click(0, 1, true);
		assertTrue(h.awaitEvent("ctl 5"));
		assertEquals("43:Nuts", read());
	}

	@Test
	public void editInPlaceRenamesTheNodeAndTheHostReadsTheNewText() throws Exception {
		add(TREE | EDITABLE, "");
		load(-1, "Fruit|Pear;Nuts;");
		assertEquals("1", prop("Edit"));
		assertEquals(0, select("Nuts"));
		click(1, 1);
		JTextField f = null;
		// Polls up to 50 times, 100 ms apart, for a focused text field inside the tree, since the
		// editor need not open at once.
		for (int i = 0; i < 50 && f == null; i++) {
			Thread.sleep(100);
			Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (c instanceof JTextField && SwingUtilities.isDescendingFrom(c, t)) f = (JTextField)c;
		}
		assertNotNull("the editor's field has the focus", f);
		JTextField field = f;
		SwingUtilities.invokeAndWait(() -> field.setText("Almonds"));
		key(field, KeyEvent.VK_ENTER);
		assertTrue(h.awaitEvent("ctl 5"));
		assertEquals("67:Almonds", read());
		// The renamed node keeps its number: Fruit 1, Pear 2, Almonds 3.
		assertEquals("Almonds", find(3));
	}

	@Test
	public void findGivesTheNthNodeCountingCollapsedOnes() throws Exception {
		add(TREE, "");
		load(-1, "Fruit|Pear;Fruit|apple;Nuts;");
		// Find counts collapsed children too: Fruit 1, apple 2, Pear 3, Nuts 4. Both 5 and 0 fall
		// outside and give status 11.
		assertEquals("Fruit|apple", find(2));
		assertEquals("Nuts", find(4));
		assertEquals(11, h.status("FI", HostPlayer.p().s("Ctl5").w(5).get()));
		assertEquals(11, h.status("FI", HostPlayer.p().s("Ctl5").w(0).get()));
		// getSelectTxt returns the path after a three-byte head.
		byte[] b = HostPlayer.on(() -> t.getSelectTxt(2));
		assertEquals("Fruit|apple", new String(b, 3, b.length - 3));
		// Item -1 is the selected node.
		assertEquals(0, select("Fruit|apple"));
		prop("Item", "-1");
		assertEquals("Fruit|apple", prop("ItemText"));
	}

	@Test
	public void itemTextMovesTheItemOrKeepsItWhenThePathIsTaken() throws Exception {
		add(TREE, "");
		load(-1, "Fruit|Pear;Veg|Leek;Nuts;");
		// In sorted order, item 5 is Leek (Fruit, Pear, Nuts, Veg, Leek). Moving it onto a path
		// already taken gives 11 and changes nothing.
		prop("Item", "5");
		assertEquals(11, ps("ItemText", "Fruit"));
		assertEquals("Fruit(Pear),Nuts,Veg(Leek)", nodes());
		assertEquals(11, ps("ItemText", "Fruit|Pear"));
		assertEquals("Fruit(Pear),Nuts,Veg(Leek)", nodes());
		// A free path moves Leek under Fruit, sorted ahead of Pear, and leaves Veg empty.
		assertEquals(0, ps("ItemText", "Fruit|Leek"));
		assertEquals("Fruit(Leek,Pear),Nuts,Veg", nodes());
	}

	@Test
	public void autoState1StepsThroughEveryLoadedStateImage() throws Exception {
		String d = images();
		add(TREE | PREFIXED, "");
		prop("StateBitmaps", d + "leaf.png|" + d + "shut.png|" + d + "open.png");
		prop("AutoState", "1");
		load(-1, "{2}Nuts;");
		prop("Item", "1");
		// With three state images, each click steps the state: 2 to 3, then past the last one back
		// to 1.
		click(0, 1);
		assertEquals("3", prop("ItemState"));
		click(0, 1);
		assertEquals("1", prop("ItemState"));
	}

	@Test
	public void readWithNothingSelectedGetsError11AndTheClientGoesOn() throws Exception {
		add(TREE, "");
		load(-1, "Fruit|Pear;Nuts;");
		// With no selection, RT fails with 11 and RB returns all zeros; a later select reads
		// normally.
		assertEquals(11, h.status("RT", HostPlayer.p().s("Ctl5").get()));
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, h.cmd("RB", HostPlayer.p().s("Ctl5").get()));
		assertEquals(0, select("Fruit|Pear"));
		assertEquals("0:Fruit|Pear", read());
	}
}
