package lorrirex;

/**
 * The data of one tree item: its name and, from a leading "{n}" when the text is prefixed,
 * its state (the state icon number, 0 for none).
 */
public class PvxNode {
	public String m_name;
	public int ItemState;
	public String itemTag;
	int index;

	public PvxNode(int index, String text, boolean prefixed) {
		this.index = index;
		m_name = text;
		if (prefixed && text.startsWith("{") && text.indexOf('}') > 0) {
			String info = text.substring(1, text.indexOf('}')).trim();
			m_name = text.substring(text.indexOf('}') + 1);
			try {
				ItemState = Integer.parseInt(info);
			} catch (NumberFormatException e) {
				ItemState = 0;
			}
		}
	}

	public String getName() { return m_name; }
	public String toString() { return m_name; }
}
