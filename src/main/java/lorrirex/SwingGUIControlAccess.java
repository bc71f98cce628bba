/*
 * Moves data between the host and the Swing controls registered by name in a Hashtable, which is
 * either the inherited highActiveCtrls field or a table passed in by the caller. Each operation
 * looks up the name, often unwraps a JScrollPane to reach the component in its viewport, and then
 * branches on the getMajor() code to cast to the concrete control type. Incoming byte arrays carry
 * two-byte numbers decoded by JavXUtil.byteToInt, followed by text decoded from a fixed offset.
 * Grid operations expect the entry to be a JScrollPane whose view is a PvxGrid. When a name is not
 * registered, most methods report code 65 through pvxHost.synCan instead of throwing.
 */
package lorrirex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxComponent;
import javxbaseui.PvxWindow;
import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;

/** Reads, writes, loads, locks and removes controls, and runs grid operations on them. */
public abstract class SwingGUIControlAccess extends SwingGUIMenusAndStates {
    /**
     * Only passes the host up to SwingGUIMenusAndStates; this class adds no state of its own.
     */
    SwingGUIControlAccess(PvxHost initPvxHost) {
        super(initPvxHost);
    }

	//*****************************************************************************************
	// Method to read from a controllable type
	//******************************************************************************************
	public byte[] readTxtCtrl(String ctl) throws NullPointerException
	{
		// Stays null for a major code not listed below, so callers get null both for those
		// controls and for ctl0 with no top frame.
		byte[] returnTxt = null;
		if (highActiveCtrls.containsKey(ctl))
		{
			// Entries wrapped in a scroll pane are unwrapped first, so the casts below apply to
			// the inner component.
			PvxComponent jc = resolveScrollPane(ctl, highActiveCtrls);
			switch (jc.getMajor())
			{
				case 68:
				{
					// When nothing is selected the result stays null and code 11 goes to the host.
					pvxDropBox db = (pvxDropBox) jc;
					if (db.getSelectedItem()!=null )
					{
						returnTxt = db.getPvxSelectedItem();
					}
					else pvxHost.synCan(11);
					
				} break;	
				
				case 71: case 126:
				{
					pvxTable tb = (pvxTable)jc;
					returnTxt = tb.getSelectTxt(); //get the bytes
				} break;	

				case 72:
				{
					pvxHtmlLine htmll = (pvxHtmlLine) jc;
					returnTxt = htmll.getPvxText();
				} break;	

				case 76:
				{
					pvxListBox lb = (pvxListBox)jc;
					returnTxt = lb.getMultiSelValBytes();
				} break;	

				case 77:
				{
					pvxMultiLine ml = (pvxMultiLine) jc;
					returnTxt = ml.getPvxText();
				} break;	

				case 80:
				{
					pvxPassLine sl = (pvxPassLine) jc;
					returnTxt = sl.getPvxText();
				} break;	
					
				case 83:
				{
					pvxSingleLine sl = (pvxSingleLine) jc;
					returnTxt = sl.getPvxText();
				} break;	

				case 101:
				{
					pvxTree tree = (pvxTree) jc;
					returnTxt = tree.getSelectTxt(-1);
				} break;	
						
				case 108:
				{
					// Reads the raw table entry rather than jc and takes its text field, so a
					// variable list box returns the typed text, not a list selection.
					pvxSingleLine txtFld = ((pvxVarListBox) highActiveCtrls.get(ctl)).txtFld;
					returnTxt = txtFld.getPvxText();

				} break;	

			}
		}
		else if (ctl.equalsIgnoreCase("ctl0"))
		{
			// ctl0 reads the caption of the top frame
			JFrame tf = (JFrame)MainWin.highCanvas.getTextPlaneView().getTopFrame();
			// With no top frame the method falls through and returns null.
			if (tf !=null)
			{
				String retString = tf.getTitle();
				int len = retString.length();
				// The result is a three-byte prefix (0, -1, -1) followed by one byte per title
				// character, keeping only the low eight bits of each char; a title "Ab" gives [0,
				// -1, -1, 65, 98].
				byte[] returnCapt = new byte[len+3];
				returnCapt[0] = 0;
				returnCapt[1] = (byte) -1;
				returnCapt[2] = (byte) -1;
				for (int i=0;i<len;i++)
				{
					returnCapt[i+3]= (byte) retString.charAt(i);
				}
				return returnCapt;
			}
		}
		else pvxHost.synCan(65);
		return  returnTxt;
		
	}

	/**
	 * The table parameter shadows the field of the same name, so lookups use whatever table the
	 * caller supplies.
	 */
	public byte[] readTxtCtrlBytes(String ctl, Hashtable highActiveCtrls) throws NullPointerException
	{
		// Starts as three zero bytes, which is what comes back for an unregistered name or a major
		// code with no case below.
		byte[] returnTxt = new byte[3];
		if (highActiveCtrls.containsKey(ctl))
		{
			PvxComponent jc = resolveScrollPane(ctl, highActiveCtrls);
			switch (jc.getMajor())
			{
				case 68:
				{
					pvxDropBox db = (pvxDropBox) jc;
					returnTxt = db.getSelectedPvxRow();
				} break;
					
				case 71: case 126:
				{
					pvxTable tb = (pvxTable) jc;
					returnTxt = tb.getSelectedPvxRow();
				} break;
					
				case 76: case 108:
				{	
					// A variable list box keeps its list inside areaScrl1, so the list is taken
					// from that scroll pane's view before the cast.
					if (jc instanceof pvxVarListBox)
					{
						JScrollPane sp = ((pvxVarListBox) highActiveCtrls.get(ctl)).areaScrl1;
						jc = (PvxComponent) sp.getViewport().getView();
					}
					pvxListBox lb = (pvxListBox) jc;
					returnTxt = lb.getSelectPvxRow();
				} break;
					
				case 101:
				{
					pvxTree tree = (pvxTree) jc;
					returnTxt = tree.getSelectedPvxRow();
				} break;
					
			}
		}
		else pvxHost.synCan(65);
		return returnTxt;
	}

	/**
	 * Unwraps only one level: a JScrollPane entry yields its viewport view, and any other entry is
	 * returned unchanged; a name that is absent yields null.
	 */
	private static final PvxComponent resolveScrollPane(String ctl, Hashtable highActiveCtrls)
	{
		PvxComponent jc = (PvxComponent) highActiveCtrls.get(ctl);
		if (jc instanceof JScrollPane)
		{
			JScrollPane sp=(JScrollPane) jc;
			jc = (PvxComponent) sp.getViewport().getView();
		}
		return jc;
	}

	//********************************************************************************************
	// Method to load a multi-line control
	//********************************************************************************************
	public void loadTxtCtrl(byte[] data, String ctl) throws NullPointerException,ArrayIndexOutOfBoundsException
	{
		// Decoded before the lookup, so data needs at least four bytes even when the name is
		// unknown.
		int insrtPos = JavXUtil.byteToInt(data[2],data[3]);

		if (highActiveCtrls.containsKey(ctl))
		{
			PvxComponent jc = (PvxComponent) highActiveCtrls.get(ctl);
			// Only a pvxScrollPane is unwrapped here, where the read methods accept any
			// JScrollPane.
			if (jc instanceof pvxScrollPane)
			{
				JScrollPane sp = (JScrollPane) jc;
				jc = (PvxComponent) sp.getViewport().getView();
			};
			// A variable list box is reduced to its inner list box, so the 76/108 case below works
			// on the list.
			if (jc instanceof pvxVarListBox)
			{
				pvxVarListBox ov = (pvxVarListBox) jc;
				jc = ov.getListBox();
			}
			// Lazy list components are populated from the current text-plane view before new rows
			// are added, unless a load is already running.
			if (jc instanceof SwingListTextComponent && !((SwingListTextComponent) jc).isLoading())
			{
				((SwingListTextComponent) jc).load((SwingDefaultTextPlaneView) getHighCanvas().getTextPlaneView());
			}
				
			String txt = "";
			byte jcMajor = jc.getMajor();
			// Grid rows carry an extra two-byte value at offsets 4–5, so their text starts at
			// offset 6 instead of 4.
			if (jcMajor == 71 )
			{
				txt = JavXUtil.arrayToString(data,6);
				PvxGrid grid = (PvxGrid) jc;
				grid.loadXTxt(txt,insrtPos, JavXUtil.byteToInt(data[4],data[5]));
			} else
			{
				txt = JavXUtil.arrayToString(data,4);
				switch (jcMajor)
				{
					case 68: {
								// The drop box is taken straight from the table, not from the
								// unwrapped jc.
								pvxDropBox db = (pvxDropBox) highActiveCtrls.get(ctl);
								db.loadTxt(txt,insrtPos);
							  } break;
					case 76: case 108:
							   pvxListBox lb = (pvxListBox) jc;
							   lb.loadTxt(txt,insrtPos);break;
					
					case 101: 
								pvxTree tree = (pvxTree) jc; 
								// The tree is given the position minus one; a position of 5
								// arrives as 4.
								tree.loadTxt(txt,insrtPos-1); break;
					
					// A decoded position of -1 is passed to the table as -3; other positions pass
					// through unchanged.
					case 126:if (insrtPos == -1) insrtPos = -3;
							    pvxTable tbl = (pvxTable) jc;
							    tbl.loadTxt(txt, insrtPos);break;
					}
				}
		}
		else pvxHost.synCan(65);
	}
	
	//*******************************************************************************************
	// Method to write to a multi-line control
	//********************************************************************************************
	public void writeTxtCtrl(byte[] writeData, String ctl) throws NullPointerException
	{
		if (highActiveCtrls.containsKey(ctl))
		{
			PvxComponent jc = (PvxComponent)highActiveCtrls.get(ctl);
			// Byte 2 chooses the mode for the selectable controls: -1 means select by the text
			// from offset 4, otherwise bytes 2–3 are a one-based index.
			String txt = JavXUtil.arrayToString(writeData, 4);
			switch (jc.getMajor())
			{
				case 68:
				{
					pvxDropBox db = (pvxDropBox) highActiveCtrls.get(ctl);
					// Selection by value; a nonzero byte 2 falls to the index path, where an empty
					// drop box is left alone.
					if (writeData[2] == -1) db.setPvxSelectedItem(txt);
					else
					{
						int rowCnt = db.getModel().getSize();
						if (rowCnt == 0) break;
						// Converts the one-based index to zero-based; a wire value of 3 selects
						// item 2.
						int nwIndx = JavXUtil.byteToInt(writeData[2],writeData[3])-1;
						db.setPvxSelectedIndex(nwIndx);
					}
				} break;	
				
				case 71: case 126:
				{
					// Tables and grids are expected to sit in a scroll pane, unlike the read path,
					// which also accepts a bare entry.
					JScrollPane sp2 = (JScrollPane) highActiveCtrls.get(ctl);
					pvxTable tl = (pvxTable) sp2.getViewport().getView();
					if (writeData[2] == -1)
					{
						tl.setSelectedVal(txt);
						break;
					}
					// A wire index of 1 selects row 0; indexes at or past the row count report
					// code 11 to the host.
					int indx = JavXUtil.byteToInt(writeData[2],writeData[3])-1;
					int rowCnt = tl.getRowCount();
					if (rowCnt == 0) break;
					if (indx < rowCnt)
					{
						// In single-selection mode the row replaces the selection; in other modes
						// it is added to the existing selection. Index 0 on the wire (-1 here)
						// clears the selection in every mode.
						if (tl.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION || indx == -1)
						{
							tl.setRowSelectionInterval(indx, indx);
						}
						else
						{
							tl.addRowSelectionInterval(indx,indx);
						}
					
						// After selecting, the row's first cell is scrolled into view; if
						// speedVisible is set, the text-plane view is prepared first.
						Rectangle rect = tl.getCellRect(indx,0,true);
						if (rect!=null)
						{
							if (speedVisible) getHighCanvas().getTextPlaneView().speedVisible();
							tl.scrollRectToVisible(rect);
						}
					}
					else
					{
						pvxHost.synCan(11);
					}
				} break;	

				case 72:
				{
					JScrollPane Hsp = (JScrollPane) highActiveCtrls.get(ctl);
					pvxHtmlLine Hl = (pvxHtmlLine) Hsp.getViewport().getView();
					// The URL prefix test is case-insensitive; any failure from setPage, not only
					// a bad URL, falls back to showing the string itself as text.
					if (txt.toLowerCase().startsWith("http://") || txt.toLowerCase().startsWith("https://") || txt.toLowerCase().startsWith("file://"))
					{
						try
						{
							Hl.setPage(txt);
						} catch (Exception e)
						{
							Hl.setText("");
							Hl.setText(txt); 
						}
					}
					else
					{
						// Non-URL strings are shown as literal content, after first clearing the
						// current text.
						Hl.setText("");
						Hl.setText(txt); 
					}
				} break;	

				case 76:
				{
					JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
					pvxListBox lb = (pvxListBox) sp1.getViewport().getView();
					if (writeData[2] == -1)
					{
						lb.setSelectedPvxValue(txt);
					}
					else
					{
						int rowCnt = lb.getModel().getSize();
						if (rowCnt == 0) break;
						int nwIndx = JavXUtil.byteToInt(writeData[2],writeData[3])-1;
						// A wire index of 1 selects item 0; an index of 0 becomes -1 and clears
						// the selection instead.
						if (nwIndx == -1) lb.clearSelection();
						else if (lb.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)
							lb.setSelectedIndex(nwIndx);
						else
							lb.addSelectionInterval(nwIndx, nwIndx);
					}
				} break;
					

				case 77:
				{
					JScrollPane sp = (JScrollPane) highActiveCtrls.get(ctl);
					pvxMultiLine ml = (pvxMultiLine) sp.getViewport().getView();
					ml.setText(txt);
				} break;	

				case 80:
				{
					// Password lines are stored without a scroll pane, so the entry itself is the
					// text component.
					JTextComponent sl = (JTextComponent) highActiveCtrls.get(ctl);
					sl.setText(txt);
				} break;	

				case 83:
				{
					pvxSingleLine sline = (pvxSingleLine) highActiveCtrls.get(ctl);
					sline.setPvxText(txt);
				} break;	
					
				case 101:
				{
					JScrollPane treeScrll = (JScrollPane) highActiveCtrls.get(ctl);
					pvxTree tree = (pvxTree) treeScrll.getViewport().getView();
					// The tree selects by value or by zero-based row, then repaints.
					if (writeData[2] == -1)tree.setSelectedVal(txt);
					else tree.setSelectionRow(JavXUtil.byteToInt(writeData[2],writeData[3])-1);
					tree.repaint();
				} break;	
			}
		}
		else pvxHost.synCan(65);
	}
	
	//********************************************************************************************
	// Method to lock control.
	//********************************************************************************************
	public void lockCtrl(String ctl, Hashtable highActiveCtrls, boolean editable) throws NullPointerException
	{
		// The editable flag is applied to the text part of the control; names that are not
		// registered report code 65.
		if (highActiveCtrls.containsKey(ctl))
		{
			PvxComponent jc = (PvxComponent)highActiveCtrls.get(ctl);
			switch (jc.getMajor())
			{
				case 77: 
				{
					JScrollPane sp = (JScrollPane) highActiveCtrls.get(ctl);
					pvxMultiLine ml = (pvxMultiLine) sp.getViewport().getView();
					ml.setEditable(editable);
				} break;
					
				// For a variable list box only its text field is locked; the list is untouched.
				case 108:
				{
					pvxSingleLine txtFld = ((pvxVarListBox) highActiveCtrls.get(ctl)).txtFld;
					txtFld.setEditable(editable);
				} break;

				// Any other control that is not a JTextComponent makes the cast fail, and the
				// exception is swallowed, so the call does nothing for such controls.
				default: try {
					JTextComponent jtc = (JTextComponent) highActiveCtrls.get(ctl);
					jtc.setEditable(editable);
				} catch (ClassCastException e){};
			}
		}
		else pvxHost.synCan(65);
	}
	
	//********************************************************************************************
	// Method to set the focus flag
	//********************************************************************************************
	public void setFocusFlag(String ctl, int focusVal)
	{
			// There is no presence check, so the name must already be registered; otherwise jc is
			// null at the final call.
			PvxComponent jc = (PvxComponent) highActiveCtrls.get(ctl);
			if (jc instanceof JScrollPane)
			{
				// The scroll pane is replaced by its view only when that view is itself a
				// PvxComponent; otherwise the flag is set on the scroll pane.
				Component c = ((JScrollPane)jc).getViewport().getView();
				if (c instanceof PvxComponent)
				{
					jc = (PvxComponent) c;
				}
			}
			jc.setFocusVal(focusVal); 
	}

	//********************************************************************************************
	// Method to add to the grid.
	//********************************************************************************************
	public void gridAdd(String ctl, Hashtable highActiveCtrls, int col, int row) throws NullPointerException
	{
		// The entry must be a JScrollPane around a PvxGrid; any other registered control fails
		// with a ClassCastException, because only absence is checked.
		if (highActiveCtrls.containsKey(ctl))
		{
        JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
        PvxGrid pg = (PvxGrid) sp1.getViewport().getView();
        pg.AddRwCl(col,row);
		}
		else 
		{
			// The console message and code 65 are both emitted only when the name is absent.
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
	}
	
	//********************************************************************************************
	// Method to delete from the grid.
	//********************************************************************************************
	public void gridDel(String ctl, Hashtable highActiveCtrls, int col, int row)
	throws NullPointerException
	{
		// Same lookup rules as gridAdd: presence is checked, but the grid type is not.
		if (highActiveCtrls.containsKey(ctl))
		{
        JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
        PvxGrid pg = (PvxGrid) sp1.getViewport().getView();
        pg.delRwCl(col,row);
		}
		else 
		{
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
	}
	
	//********************************************************************************************
	// Method to clear the grid.
	//********************************************************************************************
	public void gridClear(String ctl, Hashtable highActiveCtrls, int col, int row, int forCols, int forRows) 
	throws NullPointerException
	{
		// Passes the start cell and the number of columns and rows to clear to the grid.
		if (highActiveCtrls.containsKey(ctl))
		{
        JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
        PvxGrid pg = (PvxGrid) sp1.getViewport().getView();
        pg.clearRwCl(col,row,forCols,forRows);
		}
		else 
		{
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
	}
	
	//********************************************************************************************
	// Method to remove a control.
	//********************************************************************************************
	public void removeCtrl(String ctl, PvxBaseWindow initPvxWind)
	{
		// The base-class removal runs first, before this class removes the control from its own
		// table and container.
		PvxWindow pvxWind = (PvxWindow) initPvxWind;
		super.removeCtrl(ctl, pvxWind);
		Component comp = null;
		Hashtable highActiveCtrls;
		Container lp;
		// With no window, the control is looked up in globalCtrls and removed from the main
		// window's layered pane.
		if (pvxWind != null)
		{
			highActiveCtrls = pvxWind.getActiveCtrls();
			lp = pvxWind.getPvxCompContainer();
		}
		else
		{
			highActiveCtrls = globalCtrls;
			lp = MainWin.getRootPane().getLayeredPane();
		}
		
		if (highActiveCtrls.containsKey(ctl))
		{
			PvxComponent jc = (PvxComponent) highActiveCtrls.get(ctl);
			switch (jc.getMajor())
			{
				case 82: case 114:
				{
					// The control name has to contain a ':'
					if (ctl.indexOf(":") == -1) 
					{
						pvxHost.synCan(26);
						return;
					}
					// The group is stored under "Ctl" plus the button's ctlValue; a ctlValue of 7
					// gives the key "Ctl7".
					String groupKey = "Ctl";
					JToggleButton r =(JToggleButton) highActiveCtrls.get(ctl);
					r.setVisible(false);
					
					//Get the key of the button group this button belongs to
					if (highActiveCtrls.get(ctl) instanceof pvxRadio)
					{
						groupKey += Integer.toString(((pvxRadio)r).ctlValue);
					} else 
					{
						groupKey += Integer.toString(((pvxToggle)r).ctlValue);
					}
					
					ButtonGroup bg = (ButtonGroup)highActiveCtrls.get(groupKey);
					bg.remove(r);
					highActiveCtrls.remove(ctl);
					// The group entry is dropped once its last button leaves, so an empty
					// ButtonGroup never stays in the table.
					if (! bg.getElements().hasMoreElements()) 
					{
						highActiveCtrls.remove (groupKey); 
					}	
					if (r == getHighCtrl()) setHighCtrl(null);
					lp.remove(r);
					comp = r;
				} break;
					

				case 45: case 124:
				{
					// A window scroll bar had enlarged the window, so removing it gives that space
					// back before the bar goes.
					if ((((pvxScroll) jc).windowScroll))
					{
						if ((jc.getMajor()) == 45)
						{
							// A horizontal bar (45) returns one character height; the other kind
							// returns one character width plus 7, so a width of 8 shrinks the
							// window by 15.
							int y = MainWin.highCanvas.getTextPlaneModel().getCharHeight();
							MainWin.highWindow.addToHeight(-1*y);
							MainWin.highWindow.setScrllHeight(false);
						}
						else
						{
							int x = MainWin.highCanvas.getTextPlaneModel().getCharWidth();
							x += 7;
							MainWin.highWindow.addToWidth(-1*x);
							MainWin.highWindow.setScrllWidth(false);

						}
					}
					comp = (Component) highActiveCtrls.get(ctl);
					comp.setVisible(false);
					highActiveCtrls.remove(ctl);
					lp.remove(comp);
				} break;
				case 71:case 49:case 126:
				{
					// Only a pvxScrollPane entry is removed; any other entry with these codes is
					// left in the table and on screen.
					if (jc instanceof pvxScrollPane)
					{
						pvxScrollPane pscrl = (pvxScrollPane) jc;
						pscrl.setVisible(false);
						highActiveCtrls.remove(ctl);
						lp.remove(pscrl);
						// The table is released and detached from the viewport, and comp is set to
						// the inner table, so the check below compares the highlighted control
						// against the table.
						pvxTable tbl = (pvxTable) pscrl.getViewport().getView();
						tbl.setToNull();
						pscrl.getViewport().setView(null);
						comp = tbl;
					}
				} break;

				default: comp = (Component) highActiveCtrls.get(ctl);
						 comp.setVisible(false);
						 highActiveCtrls.remove(ctl);
						 lp.remove(comp);
			}
			// Clears the highlighted control if it was the one just removed, so it never points at
			// a detached component.
			if (getHighCtrl() == comp) setHighCtrl(null);
		}
		else pvxHost.synCan(65);
	}
	
	//********************************************************************************************
	// Method to read a grid control.
	//********************************************************************************************
	public byte[] gridRead(byte[] data, Hashtable highActiveCtrls)
	{
		// Bytes 0–1 give the control number; bytes decoding to 12 name "Ctl12".
		String ctl = "Ctl"+Integer.toString(
					 JavXUtil.byteToInt(data[0],data[1]));
		byte[] retDta = null;
		if (highActiveCtrls.containsKey(ctl))
		{
			// Byte 2 picks the read mode; any other value reports code 98 and returns null.
			byte min = data[2];
        // The entry is cast to a grid without a type check once it is present.
        JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
        PvxGrid pg = (PvxGrid) sp1.getViewport().getView();
			switch (min)
			{	
				case 78: //char 78 is increment basically tab to next cell in x read
				{
					retDta = pg.XReadNext();
				} break;
			
				case 32: //char 32 is reset
				{
					retDta = pg.XRead();
				} break;
					
				default: pvxHost.synCan(98);
						 break;
			}
		}
		else 
		{
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
		
		return retDta;
	}
	
	//********************************************************************************************
	// Method to lock cells on the grid.
	//********************************************************************************************
	public void gridLock(String ctl,  Hashtable highActiveCtrls, int col, int row, boolean editable) throws NullPointerException
	{
		if (highActiveCtrls.containsKey(ctl))
		{
			// Unlike the other grid methods, a present entry that is not a scroll pane around a
			// PvxGrid is silently ignored.
			if (highActiveCtrls.get(ctl) instanceof JScrollPane)
			{
				JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
				if (sp1.getViewport().getView() instanceof PvxGrid)
				{
					PvxGrid pg = (PvxGrid) sp1.getViewport().getView();
					pg.lockCells(col,row,editable);
				}
			}
		}
		else 
		{
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
	}
	
	//********************************************************************************************
	// Method to write a grid control.
	//********************************************************************************************
	public void gridWrite(byte[] data, Hashtable highActiveCtrls)
	{
		// Layout: bytes 0–1 give the control number, 2–3 the column, 4–5 the row, and the text
		// starts at offset 6.
		String ctl = "Ctl"+Integer.toString(
					 JavXUtil.byteToInt(data[0],data[1]));
	
		if (highActiveCtrls.containsKey(ctl))
		{
        JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
        PvxGrid pg = (PvxGrid) sp1.getViewport().getView();
			int col = JavXUtil.byteToInt(data[2],data[3]);
			int row = JavXUtil.byteToInt(data[4],data[5]);
			String var = JavXUtil.arrayToString(data,6);
			pg.XWrite(col,row,var);
		}
		else 
		{
			pvxHost.synCan(65);
		}
	}
	
	//********************************************************************************************
	// Method to select a grid cell.
	//********************************************************************************************
	public byte[] gridSelect(byte[] data, Hashtable highActiveCtrls)
	{
		String ctl = "Ctl"+Integer.toString(
					 JavXUtil.byteToInt(data[0],data[1]));
		byte[] retDta = null;
		if (highActiveCtrls.containsKey(ctl))
		{
			// Only the read and read-next modes return data; reset and range selection return
			// null.
			byte min = data[2];
        JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
        PvxGrid pg = (PvxGrid) sp1.getViewport().getView();
			switch (min)
			{
				case 114: //char 114 is reset
				{
					pg.XSelectReset();
				} break;
					
				case 82: //char 82 is Read
				{
					retDta = pg.SelectRead();
				} break;
					
				case 78: //char 78 is increment basically tab to next cell in x read
				{
					retDta = pg.SelectReadNext();
				} break;
			
				case 32: //char 32 selects a range of cells
				{
					// Range selection reads four two-byte values at offsets 3 to 10, so data must
					// be at least 11 bytes long.
					int col = JavXUtil.byteToInt(data[3],data[4]);
					int row = JavXUtil.byteToInt(data[5],data[6]);
					int forCols = JavXUtil.byteToInt(data[7],data[8]);
					int forRows = JavXUtil.byteToInt(data[9],data[10]);
					// Passes false where gridGoto's three-argument call passes true, and adds the
					// number of columns and rows to cover.
					pg.gotoCell(col,row,false,forCols,forRows);
				} break;
					
				default: pvxHost.synCan(98);
						 break;
			}
		}
		else 
		{
			pvxHost.synCan(65);
		}
		
		return retDta;
	}
	
	//********************************************************************************************
	// Method to find a certain grid cell.
	//********************************************************************************************
	public byte[] gridFind(String ctl, Hashtable highActiveCtrls, int col, int row)
	throws NullPointerException
	{
		byte[] retDta = null;
		// Column 0 together with row 0 is refused with code 60 before any lookup; zero in only one
		// of them goes to the grid.
		if (col == 0 && row == 0)
		{
			pvxHost.synCan(60);
		}
		else
		{
			if (highActiveCtrls.containsKey(ctl))
			{
      	JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
        PvxGrid pg = (PvxGrid) sp1.getViewport().getView();
        // The result is whatever the grid's XFind returns for that cell, passed back unchanged.
        retDta = pg.XFind(col,row);
			}
			else 
			{
				pvxHost.synCan(65);
			}
		}
		return retDta;
	}
	
	//********************************************************************************************
	// Method to goto a certain part of the grid.
	//********************************************************************************************
	public void gridGoto(String ctl, Hashtable highActiveCtrls, int col, int row) throws NullPointerException
	{
		// Column 0 with row 0 moves to the control itself through gotoCtrl, rather than to a cell.
		if (col == 0 && row == 0)
		{
			gotoCtrl(ctl, highActiveCtrls);
		}
		else
		{
			if (highActiveCtrls.containsKey(ctl))
			{
    	    JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
        	PvxGrid pg = (PvxGrid) sp1.getViewport().getView();
       		// Goes to the cell with the three-argument gotoCell, passing true.
       		pg.gotoCell(col,row,true);
			}
			else 
			{
				pvxHost.synCan(65);
			}
		}
	}
	
	//********************************************************************************************
	// Method to switch the grid to auto mode
	//********************************************************************************************
	public void gridAuto(String ctl, Hashtable highActiveCtrls)
	throws NullPointerException
	{
		if (highActiveCtrls.containsKey(ctl))
		{
      	JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
        PvxGrid pg = (PvxGrid) sp1.getViewport().getView();
        // Always passes true; nothing in this class turns auto mode off again.
        pg.setAuto(true);
		}
		else
		{
			pvxHost.synCan(65);
		}
	}
}
