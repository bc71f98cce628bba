/*
 * Reads a named property of a screen control and returns it as a string. getComponentPropertyValue
 * first turns a pvxButtonGroup into the button that stands for it. It answers "*" with a sorted,
 * comma-ended list of property names. Names found in comnProps map to integer codes handled in a
 * switch, and any other name goes to the control's own getPropVal. Many branches first swap a
 * pvxScrollPane for its viewport view, and column, line, size and height values are turned into
 * character units using MainWin's text plane model. updateLookAndFeel switches the look and can
 * refresh MainWin's whole component tree.
 */
package lorrirex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import javxbaseui.PvxButtonComponent;
import javxbaseui.PvxComponent;
import javxbaseui.PvxTextComponent;
import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;
import javxocx.DefaultPvxComponent;

public abstract class SwingGUIPropertyReader extends SwingGUIControlBuilder {
    /**
     * Hands the host to SwingGUIControlBuilder.
     */
    SwingGUIPropertyReader(PvxHost initPvxHost) {
        super(initPvxHost);
    }

    /** The radio or toggle of a group that stands for it (SwingGUIManager finds it). */
    abstract JComponent getPvxButtonFromGroup( pvxButtonGroup pbg );

	/**
	 * Returns the property's text, or "" when no branch sets it; component must be a
	 * pvxButtonGroup or a Component, and bNumeric is only passed on to getPropVal.
	 */
	public String getComponentPropertyValue(String propName, Object component,
			boolean bNumeric) {
		Component jc;
		String returnVal = "";
		// Keeps the caller's spelling, because propName is upper-cased below and a method call on
		// a DefaultPvxComponent needs the original.
		String origProp = propName;

		if (component instanceof pvxButtonGroup) { // for this case get the
													// individual go to next if
													// block
			pvxButtonGroup pbg = (pvxButtonGroup) component;
			// ID is answered by the group itself, before any button is looked up.
			if (propName.equals("ID")) {
				return Integer.toString(pbg.getCurId());
			}
			jc = getPvxButtonFromGroup(pbg);

			// A group lists ID first, since only the group path above can answer it.
			if (propName.equals("*")) {
				returnVal = returnVal + "ID,";
			}
		} else {
			jc = (Component) component;
		}

		if (propName.equals("*")) {
			// The scroll bar list is assigned, not appended, so it replaces anything gathered so
			// far.
			if (jc instanceof pvxScroll) {
				// special properties for scroll bar
				returnVal = "Auto,Col,Cols,CtlName,Enabled,Height,hWnd,Key,Left,"
						+ "Line,Lines,Parent,Top,Value,Visible,Width,";
			} else if (!(jc instanceof pvxButton || jc instanceof DefaultPvxComponent)) {
				// Buttons and DefaultPvxComponent controls skip commonProps and list only their
				// own names.
				returnVal = returnVal + commonProps;
			}

			if (jc instanceof pvxScrollPane) {
				pvxScrollPane pvxSC = (pvxScrollPane) jc;
				// A scroll pane takes its property names from the control it wraps; from here on
				// jc is cast to PvxComponent.
				jc = (JComponent) pvxSC.getViewport().getView();
			}

			returnVal = returnVal + ((PvxComponent) jc).getProps();

			if (jc instanceof PvxButtonComponent) {
				returnVal = returnVal + ",SignalOnly,";
				// Removing "Auto" leaves an empty field, e.g. "Auto,Col," becomes ",Col,"; the
				// tokenizer below skips empty fields, so no blank name appears.
				returnVal = returnVal.replaceAll("Auto,", ",");

			}

			// StringTokenizer drops empty tokens between doubled commas, but repeated names are
			// kept.
			java.util.StringTokenizer toke = new java.util.StringTokenizer(
					returnVal, ",");
			java.util.ArrayList proplist = new java.util.ArrayList(
					toke.countTokens());
			Comparable compStr;
			while (toke.hasMoreElements()) {
				compStr = new PropString(toke.nextToken());
				proplist.add(compStr);
			}
			// PropString sorts without regard to case, and every name gets a trailing comma, so
			// "Width,col,Auto" comes out as "Auto,col,Width,".
			Collections.sort(proplist);
			java.util.Iterator it = proplist.iterator();
			StringBuffer rBuf = new StringBuffer();
			while (it.hasNext()) {
				rBuf.append(it.next());
				rBuf.append(",");
			}

			returnVal = rBuf.toString();

			return returnVal;

		}

		// Upper-casing with JavXUtil.local makes the comnProps lookup case-insensitive.
		propName = propName.toUpperCase(JavXUtil.local);

		// comnProps maps the shared property names to the integer codes handled in this switch;
		// any other name takes the else branch.
		if (comnProps.containsKey(propName)) {
			Integer i = (Integer) comnProps.get(propName);
			switch (i) {
			case 2: {
				float rtf;
				DecimalFormat whole;

				// Column in characters with at most one decimal: x 85 with char width 10 gives 8.5
				// and prints "8.5", while x 80 prints "8".
				rtf = (float) jc.getX()
						/ MainWin.highCanvas.getTextPlaneModel().getCharWidth();
				whole = new DecimalFormat("#######0.#");
				returnVal = whole.format(rtf);
				break;
			}

			case 3: {
				float rtf;
				DecimalFormat whole;

				// Width in characters, computed the same way as the column above.
				rtf = (float) jc.getWidth()
						/ MainWin.highCanvas.getTextPlaneModel().getCharWidth();
				whole = new DecimalFormat("#######0.#");
				returnVal = whole.format(rtf);
				break;
			}

			case 4:
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}

				// Type name: the first matching test wins, so the order of these checks matters,
				// and an unmatched control returns "".
				if (jc instanceof pvxMultiLine || jc instanceof pvxSingleLine
						|| jc instanceof pvxPassLine) {
					returnVal = "MULTI_LINE";
				} else if (jc instanceof pvxButton) {
					returnVal = "BUTTON";
				} else if (jc instanceof pvxCheck) {
					returnVal = "CHECK_BOX";
				} else if (jc instanceof pvxDropBox) {
					returnVal = "DROP_BOX";
				} else if (jc instanceof pvxRadio || jc instanceof pvxToggle) {
					returnVal = "RADIO_BUTTON";
				} else if (jc instanceof pvxTriBtn) {
					returnVal = "TRISTATE_BOX";
				} else if (jc instanceof PvxGrid) {
					returnVal = "GRID";
				} else if (jc instanceof pvxTable || jc instanceof pvxTree
						|| jc instanceof pvxListBox) {
					returnVal = "LIST_BOX";
				} else if (jc instanceof DefaultPvxComponent) {
					DefaultPvxComponent dpc = (DefaultPvxComponent) jc;
					Component c = dpc.getJavaComponent();
					// A generic wrapper reports the class name of the Java component it holds.
					returnVal = c.getClass().getName();
				}

				break;

			case 5:
				int enabled;
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}

				// Enabled is reported as 1 or 0.
				if (jc.isEnabled()) {
					enabled = 1;
				} else {
					enabled = 0;
				}
				returnVal = returnVal + enabled;
				break;

			case 6:
				// A drop box reports its list height, not its own: 8 rows with char height 16 give
				// 128.
				if (jc instanceof pvxDropBox) {
					pvxDropBox drpBox = (pvxDropBox) jc;
					returnVal = returnVal
							+ drpBox.getMaximumRowCount()
							* MainWin.highCanvas.getTextPlaneModel()
									.getCharHeight();
				} else {
					returnVal = returnVal + jc.getHeight();
				}

				break;

			case 7:
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}
				// Appends whatever the control's toString gives.
				returnVal = returnVal + jc;
				break;

			case 8:
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}

				if (jc instanceof AbstractButton) {
					AbstractButton btn = (AbstractButton) jc;
					// A button reports its mnemonic key code as a character, and a text control
					// reports its hot key character.
					returnVal = returnVal + (char) btn.getMnemonic();
				} else if (jc instanceof SwingBasicTextComponet) {
					SwingBasicTextComponet bt = (SwingBasicTextComponet)jc;
					returnVal = returnVal + bt.getHotKeyCh();
				}
				break;

			case 9:
				// Pixel left edge; the next case gives the line as y divided by char height, to
				// one decimal.
				returnVal = returnVal + jc.getX();
				break;

			case 10:
				float rtf;
				DecimalFormat whole;

				rtf = (float) jc.getY()
						/ MainWin.highCanvas.getTextPlaneModel().getCharHeight();
				whole = new DecimalFormat("#######0.#");
				returnVal = whole.format(rtf);
				break;

			case 11:// walk back to return as height with regard to the
								// standard character size
				float rtf2;
				DecimalFormat whole2;
				float jcheight;
				// Height in lines: a drop box gives its row count and a text field divides by its
				// own font's line height. Other controls divide by the canvas char height after a
				// scroll pane border is taken off, so 100 pixels with insets 2 and 2 and char
				// height 16 give 96/16, printed as "6".
				if (jc instanceof pvxDropBox) {
					pvxDropBox drpBox = (pvxDropBox) jc;
					rtf2 = drpBox.getMaximumRowCount();
				} else if (jc instanceof JTextField) {
					JTextField tf = (JTextField) jc;
					FontMetrics fm = tf.getFontMetrics(tf.getFont());
					rtf2 = (float) jc.getHeight() / fm.getHeight();

				} else {
					jcheight = jc.getHeight();

					if (jc instanceof pvxScrollPane) {
						pvxScrollPane pvxSC = (pvxScrollPane) jc;
						javax.swing.border.Border b = pvxSC.getBorder();
						if (b != null) {
							java.awt.Insets tbi = b.getBorderInsets(jc);
							jcheight = jcheight - (tbi.top + tbi.bottom);
						}
					}

					rtf2 = jcheight
							/ MainWin.highCanvas.getTextPlaneModel()
									.getCharHeight();
				}
				whole2 = new DecimalFormat("#######0.#");
				returnVal = whole2.format(rtf2);
				break;

			case 12:
				// Reports the text plane view's top frame, whatever the control.
				returnVal = returnVal
						+ MainWin.highCanvas.getTextPlaneView().getTopFrame();
				break;

			case 0:
			case 1:
				Color bgdef;
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}

				// A grid supplies its own background through getXColour(true).
				if (jc instanceof PvxGrid) {
					returnVal = getStrColor(((PvxGrid) jc)
							.getXColour(true));
					return returnVal;
				}

				// The default differs by kind of control; a background equal to that default is
				// reported as "DEFAULT" rather than as a colour string.
				if (jc instanceof AbstractButton) {
					bgdef = extendedScreenColours[15];
				} else {
					bgdef = textCtrlColor;
				}

				if (bgdef.equals(jc.getBackground())) {
					returnVal = "DEFAULT";
				} else {
					returnVal = getStrColor(jc.getBackground());
				}
				break;

			case 13:
			case 14:
				Color fgdef;
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}
				// A grid supplies its own foreground through getXColour(false).
				if (jc instanceof PvxGrid) {
					returnVal = getStrColor(((PvxGrid) jc)
							.getXColour(false));
					return returnVal;
				}

				if (jc instanceof AbstractButton) {
					fgdef = extendedScreenColours[15];
				} else {
					fgdef = textCtrlColor;
				}

				if (fgdef.equals(jc.getBackground())) {
					returnVal = "DEFAULT";
				} else {
					returnVal = getStrColor(jc.getBackground());
				}
				// The returned value is the foreground colour string.
				returnVal = getStrColor(jc.getForeground());
				break;

			case 15:
				// Pixel top edge.
				returnVal = returnVal + jc.getY();
				break;

			case 16:
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}
				if (jc instanceof pvxButton) {
					// A button has no value to give, so synCan(88) is sent to the host and the
					// result stays "".
					pvxHost.synCan(88);
				} else if (jc instanceof JTextComponent) {
					JTextComponent comp = (JTextComponent) jc;

					returnVal = returnVal + comp.getText();
				} else if (jc instanceof JComboBox) {
					JComboBox comp = (JComboBox) jc;
					returnVal = returnVal + comp.getSelectedItem();
				} else if (jc instanceof JList) {
					JList comp = (JList) jc;
					returnVal = returnVal + comp.getSelectedValue();
				} else if (jc instanceof pvxVarListBox) {
					pvxVarListBox comp = (pvxVarListBox) jc;
					// For this list box the value is the text of its txtFld.
					returnVal = returnVal + comp.txtFld.getText();
				} else if (jc instanceof pvxRadio) {
					// we need see which jRadioButton was pressed and return its
					// subId number
					pvxButtonGroup pbg = (pvxButtonGroup) component;
					// A radio's value is the subId of the selected button in the group passed in
					// as component, or "0" when none is selected.
					returnVal = "0";
					Enumeration e = pbg.getElements();
					pvxRadio rdo;
					while (e.hasMoreElements()) {
						rdo = (pvxRadio) e.nextElement();
						if (rdo.isSelected()) {
							returnVal = Integer.toString(rdo.subId);
							break;
						}

					}

				} else {
					returnVal = returnVal
							+ ((PvxComponent) jc).getPropVal(propName,
									bNumeric);
				}
				break;

			case 17:
				int vis;
				// Visible is reported as 1 or 0.
				if (jc.isVisible()) {
					vis = 1;
				} else {
					vis = 0;
				}

				returnVal = returnVal + vis;
				break;

			case 18:
				// Pixel width.
				returnVal = returnVal + jc.getWidth();
				break;

			case 19:

				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}

				// Auto is 1 or 0 for text controls; any other control sends synCan(88) and returns
				// "".
				if (jc instanceof PvxTextComponent) {
					if (((PvxTextComponent) jc).getAuto()) {
						returnVal = returnVal + 1;
					} else {
						returnVal = returnVal + 0;
					}
				} else {
					pvxHost.synCan(88);
				}

				break;

			case 20:
				// Only a scroll bar has a block increment; other controls return "".
				if (jc instanceof pvxScroll) {

					pvxScroll pvs = (pvxScroll) jc;
					returnVal = returnVal + pvs.getBlockIncrement();

				}
				break;

			case 21:
				// the selected index depends on the pvx major of the control
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}

				if (jc instanceof PvxComponent) {
					// List, drop box and table indexes are 0-based, so 1 is added and no selection
					// (-1) reports 0; the tree value is used as given, and any other major leaves
					// "".
					switch (((PvxComponent) jc).getMajor()) {
					case 'e': // for tree completion index
						returnVal = returnVal + ((pvxTree) jc).getPvxMaxSelectionRow();
						break;

					case 'L': // for Listbox completion index
						returnVal = returnVal
								+ (((pvxListBox) jc).getSelectedIndex() + 1);
						break;

					case 'D': // for Drop Down box completion index
						returnVal = returnVal
								+ (((pvxDropBox) jc).getSelectedIndex() + 1);
						break;

					case 'G':
					case '~':
						returnVal = returnVal
								+ (((pvxTable) jc).getSelectedRow() + 1);
						break;
					}
				}
				break;

			case 22:
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}

				// Focus is reported as 1 or 0.
				if (jc.hasFocus()) {
					returnVal = returnVal + 1;
				} else {
					returnVal = returnVal + 0;
				}
				break;

			case 23:
				Font p;

				if (jc instanceof pvxScrollPane) {

					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}

				p = jc.getFont(); // now we must translate this font back into
									// pvx speak

				String jcFontName = p.getFontName();
				// The name is cut at its first dot, so "Dialog.plain" becomes "Dialog"; a dot in
				// position 0 leaves it whole.
				if (jcFontName.indexOf('.') > 0) {
					jcFontName = jcFontName.substring(0, jcFontName
							.indexOf('.'));
				}

				/**
				 * well, this is not good, i will use the standard font height
				 * that *i* use here and compare it with what the component is
				 * using
				 */
				float size = MainWin.highCanvas.getTextPlaneModel().getCurFont()
						.getSize();

				// Size is a negative percentage of the canvas font size over the control's: canvas
				// 12 and control 24 give -50. Bold and italic are added as ,"B", ,"I" or ,"BI".
				returnVal = returnVal + jcFontName + "," + -(int) ((size / p.getSize()) * 100.0f);
				if (!p.isPlain()) {
					returnVal = returnVal + ",\"";
					if (p.isBold()) {
						returnVal = returnVal + "B";
					}
					if (p.isItalic()) {
						returnVal = returnVal + "I";
					}
					returnVal = returnVal + "\"";
				}
				break;

			case 24:
				if (jc instanceof pvxScrollPane) {

					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}
				if (jc instanceof PvxComponent) {
					// Returns the control's message, or "" for other controls.
					returnVal = ((PvxComponent) jc).getMessage();
				}
				break;

			case 25:
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}
				if (jc instanceof PvxComponent) {
					// Returns the control's focus value, or "" for other controls.
					returnVal = "" + ((PvxComponent) jc).getFocusVal();
				}
				break;

			case 26: {
				// A button's text gets "&" before the first occurrence of its mnemonic: text
				// "Save" with mnemonic 'S' gives "&Save".
				if (jc instanceof AbstractButton) {
					// mark the mnemonic character with '&'
					AbstractButton btn = (AbstractButton) jc;
					int hotKey = btn.getMnemonic();
					returnVal = returnVal
							+ ((PvxComponent) jc).getPropVal(propName,
									bNumeric);
					int indxHK = returnVal.indexOf(hotKey);
					if (indxHK == -1) {
						// If the exact character is not found, an upper-cased copy is searched, so
						// "open" with mnemonic 'O' gives "&open".
						indxHK = returnVal.toUpperCase(JavXUtil.local).indexOf(hotKey);
					}
					if (indxHK != -1) {
						String nwText = "";
						if (indxHK > 0) {
							nwText = returnVal.substring(0, indxHK);
						}
						nwText = nwText + "&" + returnVal.substring(indxHK);
						returnVal = nwText;
					}
					break;
				}
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}
				if (jc instanceof JTextComponent) {
					returnVal = ((JTextComponent) jc).getText();
					break;
				}
				returnVal = ((PvxComponent) jc).getPropVal(propName, bNumeric);
				break;
			}

			case 27:
				if (jc instanceof PvxComponent) {
					// The end-of-message value is returned as one character.
					returnVal = returnVal + (char) ((PvxComponent) jc).getEOM();
				}
				break;

			case 28:
				if (jc instanceof JScrollPane) {
					// The tooltip is read from a scroll pane's view, or from the control itself;
					// a null tooltip leaves the value empty.
					Component cmp = ((JScrollPane) jc).getViewport().getView();
					if (cmp instanceof JComponent) {
						String tp = ((JComponent) cmp).getToolTipText();
						if (tp != null) {
							returnVal = returnVal
									+ ((JComponent) cmp).getToolTipText();
						}
					}
				} else if (jc instanceof JComponent && ((JComponent) jc).getToolTipText() != null) {
					returnVal = ((JComponent) jc).getToolTipText();
				}
				break;

			case 29: {
				if (jc instanceof pvxScrollPane) {
					// A grid inside a scroll pane answers this name through its own getPropVal.
					if (((pvxScrollPane) jc).getViewport().getView() instanceof PvxGrid) {
						PvxGrid grid = (PvxGrid) ((pvxScrollPane) jc)
								.getViewport().getView();
						returnVal = grid.getPropVal(propName, bNumeric);
						break;
					}
				}
				// not a grid: report the signal-on-lost-focus flag
				if (jc instanceof PvxTextComponent) {
					if (((PvxTextComponent) jc).getSignalOnLostFocus()) {
						returnVal = "1";
					} else {
						returnVal = "0";
					}
				}
				break;
			}

			case 30: {
				// get the popup menu info
				RightMouseListener rml = null;
				// Popup menu: the menu control of the right-mouse listener, or "0" when the
				// control has none.
				if (jc instanceof SwingButtonComponent) {
					SwingButtonComponent cmp = (SwingButtonComponent) jc;
					rml = cmp.getRightMouseListener();
				} else if (jc instanceof SwingBasicTextComponet) {
					SwingBasicTextComponet cmp = (SwingBasicTextComponet) jc;
					rml = cmp.getRightMouseListener();
				}

				if (rml != null) {
					returnVal = returnVal + rml.mnu_ctl;
				} else {
					returnVal = returnVal + "0";
				}
				break;
			}

			case 31: {
				if (jc instanceof PvxButtonComponent) {
					// Signal-only is 1 or 0 for button controls, or "" for others.
					boolean sgnl = ((PvxButtonComponent) jc).getSignalOnly();
					if (sgnl) {
						returnVal = "1";
					} else {
						returnVal = "0";
					}
				}
				break;
			}

			case 32:
				// Codes 32 to 34 are built by their own get_ helpers from the control.
				returnVal = get_PROPVALUES(jc);
				break;

			case 33:
				returnVal = get_PROPLIST(jc);
				break;

			case 34:
				returnVal = get_PROPSEP(jc);
				break;
			}
		} else {
			if (jc instanceof pvxScrollPane) {
				pvxScrollPane pvxSC = (pvxScrollPane) jc;
				jc = (JComponent) pvxSC.getViewport().getView();
			}

			// For a DefaultPvxComponent, a name that is a method call is passed on in its original
			// case, not upper-cased.
			if (jc instanceof DefaultPvxComponent
					&& JavXUtil.isMethodCall(propName)) {
				propName = origProp;
			}

			// Names outside comnProps are answered by the control itself, after a scroll pane is
			// swapped for its view.
			returnVal = ((PvxComponent) jc).getPropVal(propName, bNumeric);
		}

		return returnVal;
	}

	/**
	 * Wraps a name so the "*" list sorts case-insensitively; compareTo casts its argument to
	 * PropString.
	 */
	class PropString implements Comparable {
		public String val;

		public PropString(String initVal) {
			val = initVal;
		}

		public int compareTo(Object o) {
			return val.compareToIgnoreCase(((PropString) o).toString());
		}

		public String toString() {
			return val;
		}

	}
	
	/**
	 * Sets the look and feel, and when updatetree is true refreshes the whole MainWin tree so that
	 * existing controls take the new look.
	 */
	public void updateLookAndFeel(String lookAndFeel,boolean updatetree){
		this.setLookAndFeel(lookAndFeel);
		if (updatetree){
			SwingUtilities.updateComponentTreeUI(MainWin);
			// The tree update gives the desktop the look's own colour; it keeps the button face.
			MainWin.desktop.setBackground(extendedScreenColours[15]);
		}
	}
}
