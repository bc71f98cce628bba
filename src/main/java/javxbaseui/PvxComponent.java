package javxbaseui;

/** A control the host created and addresses by its control number. */
public interface PvxComponent {
	int getCtl();
	String getCtlString();
	void removeAllPvxListeners();
	byte getMajor();
	String getProps();
	String getPropVal(String propName, boolean bNumeric);
	void setPropVal(String propName, String writeValue, boolean bNumeric);
	String getMessage();
	void setMessage(String mess);
	byte getEOM();
	void setEOM(byte eom);
	int getFocusVal();
	void setFocusVal(int val);
	PropertyListHelper getPropertyListHelper();
	boolean hasFocus();
}
