/*
 * Tests the host services for scroll bars, sounds, printing, graphics layers, dragging, mouse
 * reports and the debug popup menu, each against a HostPlayer started for that test. Commands go
 * out through status, read and cmd. Results are checked on the Swing components in the high
 * window's active controls and on images painted from the text plane view. Mouse input is built as
 * MouseEvent objects and dispatched on the event thread by press, and painted pixels are compared
 * with entries of PvxGUIManager.screenColours. tearDown ends the player after each test.
 */
package lorrirex;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javxbaseui.PvxGUIManager;
import javxclientcontrol.JavXUtil;
import org.junit.After;
import org.junit.Test;

public class ServicesTest {
	HostPlayer h;

	@After
	public void tearDown() throws Exception {
		if (h != null) h.end();
	}

	SwingDefaultTextPlaneView view() {
		// Cast to its Swing class so tests can paint it, print it, give it a border and reach its
		// popup.
		return (SwingDefaultTextPlaneView)h.gui.getHighCanvas().getTextPlaneView();
	}

	/** Record of a control made with AC: id, bounds in hundredths of a cell, title. */
	byte[] button(int id, int x, int y, String title) {
		// Width 1000 and height 200 make each button ten cells wide and two high.
		return HostPlayer.p().b('B').w(id).b(0).w(x).w(y).w(1000).w(200).s(title).s("").w(0).s("").s("").s("").w(0).get();
	}

	static void press(Component c, int id, int x, int y) throws Exception {
		// Only a press carries BUTTON1_DOWN_MASK, since at a release the button is no longer held;
		// x and y are relative to c.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, 0,
			id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	BufferedImage paint() throws Exception {
		Component v = view();
		// The image takes the view's current size, so pixel positions in the tests are view
		// coordinates.
		BufferedImage img = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> v.paint(img.getGraphics()));
		return img;
	}

	/** A shape: layer, kind, x, y, a, b, pen style, width, colour, fill pattern, fill colours, angle, underline, text. */
	static byte[] shape(String layer, int kind, int x, int y, int a, int b, int pattern, int fill, String text) {
		// The pen is fixed at style 0, width 1 and colour 0, and fill is given for both fill
		// colours.
		return HostPlayer.p().s(layer).b(kind).w(x).w(y).w(a).w(b).b(0).b(1).b(0).b(pattern).b(fill).b(fill).w(0).b(0).s(text).get();
	}

	@Test
	public void scrollBarsMoveAndAreReadAndSet() throws Exception {
		h = HostPlayer.start();
		// SB with '-' adds horizontal bar 1 and with '|' vertical bar 2; both must succeed.
		assertEquals(0, h.status("SB", HostPlayer.p().b('-').w(1).w(200).w(1000).w(3000).w(100).w(0).get()));
		assertEquals(0, h.status("SB", HostPlayer.p().b('|').w(2).w(4000).w(300).w(100).w(800).w(0).get()));
		// SW sets bar 1 to 40, which SR reads back.
		h.cmd("SW", HostPlayer.p().s("Ctl1").w(40).w(100).get());
		assertEquals("40", h.read("SR", HostPlayer.p().s("Ctl1").w(100).w(0).w(0).get()));
		pvxScroll bar = (pvxScroll)h.gui.getHighActiveCtrls().get("Ctl2");
		assertEquals(javax.swing.JScrollBar.VERTICAL, bar.getOrientation());
		// The value is changed on the bar itself, and after the release on it the host must get
		// ctl 2 and read 7.
		SwingUtilities.invokeAndWait(() -> bar.setValue(7));
		press(bar, MouseEvent.MOUSE_RELEASED, 2, 2);
		assertTrue(h.awaitEvent("ctl 2"));
		assertEquals("7", h.read("SR", HostPlayer.p().s("Ctl2").w(100).w(0).w(0).get()));
		// The width is taken first so the growth after adding vertical bar 3 with all-zero values
		// can be compared.
		int width = ((Component)h.gui.getHighWindow()).getWidth();
		assertEquals(0, h.status("SB", HostPlayer.p().b('|').w(3).w(0).w(0).w(0).w(0).w(0).get()));
		assertTrue(((Component)h.gui.getHighWindow()).getWidth() > width);
		// An unknown bar gives 65 on SR, and adding bar 1 a second time gives 65 as well.
		assertEquals(65, h.status("SR", HostPlayer.p().s("Ctl9").w(100).w(0).w(0).get()));
		assertEquals(65, h.status("SB", HostPlayer.p().b('-').w(1).w(200).w(1000).w(3000).w(100).w(0).get()));
	}

	@Test
	public void namedSoundsAndSoundFilesPlay() throws Exception {
		h = HostPlayer.start();
		// lastLine is cleared before each SS, so a non-null value afterwards shows that this call
		// opened a line.
		sun.audio.AudioPlayer.player.lastLine = null;
		assertEquals(0, h.status("SS", HostPlayer.p().s("info").get()));
		assertNotNull(sun.audio.AudioPlayer.player.lastLine);
		// 8000 bytes of 16-bit signed little-endian mono at 8000 Hz are 4000 frames, half a
		// second; only the high byte of each sample is set, to sin(i/4)*60.
		File wav = File.createTempFile("tone", ".wav");
		javax.sound.sampled.AudioFormat fmt = new javax.sound.sampled.AudioFormat(8000, 16, 1, true, false);
		byte[] pcm = new byte[8000];
		for (int i = 0; i < pcm.length / 2; i++) pcm[2 * i + 1] = (byte)(Math.sin(i / 4.0) * 60);
		javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(pcm), fmt, pcm.length / 2),
			javax.sound.sampled.AudioFileFormat.Type.WAVE, wav);
		sun.audio.AudioPlayer.player.lastLine = null;
		assertEquals(0, h.status("SS", HostPlayer.p().s(wav.toURI().toString()).get()));
		assertNotNull(sun.audio.AudioPlayer.player.lastLine);
		// The BEL between a and b takes no cell, so b lands in column 1 of row 0.
		h.text("a\007b");
		// An SM round trip is made before the cell is checked.
		h.cmd("SM", new byte[0]);
		assertEquals('b', h.gui.getHighCanvas().getTextPlaneModel().getChar(1, 0));
		wav.delete();
	}

	@Test
	public void printingPutsTheWindowOnPages() throws Exception {
		File ps = File.createTempFile("page", ".ps");
		// The printfile option names the file that SP writes.
		h = HostPlayer.start("printfile=" + ps.getPath());
		h.text("Printed text");
		assertEquals(0, h.status("SP", new byte[0]));
		// ISO-8859-1 maps every byte to one char, so any bytes in the output read back without
		// decoding errors.
		String out = new String(Files.readAllBytes(ps.toPath()), "ISO-8859-1");
		assertTrue(out.startsWith("%!PS"));
		assertTrue(out.contains("%%Page: 1 1"));
		ps.delete();
	}

	@Test
	public void printingEndsAfterTheLastPage() throws Exception {
		h = HostPlayer.start();
		SwingDefaultTextPlaneView v = view();
		Graphics g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics();
		// Before createComponentImage has run there is nothing to print, so even page 0 gives
		// NO_SUCH_PAGE.
		assertEquals(Printable.NO_SUCH_PAGE, v.print(g, new PageFormat(), 0));
		SwingUtilities.invokeAndWait(() -> v.createComponentImage());
		assertEquals(Printable.PAGE_EXISTS, v.print(g, new PageFormat(), 0));
		// Once the image exists page 0 prints, but page 99 is past the last page.
		assertEquals(Printable.NO_SUCH_PAGE, v.print(g, new PageFormat(), 99));
	}

	@Test
	public void aBorderRoundThePlaneShowsOverItsGraphics() throws Exception {
		h = HostPlayer.start();
		// A filled shape is drawn first so the border has graphics under it.
		assertEquals(0, h.status("SG", shape("*default*", 1, 20, 20, 40, 30, 1, 12, "")));
		SwingUtilities.invokeAndWait(() -> view().setBorder(BorderFactory.createLineBorder(Color.RED, 3)));
		// Pixel (1,1) lies inside the 3-pixel red border.
		assertEquals(Color.RED.getRGB(), paint().getRGB(1, 1));
	}

	@Test
	public void graphicsDrawOverTheTextInLayers() throws Exception {
		h = HostPlayer.start();
		// Filled shapes in two layers: colour 12 in the default layer and colour 9 in marks, with
		// a kind 5 shape as a second item in marks.
		assertEquals(0, h.status("SG", shape("*default*", 1, 20, 20, 40, 30, 1, 12, "")));
		assertEquals(0, h.status("SG", shape("marks", 1, 100, 20, 40, 30, 1, 9, "")));
		assertEquals(0, h.status("SG", shape("marks", 5, 160, 20, 40, 30, 10, 14, "")));
		// (40,35) falls inside the default layer's shape and (120,35) inside the first marks
		// shape.
		assertEquals(PvxGUIManager.screenColours[12].getRGB(), paint().getRGB(40, 35));
		assertEquals(PvxGUIManager.screenColours[9].getRGB(), paint().getRGB(120, 35));
		// SL with 0 hides marks, so its area shows colour 7 while the default layer still shows;
		// SL with 1 brings it back.
		h.cmd("SL", HostPlayer.p().s("marks").b(0).get());
		assertEquals(PvxGUIManager.screenColours[7].getRGB(), paint().getRGB(120, 35));
		assertEquals(PvxGUIManager.screenColours[12].getRGB(), paint().getRGB(40, 35));
		h.cmd("SL", HostPlayer.p().s("marks").b(1).get());
		assertEquals(PvxGUIManager.screenColours[9].getRGB(), paint().getRGB(120, 35));
		// SC with an empty name removes the default layer's shape too, leaving colour 7 at
		// (40,35).
		h.cmd("SC", HostPlayer.p().s("").get());
		assertEquals(PvxGUIManager.screenColours[7].getRGB(), paint().getRGB(40, 35));
		// Kind 4 takes its text as an image file name, and a file that cannot be found gives 11.
		assertEquals(11, h.status("SG", shape("*default*", 4, 0, 0, 10, 10, 0, 0, "no-such-image.gif")));
	}

	@Test
	public void dragFromOneControlToAnotherSendsTheFireControl() throws Exception {
		h = HostPlayer.start();
		h.cmd("AC", button(1, 100, 200, "From"));
		h.cmd("AC", button(2, 100, 600, "To"));
		// SD ties a drag from control 1 to control 2 to fire control 77.
		h.cmd("SD", HostPlayer.p().w(1).w(2).w(77).get());
		Component from = (Component)h.gui.getHighActiveCtrls().get("Ctl1");
		Component to = (Component)h.gui.getHighActiveCtrls().get("Ctl2");
		press(from, MouseEvent.MOUSE_PRESSED, 3, 3);
		// Release coordinates are relative to from, so adding the offset between the controls puts
		// the release 3 pixels inside to.
		press(from, MouseEvent.MOUSE_RELEASED, to.getX() - from.getX() + 3, to.getY() - from.getY() + 3);
		assertTrue(h.awaitEvent("ctl 77"));
	}

	@Test
	public void theHostReadsTheMousePosition() throws Exception {
		h = HostPlayer.start();
		h.cmd("AC", button(4, 1000, 500, "Here"));
		Component v = view();
		int cw = h.gui.getHighCanvas().getTextPlaneModel().getCharWidth(), ch = h.gui.getHighCanvas().getTextPlaneModel().getCharHeight();
		// The window system's own enter and move events, from where the pointer rests, come first.
		new Robot().waitForIdle();
		press(v, MouseEvent.MOUSE_PRESSED, 3 * cw + 1, 2 * ch + 1);
		// A press 1 pixel into column 3, row 2 is reported as 1, the column and row, the pixel x
		// and y, then 0 on the bare plane.
		assertEquals("1,3,2," + (3 * cw + 1) + "," + (2 * ch + 1) + ",0", h.read("SM", new byte[0]));
		Component b = (Component)h.gui.getHighActiveCtrls().get("Ctl4");
		press(b, MouseEvent.MOUSE_PRESSED, 2, 2);
		// A press on Ctl4 reports the control's position plus 2 in plane pixels and ends with 4,
		// that control's id.
		assertTrue(h.read("SM", new byte[0]).endsWith("," + (b.getX() + 2) + "," + (b.getY() + 2) + ",4"));
	}

	@Test
	public void aSideButtonReleaseIsAWholeMouseReport() throws Exception {
		h = HostPlayer.start();
		Component v = view();
		// A release of button 4 with no press before it comes first; the host must get mouse 128
		// for it and then mouse 1 for the left press.
		SwingUtilities.invokeAndWait(() -> v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, 4)));
		press(v, MouseEvent.MOUSE_PRESSED, 5, 5);
		assertTrue(h.awaitEvent("mouse 128"));
		assertEquals("mouse 1", h.event());
	}

	@Test
	public void debugMenuItemsDoWhatTheySay() throws Exception {
		h = HostPlayer.start();
		h.cmd("SU", HostPlayer.p().b(0).get());
		boolean trace = JavXUtil.TRACE;
		item("Trace Packets").doClick();
		// Each click flips JavXUtil.TRACE; the second click puts the shared flag back for later
		// tests.
		assertEquals(!trace, JavXUtil.TRACE);
		item("Trace Packets").doClick();
		int before = Window.getWindows().length;
		// The click opens a window, so it runs on the event thread; afterwards a visible Debug
		// dialog must exist.
		SwingUtilities.invokeAndWait(() -> item("Command mode window").doClick());
		boolean debugWin = false;
		for (Window w : Window.getWindows())
			if (w instanceof JavXDialogFrame && "Debug".equals(((JavXDialogFrame)w).getTitle()) && w.isVisible()) debugWin = true;
		assertTrue(debugWin);
		h.text("junk");
		h.cmd("SU", HostPlayer.p().b(1).get());
		SwingUtilities.invokeAndWait(() -> item("Clear window").doClick());
		// Clear window blanks the plane, leaving a space in cell (0,0) where the j of junk was.
		assertEquals(' ', h.gui.getHighCanvas().getTextPlaneModel().getChar(0, 0));
		// Debug dialogs are disposed so they do not stay open into later tests.
		for (Window w : Window.getWindows()) if (w instanceof JavXDialogFrame) w.dispose();
	}

	JMenuItem item(String text) {
		// Searches only the popup's direct children and fails the test with an AssertionError when
		// no item has exactly that text.
		for (Component c : view().popup.getComponents())
			if (c instanceof JMenuItem && ((JMenuItem)c).getText().equals(text)) return (JMenuItem)c;
		throw new AssertionError("no item " + text);
	}
}
