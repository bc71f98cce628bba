/*
 * Each test starts a HostPlayer, adds controls with AC or AT records made by button and line, then
 * sends PG, PS and the K commands through get, set and state. It checks both the returned status
 * or text and the Swing component that ctl finds. Places in the records are in hundredths of a
 * cell, so expected pixel values multiply whole cells by the plane's character width and height
 * from model(). Focus requests go through the Swing event thread, and until polls conditions that
 * settle later, such as the status bar text. tearDown ends the player after every test whose start
 * succeeded.
 */
package lorrirex;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javxbaseui.PvxGUIManager;
import javxbaseui.TextPlaneModel;
import org.junit.After;
import org.junit.Test;

/** Control properties (PS, PG) and state (KE, KH, KS, KL, KF, KR, KG), the test playing the host. */
public class PropertiesTest {
	/**
	 * Null until start returns, so tearDown skips the end call when start itself threw.
	 */
	HostPlayer h;

	@After
	public void tearDown() throws Exception {
		if (h != null) h.end();
	}

	/** A button, check box ('C') or radio member ('R') as AC carries it. */
	static byte[] button(int major, int id, int sub, int x, int y, String title, String msg, String tip) {
		// Width 1000 and height 100 make every button ten cells wide and one high; a check box
		// carries "01" in the field after tip, and any other major an empty string there.
		return HostPlayer.p().b(major).w(id).b(sub).w(x).w(y).w(1000).w(100).s(title).s(msg).w(0).s(tip)
			.s(major == 'C' ? "01" : "").s("").w(0).get();
	}

	/** A single-line text control as AT carries it. */
	static byte[] line(int id, int x, int y, String msg, String tip) {
		// Width 2000 and height 100 make the line twenty cells wide and one high.
		return HostPlayer.p().b('M').w(id).w(x).w(y).w(2000).w(100).b(0).w(40).s(msg).s("").w(0).s("").s("")
			.s(tip).s("").b(0).w(0).get();
	}

	void add(String code, byte[] rec) throws Exception {
		// Every control the tests add must be accepted; a nonzero status fails the test at the add
		// that caused it.
		assertEquals(0, h.status(code, rec));
	}

	String get(String ctl, String prop) throws Exception {
		// Gives the reply text of a PG for one property; "*" as the property asks for the
		// comma-separated list of property names.
		return h.read("PG", HostPlayer.p().s(ctl).s(prop).b(0).get());
	}

	int set(String ctl, String prop, String value) throws Exception {
		// Returns the status rather than asserting it, so tests can expect 0 or an error code.
		return h.status("PS", HostPlayer.p().s(ctl).s(prop).s(value).b(0).get());
	}

	int state(String code, String ctl, int... args) throws Exception {
		HostPlayer.P p = HostPlayer.p().s(ctl);
		for (int a : args) {
			// KF's focus-control number goes through w, and every other state code's arguments go
			// through b.
			if (code.equals("KF")) p.w(a);
			else p.b(a);
		}
		return h.status(code, p.get());
	}

	Object ctl(String name) {
		// Looks the control up by name in the high window's active controls; radio members are
		// named like Ctl4:1, and a removed control gives null.
		return h.gui.getHighActiveCtrls().get(name);
	}

	TextPlaneModel model() {
		return h.gui.getHighCanvas().getTextPlaneModel();
	}

	static boolean until(BooleanSupplier c) throws Exception {
		// Tries up to 100 times with 100 ms pauses, about ten seconds in all, and returns false
		// instead of throwing so the caller's assert reports the timeout.
		for (int i = 0; i < 100; i++) {
			if (HostPlayer.on(c::getAsBoolean)) return true;
			Thread.sleep(100);
		}
		return false;
	}

	void focus(String name) throws Exception {
		Component c = (Component)ctl(name);
		// invokeAndWait makes the request on the event thread and returns once it is made; the
		// focus change and the events it causes can arrive later, so callers follow with event or
		// until.
		SwingUtilities.invokeAndWait(() -> c.requestFocusInWindow());
	}

	@Test
	public void getPropertiesByNameAndTheList() throws Exception {
		h = HostPlayer.start();
		add("AC", button('B', 1, 0, 100, 200, "&OK", "Press OK", "ok tip"));
		add("AT", line(2, 300, 400, "Your name", "name tip"));
		assertEquals("1", get("Ctl1", "Col"));
		assertEquals("2", get("Ctl1", "Line"));
		assertEquals("10", get("Ctl1", "Cols"));
		assertEquals("1", get("Ctl1", "Lines"));
		// Left and Top are pixels: the line placed at 300,400 is three cell widths right and four
		// cell heights down.
		assertEquals("" + 3 * model().getCharWidth(), get("Ctl2", "Left"));
		assertEquals("" + 4 * model().getCharHeight(), get("Ctl2", "Top"));
		assertEquals("&OK", get("Ctl1", "text"));
		assertEquals("BUTTON", get("Ctl1", "CtlName"));
		assertEquals("DEFAULT", get("Ctl1", "BackColour"));
		assertEquals("Press OK", get("Ctl1", "Msg"));
		assertEquals("ok tip", get("Ctl1", "Tip"));
		assertEquals("name tip", get("Ctl2", "Tip"));
		assertEquals("1", get("Ctl1", "Enabled"));
		assertEquals("1", get("Ctl1", "Visible"));
		assertEquals("0", get("Ctl1", "Focus"));
		assertEquals("\r", get("Ctl1", "Eom"));
		Font f = ((Component)ctl("Ctl1")).getFont();
		// Font reads back as the family and the negated percentage of the plane font size over the
		// control's size; a 12 point plane font and a 15 point control give Family,-80.
		assertEquals(f.getFamily() + "," + -Math.round(model().getCurFont().getSize() * 100f / f.getSize()), get("Ctl1", "Font"));
		// The text is changed on the event thread as typing would change it, so Value and Text
		// must report the component's current text.
		SwingUtilities.invokeAndWait(() -> ((JTextField)ctl("Ctl2")).setText("Smith"));
		assertEquals("Smith", get("Ctl2", "Value"));
		assertEquals("Smith", get("Ctl2", "Text"));
		String all = get("Ctl2", "*");
		// The list for a text line must begin with these names in this order, contain the run from
		// Len to MenuCtl, and name SignalOnExit exactly once, which indexOf and lastIndexOf
		// agreeing proves.
		assertTrue(all, all.startsWith("Auto,BackColor,BackColour,Col,Cols,"));
		assertTrue(all, all.contains(",Len,Line,Lines,Lock,MenuCtl,"));
		assertEquals(all, all.indexOf("SignalOnExit"), all.lastIndexOf("SignalOnExit"));
		String btn = get("Ctl1", "*");
		// A button's list has SignalOnly but not Auto, so the list depends on the kind of control.
		assertTrue(btn, btn.contains(",SignalOnly,") && !btn.contains("Auto"));
	}

	@Test
	public void setPropertiesChangeTheControl() throws Exception {
		h = HostPlayer.start();
		add("AC", button('B', 1, 0, 100, 200, "&OK", "", ""));
		add("AT", line(2, 100, 400, "", ""));
		// Cell sizes are read once; the expected bounds below depend on them staying the same
		// while properties change.
		int cw = model().getCharWidth(), ch = model().getCharHeight();
		assertEquals(0, set("Ctl1", "Col", "5"));
		assertEquals(0, set("Ctl1", "Line", "12"));
		assertEquals(0, set("Ctl1", "Cols", "20"));
		assertEquals(0, set("Ctl1", "Lines", "2"));
		AbstractButton b = (AbstractButton)ctl("Ctl1");
		assertEquals(new java.awt.Rectangle(5 * cw, 12 * ch, 20 * cw, 2 * ch), b.getBounds());
		assertEquals("5", get("Ctl1", "Col"));
		assertEquals(0, set("Ctl1", "Text", "&Cancel"));
		// The ampersand is left out of the shown text and makes the letter after it, C, the
		// mnemonic.
		assertEquals("Cancel", b.getText());
		assertEquals('C', b.getMnemonic());
		JTextField t = (JTextField)ctl("Ctl2");
		assertEquals(0, set("Ctl2", "BackColour", "dark blue"));
		// "dark blue" in lower case sets screen colour 1 and reads back in capitals, under the
		// BackColor spelling as well.
		assertEquals(PvxGUIManager.screenColours[1], t.getBackground());
		assertEquals("DARK BLUE", get("Ctl2", "BackColor"));
		// An RGB value with three parts sets that exact colour and is reported back in the same
		// form.
		assertEquals(0, set("Ctl2", "TextColor", "RGB:10:20:30"));
		assertEquals(new Color(10, 20, 30), t.getForeground());
		assertEquals("RGB:10:20:30", get("Ctl2", "TextColour"));
		// A negative size is a percentage of the plane font: -80 with a 12 point plane font gives
		// round(1200/80) = 15 points, and the quoted B gives bold.
		assertEquals(0, set("Ctl2", "Font", "Serif,-80,\"B\""));
		assertEquals(Font.SERIF, t.getFont().getFamily());
		assertTrue(t.getFont().isBold());
		assertEquals(Math.round(model().getCurFont().getSize() * 100f / 80), t.getFont().getSize());
		assertEquals(0, set("Ctl2", "Value", "Jones"));
		assertEquals("Jones", t.getText());
		assertEquals(0, set("Ctl2", "Enabled", "0"));
		assertFalse(t.isEnabled());
		assertEquals(0, set("Ctl1", "Visible", "0"));
		assertFalse(b.isVisible());
		assertEquals("0", get("Ctl1", "Visible"));
	}

	@Test
	public void severalPropertiesAtOnceThroughPropListAndPropSep() throws Exception {
		h = HostPlayer.start();
		add("AT", line(2, 100, 400, "", ""));
		// The default separator is this one character; PropValues is split and joined with
		// whatever PropSep holds.
		assertEquals("\u008a", get("Ctl2", "PropSep"));
		// The $ suffixes are kept, since the list reads back exactly as set.
		assertEquals(0, set("Ctl2", "PropList", "Col,Line,Text$,TextColour$"));
		assertEquals(0, set("Ctl2", "PropSep", "|"));
		assertEquals("Col,Line,Text$,TextColour$", get("Ctl2", "PropList"));
		assertEquals("|", get("Ctl2", "PropSep"));
		// Values go to the properties at the same place in PropList: 3 to Col, 10 to Line, Moved
		// to Text$ and RED to TextColour$.
		assertEquals(0, set("Ctl2", "PropValues", "3|10|Moved|RED"));
		JTextField t = (JTextField)ctl("Ctl2");
		assertEquals(3 * model().getCharWidth(), t.getX());
		assertEquals(10 * model().getCharHeight(), t.getY());
		assertEquals("Moved", t.getText());
		assertEquals(Color.red, t.getForeground());
		// Reading PropValues joins the current values with the separator, in PropList order.
		assertEquals("3|10|Moved|RED", get("Ctl2", "PropValues"));
		// A separator where a value belongs gives that property an empty value.
		assertEquals(0, set("Ctl2", "PropList", "Text$,Line"));
		assertEquals(0, set("Ctl2", "PropValues", "|11"));
		assertEquals("", t.getText());
		assertEquals("|11", get("Ctl2", "PropValues"));
	}

	@Test
	public void enableHideShowLockAndRemove() throws Exception {
		h = HostPlayer.start();
		add("AC", button('B', 1, 0, 100, 200, "OK", "", ""));
		add("AT", line(2, 100, 400, "", ""));
		add("AC", button('C', 3, 0, 100, 600, "Check", "", ""));
		add("AC", button('R', 4, 1, 100, 800, "One", "", ""));
		add("AC", button('R', 4, 2, 1200, 800, "Two", "", ""));
		Component b = (Component)ctl("Ctl1"), c = (Component)ctl("Ctl3");
		// KE takes 0 to disable and 1 to enable, and Enabled reports the same state.
		assertEquals(0, state("KE", "Ctl1", 0));
		assertFalse(b.isEnabled());
		assertEquals("0", get("Ctl1", "Enabled"));
		assertEquals(0, state("KE", "Ctl1", 1));
		assertTrue(b.isEnabled());
		// KH hides the control and KS shows it again.
		assertEquals(0, state("KH", "Ctl3"));
		assertFalse(c.isVisible());
		assertEquals(0, state("KS", "Ctl3"));
		assertTrue(c.isVisible());
		// KL with 0 makes the line read-only and with 1 editable again.
		assertEquals(0, state("KL", "Ctl2", 0));
		assertFalse(((JTextField)ctl("Ctl2")).isEditable());
		assertEquals(0, state("KL", "Ctl2", 1));
		assertTrue(((JTextField)ctl("Ctl2")).isEditable());
		// A radio group goes member by member, and with its last member.
		assertEquals(26, state("KR", "Ctl4"));
		Component one = (Component)ctl("Ctl4:1");
		assertEquals(0, state("KR", "Ctl4:1"));
		assertNull(ctl("Ctl4:1"));
		// A removed member leaves its Swing parent as well as the control table.
		assertNull(one.getParent());
		assertNotNull(ctl("Ctl4"));
		assertEquals(0, state("KR", "Ctl4:2"));
		assertNull(ctl("Ctl4"));
		// Once the last member is gone the group name is unknown, so PG gives 65, as for a control
		// that never existed.
		assertEquals(65, h.status("PG", HostPlayer.p().s("Ctl4").s("Value").b(0).get()));
		assertEquals(0, state("KR", "Ctl1"));
		assertNull(b.getParent());
		// Removing the same control a second time gives 65.
		assertEquals(65, state("KR", "Ctl1"));
	}

	@Test
	public void focusFromTheHostAndTheUserReachesTheHostAndTheStatusBar() throws Exception {
		h = HostPlayer.start();
		add("AC", button('B', 1, 0, 100, 200, "OK", "Press OK", ""));
		add("AC", button('C', 3, 0, 100, 600, "Check", "Tick to agree", ""));
		add("AC", button('R', 4, 1, 100, 800, "One", "", ""));
		add("AC", button('R', 4, 2, 1200, 800, "Two", "", ""));
		// Each control gets an OnFocusCtl number, which the host receives as "ctl n" when that
		// control gains focus; KF on Ctl4 covers both radio members.
		assertEquals(0, state("KF", "Ctl1", 101));
		assertEquals(0, state("KF", "Ctl3", 103));
		assertEquals(0, state("KF", "Ctl4", 104));
		assertEquals("101", get("Ctl1", "OnFocusCtl"));
		MainWindow mw = h.gui.MainWin;
		// requestFocusInWindow only works in a focused window, so the window is raised until it
		// has focus.
		assertTrue(until(() -> { if (!mw.isFocused()) mw.toFront(); return mw.isFocused(); }));
		StatusBar sb = mw.statusBar;
		// The message before any control has focus, expected again when focus goes to a control
		// with an empty Msg or to the plane.
		String first = sb.getMessage();
		// Focus given by the host with KG must bring the same event and status bar message as a
		// user's focus change.
		assertEquals(0, state("KG", "Ctl1"));
		assertTrue(h.awaitEvent("ctl 101"));
		assertTrue(until(() -> sb.getMessage().equals("Press OK")));
		assertEquals("1", get("Ctl1", "Focus"));
		focus("Ctl3");
		assertEquals("ctl 103", h.event());
		assertTrue(until(() -> sb.getMessage().equals("Tick to agree")));
		// Moving between the members of one radio group tells the host once.
		focus("Ctl4:1");
		assertEquals("ctl 104", h.event());
		assertTrue(until(() -> ((Component)ctl("Ctl4:1")).hasFocus()));
		assertTrue(until(() -> sb.getMessage().equals(first)));
		// Moving to the second member sends nothing: the next event read is the one for Ctl3.
		focus("Ctl4:2");
		assertTrue(until(() -> ((Component)ctl("Ctl4:2")).hasFocus()));
		focus("Ctl3");
		assertEquals("ctl 103", h.event());
		// The text plane is not a control, so focus on it brings back the first message.
		Component plane = h.gui.getHighCanvas().getTextPlaneView().getImplComponent();
		SwingUtilities.invokeAndWait(() -> plane.requestFocusInWindow());
		assertTrue(until(() -> plane.hasFocus() && sb.getMessage().equals(first)));
	}

	@Test
	public void errorsForUnsupportedPropertiesUnknownAndUnavailableControls() throws Exception {
		h = HostPlayer.start();
		add("AC", button('B', 1, 0, 100, 200, "OK", "", ""));
		add("AC", button('C', 3, 0, 100, 600, "Check", "", ""));
		// cmd returns the raw reply with the status in its first byte; a button has no Value, so
		// PG gives 88, and PS of Auto, listed only for text lines, gives 88 too.
		assertEquals(88, h.cmd("PG", HostPlayer.p().s("Ctl1").s("Value").b(0).get())[0]);
		assertEquals(88, set("Ctl1", "Auto", "1"));
		// Ctl9 was never added, so PG, PS, KL and KG on it all give 65.
		assertEquals(65, h.cmd("PG", HostPlayer.p().s("Ctl9").s("Col").b(0).get())[0]);
		assertEquals(65, set("Ctl9", "Col", "3"));
		assertEquals(65, state("KL", "Ctl9", 0));
		assertEquals(65, state("KG", "Ctl9"));
		// KG on a disabled control, or on a hidden one, gives 13.
		assertEquals(0, state("KE", "Ctl1", 0));
		assertEquals(13, state("KG", "Ctl1"));
		assertEquals(0, state("KH", "Ctl3"));
		assertEquals(13, state("KG", "Ctl3"));
		// The failed calls above leave Ctl1 at the column it was added at.
		assertEquals("1", get("Ctl1", "Col"));
	}
}
