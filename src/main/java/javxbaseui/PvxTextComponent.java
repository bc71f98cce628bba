package javxbaseui;

/** A control holding text or list values. */
public interface PvxTextComponent extends PvxComponent {
	boolean getAuto();
	void setAuto(boolean auto);
	boolean getSignalOnLostFocus();
	void setSignalOnLostFocus(boolean signal);
}
