package javxclientcontrol;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import javax.swing.SwingUtilities;
import javxbaseui.MseI;
import javxbaseui.PvxComponent;
import javxbaseui.PvxGUIManager;
import javxbaseui.graphicObj;
import javxbaseui.TextPlaneModel;
import lorrirex.SwingGUIManager;

/**
 * The client's one connection to its host: it reads the host's text and commands, runs each
 * command on the Swing thread and answers it, and sends the user's keys, mouse and control
 * events. Start: java -jar lorrirex.jar port=N [host=H] [basewinwidth=80] [basewinheight=25]
 * [lookandfeel=metal] [key=value ...]
 */
public class ConnectionControl implements PvxHost {
	public static boolean spwEmbed = false;
	public static int spawnCtr = 0;
	public static boolean tabAsEnter = false;

	/** The start parameters. */
	public Hashtable params = new Hashtable();
	SwingGUIManager guiMngr;
	Socket socket;
	DataInputStream in;
	OutputStream out;
	int status;
	boolean noAck;
	/** The applet the client runs in, or null. */
	javxbaseui.PvxBaseWindow appl;

	/** One host command: its fields in, its result (null, a String or bytes) out. */
	public interface Command {
		Object run(Fields f) throws Exception;
	}

	/** The host's two-letter command codes and what each runs. */
	public final Hashtable table = new Hashtable();

	public ConnectionControl(Hashtable startParams) {
		params.put("host", "localhost");
		params.put("basewinwidth", "80");
		params.put("basewinheight", "25");
		params.put("lookandfeel", "metal");
		params.put("onapplet", "false");
		params.put("wdwicon", "*");
		params.putAll(startParams);
		guiMngr = new SwingGUIManager(this);
		fillTable();
	}

	void fillTable() {
		fillTextPlane();
		fillControls();
		fillWindows();
		fillButtons();
		fillGrid();
		fillMenus();
		fillProperties();
		fillDialogs();
		fillServices();
	}

	/** The text plane of the current window, and the session. */
	void fillTextPlane() {
		table.put("CP", (Command)f -> { model().setCursorPos(f.i(), f.i()); return null; });
		table.put("CO", (Command)f -> { model().setColours(f.i(), f.i()); return null; });
		table.put("CL", (Command)f -> { model().clearWindow(); return null; });
		table.put("ES", (Command)f -> { guiMngr.endSession(appl); return null; });
	}

	/**
	 * Creating controls and their values. AC and AT carry the major byte, then the record the
	 * method reads; LT and WT carry the record (the control's number first); RT, RB and FI
	 * name the control ("Ctl12").
	 */
	void fillControls() {
		table.put("AC", (Command)f -> { byte m = (byte)f.b(); guiMngr.addCtrl(f.rest(), m); return null; });
		table.put("AT", (Command)f -> { byte m = (byte)f.b(); guiMngr.addTextCtrl(f.rest(), m); return null; });
		table.put("RT", (Command)f -> guiMngr.readTxtCtrl(f.s()));
		table.put("RB", (Command)f -> { String c = f.s(); return guiMngr.readTxtCtrlBytes(c, ctrls(c)); });
		table.put("LT", (Command)f -> { byte[] d = f.rest(); guiMngr.loadTxtCtrl(d, ctlName(d)); return null; });
		table.put("WT", (Command)f -> { byte[] d = f.rest(); guiMngr.writeTxtCtrl(d, ctlName(d)); return null; });
		table.put("FI", (Command)f -> guiMngr.findInCtrl(f.s(), f.i()));
	}

	/** "Ctl" and the control number in a record's first two bytes. */
	static String ctlName(byte[] d) {
		return "Ctl" + JavXUtil.byteToInt(d[0], d[1]);
	}

	/** The control table that holds ctl: the current window's, else the global one. */
	Hashtable ctrls(String ctl) {
		Hashtable h = guiMngr.getHighActiveCtrls();
		return h.containsKey(ctl) || !guiMngr.getGlobalCtrls().containsKey(ctl) ? h : guiMngr.getGlobalCtrls();
	}

	/**
	 * Windows (codes W.). WA: x, y, width, height (cells), window number (0: the lowest free),
	 * foreground, background, the options as a str16 of letters, dialogue and text-window
	 * bytes, then the title (none: a window with no title and no border).
	 */
	void fillWindows() {
		table.put("WA", (Command)f -> {
			int x = f.i(), y = f.i(), w = f.i(), h = f.i(), n = f.i();
			int[] attr = { f.i(), f.i() };
			String o = f.s();
			int[] opts = new int[o.length()];
			for (int k = 0; k < opts.length; k++) opts[k] = o.charAt(k);
			boolean dial = f.bool(), txt = f.bool();
			guiMngr.addWindow(x, y, w, h, f.pos < f.data.length ? f.s() : null, n, attr, opts, dial, txt);
			return null;
		});
		table.put("WG", (Command)f -> { guiMngr.gotoWindow(f.i()); return null; });
		table.put("WS", (Command)f -> { guiMngr.selectWindow(winByNumber(f.i()), false); return null; });
		table.put("WD", (Command)f -> { guiMngr.destroyNxtWind(f.i()); return null; });
		table.put("WZ", (Command)f -> { view().sizeMN(f.i(), f.i()); return null; });
		table.put("WF", (Command)f -> { view().showFrm((short)f.i()); return null; });
		table.put("WV", (Command)f -> {
			java.awt.Point p = guiMngr.getViewableColumnsRow((javxbaseui.PvxWindow)guiMngr.getHighWindow());
			return p.x + "," + p.y;
		});
		table.put("WB", (Command)f -> {
			int[] panes = new int[f.data.length / 2];
			for (int k = 0; k < panes.length; k++) panes[k] = f.i();
			view().defineStatusBar(panes);
			return null;
		});
		table.put("WM", (Command)f -> { view().setStatusBarMessage(f.s(), f.i()); return null; });
		table.put("WI", (Command)f -> {
			String name = f.s();
			winByNumber(1).getCanvas().getTextPlaneModel().setNameOfWDWICON(name);
			guiMngr.setWDWICON(name.equals("*") ? null : guiMngr.uniGetImage(name.equals(" ") ? "!clear" : name, true, guiMngr.getMainWindow()));
			return null;
		});
	}

	/** Window n of the window list, or null. */
	javxbaseui.PvxWindow winByNumber(int n) {
		return (javxbaseui.PvxWindow)guiMngr.ActiveWindows.get("Window" + n);
	}

	/** Buttons, check boxes, radio, toggle and tri-state boxes (codes B.). */
	void fillButtons() {
		table.put("BO", (Command)f -> { String c = f.s(); guiMngr.buttonON(c, ctrls(c)); return null; });
		table.put("BF", (Command)f -> { guiMngr.radioButtonOff(f.s()); return null; });
		table.put("BT", (Command)f -> { String c = f.s(); return guiMngr.getTriState(c, ctrls(c)); });
	}

	/**
	 * Grids (codes G.). GA, GD, GC, GL, GU, GF and GG name the grid ("Ctl9") and give column and
	 * row (from 1); GR, GW and GS carry the record the method reads, the grid's number first.
	 */
	void fillGrid() {
		table.put("GA", (Command)f -> { String c = f.s(); guiMngr.gridAdd(c, ctrls(c), f.i(), f.i()); return null; });
		table.put("GD", (Command)f -> { String c = f.s(); guiMngr.gridDel(c, ctrls(c), f.i(), f.i()); return null; });
		table.put("GC", (Command)f -> { String c = f.s(); guiMngr.gridClear(c, ctrls(c), f.i(), f.i(), f.i(), f.i()); return null; });
		table.put("GL", (Command)f -> { String c = f.s(); guiMngr.gridLock(c, ctrls(c), f.i(), f.i(), f.bool()); return null; });
		table.put("GU", (Command)f -> { String c = f.s(); guiMngr.gridAuto(c, ctrls(c)); return null; });
		table.put("GF", (Command)f -> { String c = f.s(); return guiMngr.gridFind(c, ctrls(c), f.i(), f.i()); });
		table.put("GG", (Command)f -> { String c = f.s(); guiMngr.gridGoto(c, ctrls(c), f.i(), f.i()); return null; });
		table.put("GR", (Command)f -> { byte[] d = f.rest(); return guiMngr.gridRead(d, ctrls(ctlName(d))); });
		table.put("GW", (Command)f -> { byte[] d = f.rest(); guiMngr.gridWrite(d, ctrls(ctlName(d))); return null; });
		table.put("GS", (Command)f -> { byte[] d = f.rest(); return guiMngr.gridSelect(d, ctrls(ctlName(d))); });
	}

	/**
	 * Menu bars and popup menus (codes M.). MB and MP carry the record addMenuBar and
	 * addPopupMenu read; MP is answered by the popup response, not a reply.
	 */
	void fillMenus() {
		table.put("MB", (Command)f -> { guiMngr.addMenuBar(f.rest()); return null; });
		table.put("ME", (Command)f -> { guiMngr.menuEnable(f.s(), f.bool()); return null; });
		table.put("MO", (Command)f -> { guiMngr.setMenuBarOn(f.s(), f.bool()); return null; });
		table.put("MG", (Command)f -> { guiMngr.gotoMenuBar(); return null; });
		table.put("MR", (Command)f -> { guiMngr.removeMenuBar(); return null; });
		table.put("MC", (Command)f -> { guiMngr.clearMenuBar(); return null; });
		table.put("MP", (Command)f -> { guiMngr.addPopupMenu(f.rest()); return null; });
		table.put("MD", (Command)f -> { guiMngr.destroyPopupMenu(); return null; });
		table.put("MF", (Command)f -> "" + guiMngr.finalizeUpPopup());
	}

	/**
	 * Control properties (codes P.) and state (codes K.). Each names the control ("Ctl12", a
	 * radio or toggle member "Ctl12:3"); PS/PG then carry the property name, PS its value, and
	 * a byte 1 when the value is numeric.
	 */
	void fillProperties() {
		table.put("PS", (Command)f -> { Object c = ctrl(f.s()); String n = f.s(), v = f.s();
			if (c != null) guiMngr.setComponentPropertyValue(n, v, c, f.bool()); return null; });
		table.put("PG", (Command)f -> { Object c = ctrl(f.s()); String n = f.s();
			return c == null ? null : guiMngr.getComponentPropertyValue(n, c, f.bool()); });
		table.put("KE", (Command)f -> { String c = f.s(); guiMngr.enableCtrl(c, f.bool(), ctrls(c)); return null; });
		table.put("KH", (Command)f -> { String c = f.s(); guiMngr.hideCtrl(c, ctrls(c)); return null; });
		table.put("KS", (Command)f -> { String c = f.s(); guiMngr.showCtrl(c, ctrls(c)); return null; });
		table.put("KL", (Command)f -> { String c = f.s(); guiMngr.lockCtrl(c, ctrls(c), f.bool()); return null; });
		table.put("KF", (Command)f -> { guiMngr.setFocusFlag(f.s(), f.i()); return null; });
		table.put("KR", (Command)f -> { String c = f.s();
			guiMngr.removeCtrl(c, ctrls(c) == guiMngr.getGlobalCtrls() ? null : guiMngr.getHighWindow()); return null; });
		table.put("KG", (Command)f -> { String c = f.s(); guiMngr.gotoCtrl(c, ctrls(c)); return null; });
	}

	/** The control named ctl, or null after answering 65 (unknown control). */
	Object ctrl(String ctl) {
		Object c = ctrls(ctl).get(ctl);
		if (c == null) synCan(65);
		return c;
	}

	/**
	 * Dialogs and client settings (codes D.). A modal dialog keeps the command running (its
	 * own event loop runs on the Swing thread), so the answer is the reply once it closes.
	 * Yes/no answers are "1"/"0"; the font names are joined by commas.
	 */
	void fillDialogs() {
		table.put("DM", (Command)f -> guiMngr.addOptionMsgBox(f.s(), f.s(), f.s()));
		table.put("DI", (Command)f -> { guiMngr.getSysImage(f.s(), guiMngr.getMainWindow()); return null; });
		table.put("DF", (Command)f -> guiMngr.getFileBox(f.s(), f.s(), f.bool()));
		table.put("DL", (Command)f -> {
			// The login box hands its answer to setLogin: user and password as str16, then the
			// change flag as a byte.
			final java.io.ByteArrayOutputStream answer = new java.io.ByteArrayOutputStream();
			guiMngr.displayLoginBox((user, password, change) -> {
				answer.reset();
				byte[][] s = { JavXUtil.getBytes(user), JavXUtil.getBytes(password) };
				for (int i = 0; i < 2; i++) {
					answer.write(s[i].length >> 8);
					answer.write(s[i].length);
					answer.write(s[i], 0, s[i].length);
				}
				answer.write(change ? 1 : 0);
			}, f.s(), f.s(), f.s());
			return answer.toByteArray();
		});
		table.put("DK", (Command)f -> { guiMngr.updateLookAndFeel(f.s(), f.bool()); return null; });
		table.put("DN", (Command)f -> guiMngr.getLookAndFeelName());
		table.put("DU", (Command)f -> guiMngr.getUIDefaults(f.s()));
		table.put("DA", (Command)f -> String.join(",", guiMngr.getAvailableFontNames()));
		table.put("DP", (Command)f -> guiMngr.getFINValue(f.s()));
		table.put("DC", (Command)f -> guiMngr.canAccessClipBoard() ? "1" : "0");
		table.put("DS", (Command)f -> guiMngr.isSigned() ? "1" : "0");
	}

	/** Text plane services: scroll bars, sound, printing, graphics, drag and drop, mouse, debug (codes S.). */
	void fillServices() {
		table.put("SB", (Command)f -> { byte m = (byte)f.b(); guiMngr.addScrollBar(f.rest(), m); return null; });
		table.put("SR", (Command)f -> {
			PvxComponent c = (PvxComponent)ctrl(f.s());
			return c == null ? null : "" + guiMngr.readScrollBar(c, f.i(), f.i(), f.i());
		});
		table.put("SW", (Command)f -> {
			PvxComponent c = (PvxComponent)ctrl(f.s());
			if (c != null) guiMngr.writeScrollBar(c, f.i(), f.i());
			return null;
		});
		table.put("SS", (Command)f -> { view().playBeep(f.s()); return null; });
		table.put("SP", (Command)f -> { printWindow(); return null; });
		table.put("SG", (Command)f -> {
			graphicObj go = new graphicObj();
			String layer = f.s();
			go.kind = f.b();
			go.x = f.i(); go.y = f.i(); go.a = f.i(); go.b = f.i();
			go.penStyle = f.b();
			go.penWidth = f.b();
			go.penColor = PvxGUIManager.screenColours[f.b() & 15];
			go.fillPattern = f.b();
			go.fillColor = PvxGUIManager.screenColours[f.b() & 15];
			go.fillColor2 = PvxGUIManager.screenColours[f.b() & 15];
			go.angle = f.i();
			go.underline = f.bool();
			go.text = f.s();
			if (go.kind == graphicObj.IMAGE) go.image = guiMngr.uniGetImage(go.text, false, view().getImplComponent());
			if (go.kind == graphicObj.IMAGE && go.image == null) synCan(11);
			else model().addGraphic(layer, go);
			return null;
		});
		table.put("SL", (Command)f -> { model().enableLayer(f.s(), f.bool()); return null; });
		table.put("SC", (Command)f -> { model().clearGraphics(f.s()); return null; });
		table.put("SD", (Command)f -> { view().setDragDrop(f.i(), f.i(), f.i()); return null; });
		table.put("SM", (Command)f -> {
			MseI m = view().getMse();
			java.awt.Component v = view().getImplComponent();
			java.awt.Component at = javax.swing.SwingUtilities.getDeepestComponentAt(v.getParent(), m.x, m.y);
			while (at != null && !(at instanceof PvxComponent)) at = at.getParent();
			m.setCurCtrl(at == null ? 0 : ((PvxComponent)at).getCtl());
			return m.status + "," + m.column + "," + m.line + "," + m.x + "," + m.y + "," + m.curCtrl;
		});
		table.put("SU", (Command)f -> { view().addDebugPopUp(f.bool()); return null; });
	}

	/** The current window's text plane view. */
	javxbaseui.TextPlaneView view() {
		return guiMngr.getHighCanvas().getTextPlaneView();
	}

	/**
	 * Prints the current window: to the printer named by the start parameter "printer", else
	 * to the default printer; with "printfile" set, as PostScript to that file instead.
	 */
	void printWindow() throws Exception {
		javxbaseui.TextPlaneView v = view();
		v.createComponentImage();
		java.awt.print.PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
		job.setPrintable((java.awt.print.Printable)v);
		java.io.OutputStream file = null;
		if (params.containsKey("printfile")) {
			javax.print.StreamPrintServiceFactory[] fs = java.awt.print.PrinterJob.lookupStreamPrintServices("application/postscript");
			job.setPrintService(fs[0].getPrintService(file = new java.io.FileOutputStream(params.get("printfile").toString())));
		} else if (params.containsKey("printer")) {
			javax.print.PrintService[] ps = javax.print.PrintServiceLookup.lookupPrintServices(null, null);
			for (int i = 0; i < ps.length; i++)
				if (ps[i].getName().equals(params.get("printer"))) job.setPrintService(ps[i]);
		}
		try {
			job.print();
		} finally {
			if (file != null) file.close();
		}
	}

	TextPlaneModel model() {
		return guiMngr.getHighCanvas().getTextPlaneModel();
	}

	/** Parameters from key=value arguments. */
	public static Hashtable parseArgs(String[] args) {
		Hashtable h = new Hashtable();
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) h.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		return h;
	}

	public static void main(String[] args) throws Exception {
		ConnectionControl cc = start(parseArgs(args), null);
		cc.readLoop();
		System.exit(0);
	}

	/** Connects to the host and opens the session's windows; appl is the applet, if any. */
	public static ConnectionControl start(Hashtable startParams, final javxbaseui.PvxBaseWindow appl) throws Exception {
		final ConnectionControl cc = new ConnectionControl(startParams);
		cc.appl = appl;
		cc.guiMngr.applet = (java.awt.Container)appl;
		cc.socket = new Socket(cc.params.get("host").toString(), Integer.parseInt(cc.params.get("port").toString()));
		cc.in = new DataInputStream(cc.socket.getInputStream());
		cc.out = new BufferedOutputStream(cc.socket.getOutputStream());
		SwingUtilities.invokeAndWait(() -> cc.guiMngr.initSession(appl));
		return cc;
	}

	/** Reads the host's text and commands until the session ends or the host closes. */
	public void readLoop() throws IOException {
		byte[] buf = new byte[4096];
		try {
			while (true) {
				int n = 0;
				int b = next();
				if (b < 0) break;
				if (b != 0x1B) {
					buf[n++] = (byte)b;
					while (n < buf.length && in.available() > 0) {
						int c = peekText();
						if (c < 0) break;
						buf[n++] = (byte)c;
					}
					final byte[] text = new byte[n];
					System.arraycopy(buf, 0, text, 0, n);
					onEdt(() -> model().putText(text, 0, text.length));
				} else {
					String code = "" + (char)in.readUnsignedByte() + (char)in.readUnsignedByte();
					byte[] payload = new byte[in.readUnsignedShort()];
					in.readFully(payload);
					if (JavXUtil.TRACE) System.out.println("host: " + code + " " + payload.length + " bytes");
					if (runCommand(code, payload)) break;
				}
				if (in.available() == 0 && pending < 0 && guiMngr.getHighCanvas() != null)
					view().speedVisible();
			}
		} finally {
			socket.close();
		}
	}

	int pending = -1;

	int next() throws IOException {
		if (pending < 0) return in.read();
		int p = pending;
		pending = -1;
		return p;
	}

	/** The next byte if it is text; an ESC is kept back for the command reader. */
	int peekText() throws IOException {
		if (pending >= 0) return -1;
		int c = in.read();
		if (c == 0x1B) { pending = c; return -1; }
		return c;
	}

	/** Runs one command and answers it; true when it ended the session. */
	boolean runCommand(final String code, byte[] payload) throws IOException {
		final Command cmd = (Command)table.get(code);
		final Fields f = new Fields(payload);
		final Object[] result = new Object[1];
		status = 0;
		noAck = false;
		if (cmd == null) {
			status = 1;
		} else {
			onEdt(() -> {
				try {
					result[0] = cmd.run(f);
				} catch (Exception e) {
					if (status == 0) status = 1;
					e.printStackTrace();
				}
			});
		}
		if (!noAck) reply(status, toBytes(result[0]));
		return code.equals("ES");
	}

	static byte[] toBytes(Object o) {
		if (o == null) return new byte[0];
		if (o instanceof byte[]) return (byte[])o;
		return JavXUtil.getBytes(o.toString());
	}

	void onEdt(Runnable r) {
		try {
			if (SwingUtilities.isEventDispatchThread()) r.run();
			else SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The reply frame; data past the 65535 bytes its length can count is cut off. */
	synchronized void reply(int st, byte[] data) {
		int n = Math.min(data.length, 0xFFFF);
		write(0);
		write(0xFD);
		write(st);
		write16(n);
		for (int i = 0; i < n; i++) write(data[i]);
		writeflush();
	}

	// ---- PvxHost ----

	public PvxGUIManager getPvxGuiManager() { return guiMngr; }

	public synchronized void write(int b) {
		try {
			out.write(b);
			if (JavXUtil.TRACE) System.out.print("<" + (b & 0xFF) + ">");
		} catch (IOException e) {}
	}

	/** A 16-bit number, high byte first. */
	synchronized void write16(int n) {
		write(n >> 8);
		write(n);
	}

	public synchronized void writeflush() {
		try {
			out.flush();
		} catch (IOException e) {}
	}

	/** A control event: 0x00 0xFE and the control as a signed 16-bit number. */
	public synchronized void sendCtl(int ctl) {
		write(0);
		write(0xFE);
		write16(ctl);
		writeflush();
	}

	/**
	 * The answer to a popup menu: 0x00 0xFC, the control, the item's id as str16. The popup
	 * is then answered, so no other press or focus loss answers it again.
	 */
	public synchronized void sendPopupResponse(int ctl, String id) {
		if (guiMngr.popup != null) guiMngr.finalizeUpPopup();
		byte[] b = JavXUtil.getBytes(id);
		write(0);
		write(0xFC);
		write16(ctl);
		write16(b.length);
		for (int i = 0; i < b.length; i++) write(b[i]);
		writeflush();
	}

	/** Records the error code the running command answers with. */
	public void synCan(int code) { status = code; }

	/** The running command is answered later (a popup menu's response). */
	public void doNotSynAck(boolean b) { noAck = b; }

	/** Non-null when the client runs as an application, not embedded in an applet. */
	public Object getAppClient() { return JavXUtil.isApplet ? null : this; }

	/** The client keeps no files of its own open; nothing to close. */
	public void closeAllFiles() {}

	/** Reads a command's fields in order: 16-bit numbers, bytes, booleans and str16 strings. */
	public static class Fields {
		public final byte[] data;
		public int pos;

		public Fields(byte[] data) { this.data = data; }
		public int i() { int v = JavXUtil.byteToInt(data[pos], data[pos + 1]); pos += 2; return v; }
		public int b() { return data[pos++] & 0xFF; }
		public boolean bool() { return data[pos++] != 0; }
		public String s() { String v = JavXUtil.getStrExprs(data, pos); pos += 2 + v.length(); return v; }
		public byte[] rest() { byte[] r = new byte[data.length - pos]; System.arraycopy(data, pos, r, 0, r.length); pos = data.length; return r; }
	}
}
