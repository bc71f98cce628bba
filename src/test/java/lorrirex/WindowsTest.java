/*
 * Drives windows through the host's window commands using a HostPlayer started in each test.
 * open() sends WA and syncs; say() writes text to the current window; win, plane and model find a
 * window, its text component and its character model by number. Window 1 is there from the start
 * and is used without being opened. Checks cover the frame each option string yields, its
 * placement, which window is current after go-to, select and close, sizes in characters, status
 * bar messages, icons and the look choice.
 */
package lorrirex;

import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javxbaseui.PvxGUIManager;
import javxbaseui.PvxWindow;
import javxbaseui.TextPlaneModel;
import org.junit.After;
import org.junit.Test;

public class WindowsTest {
	HostPlayer h;

	@After
	public void tearDown() throws Exception {
		if (h != null) h.end();
	}

	/** WA with x, y, width, height, number, colours, options, dialogue, text window and (if given) title. */
	int open(int x, int y, int w, int ht, int n, int fg, int bg, String opts, boolean dial, String title) throws Exception {
		HostPlayer.P p = HostPlayer.p().w(x).w(y).w(w).w(ht).w(n).w(fg).w(bg).s(opts).b(dial ? 1 : 0).b(0);
		if (title != null) p.s(title);
		int st = h.status("WA", p.get());
		// Syncs before returning so each caller can look up the new window at once.
		h.sync();
		return st;
	}

	PvxWindow win(int n) {
		// A number that was never opened, or is already closed, gives null here.
		return (PvxWindow)h.gui.ActiveWindows.get("Window" + n);
	}

	java.awt.Component plane(int n) {
		return win(n).getCanvas().getTextPlaneView().getImplComponent();
	}

	TextPlaneModel model(int n) {
		return win(n).getCanvas().getTextPlaneModel();
	}

	/** The text the host wrote at the start of window n's first line. */
	String firstLine(int n, int len) {
		StringBuilder sb = new StringBuilder();
		// Reads row 0 from the model, so it sees what was written rather than what was painted.
		for (int c = 0; c < len; c++) sb.append(model(n).getChar(c, 0));
		return sb.toString();
	}

	/** Text for the current window; the reply to the WV after it says it was written. */
	void say(String t) throws Exception {
		h.text(t);
		// The WV's reply is awaited after the text, so by then the text has been handled.
		h.cmd("WV", new byte[0]);
	}

	/** Drops the control events the start sent, so later ones can be awaited. */
	void quiet() throws Exception {
		// Waits, syncs and clears the event list, so awaitEvent sees only events caused after this
		// point.
		Thread.sleep(300);
		h.sync();
		h.events.clear();
	}

	@Test
	public void openWindowsOfEachKind() throws Exception {
		h = HostPlayer.start();
		// X-ZS gives an internal frame that is closable, maximizable, iconifiable and resizable,
		// with a status bar.
		assertEquals(0, open(5, 3, 40, 10, 0, 14, 1, "X-ZS", false, "Second"));
		say("two");
		JavXInternalFrame f = (JavXInternalFrame)win(2);
		assertSame(f, h.gui.getHighWindow());
		assertEquals("two", firstLine(2, 3));
		assertEquals("Second", f.getTitle());
		assertTrue(f.isClosable() && f.isMaximizable() && f.isIconifiable() && f.isResizable());
		// its first line is where window 1's line 3 is, below the main frame's tool bar
		int ch = model(1).getCharHeight(), dy = HostPlayer.on(() -> plane(2).getLocationOnScreen().y - plane(1).getLocationOnScreen().y) - 3 * ch;
		// dy is the pixel gap between the two text planes less three rows, and it must stay under
		// half a row.
		assertTrue(dy + " px below window 1's line 3", dy >= 0 && dy < ch / 2);
		assertEquals(PvxGUIManager.screenColours[1], model(2).getCurBGCol());
		// the status bar sits right under the text rows, below the title bar
		assertEquals(10 * model(2).getCharHeight(), f.statusBar.getY());
		assertTrue(f.statusBar.getY() + f.statusBar.getHeight() <= f.getRootPane().getLayeredPane().getHeight());

		// Opening a dialogue shows window 2's glass pane.
		assertEquals(0, open(60, 5, 30, 8, 0, 0, 3, "XS", true, "Dialogue"));
		JavXDialogFrame d = (JavXDialogFrame)win(3);
		assertTrue(d.isShowing());
		assertEquals("Dialogue", d.getTitle());
		assertNotNull(d.statusBar);
		assertTrue(f.getGlassPane().isVisible());

		// Option c makes the new window a child of the current one, the dialogue, so it sits in
		// that dialogue's layered pane.
		assertEquals(0, open(2, 1, 10, 3, 0, 15, 4, "c", false, "Child"));
		JavXInternalFrame child = (JavXInternalFrame)win(4);
		assertSame(d.getRootPane().getLayeredPane(), child.getParent());

		// h gives an undecorated dialogue. hc with an empty title gives a no-title-bar dialogue
		// owned by window 5, which still takes text.
		assertEquals(0, open(10, 20, 30, 6, 0, 0, 6, "h", true, "NoHead"));
		assertTrue(((JavXDialogFrame)win(5)).isUndecorated());
		assertEquals(0, open(70, 20, 30, 6, 0, 0, 6, "hc", true, ""));
		SwingNoTitleBarDialogue nt = (SwingNoTitleBarDialogue)win(6);
		assertSame(((JavXDialogFrame)win(5)), nt.getOwner());
		say("six");
		assertEquals("six", firstLine(6, 3));
		assertTrue(nt.isShowing());
	}

	@Test
	public void goToAndSelectMoveTextControlsAndTheGlassPane() throws Exception {
		h = HostPlayer.start();
		open(5, 3, 40, 10, 0, 14, 1, "X", false, "Two");
		open(30, 12, 30, 8, 0, 0, 3, "X", false, "Three");
		// WG makes window 2 current for text and controls: it comes to desktop position 0 with its
		// glass pane hidden, while window 3 keeps its glass pane.
		assertEquals(0, h.status("WG", HostPlayer.p().w(2).get()));
		h.text("back");
		h.status("AC", HostPlayer.p().b('B').w(1).b(0).w(100).w(200).w(1000).w(100).s("&OK").s("msg").w(0).s("tip").s("").s("").w(0).get());
		h.sync();
		assertEquals("back", firstLine(2, 4));
		assertTrue(win(2).getActiveCtrls().containsKey("Ctl1"));
		assertFalse(win(2).getGlassPane().isVisible());
		assertTrue(win(3).getGlassPane().isVisible());
		assertEquals(0, ((JavXInternalFrame)win(2)).getDesktopPane().getPosition((JavXInternalFrame)win(2)));

		// WS then selects window 1, and window 2's glass pane shows again.
		assertEquals(0, h.status("WS", HostPlayer.p().w(1).get()));
		say("one");
		assertEquals("one", firstLine(1, 3));
		assertTrue(win(2).getGlassPane().isVisible());
	}

	@Test
	public void closeOneAllAndTheCloseBoxes() throws Exception {
		h = HostPlayer.start();
		open(5, 3, 40, 10, 0, 14, 1, "X", false, "Two");
		open(30, 12, 30, 8, 0, 0, 3, "X", false, "Three");
		open(60, 5, 30, 8, 0, 0, 3, "X", true, "Four");
		PvxWindow four = win(4);
		quiet();
		// A close box on a dialogue or an internal frame only sends event -1999; window 3 stays
		// visible.
		SwingUtilities.invokeAndWait(() -> ((JavXDialogFrame)four).dispatchEvent(new WindowEvent((JavXDialogFrame)four, WindowEvent.WINDOW_CLOSING)));
		assertTrue(h.awaitEvent("ctl -1999"));
		SwingUtilities.invokeAndWait(() -> ((JavXInternalFrame)win(3)).doDefaultCloseAction());
		assertTrue(h.awaitEvent("ctl -1999"));
		assertTrue(((JavXInternalFrame)win(3)).isVisible());

		// closing the current window: the one that had focus before takes over
		assertEquals(0, h.status("WD", HostPlayer.p().w(4).get()));
		assertFalse(((JavXDialogFrame)four).isDisplayable());
		assertSame(win(3), h.gui.getHighWindow());
		h.status("WG", HostPlayer.p().w(2).get());
		assertEquals(0, h.status("WD", HostPlayer.p().w(2).get()));
		assertNull(win(2));
		assertSame(win(3), h.gui.getHighWindow());
		say("3");
		assertEquals("3", firstLine(3, 1));

		// a refused number (255 and above) is no window, and 255 still closes all but window 1
		assertEquals(0, open(1, 1, 5, 2, 255, 0, 7, "", false, "x"));
		assertEquals(0, h.status("WD", HostPlayer.p().w(255).get()));
		assertEquals(1, h.gui.ActiveWindows.size());
		assertSame(win(1), h.gui.getHighWindow());
		say("1");
		assertEquals("1", firstLine(1, 1));
	}

	@Test
	public void sizeShowAndViewableColumnsRows() throws Exception {
		h = HostPlayer.start();
		open(5, 3, 40, 10, 0, 14, 1, "X-ZS", false, "Two");
		JavXInternalFrame f = (JavXInternalFrame)win(2);
		assertEquals(0, h.status("WZ", HostPlayer.p().w(30).w(6).get()));
		h.sync();
		int ch = model(2).getCharHeight();
		// The width in whole characters inside the frame's insets must be the 30 asked for.
		assertEquals(30, (f.getWidth() - f.getInsets().left - f.getInsets().right) / model(2).getCharWidth());
		// the title bar is allowed for: six whole rows and the status bar show
		assertEquals(6, (f.getRootPane().getLayeredPane().getHeight() - f.statusBar.getHeight()) / ch);
		// WV answers columns and rows, e.g. "30,6", and only the column count is checked.
		assertTrue(h.read("WV", new byte[0]).matches("30,\\d+"));

		open(60, 5, 30, 8, 0, 0, 3, "XZ", true, "Dlg");
		JavXDialogFrame d = (JavXDialogFrame)win(3);
		SwingDefaultTextPlaneView v = (SwingDefaultTextPlaneView)d.getCanvas().getTextPlaneView();
		// WF 2 sets frame state 2, -1 hides the dialogue and 1 shows it again.
		assertEquals(0, h.status("WF", HostPlayer.p().w(2).get()));
		assertEquals(2, v.getFrameState());
		assertEquals(0, h.status("WF", HostPlayer.p().w(-1).get()));
		assertFalse(d.isVisible());
		assertEquals(0, h.status("WF", HostPlayer.p().w(1).get()));
		assertTrue(d.isVisible());
	}

	@Test
	public void userResizeOfTheMainFrameMovesTheBarsAndTellsTheHost() throws Exception {
		h = HostPlayer.start();
		MainWindow mw = h.gui.MainWin;
		quiet();
		// Growing the main frame by 120 by 90 px sends event -1105. The tool bar then spans the
		// full width, and the status bar's bottom is within 3 px of the content pane's.
		SwingUtilities.invokeAndWait(() -> mw.setSize(mw.getWidth() + 120, mw.getHeight() + 90));
		assertTrue(h.awaitEvent("ctl -1105"));
		h.sync();
		assertEquals(mw.getWidth(), mw.toolBar.getWidth());
		int bottom = mw.statusBar.getY() + mw.statusBar.getHeight();
		assertTrue(Math.abs(mw.getContentPane().getHeight() - bottom) <= 3);
	}

	@Test
	public void statusBarPanesAndMessages() throws Exception {
		h = HostPlayer.start();
		open(5, 3, 40, 10, 0, 14, 1, "S", false, "Two");
		// WB splits the bar into panes. WM fills panes 1 and 3 and leaves pane 2 empty.
		assertEquals(0, h.status("WB", HostPlayer.p().w(10).w(12).get()));
		assertEquals(0, h.status("WM", HostPlayer.p().s("left").w(1).get()));
		assertEquals(0, h.status("WM", HostPlayer.p().s("right").w(3).get()));
		StatusBar sb = ((JavXInternalFrame)win(2)).statusBar;
		assertEquals("left", sb.getMessage(1));
		assertEquals("", sb.getMessage(2));
		assertEquals("right", sb.getMessage(3));
		assertEquals("JavX (Ver:2500003)", h.gui.MainWin.statusBar.getMessage());
		// After WG 1, WM writes to the main frame's bar.
		h.status("WG", HostPlayer.p().w(1).get());
		h.status("WM", HostPlayer.p().s("main").w(1).get());
		assertEquals("main", h.gui.MainWin.statusBar.getMessage());
	}

	@Test
	public void windowIconFromTheParameterAndTheHost() throws Exception {
		File png = File.createTempFile("icon", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		h = HostPlayer.start("wdwicon=" + png.getPath());
		assertNotNull(h.gui.MainWin.getIconImage());
		open(60, 5, 30, 8, 0, 0, 3, "X", true, "Dlg");
		// Dialogues share the icon loaded from the wdwicon parameter.
		assertSame(h.gui.wdwIcon, ((JavXDialogFrame)win(2)).getIconImage());
		// "*" removes the main frame's icon and " " restores it.
		assertEquals(0, h.status("WI", HostPlayer.p().s("*").get()));
		assertNull(h.gui.MainWin.getIconImage());
		assertEquals(0, h.status("WI", HostPlayer.p().s(" ").get()));
		assertNotNull(h.gui.MainWin.getIconImage());
	}

	@Test
	public void aPvxLookAtTheStartIsNotTheLookToGoBackTo() throws Exception {
		h = HostPlayer.start("lookandfeel=pvx3d");
		h.cmd("DK", HostPlayer.p().s("motif").b(0).get());
		h.cmd("DK", HostPlayer.p().s("pvx3d").b(0).get());
		// DN, read while pvx3d is on, names Metal as the look to go back to, not the pvx3d the
		// client started in.
		String look = h.read("DN", new byte[0]);
		h.cmd("DK", HostPlayer.p().s("metal").b(0).get());
		assertEquals("Metal", look);
	}

	@Test
	public void aWindowNumberNotOpenAndTheClientGoesOn() throws Exception {
		h = HostPlayer.start();
		open(5, 3, 40, 10, 0, 14, 1, "X", false, "Two");
		// Number 9 was never opened: WG and WD still answer 0 and WS answers 1, while window 2
		// stays current for text.
		assertEquals(0, h.status("WG", HostPlayer.p().w(9).get()));
		assertEquals(1, h.status("WS", HostPlayer.p().w(9).get()));
		assertEquals(0, h.status("WD", HostPlayer.p().w(9).get()));
		assertSame(win(2), h.gui.getHighWindow());
		say("still");
		assertEquals("still", firstLine(2, 5));
	}
}
