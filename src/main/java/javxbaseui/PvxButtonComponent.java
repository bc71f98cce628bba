/*
 * Button-like control: a signal-only flag, a timed click and a property list helper.
 */
package javxbaseui;

/** A button-like control. */
public interface PvxButtonComponent extends PvxComponent {
	boolean getSignalOnly();
	void setSignalOnly(boolean signal);
	void doClick(int pressTime);
	void setPropertyListHelper(PropertyListHelper plh);
}
