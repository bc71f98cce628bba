package lorrirex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.util.Hashtable;
import javax.swing.JApplet;
import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;
import javxbaseui.PvxCanvas;
import javxclientcontrol.ConnectionControl;
import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;

/**
 * The client embedded in a page: window 1 (with onapplet=true) and, with dialsonapplet=true,
 * the host's windows sit on this applet's desktop. Its parameters are the start parameters of
 * the command line. What the client asks of it as a window goes to window 1.
 */
public class SwingApplet extends JApplet implements SwingWindow {
	static final String[] PARAMS = { "host", "port", "basewinwidth", "basewinheight", "lookandfeel", "onapplet",
		"wdwicon", "ml_padding", "loadexternalfonts", "dialsonapplet", "ismas90", "printer", "printfile" };
	JDesktopPane desktop = new JDesktopPane();
	public ConnectionControl cc;

	public void init() {
		setContentPane(desktop);
		JavXUtil.isApplet = true;
	}

	/** Connects to the host with the page's parameters and reads it on a thread of its own. */
	public void start() {
		Hashtable p = new Hashtable();
		for (int i = 0; i < PARAMS.length; i++)
			if (getParameter(PARAMS[i]) != null) p.put(PARAMS[i], getParameter(PARAMS[i]));
		try {
			cc = ConnectionControl.start(p, this);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Thread t = new Thread(() -> {
			try {
				cc.readLoop();
			} catch (IOException e) {}
		});
		t.setDaemon(true);
		t.start();
	}

	SwingWindow win1() {
		return (SwingWindow)cc.getPvxGuiManager().ActiveWindows.get("Window1");
	}

	public Container getDeskTopContainer() { return desktop; }
	public Container getPvxCompContainer() { return win1().getPvxCompContainer(); }
	public Hashtable getActiveCtrls() { return win1().getActiveCtrls(); }
	public PvxCanvas getCanvas() { return win1().getCanvas(); }
	public boolean isDialWMnu() { return false; }
	public boolean isDialogue() { return false; }
	public void addToHeight(int h) { win1().addToHeight(h); }
	public void addToWidth(int w) { win1().addToWidth(w); }
	public boolean getScrllHeight() { return win1().getScrllHeight(); }
	public boolean getScrllWidth() { return win1().getScrllWidth(); }
	public void setScrllHeight(boolean b) { win1().setScrllHeight(b); }
	public void setScrllWidth(boolean b) { win1().setScrllWidth(b); }
	public void removeAllCtrl(boolean disposed) { win1().removeAllCtrl(disposed); }

	public void toFront() {
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w != null) w.toFront();
	}

	/** Takes the host's windows off the page. */
	public void dispose() {
		desktop.removeAll();
		desktop.repaint();
	}

	public JavXInternalFrame addChildWindow(int argX, int argY, int argWidth, int argHeight, String title, int[] curAttrb,
			int winNumb, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable, boolean withTitle,
			int barHeight, boolean statBar, boolean textWin, boolean border, PvxHost applet) {
		return win1().addChildWindow(argX, argY, argWidth, argHeight, title, curAttrb, winNumb, resizable, closable,
			maximizable, iconifiable, withTitle, barHeight, statBar, textWin, border, applet);
	}
}
