package lorrirex;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;
import javxclientcontrol.ConnectionControl;

/** Plays the host for a test: starts the client as main does, sends text and commands, reads what comes back. */
public class HostPlayer {
	public ConnectionControl cc;
	public SwingGUIManager gui;
	Socket sock;
	OutputStream out;
	final BlockingQueue<int[]> replies = new LinkedBlockingQueue<>();
	/** Keys, mouse records, control events and popup responses, as the stand-in host prints them. */
	public final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	Thread loop;

	public static HostPlayer start(String... params) throws Exception {
		return start(port -> {
			Hashtable p = ConnectionControl.parseArgs(params);
			p.put("port", "" + port);
			return ConnectionControl.start(p, null);
		}, true);
	}

	/** Starts a client on the given port. */
	public interface Client {
		ConnectionControl start(int port) throws Exception;
	}

	/** Starts the client and, unless it reads the host itself (an applet), its read loop. */
	public static HostPlayer start(Client client, boolean readLoop) throws Exception {
		HostPlayer h = new HostPlayer();
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				h.sock = ss.accept();
			} catch (IOException e) {}
		});
		t.start();
		h.cc = client.start(ss.getLocalPort());
		t.join();
		ss.close();
		h.gui = (SwingGUIManager)h.cc.getPvxGuiManager();
		h.out = h.sock.getOutputStream();
		DataInputStream in = new DataInputStream(new BufferedInputStream(h.sock.getInputStream()));
		Thread r = new Thread(() -> h.read(in));
		r.setDaemon(true);
		r.start();
		if (readLoop) {
			h.loop = new Thread(() -> {
				try {
					h.cc.readLoop();
				} catch (IOException e) {}
			});
			h.loop.setDaemon(true);
			h.loop.start();
		}
		h.sync();
		return h;
	}

	void read(DataInputStream in) {
		try {
			while (true) {
				int c = in.readUnsignedByte();
				if (c != 0) { events.add("key " + c); continue; }
				int k = in.readUnsignedByte();
				if (k == 0xFF) events.add("mouse " + in.readUnsignedByte());
				else if (k == 0xFE) events.add("ctl " + in.readShort());
				else if (k == 0xFC) {
					int ctl = in.readShort();
					byte[] id = new byte[in.readUnsignedShort()];
					in.readFully(id);
					events.add("popup " + ctl + " " + new String(id, "ISO-8859-1"));
				} else if (k == 0xFD) {
					int st = in.readUnsignedByte();
					byte[] d = new byte[in.readUnsignedShort()];
					in.readFully(d);
					int[] r = new int[d.length + 1];
					r[0] = st;
					for (int i = 0; i < d.length; i++) r[i + 1] = d[i] & 0xFF;
					replies.add(r);
				} else events.add("key ext mod=" + k + " code=" + in.readUnsignedByte());
			}
		} catch (IOException e) {}
	}

	public void text(String s) throws IOException {
		out.write(s.getBytes("ISO-8859-1"));
		out.flush();
	}

	/** A command frame: ESC, the code, the payload's 16-bit length, the payload. */
	public static byte[] frame(String code, byte[] payload) {
		return new P().b(27).b(code.charAt(0)).b(code.charAt(1)).w(payload.length).raw(payload).get();
	}

	/** Sends a command without waiting for a reply. */
	public void send(String code, byte[] payload) throws IOException {
		out.write(frame(code, payload));
		out.flush();
	}

	/** Sends a command and waits for its reply: element 0 is the status, the rest the data. */
	public int[] cmd(String code, byte[] payload) throws Exception {
		send(code, payload);
		int[] r = replies.poll(20, TimeUnit.SECONDS);
		if (r == null) throw new AssertionError("no reply to " + code);
		// After it answers, the read loop shows the controls it added (key events reach only a
		// control that shows).
		for (int i = 0; i < 100 && on(() -> gui.getHighCanvas() != null && gui.getHighCanvas().getTextPlaneModel().isCtrlAdded()); i++)
			Thread.sleep(10);
		return r;
	}

	/** The status of a command's reply. */
	public int status(String code, byte[] payload) throws Exception {
		return cmd(code, payload)[0];
	}

	/** The data of a command's reply, as text; fails on an error status. */
	public String read(String code, byte[] payload) throws Exception {
		int[] r = cmd(code, payload);
		if (r[0] != 0) throw new AssertionError(code + " answered error " + r[0]);
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < r.length; i++) sb.append((char)r[i]);
		return sb.toString();
	}

	/** Waits for the next event of the client, or null; the frames' resize reports (-1105), which come when the window system is ready, are passed over. */
	public String event() throws InterruptedException {
		String s;
		while ("ctl -1105".equals(s = events.poll(5, TimeUnit.SECONDS)));
		return s;
	}

	/** Waits for an event and drops the ones before it; false if it does not come. */
	public boolean awaitEvent(String e) throws InterruptedException {
		String s;
		while ((s = events.poll(5, TimeUnit.SECONDS)) != null) if (s.equals(e)) return true;
		return false;
	}

	/** What c gives when run on the Swing thread. */
	public static <T> T on(java.util.concurrent.Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return (T)r[0];
	}

	/** A user's event, posted to the event queue as the toolkit does, then waited for. */
	public void post(AWTEvent e) throws Exception {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
		sync();
	}

	/** The user's count clicks with the left button near the left of r on c. */
	public void click(Component c, Rectangle r, int count) throws Exception {
		int x = r.x + 3, y = r.y + r.height / 2;
		for (int n = 1; n <= count; n++) {
			post(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, n, false, MouseEvent.BUTTON1));
			post(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, n, false, MouseEvent.BUTTON1));
			post(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, n, false, MouseEvent.BUTTON1));
		}
	}

	/** Waits until c has the real focus. */
	public static boolean awaitFocus(Component c) throws Exception {
		for (int i = 0; i < 40 && !c.isFocusOwner(); i++) Thread.sleep(50);
		return c.isFocusOwner();
	}

	/** Gives c the real focus once it shows (the controls' pane is shown when the host's input pauses). */
	public static boolean takeFocus(Component c) throws Exception {
		for (int i = 0; i < 40 && !c.isFocusOwner(); i++) {
			on(() -> c.requestFocusInWindow());
			Thread.sleep(50);
		}
		return c.isFocusOwner();
	}

	/** Runs the control's focus listeners as a permanent focus change would. */
	public static void focus(Component c, boolean gained) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			FocusEvent e = new FocusEvent(c, gained ? FocusEvent.FOCUS_GAINED : FocusEvent.FOCUS_LOST, false);
			for (FocusListener l : c.getFocusListeners())
				if (gained) l.focusGained(e); else l.focusLost(e);
		});
	}

	/** Lets the Swing thread finish what is queued. */
	public void sync() throws Exception {
		for (int i = 0; i < 3; i++) SwingUtilities.invokeAndWait(() -> {});
	}

	public void end() throws Exception {
		try {
			cmd("ES", new byte[0]);
			if (loop != null) loop.join(5000);
		} catch (Throwable t) {}
		sock.close();
	}

	/** Builds a command's payload. */
	public static class P {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		public P w(int n) { b.write(n >> 8); b.write(n); return this; }
		public P b(int n) { b.write(n); return this; }
		public P s(String t) { byte[] d = t.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1); w(d.length); b.write(d, 0, d.length); return this; }
		public P raw(byte[] d) { b.write(d, 0, d.length); return this; }
		/** An options field: its length (4), then the option bits, high byte first. */
		public P opt(int o) { return w(4).b(o >> 24).b(o >> 16).b(o >> 8).b(o); }
		public byte[] get() { return b.toByteArray(); }
	}

	public static P p() { return new P(); }
}
