/*
 * Swing table that keeps its rows as PvxRow vectors of pvxCellData cells and its columns as
 * ColumnData objects parsed from a format string. An option bit mask chooses the selection mode,
 * the header, sorting and the view style. Construction runs scanOptions and then scanFormat,
 * installs a pvxTableModel that reads pvxRows directly, and sets renderers and widths through
 * setSize. Text arrives through loadTxt, which splits it into rows and fields in doLoad and
 * loadRow and writes each field through setValueAt; there the model builds any missing row from
 * column defaults with getNewRow. Properties are read and written by upper-case name through
 * getPropVal and setPropVal, and selections go back as byte arrays led by keh's end-of-message
 * byte, while between load and updateMNEM_W tableChanged only widens a pending row range that is
 * then fired as one event.
 */
package lorrirex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxGUIManager;
import javxbaseui.TextPlaneMouseListener;
import javxbaseui.pvxKeyListener;

import javxclientcontrol.ConnectionControl;
import javxclientcontrol.JavXUtil;

public class pvxTable extends JTable implements ActionListener, SwingListTextComponent, MNEM_WObserver {
	
	public static final int CELL_TYPE_NORMAL 				= 1;
	public static final int CELL_TYPE_MULTI_LINE 			= 2;
	public static final int CELL_TYPE_ELLIPSIS 				= 3;
	public static final int CELL_TYPE_BUTTON 				= 4;
	/**
	 * All six checkbox and checkmark constants share the value 5, so a cell typed with any of them
	 * takes the CELL_TYPE_CHECKBOX branches in pvxCellData.toString and setValue.
	 */
	public static final int CELL_TYPE_CHECKBOX 				= 5;
	public static final int CELL_TYPE_CHECKBOXRAISED 		= 5;
	public static final int CELL_TYPE_CHECKBOXRECESSED 		= 5;
	public static final int CELL_TYPE_CHECKMARK 			= 5;
	public static final int CELL_TYPE_CHECKMARKRAISED 		= 5;
	public static final int CELL_TYPE_CHECKMARKRECESSED 	= 5;
	public static final int CELL_TYPE_DROPBOX 				= 7;
	public static final int CELL_TYPE_DROPBOXHIDEBTN 		= 8;
	/**
	 * From here the numbers are property identifiers rather than cell types; they are the values
	 * stored in tableProps and the cases switched on in getPropVal and setPropVal.
	 */
	public static final int ITEMCOUNT = 9;
	public static final int SELECTITEM = 10;
	public static final int SELECTCOUNT = 11;
	
	public static final int CELL_TYPE_LOOKUP				= 12;
	public static final int CELL_TYPE_LOOKUP_HIDE_BTN 		= 13;
	public static final int FMT 							= 14;
	public static final int SELECTINDEX 					= 15;
	public static final int ITEM 							= 16;
	public static final int CURRENTITEM 					= 17;
	public static final int ITEMTEXT 						= 18;
	public static final int SORT 							= 19;
	public static final int DROPPEDON 						= 20;
	public static final int EXPANDED 						= 21;
	public static final int SEP 							= 22;
	public static final int VALUE 							= 23;
	public static final int SEPLOAD 						= 24;
	public static final int MOUSEOVER 						= 25;
	public static final int TBL 							= 26;
	public static final int ITEMNEEDEDCTL 					= 27;
	public static final int ITEMNEEDEDFROM 					= 28;
	public static final int ITEMNEEDEDTO 					= 29;
	public static final int ITEMTAG							= 30;
	
	/**
	 * Highlight modes read from cellHiLight by PvxNormalCellRenderer to decide how a selected or
	 * focused cell is painted.
	 */
	public static final int CELL_HILIGHT_NONE 				= 0;
	public static final int CELL_HILIGHT_FOCUS 				= 1;
	public static final int CELL_HILIGHT_CURRENT 			= 2;
	public static final int CELL_HILIGHT_CURRENT_FOCUS 		= 3;
	
	/**
	 * Cell type chosen by a parenthesised group in the format; getColDta gives it to the next
	 * column it builds and then resets it to CELL_TYPE_NORMAL, so a type applies to one column
	 * only.
	 */
	int fmtCellType = CELL_TYPE_NORMAL;
	
	static final Border focusBorder = BorderFactory.createLineBorder(Color.black);
	
	/**
	 * Starts and ends with a comma; getProps appends a list that also starts with a comma, so the
	 * joined string has two commas where they meet.
	 */
	public static final String allTableProps =
	",CurrentItem,DroppedOn,Fmt,Item,ItemCount,ItemText,ItemNeededCtl,ItemNeededFrom,ItemNeededTo,SelectCount,SelectIndex,SelectItem,Sep,SepLoad,SignalOnExit,MouseOver,";

	/**
	 * Looked up by doScan with the upper-cased type name from a parenthesised format group; a hit
	 * sets fmtCellType, a miss leaves the column normal.
	 */
	protected static final HashMap cellTypeMap = new HashMap();
	
	/**
	 * Keys are upper case and both property methods look the given name up unchanged, so a caller
	 * passing mixed case gets an empty value or no effect.
	 */
	public static final HashMap tableProps = new HashMap();
	
	public int item;
	/**
	 * Index of the column that carries a picture, set when the format has a brace group; loadRow
	 * compares against it only while icon is true.
	 */
	public int picCol = -3;
	public int ctlValue;
	public int options;
	public int columns;
	public int rows;
	/**
	 * Control value sent to focus observers on focus gain, if non-zero and this table is not the
	 * last control recorded as losing focus.
	 */
	public int focusValue = 0;
	public int rwHite;
	public int cellHiLight = CELL_HILIGHT_FOCUS;
	public int fntHLine;
	public int cnvW;
	public int defHeight;
	/**
	 * Last row chosen by doSelect; setSelectedVal resets it to -1 before searching.
	 */
	public int selectedRx = -1;
	
	int[] colSize;
	/**
	 * One letter per column copied from colPropList: N for numeric, P, S and B as given, and * for
	 * the C, L and R letters; loadRow skips B columns and getNewRow starts N cells at zero.
	 */
	char[] colProp;
	
	/**
	 * Control kind: 'G' marks grid mode, which changes row height, listener setup, the starting
	 * column on load and the renderers; '~' hides grid lines.
	 */
	byte major;
	public boolean loading;
	/**
	 * Set by the multi-select option; row values then end with a NUL byte and getSelectedPvxRow
	 * reports the selected count instead of a row number.
	 */
	public boolean addNull;
	public boolean SignalOnExit;
	public boolean gridview;
	public boolean hasFocus;
	public boolean auto;
	public boolean listview;
	public boolean reportview;
	public boolean icon;
	public boolean setup;
	/**
	 * While true, the model's next setValueAt at an existing row index inserts a fresh row there
	 * instead of writing into the old one; that first insertion clears it, and loadTxt sets it
	 * again before each non-empty load.
	 */
	public boolean replace = true;
	/**
	 * True when the brace group comes before any column, so the picture column is column 0 and
	 * loadRow reads the image name before the cell text.
	 */
	public boolean bmpFirst;
	public boolean ctrlEnabled = true;
	/**
	 * Set by a BR colour code in a loaded field, which makes loadRow swap that cell's foreground
	 * and background.
	 */
	public boolean br_mn;
	String message;
	String prevMess;
	String imgIc;
	String tbl;
	KeyStroke key;
	public MainWindow applet;
	String format;
	protected ArrayList tColumns = new ArrayList(); //Array of ColumnData objects
	/**
	 * Column delimiter used by loadTxt; sepload is overwritten with the row delimiter of each
	 * non-empty load.
	 */
	char sep;
	char sepload = 0x8a;
	
	protected Vector pvxRows; //The element of the vector will be Row Objects
	protected Vector pvxColData;
	protected TableModel pvTM;
	protected ConnectionControl conCon;
	
	int colNumb;
	int droppedOn;
	String colTitle;
	String colName;
	StringBuffer dateFormat;
	
	
	TextPlaneMouseListener mlist;
	SwingListKeyEventHandler keh;
	FocusEventHandler feh;
	
	protected ConcretePvxFocusSubject focusSubject;
	
	/**
	 * Holds the current sort column and direction; besides sorting, the header renderer reads it
	 * for the arrow and getPropVal reads it for the Sort property.
	 */
	PvxCellDataCompare pvxCellDataCompare = new PvxCellDataCompare();
	
	/**
	 * Row range and event type gathered by tableChanged while loading, fired as one event by
	 * updateMNEM_W.
	 */
	int tbmEvt_FirstRow;
	int tbmEvt_LastRow;
	int tbmEvt_Type;
	
	RightMouseListener rml;
	
	/**
	 * Built anew on each format scan and copied into colProp; the comparator reads it directly to
	 * spot numeric columns.
	 */
	ArrayList colPropList;
	
	PropertyListHelper plh;

	PvxNormalHeaderRenderer headRenderer = new PvxNormalHeaderRenderer(this);
	
	
	PvxGUIManager guiMngr;
	Color currentCellColor;
	/**
	 * When non-null, the header renderer paints the selected column's header, or in grid mode the
	 * selected row's header cell, with this colour.
	 */
	Color trackColr;

	
	static {
		// Keys are the upper-case property names that getPropVal and setPropVal accept.
		tableProps.put("CURRENTITEM"	, new Integer(CURRENTITEM));
		tableProps.put("ITEM"			, new Integer(ITEM));
		tableProps.put("ITEMCOUNT"		, new Integer(ITEMCOUNT));
		tableProps.put("ITEMNEEDEDCTL"	, new Integer(ITEMNEEDEDCTL));
		tableProps.put("ITEMNEEDEDFROM"	, new Integer(ITEMNEEDEDFROM));
		tableProps.put("ITEMNEEDEDTO"	, new Integer(ITEMNEEDEDTO));
		tableProps.put("ITEMTEXT"		, new Integer(ITEMTEXT));
		tableProps.put("SELECTCOUNT"	, new Integer(SELECTCOUNT));
		tableProps.put("SELECTINDEX"	, new Integer(SELECTINDEX));
		tableProps.put("SELECTITEM"		, new Integer(SELECTITEM));
		tableProps.put("SORT"			, new Integer(SORT));
		tableProps.put("FMT"			, new Integer(FMT));
		tableProps.put("DROPPEDON"		, new Integer(DROPPEDON));
		tableProps.put("EXPANDED"		, new Integer(EXPANDED));
		tableProps.put("SEP"			, new Integer(SEP));
		tableProps.put("SEPLOAD"		, new Integer(SEPLOAD));
		tableProps.put("VALUE"			, new Integer(VALUE));
		tableProps.put("MOUSEOVER"		, new Integer(MOUSEOVER));
		tableProps.put("TBL"			, new Integer(TBL));
		tableProps.put("ITEMTAG"		, new Integer(ITEMTAG));
	}
	
	/**
	 * super(height, colNum) builds a default model that initTableCols soon replaces. The setFont
	 * call at the top only reaches JTable's own font, because pvxRows is still null and the
	 * overriding setFont skips its per-cell work.
	 */
	public pvxTable(int ctl, int height, String mess, Font font, int opt, String tip, KeyStroke ky, byte maj, String form, int colNum, int sp, MainWindow appl, int mctl, String init_tbl) {
		super(height, colNum);
		tbl = init_tbl;
		
		applet = appl;
		guiMngr = applet.conCon.getPvxGuiManager();
		setFont(font);
		
		fntHLine = appl.highCanvas.getTextPlaneModel().getCharHeight();
		// Grid mode sizes rows from the text plane's character height plus the vertical intercell
		// spacing; other kinds use the height of the table font's metrics.
		if (maj == 'G') {
			defHeight = fntHLine + getIntercellSpacing().height;			
		}
		else {
			FontMetrics fm = getFontMetrics(font);
			defHeight = fm.getHeight();
		}
		
		cnvW = appl.highCanvas.getTextPlaneModel().getCharWidth();
		setRowHeight(defHeight);
		icon = false;
		format = form;
		conCon = applet.conCon;
		ctlValue = ctl;
		options = opt;
		message = mess;
		major = maj;
		sep = (char) sp;
		rows = height;
		// Must follow the assignments above: scanOptions reads options and major, and scanFormat
		// reads format.
		initTableCols(colNum);
		
		// Needs the column model that setModel in initTableCols has just built, one TableColumn
		// per parsed ColumnData.
		setSize();
		if (major == '~') setShowGrid(false);
		else setShowGrid(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setVisible(true);
		if (!tip.equals(""))
			setToolTipText(tip);
		setAutoResizeMode(AUTO_RESIZE_OFF);
		feh = new FocusEventHandler(this);
		addFocusListener(feh);
		keh = new SwingListKeyEventHandler(this, new pvxKeyListener(applet.conCon, true));
		// Grid tables get no hot key and do not route table mouse events or selection changes to
		// keh; keh is still added as the key listener below for every kind.
		if (major != 'G') {
			setHotKeyCh(ky);
			addMouseListener(keh);
			getSelectionModel().addListSelectionListener(keh);
		}
		mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
		
		//Setup header font to be the same as the main font
		JTableHeader head = getTableHeader();
		if (head != null) {
			head.setFont(font);
			// The header's preferred width is three times JavXUtil.screenWidth and its height
			// matches one row; dragging columns to reorder them is turned off.
			Dimension dim = new Dimension(JavXUtil.screenWidth * 3, defHeight);
			head.setPreferredSize(dim);
			head.addMouseListener(keh);
			head.setReorderingAllowed(false);
		}
		// A non-zero menu control installs a RightMouseListener for it; addRightMouseListener can
		// add one later.
		if (mctl != 0) {
			rml = new RightMouseListener(mctl, appl);
			addMouseListener(rml);
		}
		focusSubject = new ConcretePvxFocusSubject(this, applet.conCon, guiMngr);
		
		addKeyListener(keh);
	}
	
	/**
	 * Detaches the key listener, the text plane's mouse motion handler, any right mouse listener
	 * and all focus observers; setToNull removes the remaining listeners and drops the data.
	 */
	public void removeAllPvxListeners() {
		removeKeyListener(keh);
		removeMouseMotionListener(mlist);
		if (rml != null) {
			removeMouseListener(rml);
		}
		focusSubject.removeAll();
	}

	/**
	 * Updates only defHeight and each column's cHeight, which new cells copy in
	 * setCellToColumnDefaults; existing cells keep their height, and the JTable row height is left
	 * to the caller, as setFont does with setRowHeight.
	 */
	public void changeHeightOfAllRows(int hite) {
		defHeight = hite;
		int numCols = tColumns.size();
		for (int x=0; x < numCols; x++) {
			((ColumnData) tColumns.get(x)).cHeight = hite;
		}
	}

	/**
	 * Resets the table to the current options and format. pvxRows is created before scanFormat,
	 * which empties it, and setModel comes last so JTable builds its columns from the finished
	 * list.
	 */
	public void initTableCols(int colNum) {
		scanOptions();
		colNumb = 0;
		columns = colNum;
		pvxRows = new Vector(); //make a vector for row data;
		tColumns.clear();
		//Name all the Columns first, this is done by parsing the format passed in
		scanFormat();
		pvTM = new pvxTableModel(this);
		setModel(pvTM);
	}
	
	//Used to add sorting to these tables
	public void addMouseListenerToHeaderInTable(JTable table) { 
		// Each single click on a header sorts by that column with the direction flipped from the
		// last sort, whichever column that was; from the comparator's default of descending, the
		// first click sorts ascending. The whole table is then marked changed and the header
		// repainted so the arrow moves.
		final JTable tableView = table; 
		tableView.setColumnSelectionAllowed(false); 
		MouseAdapter listMouseListener = new MouseAdapter() { 
			public void mouseClicked(MouseEvent e) { 
				TableColumnModel columnModel = tableView.getColumnModel(); 
				int viewColumn = columnModel.getColumnIndexAtX(e.getX()); 
				int column = tableView.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX gives -1 for a click right of the last column, which is
				// ignored.
				if(e.getClickCount() == 1 && column != -1) { 
					//The index of the column whose header was clicked 
					doSort(column, !pvxCellDataCompare.sortAscending);
					tableChanged(new TableModelEvent(pvTM));
					if (tableView.getTableHeader() != null) {
						tableView.getTableHeader().repaint();
					}
				} 
			} 
		}; 
		JTableHeader th = tableView.getTableHeader();
		if (th != null) th.addMouseListener(listMouseListener); 
	} 
	
	/**
	 * Orders PvxRow objects by the string form of the cell in column nCol. Date columns compare as
	 * year-month-day integers, columns whose format letter was N compare as floats, and the rest
	 * compare character by character; ties on a common prefix fall to the length comparison at the
	 * end. doSort sets every field before Collections.sort uses it.
	 */
	class PvxCellDataCompare implements Comparator { 
		boolean sortAscending = false; 
		boolean dateColumn = false;
		String dateFmt = "";
		int nCol = -1; 
		public int compare(Object obj1, Object obj2) { 
			PvxRow r1 = (PvxRow)obj1; 
			PvxRow r2 = (PvxRow)obj2; 
			pvxCellData pdo1 = (pvxCellData) r1.elementAt(nCol); 
			pvxCellData pdo2 = (pvxCellData) r2.elementAt(nCol); 
			String value1 = pdo1.toString();
			String value2 = pdo2.toString();
			
			int len1 = value1.length();
			int len2 = value2.length();
			if (dateColumn) {
				// Fills up to three slots with the Y, M and D letters of the column's date format
				// in the order they appear, storing a letter only if it is not already held. For
				// example "MDY" gives M, D, Y, which tells the loop below which field is the
				// month, the day and the year.
				char[] dymOrder = new char[3];
				int orderCtr = 0;
				for (int x=0; x < dateFmt.length() && orderCtr < 3; x++) {
					char curChr = dateFmt.charAt(x);
					switch(curChr) {
						case 'Y':
						case 'M':
						case 'D':
							boolean addit = true;
							for (int i=0; i < dymOrder.length; i++) {
								if (dymOrder[i] == curChr) {
								   addit = false;
									 break;									 
								}
							}//checks for repeated entries
							if (addit) dymOrder[orderCtr] = curChr;
							 orderCtr++;
							 break;
						}
					}
				
				// The first non-digit of value1 is taken as the field separator for both values,
				// e.g. "/" for "12/31/99".
				String delim = "";
				for (int x=0; x < value1.length(); x++) {
					char curChr = value1.charAt(x);
					if (! Character.isDigit(curChr)) {
						delim = new StringBuffer().append(value1.charAt(x)).toString();
						break;
					}
				}
				// Without a separator, or with an empty value, the date branch falls through to
				// the length comparison at the end.
				if (!delim.equals("") && !value1.equals("") && !value2.equals("")) {
					//TODO there is still no error check here, assuming this is all correct
					StringTokenizer toke1 = new StringTokenizer(value1, delim);
					StringTokenizer toke2 = new StringTokenizer(value2, delim);
					int val1_Year = 0, val1_Month = 0, val1_Day = 0, val2_Year = 0, val2_Month = 0, val2_Day = 0;
				
					// Each part is formatted to at least two digits and concatenated as year,
					// month, day. With format MDY, "12/31/99" gives month 12, day 31, year 99 and
					// so the integer 991231.
					DecimalFormat whole = new DecimalFormat("##00");
					for (int x=0; x < dymOrder.length; x++) {
						if (toke1.hasMoreElements() && toke2.hasMoreElements()) {
							String value1_Fld = toke1.nextElement().toString().trim();
							String value2_Fld = toke2.nextElement().toString().trim();
							switch(dymOrder[x]) {
							case 'Y':
								val1_Year = Integer.parseInt(value1_Fld);
								val2_Year = Integer.parseInt(value2_Fld);
								break;
							case 'M':
								val1_Month = resolveMonth(value1_Fld);
								val2_Month = resolveMonth(value2_Fld);
								break;
							case 'D':
								val1_Day = Integer.parseInt(value1_Fld);
								val2_Day = Integer.parseInt(value2_Fld);
								break;
							}
						}
						else {
							// When either value runs out of fields the loop ends, and the parts
							// not reached stay 0.
							x = dymOrder.length;
							}
						}
					int val1 = Integer.parseInt(new StringBuffer().append(whole.format(val1_Year)).append(whole.format(val1_Month)).append(whole.format(val1_Day)).toString());
					int val2 = Integer.parseInt(new StringBuffer().append(whole.format(val2_Year)).append(whole.format(val2_Month)).append(whole.format(val2_Day)).toString());
					if (sortAscending) return val1 - val2;
					else return val2 - val1;
				}
				// Where there is no value at the moment put it higher up
			}
			else {
				// Numeric columns are passed through JavXUtil.formatNumeric, parsed with
				// Float.parseFloat and ordered by Float.compare.
				if (colPropList.size() >= nCol && ((Character) colPropList.get(nCol)).charValue() == 'N') {
					float numV1 = Float.parseFloat(JavXUtil.formatNumeric(value1));
					float numV2 = Float.parseFloat(JavXUtil.formatNumeric(value2));
					if (sortAscending) return Float.compare(numV1, numV2); 
					else return Float.compare(numV2, numV1);
				}
				else {
					// Compares the common prefix character by character and returns the first
					// difference; "ABD" against "ABC" gives 1 when ascending.
					int n = Math.min(len1, len2); 
					for (int i = 0; i < n; i++) { 
						char c1 = value1.charAt(i); 
						char c2 = value2.charAt(i); 
						if (c1 != c2) { 
							if (sortAscending) return c1 - c2;
							else return c2 - c1;
						} 
					} 
				}
			}
			// Reached for equal prefixes and for date values that could not be split: the shorter
			// string comes first when ascending, so "AB" sorts before "ABC".
			if (sortAscending) return len1 - len2;
			else return len2 - len1;
	} 
		
 	/**
 	 * A field starting with a digit is parsed as the month number; otherwise its first three
 	 * letters, in any case, are matched to an English month name, so "sept" gives 9 and an
 	 * unmatched name gives 0.
 	 */
 	private int resolveMonth(String monthFld) {
		int month_N = 0;
		if (!Character.isDigit(monthFld.charAt(0))) {
			String up_Month = monthFld.toUpperCase();
			if (up_Month.startsWith("JAN")) month_N = 1;
			else if (up_Month.startsWith("FEB")) month_N = 2;
			else if (up_Month.startsWith("MAR")) month_N = 3;
			else if (up_Month.startsWith("APR")) month_N = 4;
			else if (up_Month.startsWith("MAY")) month_N = 5;
			else if (up_Month.startsWith("JUN")) month_N = 6;
			else if (up_Month.startsWith("JUL")) month_N = 7;
			else if (up_Month.startsWith("AUG")) month_N = 8;
			else if (up_Month.startsWith("SEP")) month_N = 9;
			else if (up_Month.startsWith("OCT")) month_N = 10;
			else if (up_Month.startsWith("NOV")) month_N = 11;
			else if (up_Month.startsWith("DEC")) month_N = 12;
		}
		else {
			month_N = Integer.parseInt(monthFld);
		}
		return month_N;
	}
	} 
	
	/**
	 * Tears the table down: listeners are removed, the header dropped and the data references
	 * cleared. The installed pvxTableModel keeps answering afterwards, reporting zero rows and
	 * columns because it checks pvxRows and tColumns for null.
	 */
	public void setToNull() {
		removeFocusListener(feh); feh=null;
		setVisible(false);
		mlist = null;
		
		removeKeyListener(keh);

		if (getTableHeader() != null) {
			getTableHeader().removeMouseListener(keh);
			setTableHeader(null);
		}
		removeMouseListener(keh);
		getSelectionModel().removeListSelectionListener(keh); keh = null;
		pvTM = null;
		pvxColData = null; 
		pvxRows = null;
		tColumns = null;
		applet = null;
		colProp = null;
		colSize = null;
		conCon = null;
	}

	/**
	 * Maps a two-character colour code to PvxGUIManager.extendedScreenColours. F and a digit index
	 * the table directly, B and a non-zero digit index it plus 8, so "F3" reads entry 3, "B3"
	 * entry 11 and "B0" entry 0. Only one digit is read, and any other code gives null.
	 */
	private Color getCellCol(String buffer) {
		int colNum;
		Color returnCol = null;
		switch (buffer.charAt(0)) {
			case 'F':
				if (Character.isDigit(buffer.charAt(1))) {
					returnCol = PvxGUIManager.extendedScreenColours[Integer.parseInt(buffer.substring(1, 2))];
				}
				break;
			case 'B':
				if (Character.isDigit(buffer.charAt(1))) {
					colNum = Integer.parseInt(buffer.substring(1, 2));
					if (colNum > 0) colNum += 8;
					returnCol = PvxGUIManager.extendedScreenColours[colNum];
				}
				break;
		}
		return returnCol;
	}
	
	/**
	 * Applies renderers and widths to every column in the column model, so it must run after the
	 * model's columns exist. One cell renderer instance is shared by all columns, and the
	 * alignment set on it here is replaced per cell from the cell's align field when painted. In
	 * list view every column after the first is shrunk to zero width; otherwise each takes its
	 * ColumnData width.
	 */
	public void setSize() { 
		TableColumn tc; 
		int colIndx;
		PvxNormalCellRenderer renderer = new PvxNormalCellRenderer(this);
		headRenderer = new PvxNormalHeaderRenderer(this); 
		int columns = getColumnCount();
		for(colIndx=0; colIndx< columns; colIndx++) { 
			tc = getColumnModel().getColumn(colIndx); 
			tc.setHeaderRenderer(headRenderer); 
			renderer.setHorizontalAlignment(((ColumnData)tColumns.get(colIndx)).cAlignment);
			tc.setCellRenderer(renderer); 
			if (listview && colIndx > 0) {
				renderer.setVisible(false);
				renderer.setSize(0,0);
				tc.setMinWidth(0);
				tc.setPreferredWidth(0);
			}
			else {
				int wid = ((ColumnData)tColumns.get(colIndx)).cWidth;
				tc.setMinWidth(wid);
				tc.setPreferredWidth(wid);
			}
		} 
	} 
	
	/**
	 * Returns three bytes: keh's end-of-message byte, then a 16-bit big-endian number.
	 * Multi-select tables send the selected row count; others send the 1-based selected row, or 0
	 * when none is selected. Selecting row index 299 sends 300, i.e. bytes 0x01 and 0x2C.
	 */
	public byte[] getSelectedPvxRow() {
		byte[] returnTxt = new byte[3];
		int si1;
		if (addNull) si1 = getSelectedRowCount();
		else {
			si1 = getSelectedRow();
			si1++;
		}
		returnTxt[0] = getEOM();
    returnTxt[1] = (byte)((si1 >> 8) & 0xFF);
    returnTxt[2] = (byte)(si1 & 0xFF);
    keh.setChanged(false);
    return returnTxt;
	}
	
	/**
	 * Rebuilds tColumns and colProp from format and empties pvxRows, so rows must be loaded again
	 * after a format change. Each doScan call returns the index of the last character it used, and
	 * the loop steps past it. Callers reset colNumb and clear tColumns first, as initTableCols and
	 * the Fmt setter do.
	 */
	public void scanFormat() {
		pvxRows.removeAllElements();
		colPropList = new ArrayList();
		colTitle = ""; //Init for each col
		colName = "";
		dateFormat = new StringBuffer();		
		int i=0, formLen=format.length();
		fmtCellType = CELL_TYPE_NORMAL;

		while(i<formLen) {
			i = doScan(formLen, i);
			i++;
		}

		columns = tColumns.size();
		colProp = new char[columns];
		for (int x=0; x < columns && x < colPropList.size(); x++) {
			colProp[x] = ((Character) colPropList.get(x)).charValue();
		}
	}
	
	/**
	 * Handles one format token at index i and returns the index of its last character. Column
	 * letters build a column through getColDta; date letters and bracket, brace and parenthesis
	 * groups only set pending state for the next column. For "[Name]L10,N5" the first call reads
	 * the title and returns 5, the next builds a left column 10 wide with that title and returns 9
	 * at the comma, and the last builds a numeric column 5 wide.
	 */
	private int doScan(int formLen, int i) {
		switch (format.charAt(i)) {
			case 'C':
			case 'c':
				colPropList.add(new Character('*')); //Char is centred
				i = getColDta(format, i + 1, SwingConstants.CENTER);
				break;
			case 'L':
			case 'l':
				colPropList.add(new Character('*')); //Char is left justified
				i = getColDta(format, i + 1, SwingConstants.LEFT);
				break;
			case 'R':
			case 'r':
				colPropList.add(new Character('*')); //Char is right justified
				i = getColDta(format, i + 1, SwingConstants.RIGHT);
				break;
			case 'N':
			case '#':
			case 'n':
				// A following L or R is skipped, but numeric columns are always left aligned.
				if (formLen > (i+1)) {
					char curChr = format.toUpperCase(JavXUtil.local).charAt(i+1);
					if (curChr == 'L' || curChr == 'R') i++;
				}
				colPropList.add(new Character('N')); //Numeric is left justified
				i = getColDta(format, i + 1, SwingConstants.LEFT);
				break;
			case 'P':
				colPropList.add(new Character('P')); //Left justified
				i = getColDta(format, i + 1, SwingConstants.LEFT);
				break;
			case 'S':
				colPropList.add(new Character('S')); //Right justified
				i = getColDta(format, i + 1, SwingConstants.RIGHT);
				break;
			case 'B':
			case 'b':
				colPropList.add(new Character('B')); //Right justified
				i = getColDta(format, i + 1, SwingConstants.RIGHT);
				break;
			// Date letters are collected into dateFormat and end up as the next column's date
			// format, which switches that column to date sorting.
			case 'Y':
			case 'D':
			case 'M':
			case 'y':
			case 'm':
			case 'd':
				dateFormat.append(format.charAt(i));
				break;
			// The picture belongs to the most recently built column; a brace before any column
			// makes column 0 the picture column and sets bmpFirst.
			case '{': //Marks the picture column, holding an icon
				picCol = colNumb - 1;
				if (picCol == -1) {
					bmpFirst = true;
					picCol = 0;
				}
				icon = true;
				int clsCrlBrc = format.indexOf('}', i);
				i = clsCrlBrc;
				break;
			// The bracketed text becomes the title of the next column built.
			case '[':
				int clsSqBrc = format.indexOf(']', i);
				colTitle = format.substring(i + 1, clsSqBrc);
				i = clsSqBrc; 
				break;
			case '(':
				int clsRnBrc = format.indexOf(')', i);
				String colIDName = format.substring(i+1, clsRnBrc);
				i = clsRnBrc;
				// A group like "(TYPE:name)" splits into a type, upper-cased for the cellTypeMap
				// lookup, and a column name; without a colon the whole text is the type and the
				// name stays empty. The case then falls into default, which only breaks.
				int cln = colIDName.indexOf(':');
				String cType;
				int idLen = colIDName.length();
				colName ="";
				//If no colon found then this is just a type identifier specifier
				if (cln == -1) cType = colIDName.substring(0,idLen).toUpperCase();
				else {
					cType = colIDName.substring(0,cln).toUpperCase();
					colName = colIDName.substring(Math.min(cln+1, idLen), idLen);
				}
				if (cellTypeMap.containsKey(cType)) {
					fmtCellType = ((Integer) cellTypeMap.get(cType)).intValue();
				}
			default:
				break;
		}
		return i;
	}

	/**
	 * Reads from i up to the next space or comma: digits and dots form the width in characters,
	 * and any other character is added to dateFormat. It then builds a ColumnData from the pending
	 * title, name, cell type and date format, clears that state for the next column, and returns
	 * the index where reading stopped.
	 */
	public int getColDta(String format, int i, int alignment) {
		float size = 0;
		if (i < format.length() && ((format.charAt(i) != ' ') || (format.charAt(i) != ',')))
		{
			String sizeStr = "";
			int x;
			for (x=0; (i+x) < format.length(); x++) {
			 char curC = format.charAt(i+x);
			 if (curC == ' ' || curC == ',') break;
			 if (! Character.isDigit(curC) && curC != '.') dateFormat.append(curC);
			 else sizeStr = new StringBuffer().append(sizeStr).append(curC).toString();
			}
			if (sizeStr.equals("")) size = 0;
			else size = Float.parseFloat(sizeStr);
			i = x + i;
		}
		if (colName.equals("") && colTitle.equals("")) colName = colTitle;
		tColumns.add(new ColumnData(colTitle, colName, size, alignment, fmtCellType, dateFormat.toString()));
		fmtCellType = CELL_TYPE_NORMAL;
		colNumb++;
		colTitle = ""; // clear statics for next column setup
		colName = "";
		dateFormat.setLength(0);
		return i;
	}
	
	/**
	 * Selects the row matching text; empty text clears the selection. Report, grid and tbl-less
	 * tables search the rows' stored values for the first that starts with text or equals it
	 * ignoring case. Other tables take the index of text inside tbl as the row, so with tbl "YNM"
	 * the text "N" selects row 1 if that row exists. No match reports error 11 through
	 * conCon.synCan.
	 */
	public void setSelectedVal(String text) {
		if (text.equals("")) clearSelection();
		else {
			int ltRows = getRowCount();
			int rx;
			String browVl;
			boolean occurs = false;
			selectedRx = -1;
			if (reportview || major == 'G' || tbl == null || tbl.equals("")) {
				for (rx = 0; rx < ltRows; rx++) {
					browVl = getTrueRowVal(rx);
					if (browVl.startsWith(text) || browVl.equalsIgnoreCase(text)) {
						doSelect(rx);
						occurs = true;
						break;
					}
				}
			}
			else { //listview does not have matching entries to literal items in table
				rx = tbl.indexOf(text);
				if (rx > -1 && rx < getModel().getRowCount()) {					
						occurs = true;
						doSelect(rx);
				}
			}
			if (!occurs) {
				conCon.synCan(11);
			}
		}
	}

	/**
	 * Sets keh's pvx event flag around the selection change and clears keh's changed flag
	 * afterwards, so a selection made here is not left counting as a change when focus is lost.
	 */
	private void doSelect(int rx) {
 		keh.setPvxEvent(true);
 		// Single-selection tables replace the selection; multi-select tables add the row to it.
 		if (getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
 			setRowSelectionInterval(rx, rx);
		}
		else {
			addRowSelectionInterval(rx, rx);
		}
	  Rectangle rect = getCellRect(rx, 0, true);
	  if (rect != null)
		scrollRectToVisible(rect);
		selectedRx = rx;
		keh.setPvxEvent(false);
		keh.setChanged(false);
	}

	/** Resets the changed flag before selecting; (-1, -1) clears the selection.
	 */
	public void setRowSelectionInterval(int x1, int x2) {
		keh.setChanged(false);
		if (x1 == -1 && x2 == -1) {
			clearSelection();
		}
		else {
			super.setRowSelectionInterval(x1, x2);
		}
	}
	
	/**
	 * Reads the options bit mask. Only reportview is cleared first; the other flags are only
	 * turned on here. Bit 1 disables the table through the overriding setEnabled, which needs
	 * applet to be set already.
	 */
	private void scanOptions() {
		reportview = false;
		if ((options & 0x00080000) != 0) { //no visible border
			setBorder(null);
		}
		if ((options & 1) != 0) {
			setEnabled(false);
		}
		// Multi-select also sets addNull, which changes how rows and selections are encoded.
		if ((options & 0x00002000) != 0) { //multi select
			addNull = true;
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		else setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if ((options & 0x1000) != 0) {
			auto = true;
		}
		if ((options & 0x8000) != 0) {
			listview = true;
		}
		if ((options & 0x200) != 0) {
			SignalOnExit = true;
		}
		// Report view needs bit 0x10000 set and bit 0x1000000 clear, and it sorts on header clicks
		// unless bit 0x10000000 is set. Outside report view, non-grid tables lose their header.
		if ((options & 0x10000) != 0 && (options & 0x1000000) == 0) {
			reportview = true;
			if ((options & 0x10000000) == 0) addMouseListenerToHeaderInTable(this);
		}
		else if (major != 'G') {
			setTableHeader(null);
			setColumnSelectionAllowed(false);
		}
	}
	
	public void doClick(int time) {
	}
	
	public void setAuto(boolean aut) {
		auto = aut;
	}
	
	public boolean getAuto() {
		return auto;
	}
		
	/**
	 * Runs when the hot key registered in setHotKeyCh is pressed; it requests focus for the table
	 * if it does not already have it.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (!hasFocus) requestFocusInWindow();
	}
	
	public byte getMajor() {
		return major;
	}
	
	private void registerCtl() {
		applet.setHighCtrl(this);
	}
	
	/**
	 * Records this control as the last to lose focus; focusGained reads it back to skip the
	 * focusValue notification when the same table regains focus.
	 */
	private void registerCtlLostFocus() {
		applet.highCanvas.getTextPlaneView().getMse().setLstCtrlToLoseFocus(ctlValue);
	}
	
	/**
	 * Acts only on a real state change. Disabling attaches the text plane's mouse handler to this
	 * table, its header and the nearest pvxScrollPane ancestor, so clicks on a disabled table
	 * reach that handler; enabling removes it from the same places.
	 */
	public void setEnabled(boolean enabled) {
		//Only act when the enabled state actually changes
		if (enabled != isEnabled()) {
			TextPlaneMouseListener mwh = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
			if (enabled) {
				// Climbs the parent chain until a pvxScrollPane ancestor is reached and changes
				// that ancestor's listeners.
				Component prnt = getParent();
				while (prnt != null && !(prnt instanceof pvxScrollPane)) {
					prnt = prnt.getParent();
					if (prnt instanceof pvxScrollPane) {
						prnt.removeMouseListener(mwh);
						prnt.removeMouseMotionListener(mwh);						
					}
				}
				if (getTableHeader() != null) {
					getTableHeader().removeMouseListener(mwh);
					getTableHeader().removeMouseMotionListener(mwh);
				}
				//This makes the mouse listener not respond to this
				removeMouseListener(mwh);
				removeMouseMotionListener(mwh);
			}
			else {
				Component prnt = getParent();
				while (prnt != null && !(prnt instanceof pvxScrollPane)) {
					prnt = prnt.getParent();
					if (prnt instanceof pvxScrollPane) {
						prnt.addMouseListener(mwh);
						prnt.addMouseMotionListener(mwh);						
					}
				}
				if (getTableHeader() != null) {
					getTableHeader().addMouseListener(mwh);
					getTableHeader().addMouseMotionListener(mwh);
				}
				//This enables the mouse listener
				addMouseListener(mwh);
				addMouseMotionListener(mwh);
			}
			ctrlEnabled = enabled;
			super.setEnabled(enabled);
		}
	}
	
	public int getCtl() {
		return ctlValue;
	}
	/**
	 * Report view adds ",Sort,Lock," to the common list; other tables add ",Tbl,".
	 */
	public String getProps() {
		String retVal = allTableProps;
		if (reportview) {
			retVal = new StringBuffer().append(retVal).append(",Sort,Lock,").toString();
		}
		else retVal = new StringBuffer().append(retVal).append(",Tbl,").toString();
		return retVal;
	}
	/**
	 * Returns a property value as text, or "" for an unknown name or a case with no value; row
	 * numbers are 1-based.
	 */
	public String getPropVal(String propName, boolean bNumeric) {
		int prop;
		if (tableProps.containsKey(propName)) {
			prop = ((Integer) tableProps.get(propName)).intValue();
			switch (prop) {
			case ITEMCOUNT:
				return new StringBuffer().append(getRowCount()).toString();
			case SELECTCOUNT:
				return new StringBuffer().append(getSelectedRowCount()).toString();
			case CURRENTITEM:
			case SELECTINDEX:
			case SELECTITEM:
				// Goes through the overriding getSelectedRow, so reading these clears keh's
				// changed flag; with nothing selected the answer is 0.
				return new StringBuffer().append((getSelectedRow() + 1)).toString();
			case ITEM:
				return new StringBuffer().append(item).toString();
			case FMT:
				// Commas are stripped from the format before it is returned.
				return format.replaceAll(",", "");
			case ITEMTEXT:
				// Like the setter, an Item outside the rows answers error 11.
				if (item > 0 && (item - 1) < getRowCount())
					return new StringBuffer().append(getTrueRowVal(item - 1)).toString();
				conCon.synCan(11);
				break;
			case DROPPEDON:
				return new StringBuffer().append(droppedOn).toString();
			case SEP:
				return new StringBuffer().append(sep).toString();
			case SEPLOAD:
				return new StringBuffer().append(sepload).toString();
			case SORT:
				// Reports the 1-based sort column, negated when the last sort was descending:
				// index 2 descending gives -3. Before any sort nCol is -1, so the answer is 0.
				int sortCol = pvxCellDataCompare.nCol+1;
				if (!pvxCellDataCompare.sortAscending) {
					sortCol *= -1;
				}
				return new StringBuffer().append(sortCol).toString();
			case TBL:
				if (tbl == null) return "";
				else return tbl;
			case VALUE:
				// Value of the selected row: the tbl character at its index when tbl is set,
				// otherwise the row's stored text.
				int slr = getSelectedRow();
				if (slr > -1) {
					return getSelectedValueStr(slr);
				}
				break;
			case MOUSEOVER:
				// Answers "0" while keh reports the mouse over the table and "-1" otherwise.
				if (keh.isMse_over()) return "0";
				else return "-1";
			}
		}
		return "";
	}
	
	/**
	 * Sets a table property by name.
	 */
	public void setPropVal(String propName, String writeValue, boolean bNumeric) {
		// Applies a property by upper-case name; unknown names are ignored.
		int prop;
		if (tableProps.containsKey(propName)) {
			prop = ((Integer) tableProps.get(propName)).intValue();
			switch (prop) {
				case SELECTITEM:
					if (JavXUtil.isNumericArg(writeValue)) {
						Integer.parseInt(writeValue);
					}
					break;
				case SORT:
					if ((options & 0x10000000) == 1) {
						addMouseListenerToHeaderInTable(this);
						options |= 0x10000000;
					}
					// Values are 1-based columns: "3" sorts ascending on column index 2. A value
					// that isNumericArg rejects and that starts with '-' sorts descending on the
					// column after the sign, so "-3" taking that branch also targets index 2; 0
					// stays at index 0.
					int sortC = 0; boolean sortAscending = true;
					if (JavXUtil.isNumericArg(writeValue)) {
						sortC = Integer.parseInt(writeValue.trim());
					}
					else if (writeValue.charAt(0) == '-') {
						sortC = Integer.parseInt(writeValue.substring(1).trim());
						sortAscending = false;
					}
					if (sortC > 0) sortC--; //Get away from Mnemonic numbering
					doSort(sortC, sortAscending);
					tableChanged(new TableModelEvent(pvTM));
					if (getTableHeader() != null) {
						getTableHeader().repaint();
					}
					break;
				case SEP:
					// Only the first character of the value is kept.
					sep = writeValue.charAt(0);
					break;
				case SEPLOAD:
					sepload = writeValue.charAt(0);
					break;
				case DROPPEDON:
					if (JavXUtil.isNumericArg(writeValue)) droppedOn = Integer.parseInt(writeValue);
					break;
				case TBL:
					// Report and grid tables keep their tbl, and the value is ignored for them.
					if (!reportview && major != 'G') tbl = writeValue;
					break;
				case FMT:
					// Rescanning the format empties all rows and replaces the columns, whose view
					// is then built anew.
					format = writeValue;
					colNumb = 0;
					tColumns.clear();
					icon = false;
					bmpFirst = false;
					scanFormat();
					// Calls JTable's own tableChanged so the header change is not held back while
					// loading; with automatic column creation on, as it is by default, a
					// HEADER_ROW event rebuilds the column model from the new columns, which
					// setSize then needs for its renderers and widths.
					super.tableChanged(new TableModelEvent(pvTM, TableModelEvent.HEADER_ROW));
					setSize();
					break;
				case ITEMTEXT:
					//Remove old value
					if (item > 0 && (item - 1) < getModel().getRowCount()) {
						// Deletes row item-1, then loads the new text at the same position; with
						// replace set by loadTxt the first write inserts a fresh row there, so the
						// row keeps its place.
						loadTxt("", item);
						loadTxt(writeValue, item); 
					} else applet.conCon.synCan(11);
					break;
				case ITEM:
					// Sets the 1-based row that ItemText reads and writes.
					if (JavXUtil.isNumericArg(writeValue)) {
						item = Integer.parseInt(writeValue); 
					}
					break;
			}
		}
	}
	
		/**
		 * Configures the comparator for column sortC and sorts pvxRows in place; a column with a
		 * date format compares as dates. Callers fire tableChanged and repaint the header
		 * afterwards. Collections.sort is stable, so equal rows keep their order.
		 */
		final void doSort(int sortC, boolean sortAscending) {
		pvxCellDataCompare.sortAscending = sortAscending; 
		pvxCellDataCompare.nCol = sortC;
		String dateFmt = ((ColumnData) tColumns.get(sortC)).cDateFormat;
		if (!dateFmt.equals("")) {
			pvxCellDataCompare.dateColumn = true;
			pvxCellDataCompare.dateFmt = dateFmt;					
		}
		else {
			pvxCellDataCompare.dateColumn = false;
			pvxCellDataCompare.dateFmt = "";					
		}
		Collections.sort(pvxRows, pvxCellDataCompare); 
	}

	public String getCtlString() {
		return new StringBuffer().append("Ctl").append(ctlValue).toString();
	}

	/**
	 * Loads or removes text by position. insrtPos -1 replaces all rows, -3 does the same but puts
	 * each field on its own row when rows and columns share a delimiter, 0 appends, and a positive
	 * n inserts at 1-based row n. With empty text, -1 and -3 clear the table and n deletes row n.
	 * Grid tables fill from column 1.
	 */
	public void loadTxt(String txt, int insrtPos) {
		int colPos;
		if (major == 'G') { //Because Mnemonic docs start on 1 not zero
			colPos = 1;
		}
		else colPos = 0;
		int rowPos = 0;
		char rowDelim;
		boolean defLoad=false;
		if (insrtPos == -3)	{	insrtPos = -1; defLoad = true;}
		int ltRows = getRowCount();
		if (txt.equals("")) {
			if (insrtPos == -1) {
				clearSelection();
				pvxRows.removeAllElements();
			}
			else {
				pvxRows.removeElementAt(insrtPos - 1);
				tableChanged(new TableModelEvent(pvTM, insrtPos - 1, insrtPos - 1, TableModelEvent.ALL_COLUMNS , TableModelEvent.DELETE));
			}
			repaint();
		}
		else {
			replace = true;
			char colDelim = sep;
			// For inserts and appends the row delimiter is the column delimiter, so doLoad treats
			// the text as one row.
			if (insrtPos != -1) {
				rowDelim = colDelim;
			}
			else {
				// A full load takes its row delimiter from the last character: with sep ';',
				// "A;1/B;2/" splits into rows "A;1" and "B;2".
				rowDelim = txt.charAt(txt.length() - 1);
			}
			if (insrtPos == -1) {
				clearSelection();
				pvxRows.removeAllElements();
			}
			else if (insrtPos == 0) {
				rowPos = pvxRows.size();
				// When the table holds one row and setup is set, the append targets that row's
				// index instead of the end, and setup is cleared.
				if (ltRows == 1 && setup) {
					rowPos--;
					setup = false;
				}
			}
			else rowPos = insrtPos - 1;
			doLoad(txt, rowDelim, colDelim, colPos, rowPos, defLoad);
			// Records the row delimiter actually used, which the SepLoad property reports.
			sepload = rowDelim;
		}
		// Clearing the flag keeps lostFocus from treating loaded data as a change.
		keh.setChanged(false);
	}

	/**
	 * Writes the fields of one row, or in defLoad mode one field per row, starting at colPos and
	 * rowPos. The tokenizer returns delimiters too: a delimiter token where a field is expected is
	 * an empty field and moves to the next column, while a data token is written and the delimiter
	 * after it is consumed. The whole row text is stored as the row value unless defLoad gives
	 * each row its own field.
	 */
	public void loadRow(String txt, StringTokenizer curRow, char rowDelim, char colDelim, int colPos, int rowPos, boolean defLoad) {
		int ltColumns = columns;
		String buffer;
		boolean firstPass = true;
		pvxCellData cellDta = null;
		while (curRow.hasMoreElements() && colPos < ltColumns) {
			// Columns whose format letter was B take no input data, so the field goes to the next
			// column that does.
			// A field past the last data column is dropped.
			for (; colPos < ltColumns && colProp[colPos] == 'B'; colPos++); 
			if (colPos == ltColumns) break;
			buffer = curRow.nextElement().toString();
			Color fg = null; Color bg = null; Color tmpCol;
			br_mn = false;
			// A delimiter here means an empty field; in a picture column after its first field it
			// ends the pair with an empty image name.
			if (buffer.equals(new StringBuffer().append(colDelim).toString())) {
				if (colPos == picCol && icon && !firstPass) {
					if (bmpFirst) cellDta = new pvxCellData(buffer);
					setImage(colPos, rowPos, "", cellDta);
					buffer = "";
					cellDta = null;
				}
				colPos++;
			}
			else {
				if (curRow.hasMoreTokens()) { //Gobble up column field delimiters they are between the data fields.
					curRow.nextToken();
				}
				// The picture column takes two fields: the first is kept, as image name when
				// bmpFirst and as cell text otherwise, and colPos steps back so the increment
				// below returns to the same column for the second.
				if (colPos == picCol && icon && firstPass) { //The picture can be anywhere in the picture col.
					if (bmpFirst) {
						imgIc = buffer;
					}
					else cellDta = new pvxCellData(buffer); //1st time
					firstPass = false;
					buffer = "";
					colPos--;
				}
				else if (colPos == picCol && icon && !firstPass && !buffer.equals("")) {
					// The second field completes the picture cell: with bmpFirst it is the text
					// and the stored name is the image, otherwise it is the image name for the
					// text kept earlier.
					if (bmpFirst) {
						cellDta = new pvxCellData(buffer);
						setImage(colPos, rowPos, imgIc, cellDta);
					}
					else {
						setImage(colPos, rowPos, buffer, cellDta);
					}
					buffer = "";
					cellDta = null;
				}
				else {
					// Character 27 starts a three-character colour code. One at the start is
					// applied: F and a digit set the foreground, B and a digit the background, and
					// BR swaps the two; one further in is removed unapplied. For example,
					// character 27 and "F2" before "Total" writes "Total" with colour entry 2 as
					// foreground.
					int colourPos = buffer.indexOf(27);
					while (colourPos != -1) {
						if (colourPos > 0) {
							String tmpBuffer = buffer.substring(0, colourPos);
							buffer = new StringBuffer().append(tmpBuffer).append(buffer.substring(colourPos + 3)).toString();
							colourPos = buffer.indexOf(27);
						}
						else { //set colour off and continue
							buffer = buffer.substring(1);
							if (buffer.charAt(0) == 'F') fg = getCellCol(buffer);
							else if (buffer.charAt(0) == 'B') {
								if (buffer.charAt(1) == 'R') br_mn = true;
								else bg = getCellCol(buffer); 
								
							}
							buffer = buffer.substring(2);
							colourPos = buffer.indexOf(27);
						}
					} 
					// A coloured field is written as a pvxCellData so the model copies its
					// colours; a plain field is written as a string.
					if (fg != null || bg != null) {
						cellDta = new pvxCellData(buffer);
						if (br_mn) {
							tmpCol = bg;
							bg = fg;
							fg = tmpCol;
						}
						cellDta.forGround = fg;
						cellDta.backGround = bg;
						setValueAt(cellDta, rowPos, colPos);
						cellDta = null;
					}
					else {
						setValueAt(buffer, rowPos, colPos);
					}
				}
				// In defLoad mode each field becomes its own row's value, and the next field
				// starts again at the first column of the next row.
				if (defLoad) {
					PvxRow p_row = (PvxRow) pvxRows.elementAt(rowPos);
					p_row.setRowValue(buffer);
					rowPos++;
					//+++ Must start over
					if (major == 'G') {
						colPos = 1;
					}
					else colPos = 0;
				}
				else {
					colPos++;
				}
			}
		}
		if (!defLoad) {
			PvxRow p_row = (PvxRow) pvxRows.elementAt(rowPos);
			p_row.setRowValue(txt);
		}
	}
	
	/**
	 * Distinct delimiters: each row segment gets its own tokenizer and the column restarts per
	 * row; StringTokenizer skips empty segments, so two row delimiters together add no empty row.
	 * Shared delimiter: the whole text goes to one loadRow call, which keeps defLoad as passed.
	 */
	public void doLoad(String txt, char rowDelim, char colDelim, int colPos, int rowPos, boolean defLoad) {
		if (rowDelim != colDelim) {
			StringTokenizer toke = new StringTokenizer(txt, new StringBuffer().append(rowDelim).toString());
			StringTokenizer r_toke;
			String buffer;
			int tCount = toke.countTokens();
			defLoad = false;
			for(int i=0; i<tCount; i++) {
				buffer = toke.nextElement().toString();
				// Delimiters are returned as tokens so loadRow can detect empty fields.
				r_toke = new StringTokenizer(buffer, new StringBuffer().append(colDelim).toString(), true);
				loadRow(buffer, r_toke, rowDelim, colDelim, colPos, rowPos, defLoad);
				rowPos++;
				//+++ Must start over
				if (major == 'G') {
					colPos = 1;
				}
				else colPos = 0;
			}
		}
		else { //Rows and columns share the same delimiter
			StringTokenizer toke = new StringTokenizer(txt, new StringBuffer().append(rowDelim).toString(), true);
			loadRow(txt, toke, rowDelim, colDelim, colPos, rowPos, defLoad);
		}
	}
	
	/**
	 * Attaches the named image, loaded through guiMngr.uniGetImage when the name is not empty, to
	 * a picture cell. For column 0 the icon goes on cellDta itself, using the saved imgIc name
	 * when bmpFirst. For any other column, column 0 is rewritten as a copy of its current value
	 * carrying the icon, and cellDta is then written at colPos without it.
	 */
	public void setImage(int colPos, int rowPos, String buffer, pvxCellData cellDta) {
		ImageIcon r_Img;
		r_Img = null;
		if (!buffer.equals("")) r_Img = new ImageIcon(guiMngr.uniGetImage(buffer, true, this));
			if (colPos == 0) {
				if (bmpFirst) {
					buffer = imgIc;
					imgIc = "";
				}
				cellDta.setIcon(r_Img);
				cellDta.setIconName(buffer);
      }
			else {
				Vector row = (Vector) pvxRows.elementAt(rowPos);
				pvxCellData firstColPdo = (pvxCellData) row.elementAt(0);
				String firstBuffer = firstColPdo.getValue().toString();
				pvxCellData colCellDta = new pvxCellData(firstBuffer);  			
				colCellDta.setIcon(r_Img);
				colCellDta.setIconName(buffer);
				setValueAt(colCellDta, rowPos, 0);
			}
			setValueAt(cellDta, rowPos, colPos);
	}
	
	/**
	 * Returns keh's end-of-message byte, two 0xFF bytes and the selected rows' bytes. With several
	 * rows selected in a multi-select table the rows are concatenated in ascending order, each
	 * NUL-terminated by getRowVal, so "AB" and "C" give EOM, FF, FF, 'A', 'B', 0, 'C', 0.
	 * Otherwise the single selected row is sent; no selection reports error 11 and returns null.
	 */
	public byte[] getSelectTxt() {
		byte[] retBytes;
		if (addNull && getSelectedRows().length > 1) {
			int[] indices = getSelectedRows();
	        int onR;
	        int rowLen;
	        int destPos = 0;
	        int selectCount = indices.length;
	        ArrayList rows = new ArrayList();
	        int numBytes = 0;
	        int numRows = getRowCount();
	        for (int x=0; x < selectCount; x++) {
	   		    onR = indices[x];
	   		    // Selected indexes beyond the row count are skipped.
	   		    if (onR < numRows) {
		   		    byte[] row = getRowVal(onR);
		   		    numBytes += row.length;
		   		    rows.add(row);
	   		    }
			}
			Iterator it = rows.iterator();
			retBytes = new byte[numBytes];
			while (it.hasNext()) {
				byte[] row = (byte[]) it.next();
				rowLen = row.length;
				 System.arraycopy(row, 0, retBytes, destPos, rowLen);
				 destPos += rowLen;
			}
		}
		else {
			int slr = getSelectedRow();
			if (slr == -1) { conCon.synCan(11); return null; }
			else retBytes = getRowVal(slr);
		}
		int len = retBytes.length;
		byte[] returnTxt = new byte[len + 3];
	    returnTxt[0] = getEOM();
	    returnTxt[1] = (byte) (0xFF);
	    returnTxt[2] = (byte) (0xFF);
	    System.arraycopy(retBytes, 0, returnTxt, 3, len);
	    return returnTxt;
	}
	
	/**
	 * This method returns the selected row and sets the changed property of keh to false
	 */
	public int getSelectedRow() {
		// Reading the selection through this override therefore also keeps lostFocus from
		// signalling a change when auto is off.
		keh.setChanged(false);
		return super.getSelectedRow();
	}

	/**
	 * Returns the stored row text: the whole loaded row, or a single field after a defLoad load.
	 */
	public String getTrueRowVal(int rowIndx) {
		PvxRow row = (PvxRow) pvxRows.elementAt(rowIndx);
		return row.getRowValue();		
	}
	
	/**
	 * Returns the row's value in ISO-8859-1, one byte per character, falling back to the default
	 * charset. Multi-select tables append a NUL; an empty value returns an empty array without
	 * one.
	 */
	public byte[] getRowVal(int rowIndx) {
		if (rowIndx > getRowCount()) return null;
		String r_val = getSelectedValueStr(rowIndx);
		byte[] retTxt;
		int slen = r_val.length();
		if (slen < 1) return "".getBytes();
		if (addNull) {
			r_val = new StringBuffer().append(r_val).append('\0').toString();
		}
		try {retTxt = r_val.getBytes("ISO-8859-1");}
			catch(UnsupportedEncodingException e) {retTxt = r_val.getBytes();}
		return retTxt;	}

	/**
	 * With tbl set, each row's value is the single tbl character at the row's index, so tbl "YNM"
	 * gives "N" for row 1 and "" past its end; otherwise it is the row's stored text.
	 */
	private String getSelectedValueStr(int rowIndx) {
		String r_val = "";
		if (tbl != null && !tbl.equals("")) {
			if (tbl.length() > rowIndx) r_val = new StringBuffer().append(tbl.charAt(rowIndx)).toString();
		}
		else {
			PvxRow row = (PvxRow) pvxRows.elementAt(rowIndx);
			r_val = row.getRowValue();
		}
		return r_val;
	}
	
	/**
	 * Takes a 1-based row number; out of range reports error 11 and returns null.
	 */
	public byte[] findTxt(int indx)     {
		indx--; //adjust for server position
		keh.setChanged(false);
		if (indx >= 0 && getRowCount() > indx) {
			return getRowVal(indx);
		}
		else conCon.synCan(11);
		return null;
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
	
	public void gotoGridCell(boolean edit) {
	}
	
	/**
	 * Notifies focus observers with this control's value whenever SignalOnExit is set, or when
	 * auto is off and keh recorded a change.
	 */
	public void lostFocus() {
		if (SignalOnExit) {
			getFocusSubject().notifyCtlEventObservers(ctlValue);
		}
		else if (!getAuto() && keh.isChanged()) {
			getFocusSubject().notifyCtlEventObservers(ctlValue);
		}
	}

	/**
	 * Tracks focus for the owner table. hasFocus makes focusGained act once per focus period, and
	 * focusLost does nothing while a cell is being edited.
	 */
	static class FocusEventHandler extends FocusAdapter {
		final pvxTable owner;
		
		FocusEventHandler(pvxTable table) {
			owner = table;
		}

		public void focusGained(FocusEvent evt) {
			if (!owner.hasFocus) {
				owner.hasFocus = true;
				owner.registerCtl();
				// Show this control's message in the status bar
				Object osb = owner.applet.highCanvas.getTextPlaneView().getStatusBar();
				// Saves the status bar text so focusLost can restore it. After a temporary loss it
				// still shows this table's own message, which is not saved over it.
				if (osb != null && !owner.message.equals("")) {
					StatusBar sb = (StatusBar) osb;
					if (!owner.message.equals(sb.getMessage())) owner.prevMess = sb.getMessage();
					sb.setMessage(owner.message);
				}
				// The focusValue notification is skipped when this table is the last control
				// recorded as losing focus by registerCtlLostFocus.
				if (owner.focusValue != 0 && owner.applet.highCanvas.getTextPlaneView().getMse().getLstCtrlToLoseFocus() != owner.ctlValue) {
					owner.getFocusSubject().notifyCtlEventObservers(owner.focusValue);
				}
				owner.keh.setChanged(false);
			}
		}

		public void focusLost(FocusEvent evt) {
			if (!owner.isEditing()) {
				owner.hasFocus = false;
				// A temporary loss leaves the status bar and change notification alone; only a
				// permanent loss restores the saved message and calls lostFocus.
				if (!evt.isTemporary()) {
					Object osb = owner.applet.highCanvas.getTextPlaneView().getStatusBar();
					if (osb != null && !owner.message.equals("")) {
						StatusBar sb = (StatusBar) osb;
						sb.setMessage(owner.prevMess);
					}
					owner.lostFocus();
					owner.keh.setChanged(false);
				}
				// Every loss outside editing is recorded, temporary or not.
				owner.registerCtlLostFocus();
			}
		}
	};

	/**
	 * Paints header cells. Columns at most one pixel wide render as an empty zero-width cell. In
	 * grid mode with a row index, the cell data of that row and column is shown; otherwise the
	 * column's title, font, alignment and icon are used and the sort arrow is chosen from the
	 * comparator.
	 */
	static class PvxNormalHeaderRenderer extends DefaultTableCellRenderer {
		Color defColor;
		Border selectedBorder;
		int arrowState;
		static final int NO_ARROW = 0;
		static final int UP_ARROW = 1;
		static final int DOWN_ARROW = 2;
		final pvxTable owner;

		PvxNormalHeaderRenderer(pvxTable table) {
			owner = table;
			defColor = UIManager.getDefaults().getColor("TableHeader.background");
			selectedBorder = UIManager.getBorder("TableHeader.cellBorder");
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, 
				int column) {
			
			ColumnData cd = (ColumnData) owner.tColumns.get(column);
			if (cd.cWidth <= 1) {
				setSize(0, owner.defHeight);
				setBorder(null);
				return this;
			}
			if (owner.major == 'G' && row >= 0) {
				Vector tblrow = (Vector) owner.pvxRows.elementAt(row);
				pvxCellData pdo = (pvxCellData) tblrow.elementAt(column);
				if (pdo.font != null) setFont(pdo.font);
				setForeground(pdo.forGround);
				if (!pdo.unlocked && pdo.backGround == Color.white) {
					// The selection model's first row, as getSelectedRow gives it without clearing
					// the changed flag on every paint.
					if (owner.trackColr != null && table.getSelectionModel().getMinSelectionIndex() == row) setBackground(owner.trackColr);
					else setBackground(defColor);
				}
				else setBackground(pdo.backGround);
				setText((String) pdo.getValue());
				setBorder(selectedBorder);
			}
			else {
				setFont(cd.cFont);
				setText(cd.cTitle);
				if (owner.trackColr != null && table.getSelectedColumn() == column) setBackground(owner.trackColr);
				else setBackground(defColor);
				setHorizontalAlignment(cd.cAlignment);
				setIcon(cd.icon);
				// The sorted column shows an up arrow when ascending and a down arrow when
				// descending; other columns show none.
				int nCol = owner.pvxCellDataCompare.nCol;
				if (nCol == column) {
					if (owner.pvxCellDataCompare.sortAscending) arrowState = UP_ARROW;
					else arrowState = DOWN_ARROW;
				}
				else arrowState = NO_ARROW;
				setBorder(selectedBorder);
			}
			return this;
		}
		
		/**
		 * Draws the arrow as lines in a 20-pixel wide area inset 2 pixels from the right edge,
		 * then lets the label paint. For a header 100 pixels wide the area starts at x = 100 - 20
		 * - 2 = 78 and the apex sits at x = 88.
		 */
		public void paintComponent(Graphics g) {
			if (arrowState != NO_ARROW) {
				int borderInset = 2;
				int tWid = 20;
				int center = tWid/2;
				int left = getWidth() - tWid - borderInset;
				int top = borderInset;
				int tHite = getHeight() - (2 * top);
				switch (arrowState) {
					case UP_ARROW:
						g.setColor(Color.white);
						g.drawLine(left, tHite, left+center, top);
						g.setColor(Color.gray);
						g.drawLine(left, tHite, left+tWid, tHite);
						g.drawLine(left+center, top, left+tWid, top + tHite);
						break;
					case DOWN_ARROW:
						g.setColor(Color.gray);
						g.drawLine(left+center, tHite, left+tWid, top);
						g.setColor(Color.white);
						g.drawLine(left, top, left+tWid, top);
						g.drawLine(left, top, left+center, top + tHite);
						break;
					default: //no arrow
						break;
				}
			}
			super.paintComponent(g);
		}
	}
	
	/**
	 * Paints data cells from the pvxCellData at the row and column, read straight from pvxRows.
	 * Cells with zero or negative width render empty. Unselected, unfocused cells use the cell's
	 * colours, with locked white cells shown light gray. Selected or focused cells follow
	 * cellHiLight; in the last branch JTable's default selection look is kept and only the icon is
	 * set.
	 */
	static class PvxNormalCellRenderer extends DefaultTableCellRenderer {
		final pvxTable owner;
		
		PvxNormalCellRenderer(pvxTable table) {
			owner = table;
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, 
				int column) {
			
			Component cmp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			Vector tblrow = (Vector) owner.pvxRows.elementAt(row);
			pvxCellData pdo = (pvxCellData) tblrow.elementAt(column);
			if (pdo.cWidth < 1) {
				setSize(0, pdo.cHeight);
				return this;
			}
			setFont(pdo.font);
			setHorizontalAlignment(pdo.align);
			if (!hasFocus && !isSelected) {
				if (!pdo.unlocked && pdo.backGround.equals(Color.white)) cmp.setBackground(Color.lightGray);
				else cmp.setBackground(pdo.backGround);
			}
			else if (owner.cellHiLight == CELL_HILIGHT_CURRENT) {
				cmp.setBackground(Color.lightGray);
				((JComponent) cmp).setBorder(null);
			}
			else if (owner.cellHiLight == CELL_HILIGHT_CURRENT_FOCUS) {
				cmp.setBackground(Color.lightGray);
			}
			else if (owner.cellHiLight == CELL_HILIGHT_FOCUS && owner.major == 'G') {
				// The focus mode draws a black line border only in grid mode, filled with
				// currentCellColor when set.
				setBorder(focusBorder);
				if (owner.currentCellColor != null) setBackground(owner.currentCellColor);
			}
			else {
				setIcon(pdo.icon);
				return cmp;
			}
			// Every branch except the last ends here, so the cell's own foreground, icon and text
			// replace what the default renderer set.
			cmp.setForeground(pdo.forGround);
			setIcon(pdo.icon);
			setText((pdo.getValue()).toString());
			return cmp;
		}
	}
	
	/**
	 * Value and display settings of one cell, defaulted from its column by
	 * setCellToColumnDefaults. As an inner class it reads the table's defHeight and major and uses
	 * getCellCol. The join fields let a cell keep a list of joined cells and point back to a
	 * parent cell.
	 */
	class pvxCellData {
		public Icon icon;
		public Font font = null;
		public String iconName = "";
		public String altStr;
		public String text = "";
		public String tip;
		public Color backGround;
		public Color forGround;
		public Color bottomLeftTick;
		public Color topLeftTick;
		public int align;
		public int cellType;
		public int cWidth;
		public int cHeight;
		public int bottomBorder;
		public int topBorder;
		public int rightBorder;
		public int leftBorder;
		public int overLapEnabled;
		public boolean uppercase;
		public boolean unlocked;
		public boolean eor=true;
		
		private Object pvxDtaObj;
		
		private ArrayList joinedCells;
		
		private int joinRows;
		private int joinCols;
		
		private int parentRow = -1;
		private int parentColumn = -1;
		
		public pvxCellData(Object obj) {
			cHeight = defHeight;
			// For non-grid string values a colour code is taken from the first character 27: the
			// two characters after it set the foreground or background through getCellCol, and the
			// value becomes the text after the code. For example character 27, "B3" and "Sum"
			// store "Sum" with background entry 11; text before the code is dropped.
			if ((major != 'G') && (obj instanceof String)) {
				String val = (String) obj;
				int colourPos = val.indexOf(27);
				if (colourPos != -1) {
					String colr = val.substring(colourPos+1, colourPos+3);
					if (colr.charAt(0) == 'F') forGround = getCellCol(colr);
					else if (colr.charAt(0) == 'B') backGround = getCellCol(colr);
					val = val.substring(colourPos + 3);
					pvxDtaObj = val;
				}
				else pvxDtaObj = val;
			}
			else pvxDtaObj = obj;
		}	
		
		/**
		 * Checkbox cells give "1" for a value whose text is "true" and "0" for anything else;
		 * other cells give their value's text.
		 */
		public String toString() {
			String retStr = pvxDtaObj.toString();
			switch (cellType) {
			case CELL_TYPE_CHECKBOX:
				if (retStr.equals("true")) retStr = "1";
				else retStr = "0";
				break;
			}
			return retStr;
		}
		public void setIcon(Icon icn) {
			icon = icn;
		}
		public void setIconName(String icn) {
			iconName = icn;
		}

		public void setCellFont(Font fnt) {
			font = fnt;
		}
		
		public Font getCellFont() {
			return font;
		}
		
		public String getIconName() {
			return iconName;
		}

		/**
		 * For checkbox cells a non-Boolean value becomes false when empty, "0" or not starting
		 * with a digit, and true otherwise, so "5" and "01" are true. A null value stores an empty
		 * string.
		 */
		public void setValue(Object pvObj) {
			if (pvObj != null) {
				switch (cellType) {
					case CELL_TYPE_CHECKBOX:
						if (!(pvObj instanceof Boolean)) {
							altStr = pvObj.toString();
							if (altStr.equals("") || altStr.equals("0") || !Character.isDigit(altStr.charAt(0))) pvObj = new Boolean(false);
							else pvObj = new Boolean(true);
						}
						break;
				}
				pvxDtaObj = pvObj;
			}
			else pvxDtaObj = "";
		}
		
		public Object getValue() {
			return pvxDtaObj;
		}
			
		//Observer behaviour for joined cells
		public void addJoinedObserver(pvxCellData observer) {
			// Joined cells are kept in a list created on first use; clearObservers resets each
			// one's parent to -1, -1 and empties the list.
			if (joinedCells == null) {
				joinedCells = new ArrayList();
			}
			joinedCells.add(observer);
		}
		
		public void clearObservers() {
			if (joinedCells != null && !joinedCells.isEmpty()) {
				Iterator it = joinedCells.iterator();
				while (it.hasNext()) {
					((pvxCellData) it.next()).setParentCell(-1, -1);
				}
				joinedCells.clear();
			}
		}
		
		public void setParentCell(int row, int column) {
			parentRow = row;
			parentColumn = column;
		}
		
		/**
		 * A join span of 0 in either direction releases all joined cells.
		 */
		public void setJoinCols(int joinCols) {
			this.joinCols = joinCols;
			if (joinCols == 0) {
				clearObservers();
			}
		}
		
		public int getJoinCols() {
			return joinCols;
		}
		
		public void setJoinRows(int joinRows) {
			this.joinRows = joinRows;
			if (joinRows == 0) {
				clearObservers();
			}
		}
		
		public int getJoinRows() {
			return joinRows;
		}
		
		public int getParentRow() {
			return parentRow;
		}
		
		public int getParentColumn() {
			return parentColumn;
		}
	};
	
	/**
	 * A row is a Vector of pvxCellData, one per column, plus rowValue, the row's source text used
	 * for searches and returned values.
	 */
	static class PvxRow extends Vector {
		public String rowValue;
		final pvxTable owner;
		
		PvxRow(pvxTable table) {
			owner = table;
		}
		
		public void setRowValue(String rowVal) {
			rowValue = rowVal;
		}
		
		public String getRowValue() {
			return rowValue;			
		}
	};
	
	/**
	 * Column settings from one format column, copied into each new cell. The six-argument
	 * constructor also stores the date format upper-cased, and a non-empty one makes the column
	 * sort as dates.
	 */
	class ColumnData {
		public Icon icon;
		public String cTitle;
		public String text = "";
		public String initText = "";
		public String cTip;
		public String iconName = "";
		public String cDateFormat = "";
		public int cAlignment;
		public int cCellType;
		public int cWidth;
		public int cHeight;
		public int joinCols;
		public int joinRows;
		public int bottomBorder;
		public int topBorder;
		public int rightBorder;
		public int leftBorder;
		public int overLapEnabled;
		public boolean cUppercase;
		public boolean unlocked;
		public boolean margin;
		public Font cFont;
		public Color bottomLeftTick;
		public Color topLeftTick;
		
		public ColumnData(String title, String name, float width, int alignment, int cellType, String initdate) {
			this(title, name, width, alignment, cellType);
			cDateFormat = initdate.trim().toUpperCase(JavXUtil.local);
		}

		public ColumnData(String title, String name, float width, int alignment, int cellType) { 
			super();
			cHeight = defHeight;
			unlocked = true;
			cFont = getFont();
			cTitle = title;
			text = name;
			// Width is given in characters and becomes pixels through the text plane's character
			// width, truncated: 10.5 characters at 8 pixels gives 84.
			cWidth = (int)(width * cnvW);
			cAlignment = alignment;
			cCellType = cellType;
		}
	}; 
	
	/**
	 * Table model reading straight from the owner's pvxRows and tColumns. Counts return 0 once
	 * setToNull has cleared those fields, and reads outside the rows or past a row's cells give
	 * "". No cell is editable.
	 */
	static class pvxTableModel extends AbstractTableModel {
		private static final int STR = 0;
		private static final int INT = 1;
		final pvxTable owner;
		
		pvxTableModel(pvxTable table) {
			owner = table;
		}
		
		public int getColumnCount() { 
			return owner.tColumns == null ? 0 : owner.tColumns.size();
		}
			
		public int getRowCount() { 
			return owner.pvxRows == null ? 0 : owner.pvxRows.size(); 
		}
		
		public String getColumnName(int col) {
			return ((ColumnData)owner.tColumns.get(col)).cTitle;
		}
			
		public Object getValueAt(int nRow, int nCol) { 
			if (nRow < 0 || nRow >= getRowCount()) return "";
			Vector row = (Vector) owner.pvxRows.elementAt(nRow); 
			if (row.size() > 0 && nCol < row.size()) {
				pvxCellData pdo = (pvxCellData) row.elementAt(nCol);
				return pdo.getValue();
			}
			else return "";
		}
		
		/**
		 * Decided from row 0; with no rows getValueAt gives "", so the class is String.
		 */
		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}
			
		public boolean isCellEditable(int row, int col) {
			return false;
		}
		
		/**
		 * Writes one cell, creating rows as needed. An index past the end appends a new default
		 * row; an existing index with owner.replace set inserts a new default row there. Either
		 * case clears replace, so later writes to existing indexes overwrite cells. A pvxCellData
		 * value has its value, colours and icon copied into the stored cell, and every write fires
		 * a full-table event, deferred while loading.
		 */
		public void setValueAt(Object value, int nRow, int nCol) {
			int tme=0; //event type is update unless row was just inserted!
			if (nRow >= owner.pvxRows.size()) {
				Vector row = owner.getNewRow();
				pvxCellData pdo = (pvxCellData) row.elementAt(nCol);
				if (value instanceof pvxCellData) {
					pvxCellData pd = (pvxCellData) value;
					pdo.setValue(pd.getValue());
					pdo.forGround = pd.forGround;
					pdo.backGround = pd.backGround;
					pdo.icon = pd.icon;
					pdo.iconName = pd.iconName;
				}
				else pdo.setValue(value);
				owner.pvxRows.add(row);
				owner.replace = false;
				tme = 1;
			}
			else if (owner.replace) {
				Vector insrtRow = owner.getNewRow();
				pvxCellData pdo = (pvxCellData) insrtRow.elementAt(nCol);
				if (value instanceof pvxCellData) {
					pvxCellData pd = (pvxCellData) value;
					pdo.setValue(pd.getValue());
					pdo.forGround = pd.forGround;
					pdo.backGround = pd.backGround;
					pdo.icon = pd.icon;
					pdo.iconName = pd.iconName;
				}
				else pdo.setValue(value);
				owner.pvxRows.insertElementAt(insrtRow, nRow);
				owner.replace = false;
			}
			// All three cases end here, so a freshly added row is written again and every written
			// cell has eor cleared.
			Vector row = (Vector) owner.pvxRows.elementAt(nRow);
			pvxCellData pdo = (pvxCellData) row.elementAt(nCol);
			if (value instanceof pvxCellData) {
				pvxCellData pd = (pvxCellData) value;
				pdo.setValue(pd.getValue());
				pdo.forGround = pd.forGround;
				pdo.backGround = pd.backGround;
				pdo.icon = pd.icon;
				pdo.iconName = pd.iconName;
			}
			else pdo.setValue(value);
			pdo.eor = false;
			owner.tableChanged(new TableModelEvent(this));
		}
	};
	
	public void setFocusVal(int ctl) {
		focusValue = ctl;
	}

	public int getFocusVal() {
		return focusValue;
	}

	public void setCellToColumnDefaults(int ncol, pvxCellData pvData) {
		ColumnData cd = (ColumnData) tColumns.get(ncol);
		pvData.setIcon(null);
		pvData.align = cd.cAlignment;
		pvData.cellType = cd.cCellType;
		pvData.unlocked = cd.unlocked;
		pvData.cWidth = cd.cWidth;
		pvData.cHeight = cd.cHeight;
		// Set Initial forground/background values
		pvData.forGround = Color.black;
		// Cells start black on white; the renderers show a locked cell that is still white in
		// light gray or the header default colour.
		pvData.backGround = Color.white;
		pvData.iconName = cd.iconName; //Init from column def
		pvData.icon = cd.icon;
		pvData.text = cd.initText;
		pvData.font = cd.cFont;
		pvData.tip = cd.cTip;
		pvData.uppercase = cd.cUppercase;
		pvData.bottomLeftTick = cd.bottomLeftTick;
		pvData.topLeftTick = cd.topLeftTick;
		pvData.bottomBorder = cd.bottomBorder;
		pvData.topBorder = cd.topBorder;
		pvData.rightBorder = cd.rightBorder;
		pvData.leftBorder = cd.leftBorder;
		pvData.overLapEnabled = cd.overLapEnabled;
	}
	
	//Builds an empty row with the column defaults
	public Vector getNewRow() {
		// Numeric columns start with Integer 0 and all others with an empty string; colProp has
		// one entry per column because scanFormat sizes it from the same count.
		PvxRow row = new PvxRow(this);
		pvxCellData pvData = null;
		for(int colIndx=0; colIndx < columns; colIndx++) {
			switch(colProp[colIndx]) {
			case 'N': 
				pvData = new pvxCellData(new Integer(0));
				break;
			case 'B': 
			case 'S': 
				pvData = new pvxCellData(new String());
				break;
			default:
				pvData = new pvxCellData(new String());
			}
			setCellToColumnDefaults(colIndx, pvData);
			row.add(pvData); //Add an empty cell
		}
		return row;
	}
	
	/**
	 * True when SignalOnExit is set or keh has recorded a change, the same test lostFocus makes
	 * apart from auto.
	 */
	public boolean getSignalOnLostFocus() {
		if (!SignalOnExit && !keh.isChanged()) return false;
		return true;
	}
	
	public void setSignalOnLostFocus(boolean signlOnExit) {
		SignalOnExit = signlOnExit;
	}
		
	public void tableChanged(TableModelEvent event) {
		// While loading, collect the changed range; updateMNEM_W fires it once
		if (isLoading() && major != 'G') {
			// Grid tables never defer. A whole-table event carries rows 0 to Integer.MAX_VALUE, so
			// one such event during a load widens the range to everything; only the last event's
			// type is kept.
			tbmEvt_FirstRow = Math.min(event.getFirstRow(), tbmEvt_FirstRow);
			tbmEvt_LastRow = Math.max(event.getLastRow(), tbmEvt_LastRow);
			tbmEvt_Type = event.getType();
		}
		else {
			super.tableChanged(event);	
		}
	}
	
	public void updateMNEM_W(MNEM_WSubject subject) {
		loading = false;
		//getSelectedRow() resets the changed flag
		int selctR = getSelectedRow();
		// Fires the gathered range once, then resets it to an empty range, first at the row count
		// and last at 0, so the next load's min and max start fresh; the selection is restored
		// after the event.
		super.tableChanged(new TableModelEvent(pvTM, tbmEvt_FirstRow, tbmEvt_LastRow, TableModelEvent.ALL_COLUMNS, tbmEvt_Type));
		tbmEvt_FirstRow = getRowCount();
		tbmEvt_LastRow = 0;
		if (selctR > -1) setRowSelectionInterval(selctR, selctR);
	}
	
	/**
	 * Starts deferring table events and registers with subject, which later calls updateMNEM_W;
	 * repeated calls during the same load register only once.
	 */
	public void load(MNEM_WSubject subject) {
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

	/**
	 * Stores the 1-based row under the point; a point outside the rows gets -1 from rowAtPoint and
	 * so 0.
	 */
	public void setDroppedOn(Point location) {
			droppedOn = rowAtPoint(location);
			droppedOn++;
	}

	public int getDroppedOn() {
		return droppedOn;
	}

	public PropertyListHelper getPropertyListHelper() {
		return plh;
	}
	
	public void setPropertyListHelper(PropertyListHelper initPlh) {
		plh = initPlh;
	}

	public void setFocusSubject(ConcretePvxFocusSubject focusSubject) {
		this.focusSubject = focusSubject;
	}

	public ConcretePvxFocusSubject getFocusSubject() {
		return focusSubject;
	}
	
	public byte getEOM() {
		return keh.getEOM();
	}
	
	public void setEOM(byte eo) {
		keh.setEOM(eo);
	}

	/**
	 * For non-grid tables with columns, applies the font to every cell and column and sizes rows
	 * and header to the font's height. Grid tables, and calls made before the data exists, only
	 * set JTable's font.
	 */
	public void setFont(Font font) {
		if (major != 'G'
				&& pvxRows != null
				&& tColumns != null) {
			int numRows = getRowCount();
			int numCols = getColumnCount();
			if (!pvxRows.isEmpty()) {
				for (int row_indx = 0; row_indx < numRows; row_indx++) {
					Vector row = (Vector) pvxRows.elementAt(row_indx);
					for (int col_indx = 0; col_indx < numCols; col_indx++) {
						pvxCellData pdo = (pvxCellData) row.elementAt(col_indx);
						pdo.font = font;
					}
				}
			}
			if (!tColumns.isEmpty()) {
				for (int col_indx = 0; col_indx < numCols; col_indx++) {
					ColumnData cd = (ColumnData) tColumns.get(col_indx);
					cd.cFont = font;
				}
				// Row height and header height follow the new font's metrics.
				FontMetrics fm = getFontMetrics(font);
				changeHeightOfAllRows(fm.getHeight());
				setRowHeight(defHeight);
				JTableHeader head = getTableHeader();
				if (head != null) {
					head.setFont(font);
					Dimension dim = new Dimension(JavXUtil.screenWidth * 3, defHeight);
					head.setPreferredSize(dim);
				}
			}
		}
		super.setFont(font);
	}

	/**
	 * Replaces any earlier hot key; the new one calls actionPerformed whenever it is pressed in
	 * the focused window.
	 */
	public void setHotKeyCh(KeyStroke initkey) {
		if (key!= null) unregisterKeyboardAction(key);
		key = initkey;
		registerKeyboardAction(this, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	/**
	 * Returns the key code cast to a character, or "" when no hot key is set.
	 */
	public String getHotKeyCh() {
		if (key == null) return "";
		else return new StringBuffer().append((char) key.getKeyCode()).toString();
	}
}
