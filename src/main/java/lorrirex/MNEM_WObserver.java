package lorrirex;

/** Waits for the text plane to show a batch of host output. */
public interface MNEM_WObserver {
	void updateMNEM_W(MNEM_WSubject subject);
}
