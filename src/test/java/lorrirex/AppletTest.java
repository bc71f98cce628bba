/*
 * JUnit tests that run the Swing applet in a frame against a HostPlayer and check where host
 * windows and controls end up. startApplet turns the parameters into a table that a stub answers
 * from, shows the frame, then lets the player call init and start once it has a port. The player
 * then talks to the applet's own connection control. tearDown ends the player, disposes the frame
 * on the event thread and resets the applet flag so later tests do not inherit it.
 */
package lorrirex;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.net.URL;
import java.util.Hashtable;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javxclientcontrol.ConnectionControl;
import javxclientcontrol.JavXUtil;
import org.junit.After;
import org.junit.Test;

public class AppletTest {
	HostPlayer h;
	JFrame page;
	SwingApplet applet;

	@After
	public void tearDown() throws Exception {
		if (h != null) h.end();
		// invokeAndWait so the frame is gone before the next test builds its own.
		if (page != null) SwingUtilities.invokeAndWait(() -> page.dispose());
		JavXUtil.isApplet = false;
	}

	/** Holds the applet in a frame as examples/AppletPage.java does, with these parameters. */
	void startApplet(String... params) throws Exception {
		// Builds the table that getParameter reads; the port is put into this same table later.
		Hashtable p = ConnectionControl.parseArgs(params);
		applet = new SwingApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			// Reads the live table, so the port added in the start callback is seen by init.
			public String getParameter(String name) { return (String)p.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int w, int h) {}
		});
		SwingUtilities.invokeAndWait(() -> {
			page = new JFrame("page");
			page.add(applet);
			page.setSize(800, 600);
			page.setVisible(true);
		});
		// The callback gets the player's port and must store it before init, since init reads its
		// parameters.
		h = HostPlayer.start(port -> {
			p.put("port", "" + port);
			applet.init();
			applet.start();
			return applet.cc;
		}, false);
	}

	Component window1() {
		return (Component)h.gui.ActiveWindows.get("Window1");
	}

	@Test
	public void windowOneShowsInsideTheApplet() throws Exception {
		startApplet("onapplet=true", "basewinwidth=40", "basewinheight=10");
		assertSame(applet.getDeskTopContainer(), window1().getParent());
		h.text("Inside");
		// Adds push button 1 so the test can check that it lands under the applet.
		h.cmd("AC", HostPlayer.p().b('B').w(1).b(0).w(100).w(200).w(1000).w(200).s("OK").s("").w(0).s("").s("").s("").w(0).get());
		// The text sent above must fill the first cell of the top canvas.
		assertEquals('I', h.gui.getHighCanvas().getTextPlaneModel().getChar(0, 0));
		assertTrue(SwingUtilities.isDescendingFrom((Component)h.gui.getHighActiveCtrls().get("Ctl1"), applet));
		// With window one on the applet, the main window stays hidden.
		assertFalse(h.gui.MainWin.isVisible());
	}

	@Test
	public void hostWindowsOpenOnTheAppletWithDialsOnApplet() throws Exception {
		startApplet("onapplet=true", "dialsonapplet=true");
		// addWindow runs on the event thread; with dialsonapplet the second window must be an
		// internal frame on the applet's desktop.
		SwingUtilities.invokeAndWait(() -> h.gui.addWindow(2, 2, 20, 5, "Second", 2, null, new int[0], true, true));
		Component w2 = (Component)h.gui.ActiveWindows.get("Window2");
		assertTrue(w2 instanceof JavXInternalFrame);
		assertSame(applet.getDeskTopContainer(), w2.getParent());
	}

	@Test
	public void getParamReadsTheAppletsParameter() throws Exception {
		startApplet("onapplet=true", "lookandfeel=metal", "colour=blue");
		assertEquals("blue", h.read("DP", HostPlayer.p().s("GETPARAM colour").get()));
	}

	@Test
	public void endSessionTakesWindowOneOffTheApplet() throws Exception {
		startApplet("onapplet=true");
		Component w1 = window1();
		// The status 0 here is ES's own reply; sync then waits for the window to be taken down.
		assertEquals(0, h.status("ES", new byte[0]));
		h.sync();
		assertNull(w1.getParent());
		assertEquals(0, applet.getDeskTopContainer().getComponentCount());
		// The session is already over, so tearDown must not end the player again.
		h = null;
	}

	@Test
	public void getParamOfAnUndefinedOrNoNameIsEmpty() throws Exception {
		startApplet("onapplet=true");
		assertEquals("", h.read("DP", HostPlayer.p().s("GETPARAM colour").get()));
		// GETPARAM with no name after it reads as empty, just like an undefined name.
		assertEquals("", h.read("DP", HostPlayer.p().s("GETPARAM").get()));
	}
}
