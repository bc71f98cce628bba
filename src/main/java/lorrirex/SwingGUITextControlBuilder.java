/*
 * Turns a byte record describing a text control into a Swing component and places it on the
 * window's layered pane. The record gives the control's id, its position and size in hundredths of
 * a character cell, a hot key, a maximum length, and a run of length-prefixed strings. The major
 * code picks what is built: a drop box, grid, list, table, tree, single, password, multi-line or
 * HTML line, or a variable listbox. Each new control is stored in highActiveCtrls under "Ctl" plus
 * its id. If that key already exists, nothing is built and the host is sent synCan(65). The
 * private overload wraps list-like controls in a scroll pane and sizes them by the pane's border.
 */
package lorrirex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import javxbaseui.PvxCanvas;
import javxbaseui.PvxComponent;
import javxbaseui.PvxGUIManager;
import javxbaseui.TextPlaneModel;
import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;

/**
 * MainWin, highActiveCtrls, speedVisible and pvxHost are not declared here, so they come from the
 * supertype chain.
 */
public abstract class SwingGUITextControlBuilder extends SwingGUIPropertyReader {
    SwingGUITextControlBuilder(PvxHost initPvxHost) {
        super(initPvxHost);
    }

	/**
	 * Bytes 0-1 hold the id, 2-9 hold x, y, width and height, 10 holds the hot key character and
	 * 11-12 hold the maximum length; the strings follow, and two bytes naming the menu control
	 * come after the last field.
	 */
	public void addTextCtrl(byte[] data, byte major) {
		int ctlValue, maxLen, sep, indx;
		PvxCanvas canvas = MainWin.highWindow.getCanvas();
		TextPlaneModel canvasModel = canvas.getTextPlaneModel();
		Font newFont, baseFnt;  String message, fntStr, format, tip, nll, tblCon;
		int options = 0;

		ctlValue = JavXUtil.byteToInt(data[0],data[1]);
		KeyStroke hotKey = getHotKey((char) data[10]);

		maxLen = JavXUtil.byteToInt(data[11],data[12]);
		// A grid record carries its separator in byte 11, so its string section starts at 12
		// rather than 13, and it has no null-value or table-content strings.
		if (major == 71) { // grid
		sep = JavXUtil.byteToInt((byte)0, data[11]);
		indx = 12;
		message = JavXUtil.getStrExprs(data,indx);
		// Each string has a two-byte length prefix, and the index advances by the returned
		// string's length, so a string's character count must match its encoded byte count for
		// later fields to line up.
		indx += message.length() + 2; // add 2 for UInt_16 length
		// font
		int fntLen = JavXUtil.byteToInt(data[indx],data[indx+1]);
		// The window default font's size is passed to getFntOpt as the fallback size; the index
		// then advances by the raw length prefix, not by the length of fntStr.
		fntStr = getFntOpt(data, null, indx, Font.decode(MainWin.highCanvas.getTextPlaneModel().getWinDefPvxFont().fntSpecs).getSize());
		indx += fntLen + 2; // add 2 for UInt_16 length
		// options
		int optLen = JavXUtil.byteTo_UInt(data[indx],data[indx+1]);
		options = JavXUtil.getOpt(data,false,indx);
		indx += optLen + 2; // add 2 for UInt_16 length
		// format string
		format = JavXUtil.getStrExprs(data,indx);
		indx += format.length() + 2; // add 2 for UInt_16 length
		tip = JavXUtil.getStrExprs(data,indx);
		indx += tip.length() + 2; // add 2 for UInt_16 length
		// Empty strings make the later null-value and URL checks treat these fields as absent.
		nll = new String();
		tblCon = new String();
		} else {
			indx = 13;
			message = JavXUtil.getStrExprs(data,indx);
			indx += message.length() + 2; // add 2 for UInt_16 length
			// font
			int fntLen = JavXUtil.byteTo_UInt(data[indx],data[indx+1]);
			fntStr = getFntOpt(data, null, indx, Font.decode(MainWin.highCanvas.getTextPlaneModel().getWinDefPvxFont().fntSpecs).getSize());
			indx += fntLen + 2; // add 2 for UInt_16 length
			// options
			int optLen = JavXUtil.byteTo_UInt(data[indx],data[indx+1]);
			options = JavXUtil.getOpt(data,false,indx);
			indx += optLen + 2; // add 2 for UInt_16 length
			// format string
			format = JavXUtil.getStrExprs(data,indx);
			indx += format.length() + 2; // add 2 for UInt_16 length
			nll = JavXUtil.getStrExprs(data,indx);
			indx += nll.length() + 2; // add 2 for UInt_16 length
			tip = JavXUtil.getStrExprs(data,indx);
			indx += tip.length() + 2; // add 2 for UInt_16 length
			tblCon = JavXUtil.getStrExprs(data,indx);
			indx += tblCon.length() + 2; // add 2 for UInt_16 length
			// In non-grid records the separator is the single byte just after the table-content
			// string.
			sep = JavXUtil.byteToInt((byte)0, data[indx]); indx += 1; // sep
		}

		// A null or empty font spec falls back to the window default font.
		if ((fntStr == null) || (fntStr.equals(""))) {
			newFont = Font.decode(canvas.getTextPlaneModel().getWinDefPvxFont().fntSpecs); // use window default
		} else {
			newFont = Font.decode(fntStr);
		}

		// The canvas font family in plain style at the chosen size; its metrics set the row height
		// for drop boxes and single lines.
		baseFnt = new Font(canvasModel.getFS(), Font.PLAIN, newFont.getSize());

		int mnu_ctl = JavXUtil.byteToInt(data[indx],data[indx+1]);
				// see if this is an update of a pre-existing object
      Hashtable ActiveCtls = highActiveCtrls;
		String key = "Ctl" + Integer.toString(ctlValue);

		// Only an id not yet registered is built.
		if (!ActiveCtls.containsKey(key)) // created only if not already present
		{

		PvxComponent tc = null;
		// data holds x, y, width, height as hundredths of a char cell
		int x = (int) ((JavXUtil.byteToFloat(data[2], data[3])/100f) * canvasModel.getCharWidth())
		       + canvasModel.getMinColumnIx() // back to pixels of char cell
		        * canvasModel.getCharWidth();
		int y = (int) ((JavXUtil.byteToFloat(data[4], data[5])/100f) * canvasModel.getCharHeight())
		     + canvasModel.getMinLineIx() // back to pixels of char cell
		      * canvasModel.getCharHeight();
		// Width and height are plain sizes, so no minimum-index offset is added.
		int width = (int) ((JavXUtil.byteToFloat(data[6], data[7])/100f) * canvasModel.getCharWidth());
		int height = (int) ((JavXUtil.byteToFloat(data[8], data[9])/100f) * canvasModel.getCharHeight());
		// A dialog that shows its menu as a tool bar pushes every control down 25 pixels.
		if (MainWin.highWindow.isDialWMnu()) {
			y += 25; // room to accomodate menu as tool bar
		}
		format = format.trim();
		int lenFormat = format.length();
		JLayeredPane lp = (JLayeredPane) this.getCurrentComponentContainer();

		canvasModel.setCtrlAdded(true);
    	// When speedVisible is set, a visible pane is hidden while the control is added.
    	if (lp.isVisible() && speedVisible) { lp.setVisible(false); }

		switch (major) {
			case 68:
			case 100: {
				// For example, height bytes of 500 give 5 visible rows; integer division drops any
				// part of a row.
				final int numRows = JavXUtil.byteToInt(data[8], data[9]) / 100;
				pvxDropBox db = new pvxDropBox(ctlValue, numRows, message, newFont, options, tip, tblCon, hotKey, major, MainWin, mnu_ctl);
				tc = db;

				 ActiveCtls.put("Ctl" + Integer.toString(db.ctlValue), db);

		    int hitedb;
			if (newFont != null) {
  			 final FontMetrics fm = canvas.getTextPlaneView().getImplComponent().getFontMetrics(baseFnt);
				 hitedb = fm.getHeight();
			} else {
				 hitedb = canvasModel.getCharHeight();
			}

		         // Example with param_fm 20 and font height 15: the height becomes 15+3 = 18, y
		         // moves up by (int)(18*10/100) = 1, and the increment below brings y back, so the
		         // net shift is 0.
		         hitedb += (int) (hitedb * (JavXUtil.param_fm/100f));
		         y -= (int) (hitedb * (JavXUtil.param_fm/2f) / 100f);
				y++;
				// A negative y sends the control to the tool bar at one char cell high; otherwise
				// it goes to the modal layer.
				if (y>=0) {
					db.setBounds(x, y, width, hitedb);
		    		lp.add(db, JLayeredPane.MODAL_LAYER);
				} else {
      				MainWin.toolBar.add(db);
    					db.setBounds(x, 0, width, canvasModel.getCharHeight());
					db.setVisible(true);
				}

				setFocusTraversalKeysEnabled(db);
					break;
			}

			case 71: {

				int gcolumns = 1;

					// Grid columns are counted as the commas in the prepared format, which has an
					// extra leading "[ ]l4" column; with no format the grid keeps that one default
					// column.
					if (lenFormat > 0) {
						format = PvxGrid.prepFormat("[ ]l4," + format);
						gcolumns = JavXUtil.getOccur(format, ',');
					} else {
						format = "[ ]l4"; // default
					}

				  // Rows come from height in whole char cells, using integer division.
				  tc = new PvxGrid(ctlValue, height/canvasModel.getCharHeight(), message, newFont, options,
					                     tip, hotKey, (byte) 71, format, gcolumns, sep, MainWin, mnu_ctl);

					addTextCtrl(ctlValue, tc, x, y, width, height, ActiveCtls, lp, canvas);
					break;
			}

			case 76: {

		    // With option 0x10000 and no format, a one-column format is sized to the width left
		    // after the scroll bar; for example, width 200, bar 17 and char width 8 give (183)/8 =
		    // 22, so the format is "[]l22".
		    if (((options & 0x10000) != 0) && (format.equals(""))) {
  				 UIDefaults uiDefaults = UIManager.getDefaults();
  				 int scbh = uiDefaults.getInt("ScrollBar.width");
					int szCl = (width -  scbh)/canvasModel.getCharWidth();
				  format = "[]l" + szCl;
		    }

					// A clear 0x20000 bit gives a list or table: a table when there is a format, a
					// plain list box when there is none.
					if ((options & 0x20000) ==0) { // list or table
						if (!format.equals("")) {
						 int spc = 0;
					 	 // The column count starts as the number of spaces, loses one per
					 	 // double-space match and one for "{}", then gains one; for example
					 	 // "[Id]l5 [Name]l20" has one space and so gives 2 columns.
					 	 int numColumns = JavXUtil.getOccur(format, (char) 32); // count columns from format string

						 // The search restarts one past each match, so overlapping runs count
						 // separately; three spaces in a row give two matches and remove two
						 // columns.
						 while ((spc = format.indexOf("  ", spc))>-1) { // one column less for each double space
				     			spc = (((spc+1) < lenFormat)?(spc+1):lenFormat);
				 				 numColumns -= 1;
						}

						if (format.indexOf("{}") != -1) { numColumns--; }
						numColumns++;

						// The scan covers lenFormat characters, the length taken after trimming
						// and before this case changed the format.
						for (int i=0; i<lenFormat; i++) {
							switch(format.charAt(i)) {
								case '[': {
									// Each '[' needs a later ']', because the name is cut up to
									// that bracket and the scan then skips past it.
									int clsSqBrc = format.indexOf(']', i);
									String colName = format.substring(i+1, clsSqBrc);
									if (colName.indexOf(' ') != -1) {
										numColumns --; // a column name with embedded blanks
									}
									i = clsSqBrc;
									break;
							  }
								default: break;
							} // switch on characters in format
						}

						// Every b or B letter anywhere in the format adds one " P0" column and one
						// to the count.
						if ((format.indexOf('B') != -1) || (format.indexOf('b') != -1)) {
							int b = Math.max(JavXUtil.getOccur(format, 'b'), 0);
							int B1 = Math.max(JavXUtil.getOccur(format, 'B'), 0);
							int blanks = b + B1;
							// append a P0 column for each blank
							if (blanks != 0) {
							  for (int i=0; i<blanks; i++) {
							    format += " P0";
							  }
							}
							numColumns += blanks;
						}

						// A table gets major 126, which the helper's switch uses to read its
						// options.
						tc = new pvxTable(ctlValue, height, message, newFont, options, tip, hotKey, (byte) 126,
					                      format, numColumns, sep, MainWin, mnu_ctl, tblCon);
						} else {
							tc = new pvxListBox(ctlValue, height, message, newFont, options, tip, tblCon, hotKey, major,
									MainWin, mnu_ctl);
						}
					} else { // tree
						// The tree starts from a placeholder root node, and the node is then
						// linked back to the tree built around it.
						PvxTreeNode pvtn = new PvxTreeNode(new PvxNode(1, "top Pvx Node", true), null);

						pvxTree ptr = new pvxTree(ctlValue, message, newFont, options, tip, hotKey, (byte) 101,
							format, sep, MainWin, pvtn, mnu_ctl);
						tc = ptr; pvtn.tree = ptr;
					}

  				addTextCtrl(ctlValue, tc, x, y, width, height, ActiveCtls, lp, canvas);
				break;
			}

			case 77: {

				pvxScrollPane areaScrl2;
				// below this many lines the control is a single or password line
				final double multiLineStrt = 1.9;
			  if (JavXUtil.byteToFloat(data[8],data[9])/100f < multiLineStrt) { // SINGLE or PASS
					// Option 0x20 selects a password line in place of a single line.
					if ((options & 0x20) != 0) {
						pvxPassLine ps = new pvxPassLine(
							ctlValue,
							message,
							newFont,
							options,
							tip,
							maxLen,
							nll,
							hotKey,
							(byte) 80,
							MainWin, mnu_ctl);
							ps.addMouseListener(canvas.getTextPlaneView().getMouseEventHandler());
						tc = ps;

					 // Single and password lines are registered as the component itself, not
					 // wrapped in a scroll pane.
					 ActiveCtls.put("Ctl" + Integer.toString(ps.ctlValue),
			                     ps);

					if (y>=0) {
		 			    int hiteps;
						if (baseFnt != null) {
  							FontMetrics fm = canvas.getTextPlaneView().getImplComponent().getFontMetrics(baseFnt);
			    			hiteps = fm.getHeight();
						}  else {
				 			hiteps = canvasModel.getCharHeight();
						}

						// The height is rebuilt from the font metrics plus param_fm percent, and y
						// moves up by half that percentage of the new height; unlike the drop box,
						// y gets no increment.
						height = hiteps +
			       			(int) (hiteps * (JavXUtil.param_fm/100f));
		        			y -= (int) (hiteps * (JavXUtil.param_fm/2f) / 100f);
   					    ps.setBounds(x, y, width, height);
						lp.add(ps, JLayeredPane.MODAL_LAYER);
					}

		  			else { MainWin.toolBar.add(ps);
						ps.setBounds(x, 0, width, canvasModel.getCharHeight());
						ps.setVisible(true);
					}

					setFocusTraversalKeysEnabled(ps);
					break;

					} else { // not passwd

  				pvxSingleLine sl = new pvxSingleLine(
					ctlValue,
					message,
					newFont,
					options,
					tip,
					maxLen,
					nll,
					format,
					hotKey,
					(byte) 83,
							MainWin, mnu_ctl);
					sl.addMouseListener(canvas.getTextPlaneView().getMouseEventHandler());
				tc = sl;

				 ActiveCtls.put("Ctl" + Integer.toString(sl.ctlValue),
			                     sl);
		    if (y>=0) {
		    	int hiteMult;
			if (baseFnt != null) {
  	    	 FontMetrics fm = canvas.getTextPlaneView().getImplComponent().getFontMetrics(baseFnt);
			    hiteMult = fm.getHeight();
			}  else {
				hiteMult = canvasModel.getCharHeight();
			}

		        height = hiteMult +
			   (int) (hiteMult * (JavXUtil.param_fm/100f));
		        y -= (int) (hiteMult * (JavXUtil.param_fm/2f) / 100f);

					sl.setBounds(x, y, width, height);
		      	lp.add(sl, JLayeredPane.MODAL_LAYER);
				}  else {
      			MainWin.toolBar.add(sl);
				sl.setBounds(x, 0, width, canvasModel.getCharHeight());
				sl.setVisible(true);
				}
				setFocusTraversalKeysEnabled(sl);
				break;
			}
		} else { // is multiple line, check for html
		  if ((nll.equals(""))
			  || ((!nll.regionMatches(0,"http://",0,7) && (!nll.regionMatches(0,"https://",0,8)) && (!nll.regionMatches(0,"file://",0,7))))) {

					pvxMultiLine m = new pvxMultiLine(
						ctlValue,
						height,
						width,
						message,
						newFont,
						options,
						tip,
						maxLen,
						nll,
						hotKey,
						major,
						MainWin, sep, mnu_ctl);
						m.addMouseListener(canvas.getTextPlaneView().getMouseEventHandler());

					   tc = m;

						areaScrl2 = new pvxScrollPane(m,
							 (byte) 77,
							 ctlValue);

						// Option 0x80000 removes the border and the vertical bar, 0x10 forces both
						// bars on, and otherwise only the vertical bar is always shown.
						if ((m.options & 0x80000) != 0) {
		    			 areaScrl2.setBorder(null);
			 			areaScrl2.setVerticalScrollBarPolicy(
						 javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
						} else if ((m.options & 0x10) != 0) {
			 			  areaScrl2.setHorizontalScrollBarPolicy(
							javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
							   areaScrl2.setVerticalScrollBarPolicy(
			 			javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
						} else { areaScrl2.setVerticalScrollBarPolicy(
						      javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
						  }

						   // Multi-line and HTML controls are registered as their scroll pane, not
						   // as the inner component.
						   ActiveCtls.put("Ctl" + Integer.toString(m.ctlValue),
			                     areaScrl2);
						if (y>=0) {
		      			// Example: char height 16 and param_fm 20 add (int)3.2 = 3 pixels of
		      			// height and move y up by (int)1.6 = 1.
		      			height += (int) (canvasModel.getCharHeight() * (JavXUtil.param_fm/100f));
		      			y -= (int) (canvasModel.getCharHeight() * (JavXUtil.param_fm/2f) / 100f);
      					areaScrl2.setBounds(x, y, width, height);
								lp.add(areaScrl2, JLayeredPane.MODAL_LAYER);
					}
  					else {
      					MainWin.toolBar.add(areaScrl2);
						areaScrl2.setBounds(x, 0, width, canvasModel.getCharHeight());
					}

					// Option bit 2 hides the control.
					if ((m.options & 2) != 0) { areaScrl2.setVisible(false); }
					else { areaScrl2.setVisible(true); }
					setFocusTraversalKeysEnabled(m);
				break;
			 } // multi_line not html
			 else { // URL supplied for multiple line which seems to indicate html wanted

				 pvxHtmlLine html;

				try {
					 html = new pvxHtmlLine(ctlValue, message, options, tip, hotKey, (byte) 72, MainWin);

					// A page that fails to load is ignored, so the HTML control is still created,
					// but empty.
					try {
						html.setPage(nll); // puts html down in wind
					}  catch (Exception ex) {
					}

						html.addMouseListener(canvas.getTextPlaneView().getMouseEventHandler());
					tc = html;
					areaScrl2 = new pvxScrollPane(html, (byte) 72, ctlValue);
					areaScrl2.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
					areaScrl2.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

						  ActiveCtls.put("Ctl" + Integer.toString(html.ctlValue),
			                     areaScrl2);

					 if (y>=0) {
		      			height += (int) (canvasModel.getCharHeight() * (JavXUtil.param_fm/100f));
		      			y -= (int) (canvasModel.getCharHeight() * (JavXUtil.param_fm/2f) / 100f);
						areaScrl2.setBounds(x, y, width, height);
		      			lp.add(areaScrl2, JLayeredPane.MODAL_LAYER);
	  				}
  					else {
						MainWin.toolBar.add(areaScrl2);
						areaScrl2.setBounds(x, 0, width, canvasModel.getCharHeight());
						areaScrl2.setVisible(true);
					}

					if ((html.options & 2) != 0) { areaScrl2.setVisible(false); }
					else { areaScrl2.setVisible(true); }

				setFocusTraversalKeysEnabled(html);
					break; // out of case html...
			  } catch (MalformedURLException ex) {
  				 break;
   			} catch (IOException ioe) {
				 break;
		 		}

  		}

  	}
			} // case multi_line

			case 108: {
				tc = new pvxVarListBox(ctlValue, height, message, newFont, options, tip,
					tblCon, hotKey, major, MainWin);

			    // The helper registers a variable listbox directly and places it without a scroll
			    // pane.
			    addTextCtrl(ctlValue, tc, x, y, width, height, ActiveCtls, lp, canvas);
      break;
			} // var listbox

			default:
				break;

} // SW

		SwingBasicTextComponet ptc = (SwingBasicTextComponet) tc;
		// The property list helper is attached to whatever component this call built.
		ptc.setPropertyListHelper(new DefaultPropertyListHelper(ptc));

 		  // When no window is forced on top, focus returns to the frame's current owner, or to the
 		  // canvas's component if the frame has none, so the window keeps focus.
 		  if ((PvxGUIManager.WINDOW_ON_TOP == null) && (canvas.getTextPlaneView().getTopFrame() != null)) { // assure focus
					// is in window even if it consists simply of a menu bar

				Component ownr = canvas.getTextPlaneView().getTopFrame().getFocusOwner();
				if (ownr == null) {
					 canvas.getTextPlaneView().getImplComponent().requestFocus();
				} else { ownr.requestFocusInWindow(); }
			}

		} // if key not in found in pre-existing components

		else {
			// An existing id is only reported to the host and is not rebuilt.
			pvxHost.synCan(65); // control already exists
		}

  }

/**
  * Wraps a list, table, tree, grid or variable listbox in a scroll pane when needed, registers it
  * among the active controls and places it on the layered pane or the tool bar.
  */
  private void addTextCtrl(int ctlValue, PvxComponent tc, int x, int y, int width, int height,
  	Hashtable ActiveCtls, JLayeredPane lp, PvxCanvas canvas) throws NullPointerException {

  		JComponent pvxComp = (JComponent) tc;
  		Insets i; String key = "Ctl" + Integer.toString(ctlValue);
  		int options = 0, rowHeight = -1;
  		byte tcMajr = tc.getMajor();

  		// Options are read by casting to the type each major code stands for; 49, 71 and 126 are
  		// all read as a pvxTable.
  		switch (tcMajr) {
   	 			case 49: case 71: case 126: {
					if (tcMajr == 71) {
						options = ((pvxTable) tc).options;
						break;
					}
					options = ((pvxTable) tc).options;
  				  	break;
				}
				case 76: {
					pvxListBox lb = (pvxListBox) tc;
					options = lb.options;
					// Only when option 0x4000 is clear does a list box get a row height for
					// trimming.
					if ((options & 0x4000) == 0) { rowHeight = lb.getFontMetrics(lb.getFont()).getHeight(); }
					break;
				}
				case 101:
					options = ((pvxTree) tc).options;
					break;
		  	// A variable listbox is registered and placed at once, and the early return skips the
		  	// scroll pane, the listeners and the focus setup below.
		  	case 108: {
			  	pvxVarListBox vlb = (pvxVarListBox) tc;
	      	ActiveCtls.put("Ctl" + Integer.toString(vlb.ctlValue), vlb);

					if (y>=0) {
			  			vlb.setBounds(x, y, width, height);
			  			lp.add(vlb, JLayeredPane.MODAL_LAYER);
					}  else {
			  			MainWin.toolBar.add(vlb);
			  			vlb.setBounds(x, 0, width, canvas.getTextPlaneModel().getCharHeight());
			  			vlb.setVisible(true);
					}
				return;
	 		}
				default:
					break;
	 		} // switch

		  	pvxScrollPane areaScrl2 = new pvxScrollPane(pvxComp,
		      tc.getMajor(),
		      ctlValue);

			areaScrl2.setVerticalScrollBarPolicy(
					javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		// Lists and tables never get a horizontal bar unless option 0x800000, 0x10000 or 0x8000 is
		// set; grids, trees and those cases get one as needed, over a white viewport.
		if ((tcMajr != 71) && (tcMajr != 101) && ((options & 0x800000) == 0) &&
			((options & 0x10000) == 0) && ((options & 0x8000) == 0)) {
		      areaScrl2.setHorizontalScrollBarPolicy(
		          javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}
		else {
			areaScrl2.setHorizontalScrollBarPolicy(
		          javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		      areaScrl2.getViewport().setBackground(Color.WHITE);
		}

		if (tcMajr == 71) {areaScrl2.setBorder(PvxGrid.gridBorder); }

		// The border insets are added to the size so the content keeps its requested area inside
		// the frame.
		if (areaScrl2.getBorder() != null) {
		   i = areaScrl2.getBorder().getBorderInsets(areaScrl2);
		   height += i.bottom + i.top; width += i.left + i.right;
		   // Example: height 100 plus insets of 2 and 2 gives 104; with rowHeight 16 the remainder
		   // 8 is cut, leaving 96. An exact multiple such as 96 instead loses one full row,
		   // leaving 80.
		   if (rowHeight > 0) { // trim height to whole rows
		   	int ovr = (height % rowHeight); if (ovr == 0) { ovr = rowHeight; }
		   	height -= ovr;
		   }

		   pvxComp.setBounds(x, y, width, height);
		} else {
			i = new Insets(0,0,0,0);
			pvxComp.setBounds(x, y, width, height);
		}
	   areaScrl2.setOpaque(true);

		 // The scroll pane, not the inner component, is what is stored under the control's key.
		 ActiveCtls.put("Ctl" + Integer.toString(ctlValue), areaScrl2);

		if (y>=0) {
			// The pane is shifted up and left by the insets so its content lands at x, y.
			areaScrl2.setBounds(x-i.left, y-i.top, width, height);
			lp.add(areaScrl2, JLayeredPane.MODAL_LAYER);
		}
		else {
			MainWin.toolBar.add(areaScrl2);
			areaScrl2.setBounds(x, 0, width, canvas.getTextPlaneModel().getCharHeight());
		}

		  if ((options & 2) != 0) { // hidden
				areaScrl2.setVisible(false);
		  }
		  else { areaScrl2.setVisible(true); }

  		// The inner component gets the canvas mouse handler, and any right-mouse listener is also
  		// put on the pane so clicks on its frame reach that listener.
  		pvxComp.addMouseListener(canvas.getTextPlaneView().getMouseEventHandler());

		RightMouseListener rml = ((SwingBasicTextComponet) pvxComp).getRightMouseListener();

		if (rml != null) {
				areaScrl2.addMouseListener(rml);
		}

	setFocusTraversalKeysEnabled(pvxComp);

	}

  /** Adds a component onto the given container at the modal layer. */
    public void putComponentOnContainer(Container lp, Component javaComp) {
	lp.add(javaComp, JLayeredPane.MODAL_LAYER);
    }
}
