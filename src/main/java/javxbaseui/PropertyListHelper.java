package javxbaseui;

/** The list of properties, and their separator, that the host reads or writes at once. */
public interface PropertyListHelper {
	String getPropList();
	void setPropList(String list);
	String getPropSep();
	void setPropSep(String sep);
}
