package lorrirex;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.TextPlaneMouseListener;
import javxbaseui.pvxKeyListener;

import javxclientcontrol.JavXUtil;

public class pvxListBox extends JList implements ActionListener, SwingListTextComponent, MNEM_WObserver,
		ListSelectionListener {
	int ctlValue;
	int options;
	int height;
	int focusValue = 0;
	int item;// Item property
	int droppedOn;
	/** For "onDemand" events. */
	int ItemNeededCTL;
	/** For "onDemand" events. */
	int ItemNeededFrom;
	/** For "onDemand" events. */
	int ItemNeededTo;
	byte major;
	char sep = 138;
	char sepload = 138;
	boolean addNull;
	boolean hasFocus;
	boolean auto;
	boolean SignalOnExit;
	boolean listview;
	boolean loading;
	private String message;
	private String prevMess;
	private String tbl;
	KeyStroke key;
	pvxSingleLine txtBox;
	private MainWindow applet;
	TextPlaneMouseListener mlist;
	SwingListKeyEventHandler keh;
	ConcretePvxFocusSubject focusSubject;
	/** Right-mouse menu handler. */
	RightMouseListener rml;
	PropertyListHelper plh;
	int defHeight;

	public pvxListBox(int ctl, int hite, String mess, Font font, int opt, String tip, String tblS, KeyStroke ky, byte maj,
			MainWindow appl, int mnu_ctl) {
		applet = appl;
		height = hite;
		tbl = tblS;
		SwingListBoxModel listModel = new SwingListBoxModel(this);
		this.setModel(listModel);
		major = maj;
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setFont(font);
		FontMetrics fm = getFontMetrics(font);
		defHeight = fm.getHeight();
		ctlValue = ctl;
		options = opt;
		message = mess;
		setVisible(true);
		if (!tip.equals("")) {
			setToolTipText(tip);
		}
		// Must run after height and defHeight are set, since the list-view row count uses both.
		scanOptions();
		setHotKeyCh(ky);
		addFocusListener(new FocusEventHandler(this));
		keh = new SwingListKeyEventHandler(this, new pvxKeyListener(applet.conCon, true));
		addMouseListener(keh);
		addListSelectionListener(this);
		addListSelectionListener(keh);
		addKeyListener(keh);
		mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
		if (mnu_ctl != 0) {
			rml = new RightMouseListener(mnu_ctl, appl);
			addMouseListener(rml);
		}
		/**
		 * Make this component a Focus subject.
		 */
		focusSubject = new ConcretePvxFocusSubject(this, applet.conCon,
				applet.conCon.getPvxGuiManager());
	}

	public void removeAllPvxListeners() {
		// Remove things not handled by removeAll:
		removeMouseMotionListener(mlist);
		if (rml != null) {
			removeMouseListener(rml);
		}
		removeListSelectionListener(this);
		removeListSelectionListener(keh);
		focusSubject.removeAll();
	}

	/**
	 * Get these into "onDemand" event queue if conditions are right.
	 */
	public void onDemandEvent() {
		// Nothing is signalled unless a control number was set for ItemNeededCtl.
		if (ItemNeededCTL > 0 && areItemsNeeded()) {
			focusSubject.notifyCtlEventObservers(ItemNeededCTL);
		}
	}

	public void scanOptions() {
		// Option bits: 0x8000 multi-column list view, 0x80000 no border, 0x1 starts disabled,
		// 0x2000 multiple selection with addNull, 0x1000 auto signal.
		if ((options & 32768) != 0) {
			listview = true;
			setLayoutOrientation(JList.VERTICAL_WRAP);
			setFixedCellHeight(defHeight);
			setFixedCellWidth(100);// For multi-col sorting view
			UIDefaults uiDefaults = UIManager.getDefaults();
			int scbh = uiDefaults.getInt("ScrollBar.width");
			// The visible row count is the height left after a scroll bar, divided by the font
			// height. For example, 200 minus 16 is 184, and 184 / 16 gives 11 rows.
			int hLessScrollBar = (height - scbh);
			int rowCount = (hLessScrollBar / defHeight);
			setVisibleRowCount(rowCount);
		}
		if ((options & 0x80000) != 0) {
			setBorder(null);
		}
		if ((options & 0x1) != 0) {
			setEnabled(false);
		}
		if ((options & 0x2000) != 0) {
			addNull = true;
			setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		} else {
			setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		}
		if ((options & 0x1000) != 0) {
			auto = true;
		}
	}

	public byte[] getSelectPvxRow() {
		byte[] returnTxt = new byte[3];
		int si1;
		if (addNull) {
			si1 = getSelectedIndices().length;
		} else {
			// Without addNull this is the one-based selected index, so no selection sends 0. With
			// addNull it is the number of selected rows.
			si1 = getSelectedIndex() + 1;
		}
		returnTxt[0] = getEOM();
		// Big-endian in two bytes: 300 is sent as 0x01, 0x2C. Bits above 16 are dropped.
		returnTxt[1] = (byte) ((si1 >> 8) & (byte) 255); // big end out first
		returnTxt[2] = (byte) (si1);
		keh.setChanged(false);
		return returnTxt;
	}

	public byte getEOM() {
		return keh.getEOM();
	}

	public void setEOM(byte eo) {
		keh.setEOM(eo);
	}

	public byte[] getMultiSelValBytes() {
		byte[] retBytes = null;
		if (addNull) {
			// Multiple selections for addNull is allowed...
			int[] indeces = getSelectedIndices();
			int selectCount = indeces.length;
			if (selectCount == 0) {
				applet.conCon.synCan(11);
				return null;
			}
			if (selectCount >= 2) {
				// Collect up the byte[] arrays that come from getSelValBytes
				// into a List...
				ArrayList rows = new ArrayList();
				int numBytes = 0;
				for (int x = 0; x < selectCount; x++) {
					byte[] row = getSelValBytes(indeces[x]);
					numBytes += row.length;
					rows.add(row);
				}
				// Now concatenate the rows into a single byte []...
				Iterator it = rows.iterator();
				retBytes = new byte[numBytes];
				int destPos = 0;
				// Now write the retBytes array byte for byte...
				while (it.hasNext()) {
					byte[] row = (byte[]) it.next();
					int rowLen = row.length;
					System.arraycopy(row, 0, retBytes, destPos, rowLen);
					destPos += rowLen;
				}
			} else {
				retBytes = getSelValBytes(getSelectedIndex());
			}
		} else {
			retBytes = getSelValBytes(getSelectedIndex());
		}
		// The reply is a 3-byte header (EOM byte, then 0xFF 0xFF in place of a row number)
		// followed by the row text. With addNull, each row already ends in sepload, so selections
		// "AB" and "C" give EOM, FF, FF, 'A', 'B', sepload, 'C', sepload.
		int len = retBytes.length;
		byte[] returnTxt = new byte[len + 3];
		returnTxt[0] = getEOM();
		returnTxt[1] = (byte) 255; // This is the so-called FFFF value
		returnTxt[2] = (byte) 255; // This is the so-called FFFF value
		System.arraycopy(retBytes, 0, returnTxt, 3, len);
		return returnTxt;
	}

	/**
	 * Based on an index number, get the value from the list model box and return as
	 * array of bytes.
	 */
	private byte[] getSelValBytes(int nIndx) {
		// No selection reports a sync error and yields no text, leaving only the 3-byte header in
		// the reply.
		if (nIndx == -1) {
			applet.conCon.synCan(11);
			return "".getBytes();
		}
		// Not* reading from a table, so get from model before possible
		// sepLoad marker is added...
		Object elm = this.getModel().getElementAt(nIndx);
		String lbtxt = elm instanceof String ? (String) elm : null;
		// possible that null elements or unloaded placeholders are in list, so...
		if (lbtxt == null) {
			lbtxt = ""; // Return empty String as bytes.
		}
		if (addNull) {
			lbtxt = lbtxt + sepload;
		}
		keh.setChanged(false);
		try {
			return lbtxt.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException ue) {
			return "".getBytes();
		}
	}

	@Override
	public Object getSelectedValue() {
		try {
			// With tbl set, the value is the tbl character at the selected index rather than the
			// row text. With tbl "XYZ" and row 1 selected, the value is "Y". No selection, or an
			// index past the end of tbl, gives null.
			if (!tbl.equals("")) {
				int x = getSelectedIndex();
				if (x >= 0 && tbl.length() > x) {
					return "" + tbl.charAt(x);
				} else {
					return null;
				}
			} else {
				return super.getSelectedValue();
			}
		} finally {
			keh.setChanged(false);
		}
	}

	@Override
	public void setSelectedIndex(int index) {
		super.setSelectedIndex(index);
		this.ensureIndexIsVisible(index);
	}

	@Override
	public void addSelectionInterval(int anchor, int lead) {
		super.addSelectionInterval(anchor, lead);
		ensureIndexIsVisible(anchor);
	}

	public void setSelectedPvxValue(String tblIndx) {
		keh.setPvxEvent(true);
		if (!tbl.equals("")) {
			int x = tbl.indexOf(tblIndx);
			// Make sure it is selectable:
			if (x == -1 || x >= getModel().getSize()) {
				setSelectedValue(tblIndx, true);
			} else {
				// In multiple-selection mode the row is added to the current selection instead of
				// replacing it.
				if (getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
					setSelectedIndex(x);
				} else {
					addSelectionInterval(x, x);
				}
			}
		} else {
			if (!tblIndx.equals("")) {
				ListModel lm = this.getModel();
				int siz = lm.getSize();
				for (int x = 0; x < siz; x++) {
					Object elm = lm.getElementAt(x);
					if (tblIndx.equals(elm)) {
						if (getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
							setSelectedIndex(x);
						} else {
							addSelectionInterval(x, x);
						}
						keh.setPvxEvent(false);
						// Done: RETURN
						return;
					}
				}
				// Reached only when no row text matches.
				applet.conCon.synCan(11);
			} else {
				// Empty... deselect anything you can:
				clearSelection();
			}
		}
		keh.setPvxEvent(false);
		keh.setChanged(false);
	}

	public void addTextBox(pvxSingleLine txtFld) {
		txtBox = txtFld;
	}

	/* Implement ListSelectionListener */
	public void valueChanged(ListSelectionEvent le) {
		if (txtBox != null && !this.isSelectionEmpty()) {
			// A row past the end of tbl has no value, so the line is emptied.
			Object val = getSelectedValue();
			txtBox.setText(val == null ? "" : val.toString());
		}
	}

	/* Implement actionListener */
	public void actionPerformed(ActionEvent ae) {
		// Runs when the hot key is pressed. It focuses the list and, with auto set, signals this
		// control at once.
		if (!hasFocus) {
			this.requestFocusInWindow();
		}
		if (auto) {
			focusSubject.notifyCtlEventObservers(ctlValue);
			keh.setChanged(false);
		}
	}

	public byte getMajor() {
		return major;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Support for mouseable panes:
		if (enabled != this.isEnabled()) {
			// scanOptions can reach here from the constructor before mlist is assigned.
			if (mlist == null) {
				mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
			}
			// A disabled list forwards mouse motion to the text plane's handler, and enabling
			// removes it. This only runs on a real state change, so the listener is never added
			// twice.
			if (enabled) {
				this.removeMouseMotionListener(mlist);
			} else {
				this.addMouseMotionListener(mlist);
			}
			super.setEnabled(enabled);
		}
	}

	public int getCtl() {
		return ctlValue;
	}

	public String getProps() {
		String retVal = ",CurrentItem,DroppedOn,Fmt,Item,ItemCount,ItemText,ItemNeededCtl,ItemNeededFrom,ItemNeededTo,SelectCount,SelectIndex,SelectItem,Sep,SepLoad,SignalOnExit,MouseOver,Tbl,";
		if (listview) {
			retVal = retVal + "Sort,";
		}
		return retVal;
	}

	public String getPropVal(String propName, boolean bNumeric) {
		if (pvxTable.tableProps.containsKey(propName)) {
			int prop = ((Integer) pvxTable.tableProps.get(propName)).intValue();
			switch (prop) {
			case pvxTable.ITEMNEEDEDFROM:
				return ItemNeededFrom + "";
			case pvxTable.ITEMNEEDEDTO:
				return ItemNeededTo + "";
			case pvxTable.ITEMNEEDEDCTL:
				return ItemNeededCTL + "";
			case pvxTable.DROPPEDON:
				return droppedOn + "";
			case pvxTable.SEP:
				return sep + "";
			case pvxTable.SEPLOAD:
				return sepload + "";
			case pvxTable.ITEMCOUNT:
				return getModel().getSize() + "";
			case pvxTable.SELECTITEM:
			case pvxTable.CURRENTITEM:
			case pvxTable.SELECTINDEX:
				// Apparently, SelectIndex and SelectItem are 1-based...
				return getSelectedIndex() + 1 + "";
			case pvxTable.ITEMTEXT:
				// Bounds as in the write: an item outside the list is a sync error.
				if (item > 0 && item - 1 < this.getModel().getSize()) {
					return this.getModel().getElementAt(item - 1) + "";
				}
				applet.conCon.synCan(11);
				return "";
			case pvxTable.SELECTCOUNT:// SelectCount
				if (getSelectedIndices() != null) {
					return getSelectedIndices().length + "";
				}
				return sepload + "";
			case pvxTable.ITEM:// Item arg
				return item + "";
			case pvxTable.TBL:// Tbl
				return tbl;
			// Reads "0" while the mouse is over the list and "-1" otherwise.
			case pvxTable.MOUSEOVER: // MouseOver
				if (keh.isMse_over()) {
					return "0";
				} else {
					return "-1";
				}
			}
		}
		return "";
	}

	public void setPropVal(String propName, String writeValue, boolean bNumeric) {
		if (pvxTable.tableProps.containsKey(propName)) {
			int prop = ((Integer) pvxTable.tableProps.get(propName)).intValue();
			switch (prop) {
			case pvxTable.ITEMNEEDEDFROM:
				ItemNeededFrom = JavXUtil.stringToInt(writeValue);
				break;
			case pvxTable.ITEMNEEDEDTO:
				ItemNeededTo = JavXUtil.stringToInt(writeValue);
				break;
			case pvxTable.ITEMNEEDEDCTL:
				ItemNeededCTL = JavXUtil.stringToInt(writeValue);
				break;
			case pvxTable.DROPPEDON:
				droppedOn = JavXUtil.stringToInt(writeValue);
				break;
			case pvxTable.SEP:
				sep = writeValue.charAt(0);
				break;
			case pvxTable.SEPLOAD:
				sepload = writeValue.charAt(0);
				break;
			case pvxTable.ITEMCOUNT:
				// See what we have...
				int newItemCount = Integer.parseInt(writeValue);
				int curTotal = this.getModel().getSize();
				if (newItemCount > curTotal) {
					// Growing adds "..." placeholders with loading set, so the model's add events
					// are held. updateMNEM_W then fires them once and clears loading.
					int addItems = newItemCount - curTotal;
					DefaultListModel lbm = (DefaultListModel) this.getModel();
					loading = true; // set the flag to indicate loader is loading
					for (int x = 0; x < addItems; x++) {
						lbm.addElement(new DummyElement());
					}
					// Make sure we send the firing:
					updateMNEM_W(null);
				} else {
					DefaultListModel lbm = (DefaultListModel) this.getModel();
					// writeValue is a one-based count. With 5 items and a count of 2, indices 4, 3
					// and 2 are removed.
					newItemCount--; // For zero-based elements (index).
					for (int x = lbm.getSize() - 1; x > newItemCount; x--) {
						lbm.remove(x);
					}
				}
				// Check for "on-demand" event (as in onDemandEvent, only with ItemNeededCtl set):
				if (ItemNeededCTL > 0 && this.areItemsNeeded()) {
					focusSubject.notifyCtlEventObservers(ItemNeededCTL);
				}
				break;
			case pvxTable.CURRENTITEM:
			case pvxTable.SELECTITEM:
			case pvxTable.SELECTINDEX:
				if (JavXUtil.isNumericArg(writeValue)) {
					int selItem = Integer.parseInt(writeValue) - 1;
					// Out-of-range numbers leave the selection unchanged.
					if (selItem >= 0 && selItem < this.getModel().getSize()) {
						this.setSelectedIndex(selItem);
					}
				}
				break;
			case pvxTable.ITEM:
				item = JavXUtil.stringToInt(writeValue);
				break;
			case pvxTable.ITEMTEXT:
				// See that item is within bounds:
				if (item > 0 && item - 1 < this.getModel().getSize()) {
					// Removing and then inserting at the same one-based position replaces that
					// item. The second call also resets sepload to the last character of
					// writeValue. An empty text would be a second removal, so it is put in
					// directly.
					this.loadTxt("", item); // Note item is one-based
					if (writeValue.equals("")) {
						((DefaultListModel) this.getModel()).insertElementAt("", item - 1);
					} else {
						this.loadTxt(writeValue, item); // Note item is one-based
					}
				} else {
					applet.conCon.synCan(11);
				}
				break;
			case pvxTable.TBL:
				tbl = writeValue;
				break;
			default:
			}
		}
	}

	public String getCtlString() {
		return "Ctl" + ctlValue;
	}

	/**
	 * Interface SwingListTextComponent
	 */
	public void doClick(int time) {
	}

	/**
	 * Inserts data into the list at any given index, more-or-less like the "Load"
	 * event of a textbox.
	 *
	 * @param txt
	 *            The text line to insert
	 * @param insrtPos
	 *            the one-based position, so the first element is 1, second is 2;
	 *            -1 replaces the whole contents, 0 appends
	 */
	public void loadTxt(String txt, int insrtPos) {
		// Preconditions:
		DefaultListModel lbm = (DefaultListModel) this.getModel();
		if (txt.equals("")) {
			// Empty text with -1 clears the list and its selection. Empty text with a positive
			// position removes that one-based item.
			if (insrtPos == -1) {
				this.clearSelection();
				lbm.clear();
			} else {
				lbm.removeElementAt(insrtPos - 1);
			}
		} else {
			// Set the sepload char
			sepload = txt.charAt(txt.length() - 1);
			if (insrtPos == -1) {
				// Insert all elements, replacing current contents.
				lbm.removeAllElements();
				insrtPos = 0;
				int xpos = txt.indexOf(sepload);
				// If not found, we don't have a tokenized string at all...
				if (xpos != -1) {
					// Each pass takes text from i up to the next sepload, then sets i to that
					// separator so the loop's i++ starts just past it. With sepload ',', "A,B,"
					// loads "A" and "B". Two separators in a row load an empty string.
					for (int i = 0; i < txt.length(); i++) {
						String aItem = txt.substring(i, xpos);
						lbm.insertElementAt(aItem, insrtPos);
						insrtPos++;
						i = xpos; // Advance pointer to the sep position...
						xpos = txt.indexOf(sepload, i + 1);// advance to the next sep
						// position
						if (xpos == -1) {
							// chew up all remaining
							String iTxt = txt.substring(i + 1, txt.length());
							if (!iTxt.equals("")) {
								lbm.insertElementAt(iTxt, insrtPos);
							}
							// Done: end the loop
							i = txt.length();
						}
					}
				} else {
					// Put them all in one position
					lbm.insertElementAt(txt, insrtPos);
				}
			} else {
				// 1 position removed on insert, because of one-based index
				if (insrtPos == 0) { // As close to "add" as we can:
					lbm.addElement(txt);
				} else {
					insrtPos--;
					lbm.insertElementAt(txt, insrtPos);
				}
			}
		}
		keh.setChanged(false);
	}

	public boolean isManagingFocus() {
		return true;
	}

	public boolean isFocusTraversable() {
		return true;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String mess) {
		message = mess;
	}

	static class FocusEventHandler extends FocusAdapter {
		final pvxListBox listBox;

		FocusEventHandler(pvxListBox box) {
			listBox = box;
		}

		public void focusGained(FocusEvent evt) {
			listBox.hasFocus = true;
			listBox.focusSubject.notifyFocusObservers(evt);
			listBox.keh.setChanged(false);
		}

		public void focusLost(FocusEvent evt) {
			listBox.hasFocus = false;
			listBox.focusSubject.notifyFocusObservers(evt);
			listBox.keh.setChanged(false);
		}
	}

	public void setAuto(boolean aut) {
		auto = aut;
	}

	public boolean getAuto() {
		return auto;
	}

	/**
	 * @param ctl
	 *            the focus value to set
	 */
	public void setFocusVal(int ctl) {
		focusValue = ctl;
	}

	public int getFocusVal() {
		return focusValue;
	}

	public boolean getSignalOnLostFocus() {
		// True when signalling on exit was requested or the list changed since the flag was last
		// cleared.
		if (SignalOnExit || keh.isChanged()) {
			return true;
		}
		return false;
	}

	public void setSignalOnLostFocus(boolean signlOnExit) {
		SignalOnExit = signlOnExit;
	}

	public static class SwingListBoxModel extends DefaultListModel {
		/** Cached values */
		Object source;
		int ixStart;
		int ixEnd;
		final pvxListBox listBox;

		public SwingListBoxModel(pvxListBox box) {
			super();
			listBox = box;
		}

		protected void pvxFireIntervalAdded() {
			// informs JList it needs to repaint itself with the new data,
			if (source != null && ixEnd >= ixStart) {
				super.fireIntervalAdded(source, ixStart, ixEnd);
			}
		}

		/** As late as possible, let the JList know what to display... */
		protected void fireIntervalAdded(Object source, int startIndex, int endIndex) {
			// While loading, added intervals are only recorded here and fired later by
			// pvxFireIntervalAdded. Each add overwrites the stored indices.
			if (listBox.loading) {
				// Cache the data:
				this.source = source;
				ixStart = startIndex;
				ixEnd = endIndex;
			} else {
				// Retain source object, as it correctly identifies the model object...
				if (this.source == null) {
					this.source = source;
				}
				// This fires with the indices just added, then resets the stored ones to 0.
				super.fireIntervalAdded(this.source, startIndex, endIndex);
				ixStart = 0;
				ixEnd = 0;
			}
		}
	}

	/**
	 * Flag the display to show the model items and clear the loading flag.
	 */
	public void updateMNEM_W(MNEM_WSubject subject) {
		// The late event would shift a selection made during the batch; it is kept, as pvxTable does.
		int[] sel = getSelectedIndices();
		((SwingListBoxModel) getModel()).pvxFireIntervalAdded();
		setSelectedIndices(sel);
		this.repaint();
		loading = false;
	}

	public void load(MNEM_WSubject subject) {
		// Registers as an observer only once per load. updateMNEM_W clears the flag again.
		if (!loading) {
			loading = true;
			subject.addMNEM_WObserver(this);
		}
	}

	public boolean isLoading() {
		return loading;
	}

	public RightMouseListener getRightMouseListener() {
		return rml;
	}

	public void addRightMouseListener(int mnu_ctl) {
		rml = new RightMouseListener(mnu_ctl, applet);
		addMouseListener(rml);
	}

	public void setDroppedOn(Point location) {
		droppedOn = locationToIndex(location);
		// locationToIndex gives -1 for an empty list, which becomes 0 here.
		droppedOn++; // Convert to one-based value...
	}

	public int getDroppedOn() {
		return droppedOn;
	}

	/**
	 * @return the plh
	 */
	public PropertyListHelper getPropertyListHelper() {
		return plh;
	}

	/**
	 * @param initPlh
	 *            the plh to set
	 */
	public void setPropertyListHelper(PropertyListHelper initPlh) {
		plh = initPlh;
	}

	/**
	 * @param focusSubject
	 *            the focusSubject to set
	 */
	public void setFocusSubject(ConcretePvxFocusSubject focusSubject) {
		this.focusSubject = focusSubject;
	}

	public ConcretePvxFocusSubject getFocusSubject() {
		return focusSubject;
	}

	/**
	 * Registers the hot key, replacing any previous one.
	 */
	public void setHotKeyCh(KeyStroke initkey) {
		// Unregistering first keeps only one hot key bound to this list.
		if (key != null) {
			unregisterKeyboardAction(key);
		}
		key = initkey;
		registerKeyboardAction(this, key, WHEN_IN_FOCUSED_WINDOW);
	}

	public String getHotKeyCh() {
		if (key == null) {
			return "";
		}
		// Reports the key code as a single character.
		return "" + (char) key.getKeyCode();
	}

	/**
	 * Placeholder for list items not loaded yet.
	 */
	public class DummyElement {
		@Override
		public String toString() {
			return "...";
		}
	}

	/**
	 * Helper method to see if any items are needed for on-demand loading...
	 *
	 * @return boolean: true if someone needs to be notified about missing list model
	 *         items.
	 */
	private boolean areItemsNeeded() {
		if (this.getModel() == null) {
			return false;
		}
		DefaultListModel lbm = (DefaultListModel) this.getModel();
		// Quick sanity check for empty list:
		int total = lbm.getSize();
		if (total < 1) {
			return false;
		}
		// Have a list that is loaded, at least partially...
		// Need to check within first and last display bounds...
		int lastVisIndx = getLastVisibleIndex();
		int firstVisIndx = getFirstVisibleIndex();
		int firstDummy = -1;
		int lastDummy = -1;
		// Looks for the first and last placeholder inside the visible range. Both are stored
		// one-based: with rows 0..9 visible and placeholders at 4..9, From is 5 and To is 10.
		for (int x = Math.max(firstVisIndx, 0); x <= lastVisIndx; x++) {
			if (lbm.elementAt(x) instanceof DummyElement) {
				firstDummy = x;
				break;
			}
		}
		// Needed to insure that last element does not get called, unnecessarily:
		int lstx = Math.min(total - 1, lastVisIndx);
		// Need to look for last element (or lastVisIndx), if it is dummy:
		for (int x = lstx; x >= Math.max(firstVisIndx, 0); x--) {
			if (lbm.elementAt(x) instanceof DummyElement) {
				lastDummy = x;
				break;
			}
		}
		boolean retVal;
		// Set the proper properties for the next event if something found:
		if (firstDummy >= 0) {
			// Returns true only when the range differs from the stored one, so a repeat
			// notification for the same range is suppressed.
			if (ItemNeededFrom == firstDummy + 1 && ItemNeededTo == lastDummy + 1) {
				// Same as previous, return false, no need to update event
				retVal = false;
			} else {
				ItemNeededFrom = firstDummy + 1;
				ItemNeededTo = lastDummy + 1;
				// Rewrite properties:
				retVal = true;
			}
		} else {
			retVal = false;
		}
		return retVal;
	}
}
