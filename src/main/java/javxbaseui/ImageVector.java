package javxbaseui;

import java.util.Vector;

/** A named graphic layer: its shapes, drawn over the text when enabled. */
public class ImageVector extends Vector {
	public String name;
	boolean enabled = true;

	public ImageVector(String name) {
		this.name = name;
	}

	public boolean getEnabled() { return enabled; }
	public void setEnabled(boolean b) { enabled = b; }
}
