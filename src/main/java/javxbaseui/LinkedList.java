package javxbaseui;

import java.util.Enumeration;
import java.util.Vector;

/** The graphic layers of a text plane, in the order they were made, found by name. */
public class LinkedList {
	Vector layers = new Vector();

	public Object getEntry(String name) {
		for (int i = 0; i < layers.size(); i++)
			if (((ImageVector)layers.elementAt(i)).name.equals(name)) return layers.elementAt(i);
		return null;
	}

	/** The layer of that name, made when missing. */
	public ImageVector getLayer(String name) {
		ImageVector iv = (ImageVector)getEntry(name);
		if (iv == null) layers.addElement(iv = new ImageVector(name));
		return iv;
	}

	public void remove(String name) {
		Object o = getEntry(name);
		if (o != null) layers.removeElement(o);
	}

	public Enumeration elements() {
		return layers.elements();
	}

	public boolean requiresPaint() {
		for (int i = 0; i < layers.size(); i++)
			if (((ImageVector)layers.elementAt(i)).size() > 0) return true;
		return false;
	}
}
