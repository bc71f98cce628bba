/*
 * JUnit tests that drive the client through a HostPlayer. Each test adds buttons, groups,
 * tri-state boxes or scroll bars with host commands. It then works them with mouse and key events
 * sent on the Swing event thread, and checks both the widgets and what reaches the host. Replies
 * come back through status, cmd and read, and the events the client sent are taken from the
 * player's queue after a quiet time. tearDown ends the player after each test.
 */
package lorrirex;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

public class ButtonsTest {
	HostPlayer h;

	@After
	public void tearDown() throws Exception {
		if (h != null) h.end();
	}

	/** An AC payload: major, id, sub-id, place and size (hundredths of a cell), title, message, options, tip, table, font, menu control. */
	static byte[] ac(char major, int ctl, int sub, int x, int y, String title, int opt, String tbl, int mnu) {
		// Size is fixed at 1500 by 150, so fifteen cells by one and a half; the message and tip
		// carry the id, which tests check as "Tip 1" and so on.
		return HostPlayer.p().b(major).w(ctl).b(sub).w(x).w(y).w(1500).w(150).s(title).s("Msg " + ctl)
			.opt(opt).s("Tip " + ctl).s(tbl).s("").w(mnu).get();
	}

	static byte[] name(String ctl) {
		return HostPlayer.p().s(ctl).get();
	}

	/**
	 * Looks in the active window's controls first and falls back to the global table, so members
	 * of a global group are found as well.
	 */
	AbstractButton btn(String key) {
		Object o = h.gui.getHighActiveCtrls().get(key);
		return (AbstractButton)(o != null ? o : h.gui.getGlobalCtrls().get(key));
	}

	/** A left click as the user makes it: the control gains focus, then the press and the release. */
	void click(AbstractButton b) throws Exception {
		HostPlayer.focus(b, true);
		SwingUtilities.invokeAndWait(() -> {
			// The press carries BUTTON1_DOWN_MASK and the release none, both at (3,3) with a click
			// count of 1, matching the pair a real click produces.
			b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 3, 3, 1, false, MouseEvent.BUTTON1));
			b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 3, 3, 1, false, MouseEvent.BUTTON1));
		});
	}

	void key(Component c, int id, int mods, int key) throws Exception {
		// Dispatched synchronously on the event thread, so the handlers have run by the time key
		// returns.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, id, 0, mods, key, KeyEvent.CHAR_UNDEFINED)));
	}

	/** The reply's data, byte by byte. */
	String triState(String ctl) throws Exception {
		// r[0] is the status and must be 0; the remaining values are joined with spaces, so a
		// reply of {0, 78} gives "78" and {0} gives "".
		int[] r = h.cmd("BT", name(ctl));
		assertEquals(0, r[0]);
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < r.length; i++) sb.append(r[i]).append(' ');
		return sb.toString().trim();
	}

	/** The events the client sent so far, after a short quiet time. */
	String drain() throws Exception {
		// sync followed by a short sleep lets late events arrive before the queue is emptied;
		// entries equal to "ctl -1105" are left out of the result.
		h.sync();
		Thread.sleep(200);
		StringBuilder sb = new StringBuilder();
		for (String e; (e = h.events.poll()) != null;)
			if (!e.equals("ctl -1105")) sb.append(e).append(';');
		return sb.toString();
	}

	@Test
	public void pushButtonIsMadeClickedByMouseEnterAndHotKeyAndPressedByTheHost() throws Exception {
		h = HostPlayer.start();
		// Status 0 means the button was made; the checks below show this payload yields the
		// default button with an arrow child whose control is 9.
		assertEquals(0, h.status("AC", ac('B', 1, 0, 200, 200, "{check.gif}&Save", 0x41000000, "", 9)));
		pvxButton b = (pvxButton)btn("Ctl1");
		// The braced name gives the icon and '&' makes S the mnemonic, leaving "Save" as the text.
		assertEquals("Save", b.getText());
		assertEquals('S', b.getMnemonic());
		assertEquals("Tip 1", b.getToolTipText());
		assertNotNull(b.getIcon());
		assertSame(b, b.getRootPane().getDefaultButton());
		pvxButton arrow = (pvxButton)b.getComponent(0);
		assertEquals(9, arrow.getCtl());
		assertNotNull(arrow.getIcon());
		// Empties the queue so the following asserts see only the events caused by their own
		// actions.
		drain();

		click(b);
		assertEquals("ctl 1;", drain());
		// Enter on the focused default button: sent once, not again by the root pane's default button
		key(b, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_ENTER);
		key(b, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_ENTER);
		assertEquals("ctl 1;", drain());
		// The Enter leaves 13 as the end-of-input byte that BT reads back.
		assertEquals("13", triState("Ctl1"));
		// the hot key, pressed while another button has the focus
		assertEquals(0, h.status("AC", ac('B', 5, 0, 2000, 200, "&Cancel", 0, "", 0)));
		pvxButton other = (pvxButton)btn("Ctl5");
		// Focus moves to the other button before Alt+S is pressed and back before it is released;
		// the hot key still sends exactly one event for button 1.
		HostPlayer.focus(b, false);
		HostPlayer.focus(other, true);
		key(other, KeyEvent.KEY_PRESSED, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_S);
		HostPlayer.focus(other, false);
		HostPlayer.focus(b, true);
		key(other, KeyEvent.KEY_RELEASED, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_S);
		assertEquals("ctl 1;", drain());

		// the host presses it: the button is clicked, and nothing goes back to the host
		int[] pressed = new int[1];
		// An array cell, so the lambda can change the count.
		b.addActionListener(e -> pressed[0]++);
		assertEquals(0, h.status("BO", name("Ctl1")));
		assertEquals(1, pressed[0]);
		assertEquals("", drain());
		// An unknown control name gets status 65, the same code a taken id gets in other tests.
		assertEquals(65, h.status("BO", name("Ctl77")));
	}

	@Test
	public void hoverColourShowsWhileTheMouseIsOver() throws Exception {
		h = HostPlayer.start();
		h.cmd("AC", ac('B', 1, 0, 200, 200, "Hover", 0, "", 0));
		AbstractButton b = btn("Ctl1");
		Color before = b.getBackground();
		// The colour is set by name and read back by name before the mouse is moved.
		HostPlayer.on(() -> { h.gui.setComponentPropertyValue("HoverColour", "RED", b, false); return null; });
		assertEquals("RED", HostPlayer.on(() -> h.gui.getComponentPropertyValue("HoverColour", b, false)));
		SwingUtilities.invokeAndWait(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_ENTERED, 0, 0, 3, 3, 0, false)));
		assertEquals(Color.red, b.getBackground());
		// Leaving the button restores the background it had before the hover colour was set.
		SwingUtilities.invokeAndWait(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_EXITED, 0, 0, 3, 3, 0, false)));
		assertEquals(before, b.getBackground());
	}

	@Test
	public void checkBoxIsToggledReadAndSetByTheHostAndEnterSends13() throws Exception {
		h = HostPlayer.start();
		// Table "NY" gives the two values: BT reads 78 ('N') before the click and 89 ('Y') after
		// it.
		h.cmd("AC", ac('C', 2, 0, 200, 400, "&Check me", 0, "NY", 0));
		AbstractButton c = btn("Ctl2");
		assertEquals("Check me", c.getText());
		assertEquals("78", triState("Ctl2"));
		click(c);
		assertTrue(c.isSelected());
		assertEquals("ctl 2;", drain());
		assertEquals("89", triState("Ctl2"));
		key(c, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_ENTER);
		// Enter on a check box is sent as key 13 and leaves it checked.
		assertEquals("key 13;", drain());
		assertTrue(c.isSelected());
		// BF turns it off and BO on; BO twice still leaves it on, and none of these host calls
		// sends anything back.
		assertEquals(0, h.status("BF", name("Ctl2")));
		assertEquals("78", triState("Ctl2"));
		assertEquals(0, h.status("BO", name("Ctl2")));
		assertEquals(0, h.status("BO", name("Ctl2")));
		assertEquals("89", triState("Ctl2"));
		assertEquals("", drain());
	}

	@Test
	public void radioGroupSelectsOneMemberMovesByArrowsAndIsReadAndTurnedOff() throws Exception {
		h = HostPlayer.start();
		// Three members (sub-ids 1 to 3) of radio control 3 become one pvxButtonGroup; reusing
		// sub-id 2 is then refused with 65.
		for (int s = 1; s <= 3; s++) assertEquals(0, h.status("AC", ac('R', 3, s, 200, 500 + 100 * s, "Colour " + s, 0, "", 0)));
		assertTrue(h.gui.getHighActiveCtrls().get("Ctl3") instanceof pvxButtonGroup);
		assertEquals(65, h.status("AC", ac('R', 3, 2, 200, 900, "Again", 0, "", 0)));
		AbstractButton r1 = btn("Ctl3:1"), r2 = btn("Ctl3:2"), r3 = btn("Ctl3:3");
		// With nothing selected the reply holds no data.
		assertEquals("", triState("Ctl3"));
		click(r2);
		assertTrue(r2.isSelected());
		assertEquals("ctl 3;", drain());
		// The first byte is the chosen member's sub-id.
		assertEquals("2 1", triState("Ctl3"));
		Object grp = h.gui.getHighActiveCtrls().get("Ctl3");
		assertEquals("2", HostPlayer.on(() -> h.gui.getComponentPropertyValue("Value", grp, true)));
		// Setting ID to 3 points property commands at the third member, so Text then reads "Colour
		// 3".
		HostPlayer.on(() -> { h.gui.setComponentPropertyValue("ID", "3", grp, true); return null; });
		assertEquals("3", HostPlayer.on(() -> h.gui.getComponentPropertyValue("ID", grp, true)));
		assertEquals("Colour 3", HostPlayer.on(() -> h.gui.getComponentPropertyValue("Text", grp, false)));

		// Down from the last member wraps to the first; Up from the first goes to the last
		assertTrue(HostPlayer.takeFocus(r3));
		key(r3, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_DOWN);
		assertTrue(HostPlayer.awaitFocus(r1));
		key(r1, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_UP);
		assertTrue(HostPlayer.awaitFocus(r3));
		key(r3, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_ENTER);
		// Other events may come first; only the last one is checked.
		assertTrue(drain().endsWith("key 13;"));

		assertEquals(0, h.status("BO", name("Ctl3:3")));
		assertTrue(r3.isSelected() && !r2.isSelected());
		assertEquals(0, h.status("BF", name("Ctl3:3")));
		// BF on the selected member clears the whole group, so BT again reads no data, while an
		// unknown sub-id gets 65.
		assertFalse(r3.isSelected());
		assertEquals("", triState("Ctl3"));
		assertEquals(65, h.status("BF", name("Ctl3:9")));
		assertEquals("", drain());
	}


	@Test
	public void toggleGroupAndGlobalRadioGroupMoveWithTheArrowKeys() throws Exception {
		h = HostPlayer.start();
		// Radio members whose title holds a braced image name are built as pvxToggle, as asserted
		// below.
		h.cmd("AC", ac('R', 6, 1, 2000, 700, "{state1.gif}Left", 0, "", 0));
		h.cmd("AC", ac('R', 6, 2, 2000, 900, "{state2.gif}Right", 0, "", 0));
		AbstractButton t1 = btn("Ctl6:1"), t2 = btn("Ctl6:2");
		assertTrue(t1 instanceof pvxToggle);
		assertNotNull(t1.getIcon());
		click(t1);
		assertEquals("ctl 6;", drain());
		assertEquals("1 0", triState("Ctl6"));
		// BO on member 2 moves the choice there, so BT's first byte changes from 1 to 2.
		assertEquals(0, h.status("BO", name("Ctl6:2")));
		assertTrue(t2.isSelected() && !t1.isSelected());
		assertEquals("2 0", triState("Ctl6"));
		key(t2, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_ENTER);
		// Enter on a toggle member sends "ctl 0", not the key 13 that the check box sends.
		assertEquals("ctl 0;", drain());

		// a global group (major 'r') finds its members in the global table
		h.cmd("AC", ac('r', 7, 1, 200, 700, "One", 0, "", 0));
		h.cmd("AC", ac('r', 7, 2, 200, 800, "Two", 0, "", 0));
		AbstractButton g1 = btn("Ctl7:1"), g2 = btn("Ctl7:2");
		// Major 'r' puts the group in the global table, which btn also searches.
		assertTrue(h.gui.getGlobalCtrls().get("Ctl7") instanceof pvxButtonGroup);
		assertTrue(HostPlayer.takeFocus(g1));
		key(g1, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_RIGHT);
		assertTrue(HostPlayer.awaitFocus(g2));
		assertEquals(0, h.status("BO", name("Ctl7:2")));
		assertEquals("2 0", triState("Ctl7"));
	}

	@Test
	public void triStateBoxCyclesThroughItsThreeStates() throws Exception {
		h = HostPlayer.start();
		// Table "NYX" gives three values starting at 'N' (78); each click moves one step, so three
		// clicks read Y, X, then N again.
		h.cmd("AC", ac('T', 4, 0, 200, 1000, "Tri", 0, "NYX", 0));
		AbstractButton t = btn("Ctl4");
		assertNotNull(t.getIcon());
		assertEquals("78 0", triState("Ctl4"));
		String seen = "";
		for (int i = 0; i < 3; i++) {
			click(t);
			// Turns the first byte of the reply back into its letter.
			seen += (char)Integer.parseInt(triState("Ctl4").split(" ")[0]);
		}
		assertEquals("YXN", seen);
		assertEquals("ctl 4;ctl 4;ctl 4;", drain());
	}

	@Test
	public void secondControlUnderATakenIdGetsError65AndTheClientGoesOn() throws Exception {
		h = HostPlayer.start();
		assertEquals(0, h.status("AC", ac('B', 1, 0, 200, 200, "First", 0, "", 0)));
		// A check box and a radio member under the taken id 1 are both refused, the first button
		// keeps its text, and the next id still works.
		assertEquals(65, h.status("AC", ac('C', 1, 0, 200, 400, "Second", 0, "", 0)));
		assertEquals(65, h.status("AC", ac('R', 1, 1, 200, 400, "Radio", 0, "", 0)));
		assertEquals("First", btn("Ctl1").getText());
		assertEquals(0, h.status("AC", ac('C', 2, 0, 200, 400, "Next", 0, "", 0)));
		assertEquals("Next", btn("Ctl2").getText());
	}

	@Test
	public void windowScrollBarInADialogueWithAMenuGetsTheDefaultPlace() throws Exception {
		h = HostPlayer.start();
		h.cmd("WA", HostPlayer.p().w(5).w(3).w(30).w(8).w(2).w(0).w(7).s("XM").b(1).b(0).s("Dial").get());
		Component view = h.gui.getHighCanvas().getTextPlaneView().getImplComponent();
		// The test expects the bar to sit right under the text view and match its width.
		int w = view.getWidth(), y = view.getY() + view.getHeight();
		// A scroll bar given zero place and size must take that default place.
		assertEquals(0, h.status("SB", HostPlayer.p().b('-').w(1).w(0).w(0).w(0).w(0).w(0).get()));
		Component bar = (Component)h.gui.getHighActiveCtrls().get("Ctl1");
		assertEquals(w, bar.getWidth());
		assertEquals(y, bar.getY());
	}

	@Test
	public void buttonsBuiltWithABracedImageNameInTheTitleShowItsImageAndTheRest() throws Exception {
		h = HostPlayer.start();
		Font f = new Font("Dialog", Font.PLAIN, 12);
		// Four empty icon slots, so any icon must come from the braced name in the title.
		ImageIcon[] none = new ImageIcon[4];
		MainWindow w = h.gui.MainWin;
		AbstractButton[] made = HostPlayer.on(() -> new AbstractButton[] {
			new pvxButton(11, "{check.gif}Go", none, 0, "", f, "", '~', (byte)'B', w, true, 0),
			new pvxCheck(12, "{check.gif}Go", none, 0, "", "", f, 0, "", '~', (byte)'C', w, 10, Color.white, 0, true),
			new pvxRadio(13, "{check.gif}Go", none, 0, "", f, 1, "", '~', (byte)'R', w, Color.white, 0, true),
			new pvxToggle(14, "{check.gif}Go", none, 0, "", f, 1, "", '~', (byte)'R', w, 0),
			new pvxTriBtn(15, "{check.gif}Go", none, 0, "", f, "", '~', (byte)'T', w, 0, "", true)});
		// Every kind of button must strip the braced name from its text and still show the image.
		for (AbstractButton b : made) {
			assertEquals("Go", b.getText());
			assertNotNull(b.getIcon());
		}
	}

	@Test
	public void triStateBoxSetOutsideItsThreeStatesReadsAnEmptyValue() throws Exception {
		h = HostPlayer.start();
		h.cmd("AC", ac('T', 4, 0, 200, 1000, "Tri", 0, "NYX", 0));
		// 5 is outside the three table values, so Value then reads as empty.
		assertEquals(0, h.status("PS", HostPlayer.p().s("Ctl4").s("Value").s("5").b(0).get()));
		assertEquals("", h.read("PG", HostPlayer.p().s("Ctl4").s("Value").b(0).get()));
	}

	@Test
	public void scrollBarKeepsItsRangeWhileValueAndMaxValueAreWrittenAndRead() throws Exception {
		h = HostPlayer.start();
		assertEquals(0, h.status("SB", HostPlayer.p().b('-').w(21).w(200).w(1500).w(3000).w(100).w(0).get()));
		// MaxValue is written first so that the later Value of 20 falls inside the range.
		h.cmd("PS", HostPlayer.p().s("Ctl21").s("MaxValue").s("50").b(0).get());
		assertEquals("50", h.read("PG", HostPlayer.p().s("Ctl21").s("MaxValue").b(0).get()));
		h.cmd("PS", HostPlayer.p().s("Ctl21").s("Value").s("20").b(0).get());
		assertEquals("50", h.read("PG", HostPlayer.p().s("Ctl21").s("MaxValue").b(0).get()));
		// Reading Value twice and MaxValue after it checks that reads change neither one.
		for (int i = 0; i < 2; i++) assertEquals("20", h.read("PG", HostPlayer.p().s("Ctl21").s("Value").b(0).get()));
		assertEquals("50", h.read("PG", HostPlayer.p().s("Ctl21").s("MaxValue").b(0).get()));
	}
}
