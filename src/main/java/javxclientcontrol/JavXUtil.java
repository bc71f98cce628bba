package javxclientcontrol;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Shared settings of the client and the decoding of the host's record fields.
 * Numbers on the wire are 16 bits, high byte first; a string field (str16) is a
 * 16-bit length followed by one byte per character.
 */
public class JavXUtil {
	public static Locale local = Locale.ENGLISH;
	public static boolean isApplet = false;
	public static boolean isWindows = System.getProperty("os.name", "").startsWith("Windows");
	public static boolean isMac = System.getProperty("os.name", "").startsWith("Mac");
	public static String clientOS = System.getProperty("os.name", "");
	public static boolean TRACE = false;
	public static boolean SHOWCTLS = false;
	public static int screenWidth, screenHeight;
	public static int TOOLBAR_H = 25;
	public static int STATBAR_H = 25;
	public static int DEFAULT_MENUBAR_H = 25;
	public static int WIN_Y = 0;
	/** Percentage by which text controls are padded in height (start parameter ml_padding). */
	public static int param_fm = 0;

	/** Signed 16-bit number. */
	public static int byteToInt(byte hi, byte lo) {
		return (short)(((hi & 0xFF) << 8) | (lo & 0xFF));
	}

	/** Unsigned 16-bit number. */
	public static int byteTo_UInt(byte hi, byte lo) {
		return ((hi & 0xFF) << 8) | (lo & 0xFF);
	}

	public static float byteToFloat(byte hi, byte lo) {
		return byteToInt(hi, lo);
	}

	/** The str16 at indx. */
	public static String getStrExprs(byte[] data, int indx) {
		if (data == null || indx + 1 >= data.length) return "";
		int len = Math.min(byteTo_UInt(data[indx], data[indx + 1]), data.length - indx - 2);
		return getString(data, indx + 2, len);
	}

	/**
	 * The options block at indx: a 16-bit length, then up to four bytes holding the option
	 * bits, high byte first.
	 */
	public static int getOpt(byte[] data, boolean btnOpts, int indx) {
		int len = byteTo_UInt(data[indx], data[indx + 1]);
		int opt = 0;
		for (int i = 0; i < len && i < 4; i++) opt = (opt << 8) | (data[indx + 2 + i] & 0xFF);
		return opt;
	}

	/** The rest of data from index from, one character a byte. */
	public static String arrayToString(byte[] data, int from) {
		if (data == null || from >= data.length) return "";
		return getString(data, from, data.length - from);
	}

	public static int getOccur(String s, char c) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) if (s.charAt(i) == c) n++;
		return n;
	}

	/** A number in a property value; text that is no number gives 0. */
	public static int stringToInt(String s) {
		try {
			return (int)Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isNumericArg(String s) {
		try {
			Float.parseFloat(s.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** A number as text without grouping or currency signs, for sorting numeric columns. */
	public static String formatNumeric(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isDigit(c) || c == '.' || c == '-') sb.append(c);
		}
		return isNumericArg(sb.toString()) ? sb.toString() : "0";
	}

	/** A property name that names a method, as "name()". */
	public static boolean isMethodCall(String name) {
		return name.indexOf('(') > 0 && name.endsWith(")");
	}

	public static int turnOnOrOffBit(boolean on, int value, int mask) {
		return on ? (value | mask) : (value & ~mask);
	}

	public static byte[] getBytes(String s) {
		try {
			return s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	public static String getString(byte[] b) {
		return b == null ? "" : getString(b, 0, b.length);
	}

	static String getString(byte[] b, int off, int len) {
		try {
			return new String(b, off, len, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return new String(b, off, len);
		}
	}
}
