package lorrirex;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.pvxKeyListener;

/**
 * The user's clicks, keys and choices on a list, table or tree, turned into control events
 * for the host. The EOM byte tells what ended the input: 1 a click, 2 a double click, 13
 * Enter, 9 Tab, a function key's code + 17 after a change. A choice the user makes marks the
 * control changed (one the host makes, or the program under setPvxEvent(true), does not); in
 * auto mode it is sent at once.
 */
public class SwingListKeyEventHandler extends MouseAdapter implements KeyListener, ListSelectionListener, TreeSelectionListener {
	SwingListTextComponent owner;
	pvxKeyListener pkl;
	byte eom;
	boolean changed, pvxEvent, mse_over;

	public SwingListKeyEventHandler(SwingListTextComponent owner, pvxKeyListener pkl) {
		this.owner = owner;
		this.pkl = pkl;
	}

	void fire() {
		ConcretePvxFocusSubject fs = null;
		if (owner instanceof pvxListBox) fs = ((pvxListBox)owner).getFocusSubject();
		else if (owner instanceof pvxTable) fs = ((pvxTable)owner).getFocusSubject();
		else if (owner instanceof pvxTree) fs = ((pvxTree)owner).getFocusSubject();
		if (fs != null) fs.notifyCtlEventObservers(owner.getCtl());
	}

	public byte getEOM() {
		byte b = eom;
		eom = 0;
		return b;
	}

	public void setEOM(byte b) { eom = b; }
	public void setChanged(boolean b) { changed = b; }
	public boolean isChanged() { return changed; }
	public void setPvxEvent(boolean b) { pvxEvent = b; }
	public boolean isMse_over() { return mse_over; }

	/** Only a selection made while a key or mouse event of the user is handled is his choice. */
	void userChoice() {
		if (pvxEvent || !(EventQueue.getCurrentEvent() instanceof InputEvent)) return;
		changed = true;
		if (owner.getAuto()) fire();
	}

	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) userChoice();
	}

	public void valueChanged(TreeSelectionEvent e) {
		userChoice();
	}

	public void mouseClicked(MouseEvent e) {
		// Clicks on a table's header sort it; only those on the control itself count.
		if (e.getSource() != owner || !javax.swing.SwingUtilities.isLeftMouseButton(e)) return;
		// A tree's expand handle is off every item: its click keeps the '-' or '+' of the expansion.
		if (owner instanceof pvxTree && ((pvxTree)owner).getPathForLocation(e.getX(), e.getY()) == null) return;
		eom = (byte)(e.getClickCount() >= 2 ? 2 : 1);
		if (e.getClickCount() == 2) fire();
	}

	public void mouseEntered(MouseEvent e) { mse_over = true; }
	public void mouseExited(MouseEvent e) { mse_over = false; }

	public void keyPressed(KeyEvent e) {
		int kc = e.getKeyCode();
		if (kc == KeyEvent.VK_ENTER) {
			eom = 13;
			fire();
			e.consume();
			return;
		}
		if (kc == KeyEvent.VK_TAB) eom = 9;
		else if (kc >= KeyEvent.VK_F1 && kc <= KeyEvent.VK_F12) eom = (byte)(changed ? kc + 17 : 0);
		if (pkl != null) pkl.keyPressed(e);
	}

	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
}
