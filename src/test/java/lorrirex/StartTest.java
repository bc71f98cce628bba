/*
 * Checks the start-up window and the basic paths between host and plane: text and colour commands
 * reaching the text plane model, key and mouse events reaching the host, the close box and ES, and
 * carrying on after an unknown command. row reads characters from the model cell by cell so that
 * rows can be compared as strings.
 */
package lorrirex;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import javax.swing.SwingUtilities;
import javxbaseui.PvxGUIManager;
import javxbaseui.TextPlaneModel;
import org.junit.After;
import org.junit.Test;

public class StartTest {
	HostPlayer h;

	@After
	public void tearDown() throws Exception {
		if (h != null) h.end();
	}

	TextPlaneModel model() {
		return h.gui.getHighCanvas().getTextPlaneModel();
	}

	String row(int r, int from, int len) {
		StringBuilder sb = new StringBuilder();
		// getChar takes column then row, so this reads len characters of row r starting at column
		// from.
		for (int c = from; c < from + len; c++) sb.append(model().getChar(c, r));
		return sb.toString();
	}

	@Test
	public void startShowsWindowOneWithToolAndStatusBar() throws Exception {
		// The basewin options set the plane to 40 columns by 10 rows.
		h = HostPlayer.start("basewinwidth=40", "basewinheight=10");
		assertTrue(h.gui.MainWin.isVisible());
		assertEquals(40, model().getWinWidth());
		assertEquals(10, model().getWinHeight());
		assertEquals("JavX (Ver:2500003)", h.gui.MainWin.statusBar.getMessage());
		assertTrue(h.gui.MainWin.toolBar.getParent() != null);
		assertNotNull(h.gui.MainWin.getCanvas().getTextPlaneView().getImplComponent().getParent());
	}

	@Test
	public void textGoesToTheCursorInTheCurrentColours() throws Exception {
		h = HostPlayer.start();
		h.text("Hello\r\nWorld");
		// CP moves the cursor to column 10, row 5; CO with 12 and 1 sets the colours for Red,
		// whose cell then shows screen colour 1, and CO 0,7 follows it.
		h.cmd("CP", HostPlayer.p().w(10).w(5).get());
		h.cmd("CO", HostPlayer.p().w(12).w(1).get());
		h.text("Red");
		h.cmd("CO", HostPlayer.p().w(0).w(7).get());
		assertEquals("Hello", row(0, 0, 5));
		assertEquals("World", row(1, 0, 5));
		assertEquals("Red", row(5, 10, 3));
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> model().paintPlane(img.getGraphics(), new java.awt.Rectangle(0, 0, 200, 200), false));
		int cw = model().getCharWidth(), ch = model().getCharHeight();
		assertEquals(PvxGUIManager.screenColours[1].getRGB(), img.getRGB(10 * cw + 1, 5 * ch + 1));
		// Row 3 was never written and keeps screen colour 7.
		assertEquals(PvxGUIManager.screenColours[7].getRGB(), img.getRGB(1, 3 * ch + 1));
		// CL blanks the plane and puts the cursor back at column 0.
		h.cmd("CL", new byte[0]);
		assertEquals("     ", row(0, 0, 5));
		assertEquals(0, model().getCurCol());
	}

	@Test
	public void keysAndMouseReachTheHost() throws Exception {
		h = HostPlayer.start();
		java.awt.Component v = h.gui.getHighCanvas().getTextPlaneView().getImplComponent();
		SwingUtilities.invokeAndWait(() -> {
			v.dispatchEvent(new KeyEvent(v, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'A'));
			v.dispatchEvent(new KeyEvent(v, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
			v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		assertTrue(h.awaitEvent("key 65"));
		// A typed A arrives as key 65; F1 has no character, so it arrives as an extended key with
		// its key code, 112.
		assertTrue(h.awaitEvent("key ext mod=0 code=112"));
		assertTrue(h.awaitEvent("mouse 1"));
		// The left press gives mouse 1 and its release mouse 129.
		assertTrue(h.awaitEvent("mouse 129"));
	}

	@Test
	public void closeBoxAsksTheHostAndEndSessionCloses() throws Exception {
		h = HostPlayer.start();
		MainWindow mw = h.gui.MainWin;
		SwingUtilities.invokeAndWait(() -> mw.dispatchEvent(new WindowEvent(mw, WindowEvent.WINDOW_CLOSING)));
		// Closing is a request to the host: the host gets ctl -1999 and the window stays visible
		// until the host sends ES.
		assertTrue(h.awaitEvent("ctl -1999"));
		assertTrue(mw.isVisible());
		assertEquals(0, h.status("ES", new byte[0]));
		// ES ends the client loop and disposes the window; h is cleared so tearDown does not end
		// the player a second time.
		h.loop.join(5000);
		assertFalse(h.loop.isAlive());
		assertFalse(mw.isDisplayable());
		h = null;
	}

	@Test
	public void unknownCommandGetsAnErrorAndTheClientGoesOn() throws Exception {
		h = HostPlayer.start();
		// An unknown command gives status 1, and the text and the CP after it are still handled.
		assertEquals(1, h.status("ZZ", HostPlayer.p().w(3).get()));
		h.text("after");
		assertEquals(0, h.status("CP", HostPlayer.p().w(0).w(1).get()));
		assertEquals("after", row(0, 0, 5));
	}
}
