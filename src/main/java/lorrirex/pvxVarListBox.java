/*
 * Builds one control from a single-line field (major 'S') and a list box (major 'L') that share
 * the outer control number, links each to the other, and stacks the field above the list's scroll
 * pane. Most control calls go to the field alone. Message, auto mode, listener removal and
 * right-mouse setup go to both parts, and focus counts if either part holds it. The property
 * helper is kept here, apart from both parts.
 */
package lorrirex;

import java.awt.Font;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javxbaseui.PropertyListHelper;

/**
 * A text line joined to a list box under one control number (major 'l'): choosing in the
 * list puts the choice in the line, typing in the line clears the list's choice. The host
 * reads the line.
 */
public class pvxVarListBox extends JComponent implements SwingBasicTextComponet {
	public int ctlValue;
	public pvxSingleLine txtFld;
	public JScrollPane areaScrl1;
	/**
	 * Package-private; outside callers reach it through getListBox.
	 */
	pvxListBox list;
	byte major;
	PropertyListHelper plh;

	public pvxVarListBox(int ctl, int height, String msg, Font font, int opts, String tip, String tblCon,
			KeyStroke ky, byte maj, MainWindow appl) {
		ctlValue = ctl;
		major = maj;
		// Both parts get the same ctl, so anything either one reports carries the outer control
		// number.
		txtFld = new pvxSingleLine(ctl, msg, font, opts, tip, 0, "", "", ky, (byte)'S', appl, 0);
		list = new pvxListBox(ctl, height, msg, font, opts, tip, tblCon, null, (byte)'L', appl, 0);
		areaScrl1 = new JScrollPane(list);
		// Each part is handed the other before either is added, so they can reach across from the
		// first event on.
		txtFld.addListBox(list);
		list.addTextBox(txtFld);
		add(txtFld);
		add(areaScrl1);
	}

	/** The line on top, one text row high; the list fills the rest. */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// Worked example: with h 200 and a field 20 pixels high, the field covers rows 0 to 19 and
		// the scroll pane rows 20 to 199; when h is less than the field height, max keeps the
		// pane's height at 0 instead of a negative value.
		int lh = txtFld.getPreferredSize().height;
		txtFld.setBounds(0, 0, w, lh);
		areaScrl1.setBounds(0, lh, w, Math.max(h - lh, 0));
	}

	public pvxListBox getListBox() { return list; }

	public int getCtl() { return ctlValue; }
	public String getCtlString() { return "Ctl" + ctlValue; }
	/**
	 * Clears listeners on both parts, not just the field that answers most other calls.
	 */
	public void removeAllPvxListeners() { txtFld.removeAllPvxListeners(); list.removeAllPvxListeners(); }
	public byte getMajor() { return major; }
	public String getProps() { return txtFld.getProps(); }
	public String getPropVal(String p, boolean n) { return txtFld.getPropVal(p, n); }
	public void setPropVal(String p, String v, boolean n) { txtFld.setPropVal(p, v, n); }
	public String getMessage() { return txtFld.getMessage(); }
	public void setMessage(String m) { txtFld.setMessage(m); list.setMessage(m); }
	/**
	 * The end-of-input byte and the focus value are read from and written to the field only, never
	 * the list.
	 */
	public byte getEOM() { return txtFld.getEOM(); }
	public void setEOM(byte b) { txtFld.setEOM(b); }
	public int getFocusVal() { return txtFld.getFocusVal(); }
	public void setFocusVal(int v) { txtFld.setFocusVal(v); }
	/**
	 * Returns whatever was last passed to setPropertyListHelper, null until then.
	 */
	public PropertyListHelper getPropertyListHelper() { return plh; }
	public void setPropertyListHelper(PropertyListHelper p) { plh = p; }
	public boolean hasFocus() { return txtFld.hasFocus() || list.hasFocus(); }
	public boolean getAuto() { return txtFld.getAuto(); }
	/**
	 * Auto mode is written to both parts but read back from the field.
	 */
	public void setAuto(boolean b) { txtFld.setAuto(b); list.setAuto(b); }
	public boolean getSignalOnLostFocus() { return txtFld.getSignalOnLostFocus(); }
	public void setSignalOnLostFocus(boolean b) { txtFld.setSignalOnLostFocus(b); }
	public RightMouseListener getRightMouseListener() { return txtFld.getRightMouseListener(); }
	public void addRightMouseListener(int m) { txtFld.addRightMouseListener(m); list.addRightMouseListener(m); }
	public void setHotKeyCh(KeyStroke k) { txtFld.setHotKeyCh(k); }
	public String getHotKeyCh() { return txtFld.getHotKeyCh(); }
}
