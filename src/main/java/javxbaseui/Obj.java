package javxbaseui;

/** A control with the status bits the host reads about it (bit 1: its drop list is open). */
public class Obj {
	public PvxComponent comp;
	public int status;

	public Obj(PvxComponent comp, int status) {
		this.comp = comp;
		this.status = status;
	}
}
