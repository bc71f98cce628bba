/*
 * Applies host-sent property writes to Swing components and forwards window requests to the main
 * window held in MainWin. setComponentPropertyValue upper-cases the property name and looks it up
 * in the comnProps map to get a numeric code. A switch on that code changes the component's
 * colour, bounds, text, selection, font or other settings, then invalidates, validates and
 * repaints it. Names not in the map are passed to the component's own setPropVal. A button group
 * stands in for one of its buttons, chosen by getPvxButtonFromGroup. The window methods and
 * several property codes read MainWin, so it must be non-null before they run.
 */
package lorrirex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import javxbaseui.PropertyListHelper;
import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxButtonComponent;
import javxbaseui.PvxComponent;
import javxbaseui.PvxTextComponent;
import javxbaseui.PvxWindow;
import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;
import javxocx.DefaultPvxComponent;

/**
 * Swing implementation of the GUI manager: window management delegation,
 * UI defaults lookup, and the property-setting logic for Swing components.
 */
public class SwingGUIManager extends SwingGUIControlAccess {
    /**
     * Sets up a SwingGuiManager for this host.
     * @param initPvxHost
     *			the PvxHost computer
     */
    public SwingGUIManager( PvxHost initPvxHost ) {
        // The suffix check keeps ",MenuCtl," from being appended a second time when commonProps
        // already ends with it. Mapping "MENUCTL" to 30 sends that property to the menu-control
        // branch of setComponentPropertyValue.
        super( initPvxHost );
        if( !commonProps.endsWith( ",MenuCtl," ) ) {
            commonProps = commonProps + ",MenuCtl,";
        }
        comnProps.put( "MENUCTL", new Integer( 30 ) );
    }

    /**
     * Tells whether this manager has access to the clipboard.
     * @return
     *		true if access is allowed, false if forbidden.
     */
    public boolean canAccessClipBoard() {
        // With no security manager installed the answer is true at once. A SecurityException from
        // the clipboard check is reported on standard output and turns into false.
        SecurityManager security = System.getSecurityManager();
        if( security != null ) {
            try {
                security.checkSystemClipboardAccess();
            }
            catch( SecurityException se ) {
                System.out.println( "SecurityException: Can't access the Clipboard" );
                return false;
            }
        }
        return true;
    }

    /**
     * Go to the specified window number.
     * @param winNumb
     *			the Pvx window number
     */
    public void gotoWindow( int winNumb ) {
        MainWin.gotoWindow( winNumb );
    }

    public void selectWindow( PvxWindow select, boolean dropped ) {
        // The window must really be a SwingWindow, or the cast throws ClassCastException.
        MainWin.selectWindow( (SwingWindow)select, dropped );
    }

    public void addWindow( int argX, int argY, int argWidth,
                               int argHeight, String title,
                               int nxtWinNum, int[] curAttrb,
                               int[] winOpts, boolean dialogBox,
                               boolean textWin) {
        MainWin.addWindow( argX, argY, argWidth, argHeight, title,
                           nxtWinNum, curAttrb, winOpts,
                           dialogBox, textWin);
    }

    public void destroyNxtWind( int windNumb ) {
        MainWin.destroyNxtWind( windNumb );
    }

    public PvxBaseWindow getHighWindow() {
        return MainWin.highWindow;
    }

    public void setHighWindow( PvxBaseWindow nwHighWindow ) {
        // The cast needs a SwingWindow; any other PvxBaseWindow throws ClassCastException.
        MainWin.highWindow = (SwingWindow)nwHighWindow;
    }

    public void setMainWindow( MainWindow initMainWin ) {
        MainWin = initMainWin;
    }

    public Window getMainWindow() {
        return MainWin;
    }

    public Container getCurrentComponentContainer() {
        // The high window is cast to PvxWindow, so this works only while it is one.
        return ((PvxWindow)getHighWindow()).getPvxCompContainer();
    }

	public String getUIDefaults( String propKey ) {
		String retVal = "";
		UIDefaults uiDefaults = UIManager.getDefaults();
		Enumeration enumeration = uiDefaults.keys();
		// Both "*" and the empty key return every defaults entry, joined as "[Key: k] = v," with a
		// trailing comma after each entry. Any other key returns the toString of that single
		// value.
		if( propKey.equals("*") || propKey.equals("") ) {
			StringBuffer buf = new StringBuffer();
			while( enumeration.hasMoreElements() ) {
				Object key = enumeration.nextElement();
				Object val = uiDefaults.get(key);
				buf.append( "[Key: " + key + "] = " + val + "," );
			}
			retVal = buf.toString();
		}
		else {
			retVal = uiDefaults.get(propKey).toString();
		}
		return retVal;
	}

    public void setComponentPropertyValue(String truePropName, String writeValue, Object component, boolean bNumeric) {
        Component jc = null;
        // The name is upper-cased with JavXUtil.local and trimmed, so " back " and "BACK" pick the
        // same code.
        String propName = truePropName.toUpperCase(JavXUtil.local).trim();
        // A button group handles "ID" itself by changing its current id. Every other property goes
        // to the group member chosen from that id.
        if ( component instanceof pvxButtonGroup ) {
            pvxButtonGroup pbg = (pvxButtonGroup)component;
            if( propName.equals("ID") ) {
                pbg.setCurId( JavXUtil.stringToInt(writeValue) );
                return;
            }
            jc = this.getPvxButtonFromGroup(pbg);
        } else {
            jc = (Component)component;
        }
        // comnProps maps upper-case names to switch codes. Names without a code skip the switch
        // and fall through to the component's own setPropVal.
        if (comnProps.containsKey(propName)) {
            switch(((Integer)comnProps.get(propName)).intValue()) {
                case 0:
                case 1:
                    // Codes 0 and 1 set the background. A scroll pane is replaced by its view, so
                    // the inner component gets the colour. A grid also gets the cell colour, and
                    // then still receives setBackground below. "DEFAULT" gives buttons
                    // extendedScreenColours[15] and everything else textCtrlColor.
                    writeValue = writeValue.toUpperCase(JavXUtil.local);
                    if ( jc instanceof pvxScrollPane )
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    if (jc instanceof PvxGrid) {
                        if (writeValue.equals("DEFAULT")) {
                            ((PvxGrid)jc).setXColour(textCtrlColor, true);
                        } else {
                            ((PvxGrid)jc).setXColour( getPvxColor(writeValue, true), true );
                        }
                    }
                    if (writeValue.equals("DEFAULT")) {
                        if (jc instanceof javax.swing.AbstractButton) {
                            jc.setBackground(extendedScreenColours[15]);
                        } else {
                            jc.setBackground(textCtrlColor);
                        }
                    } else {
                        jc.setBackground(getPvxColor(writeValue, true));
                    }
                    break;
                case 3:
                    Rectangle rec = jc.getBounds();
                    // The width is given in character columns. "10" with a character width of 8
                    // gives 80 px, and "2.5" gives 20 px after truncation.
                    rec.width = (int)(Float.parseFloat(writeValue) * MainWin.highCanvas.getTextPlaneModel().getCharWidth());
                    jc.setBounds(rec);
                    break;
                case 10: // Y Coord
                    rec = jc.getBounds();
                    int mnuy = 0;
                    // The row value is scaled by character height. When the high window is a
                    // dialog with a menu, the menu bar height is added. For example "3" at 16 px
                    // per row gives 48 plus DEFAULT_MENUBAR_H.
                    if( MainWin.highWindow.isDialWMnu() )
                        mnuy = JavXUtil.DEFAULT_MENUBAR_H;
                    rec.y = (int)(Float.parseFloat(writeValue) * MainWin.highCanvas.getTextPlaneModel().getCharHeight()) + mnuy;
                    jc.setBounds(rec);
                    break;
                case 13: // Foreground
                case 14: //  Fgnd
                    // In the foreground branch a grid is always handed getPvxColor of the value,
                    // whatever it is. "DEFAULT" sets only the component's own foreground, to
                    // SystemColor.textText.
                    writeValue = writeValue.toUpperCase(JavXUtil.local);
                    if ( jc instanceof pvxScrollPane )
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    if (jc instanceof PvxGrid)
                        ((PvxGrid)jc).setXColour( getPvxColor(writeValue, false), false );
                    if (writeValue.equals("DEFAULT"))
                        jc.setForeground(SystemColor.textText);
                    else {
                        jc.setForeground(getPvxColor(writeValue, false));
                    }
                    break;
                case 5:
                    if ( jc instanceof pvxScrollPane )
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    // The component is enabled only when the value parses to exactly 1.0, so "1"
                    // and "1.0" enable it while "0" or "2" disable it. A non-numeric value throws
                    // NumberFormatException.
                    if (Float.parseFloat(writeValue) == 1.0f)
                        jc.setEnabled(true);
                    else
                        jc.setEnabled(false);
                    break;
                case 20:
                    // Only pvxScroll components accept a block increment; the value is ignored for
                    // any other component.
                    if (jc instanceof pvxScroll) {
                        pvxScroll pvs = (pvxScroll)jc;
                        pvs.setBlockIncrement(Integer.parseInt(writeValue));
                    }
                    break;
                case 17:
                    // Visibility uses the same rule as enabling: only a value equal to 1.0 shows
                    // the component.
                    if (Float.parseFloat(writeValue) == 1.0f)
                        jc.setVisible(true);
                    else
                        jc.setVisible(false);
                    break;
                case 9:
                    rec = jc.getBounds();
                    // In this branch the x value is in pixels and is truncated toward zero, so
                    // "12.7" becomes 12.
                    rec.x = (int)Float.parseFloat(writeValue);
                    jc.setBounds(rec);
                    break;
                case 6:
                    // The height is in pixels. Buttons are resized through setBoundsOfButton. A
                    // drop box turns the pixels into a row count by integer division by the
                    // character height: "170" at 16 px gives 10 rows. The row count is set to 1
                    // before the computed value is applied.
                    if (jc instanceof pvxButton) {
                        rec = jc.getBounds();
                        setBoundsOfButton((pvxButton)jc,rec.x,rec.y,rec.width,(int)Float.parseFloat(writeValue));
                    } else if (jc instanceof pvxDropBox) {
                        ((pvxDropBox) jc).setMaximumRowCount( 1 );
                        ((pvxDropBox) jc).setMaximumRowCount( (int)Float.parseFloat(writeValue)/MainWin.highCanvas.getTextPlaneModel().getCharHeight() );
                    } else {
                        rec = jc.getBounds();
                        rec.height = (int)Float.parseFloat(writeValue);
                        jc.setBounds(rec);
                    }
                    break;
                case 8: // Hot key
                    if ( jc instanceof pvxScrollPane )
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    // Only the first character of the value is used, so an empty value makes
                    // charAt(0) throw StringIndexOutOfBoundsException. Buttons take it as a
                    // mnemonic. SwingBasicTextComponet takes it through getHotKey.
                    if (jc instanceof AbstractButton) {
                        ((AbstractButton)jc).setMnemonic(writeValue.charAt(0));
                    } else if (jc instanceof SwingBasicTextComponet) {
                        ((SwingBasicTextComponet)jc).setHotKeyCh(getHotKey(writeValue.charAt(0)));
                    }
                    break;
                case 11: // Height in character rows
                    // This height is in character rows. A drop box uses the value directly as its
                    // row count, and JTextField is left unchanged.
                    if (jc instanceof pvxDropBox) {
                        ((pvxDropBox) jc).setMaximumRowCount( 1 );
                        ((pvxDropBox) jc).setMaximumRowCount( (int)Float.parseFloat(writeValue) );
                    } else if (!(jc instanceof JTextField)) {
                        rec = jc.getBounds();
                        // For other components, rows are multiplied by the character height. A
                        // scroll pane then adds its border's top and bottom insets. For example
                        // "5" rows at 16 px with a 1-px border top and bottom gives 82 px.
                        rec.height = (int)(Float.parseFloat(writeValue) * MainWin.highCanvas.getTextPlaneModel().getCharHeight());
                        int topAndBottomInsets = 0;
                        if (jc instanceof pvxScrollPane) {
                            Border b = ((pvxScrollPane)jc).getBorder();
                            if (b != null) {
                                Insets tbi = b.getBorderInsets(jc);
                                topAndBottomInsets = tbi.top + tbi.bottom;
                            }
                        }
                        rec.height += topAndBottomInsets;
                        if (jc instanceof pvxButton) {
                            setBoundsOfButton((pvxButton)jc,rec.x,rec.y,rec.width,rec.height);
                        } else {
                            jc.setBounds(rec);
                        }
                    }
                    break;
                case 18:
                    rec = jc.getBounds();
                    // Width in pixels, truncated from the parsed float.
                    rec.width = (int)Float.parseFloat(writeValue);
                    jc.setBounds(rec);
                    break;
                case 15: // Y Coord
                    rec = jc.getBounds();
                    // Pixel y, unlike code 10, which counts character rows.
                    rec.y = (int)Float.parseFloat(writeValue);
                    jc.setBounds(rec);
                    break;
                case 2: // X Coord
                    rec = jc.getBounds();
                    // The x value is in character columns: "4" at 8 px per column gives 32.
                    rec.x = (int)(Float.parseFloat(writeValue) * MainWin.highCanvas.getTextPlaneModel().getCharWidth());
                    jc.setBounds(rec);
                    break;
                case 16:
                    if ( jc instanceof pvxScrollPane )
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    // The value is applied according to the component type. Buttons do not take a
                    // value and call pvxHost.synCan(88) instead. JList.setSelectedValue is passed
                    // true, so the list also scrolls to the match.
                    if (jc instanceof pvxButton) {
                        pvxHost.synCan(88);
                    } else if (jc instanceof JTextComponent) {
                        ((JTextComponent)jc).setText(writeValue);
                    } else if (jc instanceof JComboBox) {
                        ((JComboBox)jc).setSelectedItem( writeValue );
                    } else if (jc instanceof JList) {
                        ((JList)jc).setSelectedValue( writeValue, true );
                    } else if (jc instanceof pvxVarListBox) {
                        ((pvxVarListBox)jc).txtFld.setText(writeValue);
                    } else if( jc instanceof pvxRadio ) {
                        // A radio is reached here only through its button group, and the original
                        // argument is cast back to pvxButtonGroup. The first radio whose subId
                        // equals the numeric value is selected; if none matches, nothing changes.
                        pvxButtonGroup pbg = (pvxButtonGroup)component;
                        Enumeration e = pbg.getElements();
                        pvxRadio rdo;
                        int select;
                        while( e.hasMoreElements() ) {
                            rdo = (pvxRadio)e.nextElement();
                            select = JavXUtil.stringToInt(writeValue);
                            if( rdo.subId == select ) {
                                rdo.setSelected( true );
                                break;
                            }
                        }
                    } else {
                        ((PvxComponent)jc).setPropVal( propName , writeValue, bNumeric );
                    }
                    break;
                case 21:
                    if ( jc instanceof pvxScrollPane )
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    if( jc instanceof PvxComponent ) {
                        // The value is 1-based and is converted to the 0-based index Swing uses,
                        // so "3" selects index 2. The component's getMajor code picks which
                        // selection call and cast apply. Unlisted codes are ignored.
                        int newIndex = Integer.parseInt( writeValue ) - 1;
                        switch (((PvxComponent)jc).getMajor()) {
                            case 76 :
                                ((pvxListBox) jc).setSelectedIndex( newIndex );
                                break;
                            case 68 :
                                ((pvxDropBox) jc).setPvxSelectedIndex( newIndex );
                                break;
                            case 101 :
                                ((pvxTree) jc).setSelectionRow( newIndex );
                                break;
                            case 71 :
                            case 126 :
                                ((pvxTable) jc).setRowSelectionInterval( newIndex, newIndex );
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 22:
                    if ( jc instanceof pvxScrollPane )
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    // Focus is requested only for the exact string "1"; any other value does
                    // nothing.
                    if( writeValue.equals("1") )
                        jc.requestFocus();
                    break;
                case 19:
                    if ( jc instanceof pvxScrollPane )
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    // Any non-zero integer turns auto mode on. Components that are not text
                    // components call pvxHost.synCan(88) instead.
                    if (jc instanceof PvxTextComponent) {
                        boolean auto = false;
                        if( Integer.parseInt(writeValue) != 0)
                            auto = true;
                        ((PvxTextComponent)jc).setAuto(auto);
                    } else {
                        pvxHost.synCan(88);
                    }
                    break;
                case 23:
                    if (jc instanceof pvxScrollPane)
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    try {
                        int indx=0;
                        int fntLen = writeValue.length();
                        // getFntOpt reads a length-prefixed buffer: two big-endian length bytes,
                        // then the ISO-8859-1 bytes of the spec. "Arial" gives {0, 5, 'A', 'r',
                        // 'i', 'a', 'l'}. ISO-8859-1 uses one byte per char, so the byte count
                        // matches writeValue.length().
                        byte fntSpecs[] = new byte[fntLen+2];
                        fntSpecs[0] = (byte)((fntLen >> 8) & 0xFF);
                        fntSpecs[1] = (byte)(fntLen & 0x00FF);
                        System.arraycopy(writeValue.getBytes("ISO-8859-1"), 0, fntSpecs, 2, fntLen);
                        // The current font size of the high canvas is passed in. Font.decode then
                        // parses the resulting string. Grids receive the font as their cell font
                        // rather than through setFont.
                        Font newFont = Font.decode(getFntOpt(fntSpecs,null /* currentFont */, indx, MainWin.highCanvas.getTextPlaneModel().getCurFont().getSize()));
                        if (jc instanceof PvxGrid) {
                            ((PvxGrid)jc).setNewCellFont(newFont);
                        } else {
                            jc.setFont(newFont);
                        }
                    } catch (UnsupportedEncodingException uee) {}
                    break;
                case 32:
                    // The values are split in the order of the component's property list. Each
                    // name that ends in "$" is written as a string with the "$" removed; every
                    // other name is written as numeric.
                    PropertyListHelper plh = null;
                    if ( jc instanceof PvxComponent )
                        plh = ((PvxComponent)jc).getPropertyListHelper();
                    if( plh != null ) {
                        String _PropList = plh.getPropList();
                        String _PropSep  = plh.getPropSep();
                        StringTokenizer list = new StringTokenizer( _PropList , "," );
                        // Delimiters are returned as tokens, so a separator token means an empty
                        // value. After a real value, the separator that follows it is consumed.
                        // With list "Text$,Col", separator "|" and value "abc|3", Text gets "abc"
                        // and Col gets 3. With "|3", Text gets "".
                        StringTokenizer values = new StringTokenizer( writeValue, _PropSep+"",true );
                        // Pairing stops when either the names or the values run out, so any extra
                        // names or values are ignored.
                        while( list.hasMoreTokens() && values.hasMoreTokens() ) {
                            String pName = list.nextToken();
                            String propValue = values.nextToken();
                            if( propValue.equals( _PropSep+"" ) ) {
                                propValue = "";
                            } else {
                                if( values.hasMoreTokens() )
                                    values.nextToken();
                            }
                            bNumeric = true;
                            if( pName.endsWith("$") ) {
                                bNumeric = false;
                                pName = pName.substring(0, pName.length() - 1 );
                            }
                            // The recursive call is given the already-resolved component, so a
                            // group's button or the original component receives each property.
                            setComponentPropertyValue( pName, propValue, jc, bNumeric );
                        }
                    }
                    break;
                case 33:
                    plh = null;
                    if ( jc instanceof PvxComponent )
                        plh = ((PvxComponent)jc).getPropertyListHelper();
                    if( plh != null ) {
                        // Replaces the comma-separated name list that later code-32 writes split
                        // against.
                        plh.setPropList( writeValue );
                    }
                    break;
                case 34:
                    plh = null;
                    if ( jc instanceof PvxComponent )
                        plh = ((PvxComponent)jc).getPropertyListHelper();
                    if( plh != null ) {
                        // Replaces the separator that later code-32 writes use to split their
                        // values.
                        plh.setPropSep( writeValue );
                    }
                    break;
                case 24:
                    if ( jc instanceof pvxScrollPane )
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    if( jc instanceof PvxComponent)
                        ((PvxComponent)jc).setMessage(writeValue);
                    break;
                case 25: // FocusVal
                    if ( jc instanceof pvxScrollPane )
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    if( jc instanceof PvxComponent) {
                        ((PvxComponent)jc).setFocusVal(Integer.parseInt(writeValue));
                    }
                    break;
                case 26: // Text
                    if( jc instanceof javax.swing.AbstractButton) {
                        AbstractButton btn = (AbstractButton) jc;
                        // In button text, the first '&' marks the next character as the mnemonic
                        // and is removed. "&Save" shows "Save" with mnemonic 'S', and "Sa&ve"
                        // shows "Save" with 'v'. A trailing '&' with nothing after it is kept as
                        // text. '~' is the marker meaning no mnemonic was found.
                        int hotKey = writeValue.indexOf( '&' );
                        char mn = '~';
                        if( hotKey != -1 && writeValue.length() > (hotKey+1) ) {
                            mn = writeValue.charAt( hotKey+1 );
                            String nwText = "";
                            if( hotKey > 0 )
                                nwText = writeValue.substring( 0 , hotKey );
                            nwText = nwText + writeValue.substring( hotKey+1 );
                            writeValue = nwText;
                        }
                        btn.setText(writeValue);
                        if( mn != '~' )
                            btn.setMnemonic(mn);
                    } else {
                        if (jc instanceof pvxScrollPane)
                            jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                        if(jc instanceof pvxHtmlLine) {
                            // An HTML line first tries to load the value as a page. On any
                            // exception it shows the value as plain text instead.
                            try {
                                pvxHtmlLine Hl = (pvxHtmlLine) jc;
                                Hl.setPage(writeValue);
                            } catch (Exception e) {
                                ((JTextComponent) jc).setText(writeValue);
                            }
                        } else {
                            if (jc instanceof JTextComponent) {
                                ((JTextComponent) jc).setText(writeValue);
                            } else {
                                ((PvxComponent)jc).setPropVal( propName , writeValue, bNumeric );
                            }
                        }
                    }
                    break;
                case 27: // EOM
                    if( jc instanceof PvxComponent )
                        ((PvxComponent)jc).setEOM(Byte.parseByte(writeValue));
                    break;
                case 29:
                    // A scroll pane wrapping a grid passes the property to the grid. The break
                    // then leaves the switch, and the shared revalidation below still runs. Text
                    // components get signal-on-lost-focus off for "0" and on for any other value.
                    if ( jc instanceof pvxScrollPane ) {
                        if( ((pvxScrollPane)jc).getViewport().getView() instanceof PvxGrid ) {
                            PvxGrid grid = (PvxGrid)((pvxScrollPane)jc).getViewport().getView();
                            grid.setPropVal( propName, writeValue, bNumeric );
                            break;
                        }
                    }
                    if( jc instanceof PvxTextComponent) {
                        if (writeValue.equals("0")) {
                            ((PvxTextComponent)jc).setSignalOnLostFocus(false);
                        } else {
                            ((PvxTextComponent)jc).setSignalOnLostFocus(true);
                        }
                    }
                    break;
                case 28:
                    // The scroll pane keeps its own tooltip and also copies it to its view, so the
                    // tip shows over either one.
                    if( jc instanceof JComponent) {
                        JComponent jcomp = (JComponent)jc;
                        jcomp.setToolTipText(writeValue);
                        if( jcomp instanceof JScrollPane ) {
                            Component cmp = ((JScrollPane)jcomp).getViewport().getView();
                            if( cmp instanceof JComponent )
                                ((JComponent)cmp).setToolTipText(writeValue);
                        }
                    }
                    break;
                case 30: // MnuCtl
                    RightMouseListener rml = null;
                    if( jc instanceof SwingButtonComponent ) {
                        rml = ((SwingButtonComponent)jc).getRightMouseListener();
                    } else if(jc instanceof SwingBasicTextComponet ) {
                        rml = ((SwingBasicTextComponet)jc).getRightMouseListener();
                    }
                    // The number is parsed before the component type is checked, so a non-numeric
                    // value throws even for components that ignore it. An existing right-mouse
                    // listener gets its mnu_ctl updated in place; otherwise a new listener is
                    // added with that number.
                    int mnu = Integer.parseInt( writeValue );
                    if( rml != null ) {
                        rml.mnu_ctl = mnu;
                    } else if( jc instanceof SwingButtonComponent ) {
                         ((SwingButtonComponent)jc).addRightMouseListener( mnu );
                    } else if( jc instanceof SwingBasicTextComponet ) {
                         ((SwingBasicTextComponet)jc).addRightMouseListener( mnu );
                    }
                    break;
                case 31: // Signal
                    if( jc instanceof PvxButtonComponent ) {
                        boolean sgnl;
                        // Only "0" turns signal-only off; every other value turns it on.
                        if( writeValue.equals("0")) {
                            sgnl = false;
                        } else {
                            sgnl = true;
                        }
                        ((PvxButtonComponent)jc).setSignalOnly(sgnl);
                    }
                    break;
            }
            // Runs after every known code, on jc. For the branches that unwrap a scroll pane, jc
            // is the inner view rather than the pane.
            jc.invalidate();
            jc.validate();
            jc.repaint();
        }else {
            // Unknown names go to the scroll pane's view, or else to the component itself. A
            // DefaultPvxComponent gets the name as passed in, with its original case and spacing;
            // every other component gets the upper-cased, trimmed form.
            if (jc instanceof pvxScrollPane) {
                jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
            } else {
                if (jc instanceof DefaultPvxComponent)
                    propName = truePropName;
            }
            ((PvxComponent)jc).setPropVal( propName , writeValue, bNumeric );
        }
    }


    /**
     * Picks the group member that property writes should reach. A current id above zero selects
     * the first radio or toggle whose subId matches. If none matches, the first element of a fresh
     * enumeration is used. An id of zero or less always gives the first element. An empty group
     * makes nextElement throw NoSuchElementException.
     */
    JComponent getPvxButtonFromGroup( pvxButtonGroup pbg ) {
        JComponent jc = null;
        int curId = pbg.getCurId();
        Enumeration radios = pbg.getElements();
        if( curId > 0 ) {
            Object obj;
            while( radios.hasMoreElements() ) {
                obj = radios.nextElement();
                if( obj instanceof pvxRadio ) {
                    if( ((pvxRadio)obj).subId == curId ) {
                        // Found the right radio!
                        jc = (JComponent)obj;
                        break;
                    }
                }
                if( obj instanceof pvxToggle ) {
                    if( ((pvxToggle)obj).subId == curId ) {
                        // Found the right Toggle!
                        jc = (JComponent)obj;
                        break;
                    }
                }
            }
            // If no active button was found select the first!
            if (jc==null)
                jc = (JComponent)pbg.getElements().nextElement();
        } else {
            // Just use the first radio in the group!
            jc = (JComponent)radios.nextElement();
        }
        return jc;
    }
}
