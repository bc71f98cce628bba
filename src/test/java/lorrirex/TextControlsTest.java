/*
 * Tests text controls made with AT: single lines, password lines, multi-line boxes and HTML lines.
 * text builds each record with major 77, filling place, size, length limit, message, font, option
 * bits, initial text, tip and line separator. The tests then type into the Swing component on the
 * event thread, read it with RT through readText and write it with WT. Key and focus signals are
 * checked in the order the host receives them through event. ConnectionControl.tabAsEnter is a
 * shared static, so leaveOnce sets it only inside try and resets it in finally.
 */
package lorrirex;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javxbaseui.TextPlaneModel;
import javxclientcontrol.ConnectionControl;
import org.junit.After;
import org.junit.Test;

public class TextControlsTest {
	HostPlayer h;

	@After
	public void tearDown() throws Exception {
		if (h != null) h.end();
	}

	/** An AT record for major 77 ('M'): place and size in hundredths of a cell, then the fields. */
	static byte[] text(int ctl, int x, int y, int w, int hi, int maxLen, String msg, String font, int opt,
			String nll, String tip, int sep) {
		return HostPlayer.p().b(77).w(ctl).w(x).w(y).w(w).w(hi).b(0).w(maxLen).s(msg).s(font)
			.opt(opt).s("").s(nll).s(tip).s("").b(sep).w(0).get();
	}

	Component ctl(int n) {
		// Controls are named Ctl plus their id; multi-line and HTML controls are found as their
		// JScrollPane.
		return (Component)h.gui.getHighActiveCtrls().get("Ctl" + n);
	}

	void type(Component c, String s) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// All characters are dispatched in one invokeAndWait, so the whole string is typed
			// before the call returns.
			for (char ch : s.toCharArray())
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
		});
	}

	void press(Component c, int key) throws Exception {
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED)));
	}

	/** The text of a read: its header (EOM, FF, FF) dropped; fails on an error. */
	String readText(int ctl) throws Exception {
		String r = h.read("RT", HostPlayer.p().s("Ctl" + ctl).get());
		// Position 0 is not checked because the ending key varies: \r after Enter, VK_F2 + 17
		// after F2.
		assertEquals("\u00ff\u00ff", r.substring(1, 3));
		return r.substring(3);
	}

	@Test
	public void singleLineIsPlacedTypedReadAndWritten() throws Exception {
		h = HostPlayer.start();
		// Option 0x40 turns the initial "ab" into "AB", and with maxLen 4 only c and d of "cdef"
		// fit at caret 2, giving ABCD.
		assertEquals(0, h.status("AT", text(5, 1000, 200, 2000, 100, 4, "Your name", "Dialog,14", 0x40, "ab", "Name tip", 0)));
		pvxSingleLine f = (pvxSingleLine)ctl(5);
		TextPlaneModel m = h.gui.getHighCanvas().getTextPlaneModel();
		// Place 1000,200 and width 2000 give 10 cells in, 2 down and 20 wide; the font field sets
		// 14 points.
		assertEquals(10 * m.getCharWidth(), f.getX());
		assertEquals(2 * m.getCharHeight(), f.getY());
		assertEquals(20 * m.getCharWidth(), f.getWidth());
		assertEquals(14, f.getFont().getSize());
		assertEquals("Name tip", f.getToolTipText());
		assertEquals("AB", readText(5));
		SwingUtilities.invokeAndWait(() -> f.setCaretPosition(2));
		type(f, "cdef");
		assertEquals("ABCD", readText(5));
		// Text written with WT is upper-cased like typed text.
		assertEquals(0, h.status("WT", HostPlayer.p().w(5).w(0).raw("new".getBytes()).get()));
		assertEquals("NEW", HostPlayer.on(() -> f.getText()));
	}

	@Test
	public void singleLineSendsEnterArrowsAndSignalOnExit() throws Exception {
		h = HostPlayer.start();
		// Option 0x200 makes the line signal on exit.
		h.status("AT", text(5, 1000, 200, 2000, 100, 0, "Your name", "", 0x200, "", "", 0));
		pvxSingleLine f = (pvxSingleLine)ctl(5);
		HostPlayer.focus(f, true);
		assertEquals("Your name", h.gui.MainWin.statusBar.getMessage());
		type(f, "x");
		press(f, KeyEvent.VK_ENTER);
		assertTrue(h.awaitEvent("ctl 5"));
		// The Enter that ended the input heads the reply as \r; the 0xFF chars are stripped before
		// comparing.
		assertEquals("\rx", h.read("RT", HostPlayer.p().s("Ctl5").get()).replace("\u00ff", ""));
		press(f, KeyEvent.VK_UP);
		// Up and Down reach the host as ctl -1011 and ctl -1012.
		assertEquals("ctl -1011", h.event());
		press(f, KeyEvent.VK_DOWN);
		assertEquals("ctl -1012", h.event());
		HostPlayer.focus(f, false);
		// Leaving the edited line signals ctl 5, and the status bar returns to its start-up
		// message.
		assertEquals("ctl 5", h.event());
		assertEquals("JavX (Ver:2500003)", h.gui.MainWin.statusBar.getMessage());
	}

	@Test
	public void passwordLineMasksAndTheHostReadsTheRealText() throws Exception {
		h = HostPlayer.start();
		// Option 0x20 makes a password line; the initial "se" with "cret" typed after it reads
		// back unmasked.
		h.status("AT", text(6, 1000, 400, 2000, 100, 0, "", "", 0x20, "se", "", 0));
		JPasswordField p = (JPasswordField)ctl(6);
		assertTrue(p instanceof pvxPassLine);
		assertNotEquals(0, p.getEchoChar());
		SwingUtilities.invokeAndWait(() -> p.setCaretPosition(2));
		type(p, "cret");
		assertEquals("secret", readText(6));
	}

	/** An edited field with signal on exit, left with Tab or with Enter acting as Tab, signals once. */
	void leaveOnce(Component c, int n) throws Exception {
		// Each pass edits, leaves with Tab, or with Enter while tabAsEnter holds, and expects ctl
		// n then key 9; losing focus after that must add no second ctl n, which the Up press
		// proves by being the next event.
		for (boolean tabAsEnter : new boolean[] {false, true}) {
			ConnectionControl.tabAsEnter = tabAsEnter;
			try {
				HostPlayer.focus(c, true);
				type(c, "x");
				press(c, tabAsEnter ? KeyEvent.VK_ENTER : KeyEvent.VK_TAB);
			} finally {
				// Reset in finally so a failure cannot leave Enter acting as Tab in later tests.
				ConnectionControl.tabAsEnter = false;
			}
			assertEquals("ctl " + n, h.event());
			assertEquals("key 9", h.event());
			HostPlayer.focus(c, false);
			press(c, KeyEvent.VK_UP);
			assertEquals("ctl -1011", h.event());
		}
	}

	@Test
	public void singleLineKeyAndExitSignals() throws Exception {
		h = HostPlayer.start();
		h.status("AT", text(5, 1000, 200, 2000, 100, 0, "", "", 0, "", "", 0));
		h.status("AT", text(6, 1000, 400, 2000, 100, 0, "", "", 0x200, "", "", 0));
		pvxSingleLine f = (pvxSingleLine)ctl(5), g = (pvxSingleLine)ctl(6);
		// a Tab on an unchanged line leaves no signal pending for a later plain key
		HostPlayer.focus(f, true);
		press(f, KeyEvent.VK_TAB);
		assertEquals("key 9", h.event());
		// Typing a and pressing B after the Tab must not send ctl 5: the next event is the Up
		// press.
		type(f, "a");
		press(f, KeyEvent.VK_B);
		press(f, KeyEvent.VK_UP);
		assertEquals("ctl -1011", h.event());
		HostPlayer.focus(f, false);
		// Even without 0x200, losing focus after an edit signals ctl 5.
		assertEquals("ctl 5", h.event());
		// SignalOnExit set at run time holds on exit
		h.status("PS", HostPlayer.p().s("Ctl5").s("SignalOnExit").s("1").b(1).get());
		HostPlayer.focus(f, true);
		HostPlayer.focus(f, false);
		assertEquals("ctl 5", h.event());
		leaveOnce(g, 6);
	}

	@Test
	public void passwordLineSignalsItsExitOnce() throws Exception {
		h = HostPlayer.start();
		h.status("AT", text(6, 1000, 400, 2000, 100, 0, "", "", 0x20, "", "", 0));
		// 0x220 combines the password bit 0x20 with the signal-on-exit bit 0x200.
		h.status("AT", text(9, 1000, 600, 2000, 100, 0, "", "", 0x220, "", "", 0));
		pvxPassLine p = (pvxPassLine)ctl(6), q = (pvxPassLine)ctl(9);
		// SignalOnExit set at run time makes a bare focus in and out signal ctl 6.
		h.status("PS", HostPlayer.p().s("Ctl6").s("SignalOnExit").s("1").b(1).get());
		HostPlayer.focus(p, true);
		HostPlayer.focus(p, false);
		assertEquals("ctl 6", h.event());
		leaveOnce(q, 9);
		// a Tab on an unchanged field leaves no signal pending for a later plain key
		HostPlayer.focus(q, true);
		press(q, KeyEvent.VK_TAB);
		assertEquals("key 9", h.event());
		type(q, "y");
		press(q, KeyEvent.VK_Z);
		press(q, KeyEvent.VK_UP);
		assertEquals("ctl -1011", h.event());
	}

	@Test
	public void multiLineKeepsItsChangeForTheFKeys() throws Exception {
		h = HostPlayer.start();
		h.status("AT", text(7, 1000, 600, 3000, 300, 10, "", "", 0, "", "", '|'));
		pvxMultiLine ml = (pvxMultiLine)((JScrollPane)ctl(7)).getViewport().getView();
		HostPlayer.focus(ml, true);
		// a Backspace at a length limit keeps the change for F2
		type(ml, "ab");
		press(ml, KeyEvent.VK_BACK_SPACE);
		type(ml, "\b");
		// After ab and a Backspace the change is pending, so F2 sends ctl 7 before its own key
		// event; the reply then starts with the char VK_F2 + 17, which is 130, and holds a.
		press(ml, KeyEvent.VK_F2);
		assertEquals("ctl 7", h.event());
		assertEquals("key ext mod=0 code=113", h.event());
		assertEquals((char)(KeyEvent.VK_F2 + 17) + "\u00ff\u00ffa", h.read("RT", HostPlayer.p().s("Ctl7").get()));
		// an F-key on an unchanged box leaves no signal pending for a later plain key
		press(ml, KeyEvent.VK_F3);
		assertEquals("key ext mod=0 code=114", h.event());
		type(ml, "c");
		press(ml, KeyEvent.VK_D);
		readText(7);
		// No further event is awaited, so the pending events are checked directly for a stray ctl
		// 7.
		assertFalse(h.events.contains("ctl 7"));
	}

	@Test
	public void rightJustifiedDocumentShiftsItsText() throws Exception {
		LimitedPlainDocument d = new LimitedPlainDocument(0, 0);
		d.insertString(0, "  12", null);
		d.rightJust = true;
		// With rightJust on, inserting at the end drops one leading space so the length stays 4: "
		// 12" plus 3 gives " 123".
		d.insertString(4, "3", null);
		assertEquals(" 123", d.getText(0, d.getLength()));
	}

	@Test
	public void multiLineBoxKeepsItsLinesScrollBarsAndSeparator() throws Exception {
		h = HostPlayer.start();
		// 0x10 keeps both scroll bars always shown, while without it the horizontal bar shows only
		// as needed; the initial "one|two" splits at the separator into two lines.
		h.status("AT", text(7, 1000, 600, 3000, 500, 0, "", "", 0x10, "one|two", "", '|'));
		h.status("AT", text(8, 4500, 600, 3000, 500, 0, "", "", 0, "", "", '|'));
		JScrollPane sp = (JScrollPane)ctl(7);
		pvxMultiLine ml = (pvxMultiLine)sp.getViewport().getView();
		assertEquals(2, (int)HostPlayer.on(() -> ml.getLineCount()));
		assertEquals(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, sp.getVerticalScrollBarPolicy());
		assertEquals(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS, sp.getHorizontalScrollBarPolicy());
		assertEquals(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED, ((JScrollPane)ctl(8)).getHorizontalScrollBarPolicy());
		// WT also splits at the separator, and RT joins the lines with it again.
		assertEquals(0, h.status("WT", HostPlayer.p().w(7).w(0).raw("a|b|c".getBytes()).get()));
		assertEquals(3, (int)HostPlayer.on(() -> ml.getLineCount()));
		assertEquals("a|b|c", readText(7));
		// three short lines fit: nothing to scroll to
		assertTrue(HostPlayer.on(() -> ml.getPreferredSize().height) < sp.getHeight());
	}

	@Test
	public void htmlLineShowsAPageAndTheHostsHtml() throws Exception {
		File page = File.createTempFile("textcontrols", ".html");
		page.deleteOnExit();
		try (FileWriter w = new FileWriter(page)) {
			w.write("<html><body><h2>Run page</h2></body></html>");
		}
		h = HostPlayer.start();
		// A file URL as the initial text makes an HTML line, major 72.
		String url = "file://" + page.getAbsolutePath();
		assertEquals(0, h.status("AT", text(9, 1000, 200, 4000, 800, 0, "", "", 0, url, "", 0)));
		pvxHtmlLine hl = (pvxHtmlLine)((JScrollPane)ctl(9)).getViewport().getView();
		assertEquals(72, hl.getMajor());
		// The page loads in the background, so its text is polled up to 50 times at 100 ms before
		// the final check.
		for (int i = 0; i < 50 && !readText(9).contains("Run page"); i++) Thread.sleep(100);
		assertTrue(readText(9).contains("Run page"));
		// WT puts the host's HTML in place of the loaded page.
		h.status("WT", HostPlayer.p().w(9).w(0).raw("<html><body><b>From the host</b></body></html>".getBytes()).get());
		String r = readText(9);
		assertTrue(r.contains("<b>From the host</b>"));
		assertFalse(r.contains("Run page"));
	}

	@Test
	public void unknownOrDuplicateControlGetsError65AndTheClientGoesOn() throws Exception {
		h = HostPlayer.start();
		assertEquals(65, h.status("RT", HostPlayer.p().s("Ctl99").get()));
		assertEquals(65, h.status("WT", HostPlayer.p().w(99).w(0).raw("x".getBytes()).get()));
		h.status("AT", text(5, 1000, 200, 2000, 100, 0, "", "", 0, "first", "", 0));
		// A second AT with an existing id gives 65 and leaves the first control and its text in
		// place.
		assertEquals(65, h.status("AT", text(5, 1000, 400, 2000, 100, 0, "", "", 0, "second", "", 0)));
		assertEquals("first", readText(5));
	}

	@Test
	public void secureAddressMakesAnHtmlLine() throws Exception {
		h = HostPlayer.start();
		// An https address as initial text also makes an HTML line.
		assertEquals(0, h.status("AT", text(9, 1000, 200, 4000, 800, 0, "", "", 0, "https://127.0.0.1:1/page.html", "", 0)));
		assertTrue(((JScrollPane)ctl(9)).getViewport().getView() instanceof pvxHtmlLine);
	}
}
