package javxbaseui;

/** Any window the GUI manager can hold as its high (current) window. */
public interface PvxBaseWindow {
}
