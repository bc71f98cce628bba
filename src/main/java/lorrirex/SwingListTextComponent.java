package lorrirex;

import java.awt.Point;

/** A list, table or tree whose loading is batched until the text plane is shown. */
public interface SwingListTextComponent extends SwingBasicTextComponet {
	boolean isLoading();
	void load(MNEM_WSubject subject);
	void setDroppedOn(Point p);
}
