/*
 * Drives the client's dialog and look-and-feel host commands end to end: each test starts a
 * HostPlayer, sends a command, then checks the Swing state and the reply. A command that opens a
 * modal dialog goes through send, which runs the call on its own thread. The test then finds the
 * dialog with await, works it with press or direct component calls, and collects the reply with
 * text. tearDown puts back the shared static state the tests change: the client, the multiline
 * padding, the information icon and a non-Metal look and feel.
 */
package lorrirex;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javxbaseui.PvxGUIManager;
import javxclientcontrol.JavXUtil;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

public class DialogsTest {
	/**
	 * Set by each test when it starts the client; it stays null if a test stops before that, so
	 * tearDown skips the shutdown and the look-and-feel reset.
	 */
	HostPlayer h;

	@After
	public void tearDown() throws Exception {
		if (h != null) h.end();
		// Static values outlive each client, so they are cleared here to keep one test's padding
		// and information icon from reaching the next.
		MainWindow.mlPad = null;
		UIManager.put("OptionPane.informationIcon", null);
		// A switched look stays in UIManager for the whole JVM, so anything other than Metal is
		// switched back on the event thread.
		if (h != null && !UIManager.getLookAndFeel().getName().equals("Metal"))
			SwingUtilities.invokeAndWait(() -> h.gui.setLookAndFeel("metal"));
	}

	/** Sends a command without waiting; the reply is the task's result. */
	FutureTask<int[]> send(String code, byte[] payload) {
		// The command waits for the answer to a modal dialog, so it runs on its own thread while
		// the calling thread finds and works the dialog and reads the result later.
		FutureTask<int[]> t = new FutureTask<>(() -> h.cmd(code, payload));
		new Thread(t).start();
		return t;
	}

	/** The reply's data as text; fails on an error status. */
	static String text(FutureTask<int[]> t) throws Exception {
		// Waits at most 20 seconds; r[0] is the status and each later int is one character, so {0,
		// 'N', 'O'} gives NO.
		int[] r = t.get(20, TimeUnit.SECONDS);
		assertEquals("status", 0, r[0]);
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < r.length; i++) sb.append((char)r[i]);
		return sb.toString();
	}

	/** The first showing component of that type in a showing dialog, waiting for it to come up. */
	<T> T await(Class<T> type) throws Exception {
		// Polls up to 100 times with 100 ms sleeps, about ten seconds, because the dialog opens on
		// another thread after send returns.
		for (int i = 0; i < 100; i++) {
			Object found = HostPlayer.on(() -> {
				Object o = null;
				// Only showing JDialogs are searched and the first match is kept; later windows
				// are still looped over, but o is no longer replaced.
				for (Window w : Window.getWindows())
					if (o == null && w instanceof JDialog && w.isShowing()) o = find(w, type);
				return o;
			});
			if (found != null) return type.cast(found);
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	static Object find(Component c, Class<?> type) {
		// Depth-first in child order; a matching but hidden component is not returned, though its
		// children are still searched.
		if (type.isInstance(c) && c.isShowing()) return c;
		if (c instanceof Container)
			for (Component k : ((Container)c).getComponents()) {
				Object f = find(k, type);
				if (f != null) return f;
			}
		return null;
	}

	/** Presses the button with that text in the dialog showing the pane. */
	static void press(Component pane, String label) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Runs on the event thread and clicks every button in the dialog whose text equals
			// label exactly, so No does not match None.
			for (Object b : buttons(SwingUtilities.getWindowAncestor(pane)))
				if (((AbstractButton)b).getText().equals(label)) ((AbstractButton)b).doClick();
		});
	}

	static java.util.List<AbstractButton> buttons(Container c) {
		java.util.List<AbstractButton> l = new java.util.ArrayList<>();
		for (Component k : c.getComponents()) {
			// A button's own children are not searched; any other container is walked recursively
			// in component order.
			if (k instanceof AbstractButton) l.add((AbstractButton)k);
			else if (k instanceof Container) l.addAll(buttons((Container)k));
		}
		return l;
	}

	static Icon iconOf(Container c) {
		for (Component k : c.getComponents()) {
			// Depth-first; the first label in component order that carries an icon is returned.
			if (k instanceof JLabel && ((JLabel)k).getIcon() != null) return ((JLabel)k).getIcon();
			Icon i = k instanceof Container ? iconOf((Container)k) : null;
			if (i != null) return i;
		}
		return null;
	}

	static String labels(Container c) {
		StringBuilder sb = new StringBuilder();
		// Button texts in component order, joined by single spaces, for example Yes No Cancel.
		for (AbstractButton b : buttons(c)) sb.append(b.getText()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void messageBoxShowsIconLinesButtonsAndAnswersTheButtonPressed() throws Exception {
		h = HostPlayer.start();
		FutureTask<int[]> t = send("DM", HostPlayer.p().s("YESNOCANCEL,exclamation").s("Save it?\u008aThe file\twas edited.").s("Warn").get());
		JOptionPane pane = await(JOptionPane.class);
		assertEquals(JOptionPane.WARNING_MESSAGE, pane.getMessageType());
		assertEquals("Save it?\nThe file    was edited.", pane.getMessage());
		assertEquals("Warn", ((JDialog)SwingUtilities.getWindowAncestor(pane)).getTitle());
		assertEquals("Yes No Cancel", labels(pane));
		press(pane, "No");
		// The reply is the pressed button's name in upper case.
		assertEquals("NO", text(t));
	}

	@Test
	public void messageBoxOwnButtonsComeBackUpperCasedAndClosingGivesTheDefault() throws Exception {
		h = HostPlayer.start();
		// ABORT brings its two companion buttons and stop gives the error icon; an empty title
		// string is accepted.
		FutureTask<int[]> t = send("DM", HostPlayer.p().s("ABORT,stop").s("Disk error").s("").get());
		JOptionPane pane = await(JOptionPane.class);
		assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
		assertEquals("Abort Retry Ignore", labels(pane));
		press(pane, "Retry");
		assertEquals("RETRY", text(t));

		t = send("DM", HostPlayer.p().s("YESNO").s("Quit?").s("").get());
		Window w = SwingUtilities.getWindowAncestor(await(JOptionPane.class));
		// Closing the window instead of pressing a button answers NO for a YESNO box.
		SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		assertEquals("NO", text(t));
	}

	@Test
	public void messageBoxTimesOut() throws Exception {
		h = HostPlayer.start();
		long t0 = System.currentTimeMillis();
		// TIM=1 asks for a one-second timeout; the reply is then UNINITIALIZEDVALUE, at least 1000
		// ms have passed, and the box is gone.
		FutureTask<int[]> t = send("DM", HostPlayer.p().s("info,TIM=1").s("Wait").s("").get());
		JOptionPane pane = await(JOptionPane.class);
		assertEquals("UNINITIALIZEDVALUE", text(t));
		assertTrue(System.currentTimeMillis() - t0 >= 1000);
		assertFalse(pane.isShowing());
	}

	@Test
	public void hostImageReplacesTheMessageBoxIcon() throws Exception {
		h = HostPlayer.start();
		File png = File.createTempFile("icon", ".png");
		png.deleteOnExit();
		ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		// DI takes name=path and sets the image for that icon name; it answers status 0 on success
		// and 1 when the file cannot be read, as the last assertion checks.
		assertEquals(0, h.status("DI", HostPlayer.p().s("info=" + png.getPath()).get()));
		FutureTask<int[]> t = send("DM", HostPlayer.p().s("info").s("Look").s("").get());
		JOptionPane pane = await(JOptionPane.class);
		Icon icon = iconOf(pane);
		assertEquals(40, icon.getIconWidth());
		assertEquals(30, icon.getIconHeight());
		press(pane, "OK");
		text(t);
		assertEquals(1, h.status("DI", HostPlayer.p().s("info=/no/such.png").get()));
	}

	@Test
	public void fileBoxOpensInTheFolderAndAnswersThePathOrNothing() throws Exception {
		h = HostPlayer.start();
		Path dir = Files.createTempDirectory("lorrirex");
		File f = Files.write(dir.resolve("a.txt"), "x".getBytes()).toFile();
		// Payload: start folder, title, then a byte choosing the kind, 0 for open and 1 for save.
		FutureTask<int[]> t = send("DF", HostPlayer.p().s(dir.toString()).s("Pick one").b(0).get());
		JFileChooser ch = await(JFileChooser.class);
		// Both sides are made canonical because the same temp folder can be spelled as different
		// paths, for example through a symbolic link.
		assertEquals(dir.toFile().getCanonicalFile(), ch.getCurrentDirectory().getCanonicalFile());
		assertEquals(JFileChooser.OPEN_DIALOG, ch.getDialogType());
		assertEquals("Pick one", ch.getDialogTitle());
		SwingUtilities.invokeAndWait(() -> { ch.setSelectedFile(f); ch.approveSelection(); });
		// Approving answers the absolute path; cancelling, below, answers an empty string.
		assertEquals(f.getAbsolutePath(), text(t));

		t = send("DF", HostPlayer.p().s(dir.toString()).s("").b(1).get());
		JFileChooser save = await(JFileChooser.class);
		assertEquals(JFileChooser.SAVE_DIALOG, save.getDialogType());
		SwingUtilities.invokeAndWait(() -> save.cancelSelection());
		assertEquals("", text(t));
	}

	/** The login answer: user and password as str16, then the change flag. */
	static String login(String user, String password, int change) {
		// Each string is a zero char, a length char and the text, so login("alice", "s3cret", 1)
		// is \0 \5 alice \0 \6 s3cret \1.
		return (char)0 + "" + (char)user.length() + user + (char)0 + (char)password.length() + password + (char)change;
	}

	@Test
	public void loginBoxHandsUserPasswordAndChangeFlagToTheHost() throws Exception {
		h = HostPlayer.start();
		FutureTask<int[]> t = send("DL", HostPlayer.p().s("Login").s("User Name:").s("Password:").get());
		// The password field is awaited because both forms have one; its window is the loginBox.
		loginBox box = (loginBox)SwingUtilities.getWindowAncestor(await(JPasswordField.class));
		// With the title Login, the user field is plain text and the change-password box is shown.
		assertFalse(box.userValue instanceof JPasswordField);
		assertTrue(box.chngPassBx.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			box.userValue.setText("alice");
			box.passValue.setText("s3cret");
			box.chngPassBx.setSelected(true);
			box.okBtn.doClick();
		});
		assertEquals(login("alice", "s3cret", 1), text(t));
	}

	@Test
	public void changePasswordFormIsMaskedAndExitAnswersEmptyValues() throws Exception {
		h = HostPlayer.start();
		FutureTask<int[]> t = send("DL", HostPlayer.p().s("Please Change Your Password").s("New Password:").s("Again:").get());
		loginBox box = (loginBox)SwingUtilities.getWindowAncestor(await(JPasswordField.class));
		// With the change-password title, the first field is masked too and the change box is
		// hidden.
		assertTrue(box.userValue instanceof JPasswordField);
		assertFalse(box.chngPassBx.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			box.userValue.setText("new");
			box.passValue.setText("new");
			box.exitBtn.doClick();
		});
		// Exit answers an empty user, an empty password and flag 0, whatever was typed.
		assertEquals(login("", "", 0), text(t));
	}

	@Test
	public void lookAndFeelSwitchesRepaintsControlsAndGoesBack() throws Exception {
		h = HostPlayer.start("lookandfeel=metal");
		// AC creates button control Ctl1 in the top window, so the look switch can be checked on a
		// live control.
		assertEquals(0, h.status("AC", HostPlayer.p().b('B').w(1).b(0).w(100).w(200).w(1000).w(100).s("&OK").s("").w(0).s("").s("").s("").w(0).get()));
		pvxButton btn = (pvxButton)h.gui.getHighActiveCtrls().get("Ctl1");
		JavXInternalFrame w1 = (JavXInternalFrame)h.gui.getHighWindow();
		// DK takes a look name and a flag byte; after Motif, the button's UI class changes and the
		// internal frame keeps its title-bar-free UI without a border. Colour slot 15, the desktop
		// and the text control colour also follow the new UIManager defaults.
		assertEquals(0, h.status("DK", HostPlayer.p().s("motif").b(1).get()));
		assertEquals("CDE/Motif", h.read("DN", new byte[0]));
		assertTrue(btn.getUI().getClass().getName().contains("Motif"));
		assertTrue(w1.getUI() instanceof noTitleBarIntFrm);
		assertNull(w1.getBorder());
		assertEquals(UIManager.getColor("Button.background"), PvxGUIManager.extendedScreenColours[15]);
		assertEquals(PvxGUIManager.extendedScreenColours[15], h.gui.MainWin.desktop.getBackground());
		assertEquals(UIManager.getColor("TextField.background"), h.gui.textCtrlColor);

		// A full class name is accepted as well as the keywords; pvx3d gives Metal here, and os
		// default gives the platform's system look.
		assertEquals(0, h.status("DK", HostPlayer.p().s("javax.swing.plaf.nimbus.NimbusLookAndFeel").b(1).get()));
		assertEquals("Nimbus", h.read("DN", new byte[0]));
		assertEquals(0, h.status("DK", HostPlayer.p().s("pvx3d").b(1).get()));
		assertEquals("Metal", h.read("DN", new byte[0]));
		assertTrue(btn.getUI().getClass().getName().contains("Metal"));
		assertEquals(0, h.status("DK", HostPlayer.p().s("os default").b(0).get()));
		assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
	}

	@Test
	public void aLookThatIsNotHereLeavesTheCurrentOne() throws Exception {
		h = HostPlayer.start();
		// The test expects mac and an unknown class name to leave Motif in place while still
		// answering status 0.
		assertEquals(0, h.status("DK", HostPlayer.p().s("motif").b(1).get()));
		assertEquals(0, h.status("DK", HostPlayer.p().s("mac").b(1).get()));
		assertEquals(0, h.status("DK", HostPlayer.p().s("no.such.LookAndFeel").b(1).get()));
		assertEquals("CDE/Motif", h.read("DN", new byte[0]));
	}

	/** A copy of an installed TrueType font with its family and font name renamed, the same lengths kept. */
	static File renamedFont(String[] family) throws Exception {
		Path ttf;
		// The first .ttf in sorted path order is used, so each run picks the same file; with no
		// fonts folder or no such file, the assumption skips the test.
		try (Stream<Path> s = Files.walk(Paths.get("/usr/share/fonts"))) {
			ttf = s.filter(p -> p.toString().endsWith(".ttf")).sorted().findFirst().orElse(null);
		} catch (java.io.IOException e) {
			ttf = null;
		}
		Assume.assumeNotNull(ttf);
		byte[] b = Files.readAllBytes(ttf);
		Font font = Font.createFont(Font.TRUETYPE_FONT, ttf.toFile());
		String[] from = { font.getFontName(), font.getFamily() }, to = new String[2];
		for (int k = 0; k < 2; k++) {
			// The replacement has the original's length, so a 9-char name becomes LrxN0QQQQ and
			// lengths and offsets inside the font stay right; the digit k keeps the new font name
			// and family apart.
			to[k] = ("LrxN" + k + "QQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQ").substring(0, from[k].length());
			// When the family equals the font name, the first pass has already rewritten every
			// copy, so the family must get the same replacement or family[0] would name text that
			// is not in the file.
			if (from[k].equals(from[0])) to[k] = to[0];
			// Each name is searched in single-byte and UTF-16BE form, and every match is
			// overwritten in place.
			for (java.nio.charset.Charset cs : new java.nio.charset.Charset[] { StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16BE }) {
				byte[] f = from[k].getBytes(cs), t = to[k].getBytes(cs);
				for (int i = 0; i + f.length <= b.length; i++)
					if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(b, i, i + f.length), f)) System.arraycopy(t, 0, b, i, t.length);
			}
		}
		// The renamed family is handed back through the one-element array.
		family[0] = to[1];
		File f = File.createTempFile("font", ".ttf");
		f.deleteOnExit();
		Files.write(f.toPath(), b);
		return f;
	}

	@Test
	public void hostReadsFontNamesWithTheLoadedFontsAndUIDefaults() throws Exception {
		String[] name = new String[1];
		File font = renamedFont(name);
		// The second URL points at no file, yet the list below still holds the renamed font, so a
		// bad entry does not stop the others.
		h = HostPlayer.start("loadexternalfonts=" + font.toURI() + ",file:/no/such.ttf");
		java.util.List<String> fonts = java.util.Arrays.asList(h.read("DA", new byte[0]).split(","));
		assertTrue(fonts.contains("Dialog"));
		assertTrue(fonts.contains(name[0]));

		// DU answers a UIManager value's toString; * lists every entry as [Key: k] = v followed by
		// a comma, and an unknown key gives status 1.
		assertEquals(UIManager.get("Button.background").toString(), h.read("DU", HostPlayer.p().s("Button.background").get()));
		String all = h.read("DU", HostPlayer.p().s("*").get());
		assertTrue(all.contains("[Key: Button.background] = " + UIManager.get("Button.background") + ","));
		assertEquals(1, h.status("DU", HostPlayer.p().s("No.such.key").get()));
	}

	@Test
	public void startParametersReachTheHostAndPadTextControls() throws Exception {
		h = HostPlayer.start("ml_padding=3,20,3,4", "shop=north");
		// GETPARAM answers a start parameter's value, or empty text for a parameter that was not
		// given.
		assertEquals("north", h.read("DP", HostPlayer.p().s("GETPARAM shop").get()));
		assertEquals("", h.read("DP", HostPlayer.p().s("GETPARAM none").get()));
		assertEquals("1", h.read("DC", new byte[0]));
		assertEquals("0", h.read("DS", new byte[0]));
		// AT with kind M makes text control Ctl2, whose margin must come from ml_padding in the
		// order top, left, bottom, right.
		assertEquals(0, h.status("AT", HostPlayer.p().b('M').w(2).w(100).w(400).w(2000).w(100).b(0).w(20)
			.s("").s("").w(0).s("").s("typed").s("").s("").b(0).w(0).get()));
		pvxSingleLine line = (pvxSingleLine)h.gui.getHighActiveCtrls().get("Ctl2");
		assertEquals(new Insets(3, 20, 3, 4), line.getMargin());
	}

	@Test
	public void pvx3dGoesBackToALookWhoseNameIsNoKeyword() throws Exception {
		h = HostPlayer.start();
		// Replies are not checked here; only the final look name is.
		h.cmd("DK", HostPlayer.p().s("motif").b(0).get());
		boolean windows = JavXUtil.isWindows;
		// isWindows is static, so it is forced true only for the pvx4d switch and restored in
		// finally even if the command throws.
		JavXUtil.isWindows = true;
		try {
			h.cmd("DK", HostPlayer.p().s("pvx4d").b(0).get());
		} finally {
			JavXUtil.isWindows = windows;
		}
		h.cmd("DK", HostPlayer.p().s("metal").b(0).get());
		h.cmd("DK", HostPlayer.p().s("pvx3d").b(0).get());
		// The test expects pvx3d to return to Motif, the look in use before pvx4d, not to the
		// Metal chosen just before it.
		assertEquals("CDE/Motif", h.read("DN", new byte[0]));
	}
}
