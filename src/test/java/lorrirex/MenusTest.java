/*
 * Tests the menu commands of a played host. MB builds a bar from bracketed text; ME, MO, MG, MR
 * and MC enable, check, open, remove and clear its items; MP shows a popup whose choice comes back
 * as a popup event; MF and MD read and drop it. Items are clicked on the event thread or presses
 * dispatched on the text view, then the control events and statuses sent back are read. Malformed
 * text answers 87 and a taken bar id 65.
 */
package lorrirex;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

public class MenusTest {
	/**
	 * The first bracket is the bar and each F: or E: bracket fills the menu with that mnemonic; &
	 * marks a mnemonic, =n the control number an item sends, an empty entry a separator, so
	 * Help=99 is an item on the bar itself.
	 */
	static final String BAR = "[&File,&Edit,&Help=99],F:[&Open=10,&Save=11,,E&xit=12],E:[Cu&t=20,&Copy=21,&Paste=22]";
	/**
	 * M: fills More; choosing Alpha answers popup 3 MA, More's and Alpha's mnemonics.
	 */
	static final String POP = "[&Copy,&Paste=C7,,&More],M:[&Alpha,&Beta=9]";
	HostPlayer h;

	@After
	public void tearDown() throws Exception {
		if (h != null) h.end();
		SwingUtilities.invokeAndWait(() -> {
			// addWindow in some tests leaves JavXDialogFrame frames; disposing them keeps them
			// from the next test.
			for (Frame f : Frame.getFrames()) if (f instanceof JavXDialogFrame) f.dispose();
		});
	}

	byte[] bar(int id, String text) {
		// The id goes first as a 16-bit word, then the menu text with no length.
		return HostPlayer.p().w(id).raw(text.getBytes()).get();
	}

	/** Sends a command whose answer is not a reply (the popup menu). */
	void send(String code, byte[] payload) throws Exception {
		// MP is answered later by a popup event, not a reply record, so cmd would wait for
		// nothing; sync lets the event thread build the menu.
		h.send(code, payload);
		h.sync();
	}

	void popup(char flag, int x, int y, String text) throws Exception {
		// The popup is placed from where the view is on the screen: the window system first
		// finishes placing the frame.
		new Robot().waitForIdle();
		send("MP", HostPlayer.p().b(flag).w(x).w(y).raw(text.getBytes()).get());
		// Polls up to 50 times 100 ms for the popup to show.
		for (int i = 0; i < 50 && (h.gui.popup == null || !h.gui.popup.isShowing()); i++) Thread.sleep(100);
		assertTrue(h.gui.popup.isShowing());
	}

	JMenuBar mainBar() {
		return h.gui.MainWin.getJMenuBar();
	}

	void click(JMenuItem m) throws Exception {
		// doClick(0) fires the item's action at once, with no pressed delay.
		SwingUtilities.invokeAndWait(() -> m.doClick(0));
	}

	void press(Component c, int x, int y, int button) throws Exception {
		// The down mask matches the button so the press counts as a right or left one.
		int mask = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mask, x, y, 1, false, button)));
	}


	Component view() {
		return h.gui.getHighCanvas().getTextPlaneView().getImplComponent();
	}

	@Test
	public void menuBarIsBuiltFromTheTextAndSendsTheChosenItem() throws Exception {
		h = HostPlayer.start();
		assertEquals(0, h.status("MB", bar(1, BAR)));
		JMenuBar mb = mainBar();
		// Counts the bar's components, the Help item included.
		assertEquals(3, mb.getMenuCount());
		JMenu file = mb.getMenu(0);
		assertEquals("File", file.getText());
		assertEquals('F', file.getMnemonic());
		assertEquals(4, file.getMenuComponentCount());
		assertTrue(file.getMenuComponent(2) instanceof JSeparator);
		assertEquals("Exit", file.getItem(3).getText());
		// Mnemonics are upper-case key codes, so E&xit gives X.
		assertEquals('X', file.getItem(3).getMnemonic());
		assertEquals("Paste", mb.getMenu(1).getItem(2).getText());
		click(file.getItem(1));
		assertTrue(h.awaitEvent("ctl 11"));
		// File's mnemonic, then Save's.
		assertEquals("FS", h.gui.chosenMnuItm);
		// Help is the third component and an item rather than a JMenu, so it is taken as one.
		click((JMenuItem)mb.getComponent(2));
		assertTrue(h.awaitEvent("ctl 99"));
	}

	@Test
	public void itemsAreEnabledTurnedOnAndTheBarGoneToRemovedAndCleared() throws Exception {
		h = HostPlayer.start();
		h.cmd("MB", bar(1, BAR));
		JMenu file = mainBar().getMenu(0), edit = mainBar().getMenu(1);
		// ME takes items by #number, comma separated; 0 disables, so Copy and Paste go and Cut
		// stays.
		assertEquals(0, h.status("ME", HostPlayer.p().s("#21, #22").b(0).get()));
		assertFalse(edit.getItem(1).isEnabled());
		assertFalse(edit.getItem(2).isEnabled());
		assertTrue(edit.getItem(0).isEnabled());
		h.cmd("ME", HostPlayer.p().s("#22").b(1).get());
		assertTrue(edit.getItem(2).isEnabled());
		// FX names Exit by its menu's and its own mnemonic.
		h.cmd("ME", HostPlayer.p().s("FX").b(0).get());
		assertFalse(file.getItem(3).isEnabled());
		assertNull(file.getItem(1).getIcon());
		assertEquals(0, h.status("MO", HostPlayer.p().s("#11").b(1).get()));
		assertTrue(file.getItem(1).isSelected());
		// MO 1 selects Open and gives it an icon; 0 removes the icon again.
		assertNotNull(file.getItem(1).getIcon());
		h.cmd("MO", HostPlayer.p().s("#11").b(0).get());
		assertNull(file.getItem(1).getIcon());
		assertEquals(0, h.status("MG", new byte[0]));
		// MG selects the first menu.
		assertTrue(file.isSelected());
		assertEquals(0, h.status("MR", new byte[0]));
		// MR leaves no components; the next bar is sent with a new id, 2.
		assertEquals(0, mainBar().getComponentCount());
		h.cmd("MB", bar(2, "[&Other,&Two],O:[&Go=5]"));
		assertEquals("Other", mainBar().getMenu(0).getText());
		assertEquals(0, h.status("MC", new byte[0]));
		assertEquals(0, mainBar().getComponentCount());
		// MC empties the bar and hides it.
		assertFalse(mainBar().isVisible());
	}

	@Test
	public void dialogueWithItsOwnBarGetsItAndOneWithoutUsesTheMainFrames() throws Exception {
		h = HostPlayer.start();
		h.cmd("MB", bar(1, BAR));
		// With 'M' in its second array the dial frame becomes the high window, and MB with id 5
		// goes to its own bar while the main frame keeps File.
		SwingUtilities.invokeAndWait(() -> h.gui.addWindow(5, 3, 30, 8, "Dial", 2, new int[] {0, 7}, new int[] {'M'}, true, true));
		JFrame dial = (JFrame)h.gui.getHighWindow();
		assertEquals(0, h.status("MB", bar(5, "[&Dial],D:[&One=51,&Two=52]")));
		assertEquals("Dial", dial.getJMenuBar().getMenu(0).getText());
		assertEquals("File", mainBar().getMenu(0).getText());
		click(dial.getJMenuBar().getMenu(0).getItem(1));
		assertTrue(h.awaitEvent("ctl 52"));
		// Added with an empty array, plain has no bar, so the bar sent while it is high replaces
		// the main frame's with two items.
		SwingUtilities.invokeAndWait(() -> h.gui.addWindow(8, 4, 30, 8, "Plain", 3, new int[] {0, 7}, new int[0], true, true));
		JFrame plain = (JFrame)h.gui.getHighWindow();
		assertNotSame(dial, plain);
		assertEquals(0, h.status("MB", bar(6, "[&Main=60,&Other=61]")));
		assertNull(plain.getJMenuBar());
		assertEquals("Main", ((JMenuItem)mainBar().getComponent(0)).getText());
		assertEquals(2, mainBar().getComponentCount());
	}

	@Test
	public void popupShowsAtTheHostsPlaceAndAnswersOnceWithTheChoice() throws Exception {
		h = HostPlayer.start();
		popup('N', 1000, 300, POP);
		int cw = h.gui.getHighCanvas().getTextPlaneModel().getCharWidth(), ch = h.gui.getHighCanvas().getTextPlaneModel().getCharHeight();
		Point v = view().getLocationOnScreen(), p = h.gui.popup.getLocationOnScreen();
		// x and y are in hundredths of a column and row: 1000 and 300 place the popup 10 columns
		// and 3 rows into the view.
		assertEquals(new Point(v.x + 10 * cw, v.y + 3 * ch), p);
		JMenu more = (JMenu)h.gui.popup.getComponent(3);
		// The second entry, Paste=C7, is built with an icon.
		assertNotNull(((JMenuItem)h.gui.popup.getComponent(1)).getIcon());
		click(more.getItem(0));
		assertEquals("popup 3 MA", h.event());
		assertFalse(h.gui.isPopupVis());
		press(view(), 5, 5, MouseEvent.BUTTON1);
		// After the choice the popup is gone and a left press is reported again.
		assertEquals("mouse 1", h.event());
		// MF answers the flag MP was sent with.
		assertEquals("N", h.read("MF", new byte[0]));
		assertEquals(0, h.status("MD", new byte[0]));
		assertNull(h.gui.popup);
	}

	@Test
	public void popupAtTheRightClickPlaceAndAClickElsewhereAnswersEmpty() throws Exception {
		h = HostPlayer.start();
		// The right press is reported as mouse 2 and its place is what S uses.
		press(view(), 200, 120, MouseEvent.BUTTON3);
		assertEquals("mouse 2", h.event());
		popup('S', 0, 0, "[&Red,&Green,&Blue]");
		Point v = view().getLocationOnScreen(), p = h.gui.popup.getLocationOnScreen();
		// With S the popup opens at that press, 200, 120 pixels into the view; the x and y sent
		// are not used.
		assertEquals(new Point(v.x + 200, v.y + 120), p);
		press(view(), 5, 5, MouseEvent.BUTTON1);
		// A press outside the open popup answers it once with no choice, then is reported as mouse
		// 1; the next press gives only mouse 1.
		assertEquals("popup 0 ", h.event());
		assertEquals("mouse 1", h.event());
		press(view(), 6, 6, MouseEvent.BUTTON1);
		assertEquals("mouse 1", h.event());
		h.cmd("MD", new byte[0]);
		assertNull(h.gui.popup);
	}

	@Test
	public void badTextAndATakenIdGetErrorsAndTheClientGoesOn() throws Exception {
		h = HostPlayer.start();
		h.cmd("MB", bar(1, BAR));
		// Id 1 is taken; unclosed or missing brackets give 87, for MP too, and the bar already
		// built stays.
		assertEquals(65, h.status("MB", bar(1, "[&Other]")));
		assertEquals(87, h.status("MB", bar(2, "[&File,F:[Open")));
		assertEquals(87, h.status("MB", bar(3, "no brackets")));
		assertEquals(87, h.status("MP", HostPlayer.p().b('S').w(0).w(0).raw("[Red,Green".getBytes()).get()));
		assertEquals("File", mainBar().getMenu(0).getText());
		assertEquals(0, h.status("MB", bar(4, "[&Next]")));
		assertEquals("Next", ((JMenuItem)mainBar().getComponent(0)).getText());
	}

	@Test
	public void goingToAnEmptyOrItemFirstBarAndRemovingFromAFrameWithoutOneAnswerDone() throws Exception {
		h = HostPlayer.start();
		h.cmd("MR", new byte[0]);
		// MG answers 0 with no bar, and with a bar whose first entry is an item.
		assertEquals(0, h.status("MG", new byte[0]));
		h.cmd("MB", bar(1, "[&Main=60,&File],F:[&Open=10]"));
		assertEquals(0, h.status("MG", new byte[0]));
		SwingUtilities.invokeAndWait(() -> h.gui.addWindow(8, 4, 30, 8, "Plain", 2, new int[] {0, 7}, new int[0], true, true));
		JFrame plain = (JFrame)h.gui.getHighWindow();
		// The plain frame has no bar of its own, so MR removes the main frame's.
		assertEquals(0, h.status("MR", new byte[0]));
		assertNull(plain.getJMenuBar());
		assertEquals(0, mainBar().getComponentCount());
	}

	@Test
	public void lowerCaseHotKeyIsAltAndTheLetter() throws Exception {
		h = HostPlayer.start();
		// 'a' sits where ListsTest's add puts a zero byte; lower case binds Alt+A in the
		// window-wide input map.
		h.cmd("AT", HostPlayer.p().b('M').w(5).w(1000).w(200).w(2000).w(100).b('a').w(0).s("").s("").w(0).s("").s("").s("").s("").b(0).w(0).get());
		JComponent f = (JComponent)h.gui.getHighActiveCtrls().get("Ctl5");
		assertNotNull(f.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK)));
		// Setting Key to b binds Alt+B.
		h.cmd("PS", HostPlayer.p().s("Ctl5").s("Key").s("b").b(0).get());
		assertNotNull(f.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK)));
	}

	@Test
	public void itemsWithABlankBeforeTheLabelAPipeBesideTheImageOrAnImageNotFoundAreBuilt() throws Exception {
		h = HostPlayer.start();
		// Down has a blank before &, A|B keeps its pipe and the blank before its image, and
		// nosuch.gif names no image, yet each item is built and sends its number.
		assertEquals(0, h.status("MB", bar(1, "[&Go],G:[&Up=10, &Down=11,&A|B {check.gif}=12,{check.gif}C&x|y=13,{nosuch.gif}&Run=14]")));
		JMenu go = mainBar().getMenu(0);
		click(go.getItem(1));
		assertTrue(h.awaitEvent("ctl 11"));
		assertEquals("A|B ", go.getItem(2).getText());
		assertNotNull(go.getItem(2).getIcon());
		click(go.getItem(3));
		assertTrue(h.awaitEvent("ctl 13"));
		assertEquals("Run", go.getItem(4).getText());
	}

	@Test
	public void menuBarMenuAndItemTakeTheFocusWhileNoWindowIsHigh() throws Exception {
		h = HostPlayer.start();
		h.cmd("MB", bar(1, BAR));
		pvxMenu file = (pvxMenu)mainBar().getMenu(0);
		pvxMenuItem open = (pvxMenuItem)file.getItem(0);
		Object high = h.gui.getHighWindow();
		HostPlayer.on(() -> {
			// The focus events arrive while no window is high; the finally puts the old one back
			// even if one throws, so end finds it.
			h.gui.setHighWindow(null);
			try {
				file.processFocusEvent(new FocusEvent(file, FocusEvent.FOCUS_GAINED));
				open.processFocusEvent(new FocusEvent(open, FocusEvent.FOCUS_GAINED));
			} finally {
				h.gui.setHighWindow((javxbaseui.PvxBaseWindow)high);
			}
			return null;
		});
		// hasFocus is the item's own flag, set by its focus handling.
		assertTrue(open.hasFocus);
	}
}
