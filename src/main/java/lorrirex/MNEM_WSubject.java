package lorrirex;

/** Tells its observers, once, that a batch of host output was shown. */
public interface MNEM_WSubject {
	void addMNEM_WObserver(MNEM_WObserver o);
}
