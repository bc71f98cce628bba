/*
 * Lets a set of radio or toggle buttons answer as one control. Nearly every read (control number,
 * major, properties, message, end-of-input byte, focus value, property helper) is passed to the
 * first member added. Writes of a property also go only to that member, while a new focus value
 * goes to every member and message or end-of-input writes are dropped. With no member yet, reads
 * return defaults and writes do nothing.
 */
package lorrirex;

import java.util.Enumeration;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxComponent;

/**
 * The radio or toggle buttons the host made under one control number. curId is the sub-id
 * of the member that property commands address (0: the first member).
 */
public class pvxButtonGroup extends ButtonGroup implements PvxComponent {
	int curId;

	public int getCurId() { return curId; }
	public void setCurId(int id) { curId = id; }

	/**
	 * Builds a fresh enumeration on each call; ButtonGroup keeps its buttons in the order they
	 * were added, so the earliest member answers, and it must implement PvxComponent or the cast
	 * fails.
	 */
	PvxComponent first() {
		Enumeration e = getElements();
		return e.hasMoreElements() ? (PvxComponent)e.nextElement() : null;
	}

	/**
	 * With no member, the major falls back to 'R' and the control number to 0.
	 */
	public byte getMajor() { return first() == null ? (byte)'R' : first().getMajor(); }
	public int getCtl() { return first() == null ? 0 : first().getCtl(); }
	public String getCtlString() { return "Ctl" + getCtl(); }
	public void removeAllPvxListeners() {}
	public String getProps() { return first() == null ? "" : first().getProps(); }
	public String getPropVal(String p, boolean n) { return first() == null ? "" : first().getPropVal(p, n); }
	public void setPropVal(String p, String v, boolean n) { if (first() != null) first().setPropVal(p, v, n); }
	public String getMessage() { return first() == null ? "" : first().getMessage(); }
	public void setMessage(String m) {}
	public byte getEOM() { return first() == null ? 0 : first().getEOM(); }
	public void setEOM(byte b) {}
	public int getFocusVal() { return first() == null ? 0 : first().getFocusVal(); }
	/**
	 * Unlike the other setters, this one reaches every member, so all of them hold the same focus
	 * value.
	 */
	public void setFocusVal(int v) { for (Enumeration e = getElements(); e.hasMoreElements();) ((PvxComponent)e.nextElement()).setFocusVal(v); }
	public PropertyListHelper getPropertyListHelper() { return first() == null ? null : first().getPropertyListHelper(); }

	/**
	 * Casts each member to AbstractButton and is true as soon as any one of them holds focus.
	 */
	public boolean hasFocus() {
		for (Enumeration e = getElements(); e.hasMoreElements();)
			if (((AbstractButton)e.nextElement()).hasFocus()) return true;
		return false;
	}
}
