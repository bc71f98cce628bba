/*
 * StandInHost: a plain stand-in for the host program that drives the lorrirex client. It is
 * not the host: it only lets a person (or a test) send the client text and commands by hand.
 *
 *   java stubs/StandInHost.java PORT [SCRIPT]
 *
 * It listens on localhost:PORT, accepts the client, then sends one line at a time from
 * SCRIPT, or from standard input:
 *   text WORDS...   the words as text (\n and \r escapes allowed)
 *   XY FIELD...     command XY with fields b:N (a byte, b:B the letter's code), w:N (16 bits),
 *                   s:TEXT (a str16), r:TEXT (raw bytes); in TEXT "_" is a space, \xNN any byte
 *   wait MS         pause
 *   quit            close
 * After each command it prints "reply XY ok DATA" or "reply XY error CODE"; every key, mouse
 * record, control event and popup response of the client is printed as it comes.
 */
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class StandInHost {
	static final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

	public static void main(String[] args) throws Exception {
		ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
		System.out.println("listening on " + args[0]);
		Socket s = ss.accept();
		System.out.println("client connected");
		DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		OutputStream out = new BufferedOutputStream(s.getOutputStream());
		Thread reader = new Thread(() -> readClient(in));
		reader.setDaemon(true);
		reader.start();
		BufferedReader script = new BufferedReader(args.length > 1 ? new FileReader(args[1]) : new InputStreamReader(System.in));
		String line;
		while ((line = script.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] w = line.split("\\s+", 2);
			if (w[0].equals("quit")) break;
			if (w[0].equals("wait")) { Thread.sleep(Long.parseLong(w[1].trim())); continue; }
			if (w[0].equals("text")) {
				out.write(unescape(w.length > 1 ? w[1] : "", false));
				out.flush();
				continue;
			}
			ByteArrayOutputStream p = new ByteArrayOutputStream();
			for (String f : (w.length > 1 ? w[1] : "").split("\\s+")) {
				if (f.isEmpty()) continue;
				String v = f.substring(2);
				switch (f.charAt(0)) {
					case 'b': p.write(v.length() == 1 && !Character.isDigit(v.charAt(0)) ? v.charAt(0) : Integer.parseInt(v)); break;
					case 'w': int n = Integer.parseInt(v); p.write(n >> 8); p.write(n); break;
					case 's': byte[] b = unescape(v, true); p.write(b.length >> 8); p.write(b.length); p.write(b); break;
					case 'r': p.write(unescape(v, true)); break;
				}
			}
			byte[] pl = p.toByteArray();
			out.write(27); out.write(w[0].charAt(0)); out.write(w[0].charAt(1));
			out.write(pl.length >> 8); out.write(pl.length); out.write(pl);
			out.flush();
			String r = replies.poll(30, TimeUnit.SECONDS);
			System.out.println("reply " + w[0] + " " + (r == null ? "none" : r));
		}
		s.close();
	}

	static byte[] unescape(String t, boolean underscore) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			if (c == '\\' && i + 1 < t.length()) {
				char d = t.charAt(++i);
				if (d == 'n') b.write(10);
				else if (d == 'r') b.write(13);
				else if (d == 'x') { b.write(Integer.parseInt(t.substring(i + 1, i + 3), 16)); i += 2; }
				else b.write(d);
			} else b.write(underscore && c == '_' ? ' ' : c);
		}
		return b.toByteArray();
	}

	static void readClient(DataInputStream in) {
		try {
			while (true) {
				int c = in.readUnsignedByte();
				if (c != 0) { System.out.println("key " + c); continue; }
				int k = in.readUnsignedByte();
				if (k == 0xFF) System.out.println("mouse " + in.readUnsignedByte());
				else if (k == 0xFE) System.out.println("ctl " + in.readShort());
				else if (k == 0xFC) {
					int ctl = in.readShort();
					byte[] id = new byte[in.readUnsignedShort()];
					in.readFully(id);
					System.out.println("popup " + ctl + " " + new String(id, "ISO-8859-1"));
				} else if (k == 0xFD) {
					int st = in.readUnsignedByte();
					byte[] d = new byte[in.readUnsignedShort()];
					in.readFully(d);
					replies.add(st == 0 ? "ok " + show(d) : "error " + st);
				} else System.out.println("key ext mod=" + k + " code=" + in.readUnsignedByte());
			}
		} catch (IOException e) {
			System.out.println("client closed");
			System.exit(0);
		}
	}

	static String show(byte[] d) {
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			int c = b & 0xFF;
			sb.append(c >= 32 && c < 127 ? String.valueOf((char)c) : String.format("\\x%02x", c));
		}
		return sb.toString();
	}
}
