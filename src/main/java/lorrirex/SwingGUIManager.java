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
import javxbaseui.PvxGUIManager;
import javxbaseui.PvxTextComponent;
import javxbaseui.PvxWindow;
import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;
import javxocx.DefaultPvxComponent;
import java.awt.Color;
import java.awt.FontMetrics;
import java.text.DecimalFormat;
import java.util.Collections;
import javax.swing.SwingUtilities;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Hashtable;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javxbaseui.PvxCanvas;
import javxbaseui.TextPlaneModel;
import javxbaseui.TextPlaneView;
import java.io.IOException;
import java.net.MalformedURLException;
import javax.swing.KeyStroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import java.util.ArrayList;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;
import javax.swing.ListSelectionModel;
import java.applet.Applet;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javxbaseui.Obj;
import javxbaseui.UserLogin;




/**
 * Swing implementation of the GUI manager: window management delegation,
 * UI defaults lookup, and the property-setting logic for Swing components.
 */
public class SwingGUIManager extends PvxGUIManager {
    /**
     * Reference to the main window
     */
    public MainWindow MainWin;

    /**
     * PvxPopup holds the reference to the current active popup menu
     */
    public PvxPopup popup = null;

    public int rmnByte;

    /**
     * previousLook holds the name of the previous Look and feel.
     */
    public String previousLook = "javax.swing.plaf.metal.MetalLookAndFeel";

    /**
     * Sets up a SwingGuiManager for this host.
     * @param initPvxHost
     *			the PvxHost computer
     */
    public SwingGUIManager( PvxHost initPvxHost ) {
        super( initPvxHost );
        // The check keeps ",MenuCtl," from being appended again when it is already at the end.
        if( !commonProps.endsWith( ",MenuCtl," ) ) {
            commonProps = commonProps + ",MenuCtl,";
        }
        // This routes MENUCTL to case 30 of setComponentPropertyValue.
        comnProps.put( "MENUCTL", new Integer( 30 ) );
    }

    /**
     * Tells whether this manager has access to the clipboard.
     * @return
     *		true if access is allowed, false if forbidden.
     */
    public boolean canAccessClipBoard() {
        // With no security manager, access is always allowed.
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
        return (PvxBaseWindow)MainWin.highWindow;
    }

    public void setHighWindow( PvxBaseWindow nwHighWindow ) {
        MainWin.highWindow = (SwingWindow)nwHighWindow;
    }

    public void setMainWindow( MainWindow initMainWin ) {
        MainWin = initMainWin;
    }

    public Window getMainWindow() {
        return (Window)MainWin;
    }

    public Container getCurrentComponentContainer() {
        return (Container)((PvxWindow)getHighWindow()).getPvxCompContainer();
    }

	public String getUIDefaults( String propKey ) {
		String retVal = "";
		UIDefaults uiDefaults = UIManager.getDefaults();
		Enumeration enumeration = uiDefaults.keys();
		// "*" or "" returns every default as "[Key: k] = v," entries, with a trailing comma.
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
        // Properties are matched upper-cased and trimmed. An unknown name keeps its original form
        // only for DefaultPvxComponent.
        String propName = truePropName.toUpperCase(JavXUtil.local).trim();
        if ( component instanceof pvxButtonGroup ) {
            pvxButtonGroup pbg = (pvxButtonGroup)component;
            // ID only sets which button of the group is current and returns without a repaint.
            // Other properties go to that button.
            if( propName.equals("ID") ) {
                pbg.setCurId( JavXUtil.stringToInt(writeValue) );
                return;
            }
            jc = this.getPvxButtonFromGroup(pbg);
        } else {
            jc = (Component)component;
        }
        // Known names map to an int code that selects a case. Unknown names go to the component's
        // own setPropVal without revalidation.
        if (comnProps.containsKey(propName)) {
            switch(((Integer)comnProps.get(propName)).intValue()) {
                case 0:
                case 1:
                    writeValue = writeValue.toUpperCase(JavXUtil.local);
                    // A scroll pane is replaced by its view so that the property reaches the inner
                    // control. The same unwrapping recurs in later cases.
                    if ( jc instanceof pvxScrollPane )
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    // A grid also records the colour for its cells, then gets the component
                    // background below as well.
                    if (jc instanceof PvxGrid) {
                        if (writeValue.equals("DEFAULT")) {
                            ((PvxGrid)jc).setXColour(textCtrlColor, true);
                        } else {
                            ((PvxGrid)jc).setXColour( getPvxColor(writeValue, true), true );
                        }
                    }
                    if (writeValue.equals("DEFAULT")) {
                        if (jc instanceof javax.swing.AbstractButton) {
                            // DEFAULT gives buttons extendedScreenColours[15] and other controls
                            // textCtrlColor.
                            jc.setBackground(extendedScreenColours[15]);
                        } else {
                            jc.setBackground(textCtrlColor);
                        }
                    } else {
                        jc.setBackground(getPvxColor(writeValue, true));
                    }
                    break;
                case 3:
                    Rectangle rec = ((Component)jc).getBounds();
                    // The value is in character columns and may be fractional, truncated to
                    // pixels. 2.5 columns at 7 px gives 17.
                    rec.width = (int)(Float.parseFloat(writeValue) * MainWin.highCanvas.getTextPlaneModel().getCharWidth());
                    ((Component)jc).setBounds(rec);
                    break;
                case 10: // Y Coord
                    rec = ((Component)jc).getBounds();
                    int mnuy = 0;
                    if( MainWin.highWindow.isDialWMnu() )
                        mnuy = JavXUtil.DEFAULT_MENUBAR_H;
                    // The value is in character rows, and the menu bar height is added when the
                    // high window is a dialog with a menu. 3 rows at 16 px gives 48 plus
                    // DEFAULT_MENUBAR_H.
                    rec.y = (int)(Float.parseFloat(writeValue) * MainWin.highCanvas.getTextPlaneModel().getCharHeight()) + mnuy;
                    ((Component)jc).setBounds(rec);
                    break;
                case 13: // Foreground
                case 14: //  Fgnd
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
                    // Only a value parsing to exactly 1.0 ("1", "1.0") enables the component; any
                    // other number disables it. A non-numeric value throws NumberFormatException.
                    if (Float.parseFloat(writeValue) == 1.0f)
                        ((Component)jc).setEnabled(true);
                    else
                        ((Component)jc).setEnabled(false);
                    break;
                case 20:
                    if (jc instanceof pvxScroll) {
                        pvxScroll pvs = (pvxScroll)jc;
                        // Integer.parseInt is used here, so "2.0" throws.
                        pvs.setBlockIncrement(Integer.parseInt(writeValue));
                    }
                    break;
                case 17:
                    // The same rule as Enabled applies: only 1.0 shows the component.
                    if (Float.parseFloat(writeValue) == 1.0f)
                        ((Component)jc).setVisible(true);
                    else
                        ((Component)jc).setVisible(false);
                    break;
                case 9:
                    rec = ((Component)jc).getBounds();
                    // The value is in pixels, and any fraction is dropped.
                    rec.x = (int)Float.parseFloat(writeValue);
                    ((Component)jc).setBounds(rec);
                    break;
                case 6:
                    if (jc instanceof pvxButton) {
                        rec = ((Component)jc).getBounds();
                        setBoundsOfButton((pvxButton)jc,rec.x,rec.y,rec.width,(int)Float.parseFloat(writeValue));
                    } else if (jc instanceof pvxDropBox) {
                        ((pvxDropBox) jc).setMaximumRowCount( 1 );
                        ((pvxDropBox) jc).setMaximumRowCount( (int)Float.parseFloat(writeValue)/MainWin.highCanvas.getTextPlaneModel().getCharHeight() );
                    } else {
                        rec = ((Component)jc).getBounds();
                        rec.height = (int)Float.parseFloat(writeValue);
                        ((Component)jc).setBounds(rec);
                    }
                    break;
                case 8: // Hot key
                    if ( jc instanceof pvxScrollPane )
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    // Only the first char is used, so the value must not be empty.
                    if (jc instanceof AbstractButton) {
                        ((AbstractButton)jc).setMnemonic(writeValue.charAt(0));
                    } else if (jc instanceof SwingBasicTextComponet) {
                        ((SwingBasicTextComponet)jc).setHotKeyCh(getHotKey(writeValue.charAt(0)));
                    }
                    break;
                case 11: // Height in character rows
                    if (jc instanceof pvxDropBox) {
                        ((pvxDropBox) jc).setMaximumRowCount( 1 );
                        ((pvxDropBox) jc).setMaximumRowCount( (int)Float.parseFloat(writeValue) );
                    } else if (!(jc instanceof JTextField)) {
                        rec = ((Component)jc).getBounds();
                        rec.height = (int)(Float.parseFloat(writeValue) * MainWin.highCanvas.getTextPlaneModel().getCharHeight());
                        int topAndBottomInsets = 0;
                        if (jc instanceof pvxScrollPane) {
                            Border b = ((pvxScrollPane)jc).getBorder();
                            if (b != null) {
                                Insets tbi = b.getBorderInsets(jc);
                                topAndBottomInsets = tbi.top + tbi.bottom;
                            }
                        }
                        // For scroll panes the border insets are added so that the view gets the
                        // full number of rows. 5 rows at 16 px plus insets of 2 and 2 gives 84.
                        rec.height += topAndBottomInsets;
                        if (jc instanceof pvxButton) {
                            setBoundsOfButton((pvxButton)jc,rec.x,rec.y,rec.width,rec.height);
                        } else {
                            ((Component)jc).setBounds(rec);
                        }
                    }
                    break;
                case 18:
                    rec = ((Component)jc).getBounds();
                    rec.width = (int)Float.parseFloat(writeValue);
                    ((Component)jc).setBounds(rec);
                    break;
                case 15: // Y Coord
                    rec = ((Component)jc).getBounds();
                    rec.y = (int)Float.parseFloat(writeValue);
                    ((Component)jc).setBounds(rec);
                    break;
                case 2: // X Coord
                    rec = ((Component)jc).getBounds();
                    // The value is in character columns. 10 columns at 8 px gives x = 80.
                    rec.x = (int)(Float.parseFloat(writeValue) * MainWin.highCanvas.getTextPlaneModel().getCharWidth());
                    ((Component)jc).setBounds(rec);
                    break;
                case 16:
                    if ( jc instanceof pvxScrollPane )
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    if (jc instanceof pvxButton) {
                        pvxHost.synCan(88);
                    } else if (jc instanceof JTextComponent) {
                        ((JTextComponent)jc).setText(writeValue);
                    } else if (jc instanceof JComboBox) {
                        ((JComboBox)jc).setSelectedItem( (Object)writeValue );
                    } else if (jc instanceof JList) {
                        ((JList)jc).setSelectedValue( (Object)writeValue, true );
                    } else if (jc instanceof pvxVarListBox) {
                        ((pvxVarListBox)jc).txtFld.setText(writeValue);
                    } else if( jc instanceof pvxRadio ) {
                        pvxButtonGroup pbg = (pvxButtonGroup)component;
                        Enumeration e = pbg.getElements();
                        pvxRadio rdo;
                        int select;
                        while( e.hasMoreElements() ) {
                            rdo = (pvxRadio)e.nextElement();
                            select = JavXUtil.stringToInt(writeValue);
                            // Selects the first radio whose subId equals the value. If none
                            // matches, the selection is left unchanged.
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
                        // The value is 1-based, so "1" selects the first row. Major codes not
                        // listed are ignored.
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
                    // Focus is requested only for exactly "1". Other values do nothing.
                    if( writeValue.equals("1") )
                        jc.requestFocus();
                    break;
                case 19:
                    if ( jc instanceof pvxScrollPane )
                        jc = (JComponent)((pvxScrollPane)jc).getViewport().getView();
                    if (jc instanceof PvxTextComponent) {
                        boolean auto = false;
                        // Any non-zero integer turns auto on.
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
                        // The length goes in as a two-byte prefix ahead of the text bytes, and
                        // getFntOpt reads the spec from index 0. ISO-8859-1 encodes one byte per
                        // char, so the copy length matches writeValue.length(). Every Java
                        // platform supports that charset, so the empty catch below is not reached
                        // in practice.
                        byte fntSpecs[] = new byte[fntLen+2];
                        fntSpecs[0] = (byte)((fntLen >> 8) & 0xFF);
                        fntSpecs[1] = (byte)(fntLen & 0x00FF);
                        System.arraycopy(writeValue.getBytes("ISO-8859-1"), 0, fntSpecs, 2, fntLen);
                        // The current text font size is passed as the size to use when the spec
                        // gives none.
                        Font newFont = Font.decode(getFntOpt(fntSpecs,null /* currentFont */, indx, MainWin.highCanvas.getTextPlaneModel().getCurFont().getSize()));
                        if (jc instanceof PvxGrid) {
                            ((PvxGrid)jc).setNewCellFont(newFont);
                        } else {
                            jc.setFont(newFont);
                        }
                    } catch (UnsupportedEncodingException uee) {}
                    break;
                case 32:
                    PropertyListHelper plh = null;
                    if ( jc instanceof PvxComponent )
                        plh = ((PvxComponent)jc).getPropertyListHelper();
                    if( plh != null ) {
                        String _PropList = plh.getPropList();
                        String _PropSep  = plh.getPropSep();
                        StringTokenizer list = new StringTokenizer( _PropList , "," );
                        // Delimiters are returned as tokens, so each value is normally followed by
                        // one separator token, which the else branch skips. A separator where a
                        // value is expected means an empty value. Each char of the separator
                        // string acts as a delimiter.
                        StringTokenizer values = new StringTokenizer( writeValue, _PropSep+"",true );
                        // Pairs names with values until either list runs out, and anything extra
                        // is ignored. With list "A,B$" and separator "|", the value "5|abc" sets A
                        // to 5 and B to "abc", and "|abc" sets A to "" and B to "abc".
                        while( list.hasMoreTokens() && values.hasMoreTokens() ) {
                            String pName = list.nextToken().toString();
                            String propValue = values.nextToken().toString();
                            if( propValue.equals( _PropSep+"" ) ) {
                                propValue = "";
                            } else {
                                if( values.hasMoreTokens() )
                                    values.nextToken().toString();
                            }
                            bNumeric = true;
                            // A trailing "$" marks a string property. It is stripped before the
                            // recursive call, and all other names are sent as numeric.
                            if( pName.endsWith("$") ) {
                                bNumeric = false;
                                pName = pName.substring(0, pName.length() - 1 );
                            }
                            setComponentPropertyValue( pName, propValue, jc, bNumeric );
                        }
                    }
                    break;
                case 33:
                    plh = null;
                    if ( jc instanceof PvxComponent )
                        plh = ((PvxComponent)jc).getPropertyListHelper();
                    if( plh != null ) {
                        plh.setPropList( writeValue );
                    }
                    break;
                case 34:
                    plh = null;
                    if ( jc instanceof PvxComponent )
                        plh = ((PvxComponent)jc).getPropertyListHelper();
                    if( plh != null ) {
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
                        ((PvxComponent)jc).setFocusVal((int)Integer.parseInt(writeValue));
                    }
                    break;
                case 26: // Text
                    if( jc instanceof javax.swing.AbstractButton) {
                        AbstractButton btn = (AbstractButton) jc;
                        // An '&' marks the next char as the mnemonic and is removed from the shown
                        // text. "&Save" shows "Save" with mnemonic 'S', and "Fi&le" shows "File"
                        // with 'l'. A trailing '&' is kept as plain text.
                        int hotKey = writeValue.indexOf( '&' );
                        // '~' means no mnemonic, so "&~" sets none.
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
                            // If the page cannot be loaded, the value is shown as literal text
                            // instead.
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
                    if ( jc instanceof pvxScrollPane ) {
                        // A grid inside a scroll pane handles this property itself. The break
                        // leaves the switch but still revalidates.
                        if( ((pvxScrollPane)jc).getViewport().getView() instanceof PvxGrid ) {
                            PvxGrid grid = (PvxGrid)((pvxScrollPane)jc).getViewport().getView();
                            grid.setPropVal( propName, writeValue, bNumeric );
                            break;
                        }
                    }
                    if( jc instanceof PvxTextComponent) {
                        // Only "0" turns signalling off. Any other value turns it on.
                        if (writeValue.equals("0")) {
                            ((PvxTextComponent)jc).setSignalOnLostFocus(false);
                        } else {
                            ((PvxTextComponent)jc).setSignalOnLostFocus(true);
                        }
                    }
                    break;
                case 28:
                    if( jc instanceof JComponent) {
                        JComponent jcomp = (JComponent)jc;
                        jcomp.setToolTipText(writeValue);
                        // The tooltip is set on the pane and on its view, so it shows over either.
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
                    int mnu = Integer.parseInt( writeValue );
                    // An existing right-mouse listener is reused by updating mnu_ctl. A listener
                    // is added only when none exists.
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
                        // Only "0" clears signal-only.
                        if( writeValue.equals("0")) {
                            sgnl = false;
                        } else {
                            sgnl = true;
                        }
                        ((PvxButtonComponent)jc).setSignalOnly(sgnl);
                    }
                    break;
            }
            // This runs for every known property, including codes that changed nothing.
            jc.invalidate();
            jc.validate();
            jc.repaint();
        }else {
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
     * Returns the radio or toggle whose subId equals the group's current id, or the first element
     * if none matches or the id is 0 or less. The group must not be empty, since nextElement on an
     * empty enumeration throws NoSuchElementException.
     */
    private JComponent getPvxButtonFromGroup( pvxButtonGroup pbg ) {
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


/**
 * Answers property queries on Swing controls with strings, mapping each property name to a case in
 * the switch below.
 */

	/**
	 * "*" returns a sorted list of property names; other names are uppercased and looked up in
	 * comnProps, and names not found there go to the component's own getPropVal.
	 */
	public String getComponentPropertyValue(String propName, Object component,
			boolean bNumeric) {
		Component jc;
		String returnVal = "";
		String origProp = propName;

		// For a button group, ID is answered by the group itself before a single button is picked;
		// every other property reads that button.
		if (component instanceof pvxButtonGroup) { // for this case get the
													// individual go to next if
													// block
			pvxButtonGroup pbg = (pvxButtonGroup) component;
			if (propName.equals("ID")) {
				return Integer.toString(pbg.getCurId());
			}
			jc = getPvxButtonFromGroup(pbg);

			if (propName.equals("*")) {
				returnVal = returnVal + "ID,";
			}
		} else {
			jc = (Component) component;
		}

		if (propName.equals("*")) {
			if (jc instanceof pvxScroll) {
				// special properties for scroll bar
				returnVal = "Auto,Col,Cols,CtlName,Enabled,Height,hWnd,Key,Left,"
						+ "Line,Lines,Parent,Top,Value,Visible,Width,";
			} else if (!(jc instanceof pvxButton || jc instanceof DefaultPvxComponent)) {
				returnVal = returnVal + commonProps;
			}

			if (jc instanceof pvxScrollPane) {
				pvxScrollPane pvxSC = (pvxScrollPane) jc;
				jc = (JComponent) pvxSC.getViewport().getView();
			}

			returnVal = returnVal + ((PvxComponent) jc).getProps();

			// Button components gain SignalOnly and lose Auto from the list.
			if (jc instanceof PvxButtonComponent) {
				returnVal = returnVal + ",SignalOnly,";
				returnVal = returnVal.replaceAll("Auto,", ",");

			}

			// StringTokenizer skips empty tokens, so the double commas left by concatenation or by
			// the "Auto," removal vanish. The result always ends with a comma, e.g. "b,A" gives
			// "A,b,".
			java.util.StringTokenizer toke = new java.util.StringTokenizer(
					returnVal, ",");
			java.util.ArrayList proplist = new java.util.ArrayList(
					toke.countTokens());
			Comparable compStr;
			while (toke.hasMoreElements()) {
				compStr = new PropString(toke.nextToken());
				proplist.add(compStr);
			}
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

		// Uppercased so the lookup ignores case; origProp keeps the caller's spelling for the
		// fallback below.
		propName = propName.toUpperCase(JavXUtil.local);

		if (comnProps.containsKey(propName)) {
			Integer i = (Integer) comnProps.get(propName);
			switch (i) {
			case 2: {
				float rtf;
				DecimalFormat whole;

				// Left in character columns to one decimal. For example, x = 100 with a char width
				// of 8 gives "12.5", and 96 gives "12".
				rtf = (float) jc.getX()
						/ MainWin.highCanvas.getTextPlaneModel().getCharWidth();
				whole = new DecimalFormat("#######0.#");
				returnVal = whole.format(rtf);
				break;
			}

			case 3: {
				float rtf;
				DecimalFormat whole;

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

				// All text-line controls report MULTI_LINE, and toggles report RADIO_BUTTON.
				// Unmatched types return "".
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
					returnVal = c.getClass().getName();
				}

				break;

			case 5:
				int enabled;
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}

				if (jc.isEnabled()) {
					enabled = 1;
				} else {
					enabled = 0;
				}
				returnVal = returnVal + enabled;
				break;

			case 6:
				if (jc instanceof pvxDropBox) {
					pvxDropBox drpBox = (pvxDropBox) jc;
					// For a drop box, height is the number of visible rows times the char height
					// in pixels, not the collapsed component height.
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
				returnVal = returnVal + jc;
				break;

			case 8:
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}

				if (jc instanceof AbstractButton) {
					AbstractButton btn = (AbstractButton) jc;
					// getMnemonic gives 0 when none is set, which appends a NUL char.
					returnVal = returnVal + (char) btn.getMnemonic();
				} else if (jc instanceof SwingBasicTextComponet) {
					SwingBasicTextComponet bt = (SwingBasicTextComponet)jc;
					returnVal = returnVal + bt.getHotKeyCh();
				}
				break;

			case 9:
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
				float rtf2, rtf2x;
				DecimalFormat whole2;
				float jcheight;
				// A drop box reports its row count, and a text field reports lines of its own
				// font. Other controls use the pixel height, less any scroll-pane border, over the
				// char height: 60 px with 2 + 2 insets and char height 14 gives 56 / 14 = "4".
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

					rtf2x = (float) jcheight
							/ MainWin.highCanvas.getTextPlaneModel()
									.getCharHeight();
					rtf2 = rtf2x;
				}
				whole2 = new DecimalFormat("#######0.#");
				returnVal = whole2.format(rtf2);
				break;

			case 12:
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

				// Grids keep their own colours, so the value is returned straight away with no
				// DEFAULT check.
				if (jc instanceof PvxGrid) {
					returnVal = getStrColor(((PvxGrid) jc)
							.getXColour(true));
					return returnVal;
				}

				// "DEFAULT" is reported when the background equals the default for the kind of
				// control: buttons use extendedScreenColours[15], and others use textCtrlColor.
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
				returnVal = getStrColor(jc.getForeground());
				break;

			case 15:
				returnVal = returnVal + jc.getY();
				break;

			case 16:
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}
				// A button answers through pvxHost.synCan and leaves the value empty.
				if (jc instanceof pvxButton) {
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
					returnVal = returnVal + comp.txtFld.getText();
				} else if (jc instanceof pvxRadio) {
					// we need see which jRadioButton was pressed and return its
					// subId number
					pvxButtonGroup pbg = (pvxButtonGroup) component;
					// Reports the subId of the first selected radio, or "0" when none is selected.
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
				if (jc.isVisible()) {
					vis = 1;
				} else {
					vis = 0;
				}

				returnVal = returnVal + vis;
				break;

			case 18:
				returnVal = returnVal + jc.getWidth();
				break;

			case 19:

				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}

				// Auto is 1 or 0 only for text components; other controls go through
				// pvxHost.synCan.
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

				// Index meaning depends on the control's major. List, drop and table indexes are
				// shifted to 1-based, so no selection (-1) reports 0.
				if (jc instanceof PvxComponent) {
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
				// Keeps only the family part before the first '.', so "Dialog.plain" becomes
				// "Dialog"; a leading '.' at index 0 is left alone.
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

				// Size is sent as a negative percentage of the base font over the component font.
				// For example, a base of 12 and a component font of 10 give -(int)(1.2 * 100) =
				// -120.
				returnVal = returnVal + jcFontName + "," + -(int) ((size / p.getSize()) * 100.0f);
				// Style is added only for non-plain fonts, as "B", "I" or "BI" in quotes.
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
					returnVal = ((PvxComponent) jc).getMessage();
				}
				break;

			case 25:
				if (jc instanceof pvxScrollPane) {
					pvxScrollPane pvxSC = (pvxScrollPane) jc;
					jc = (JComponent) pvxSC.getViewport().getView();
				}
				if (jc instanceof PvxComponent) {
					returnVal = "" + ((PvxComponent) jc).getFocusVal();
				}
				break;

			case 26: {
				if (jc instanceof AbstractButton) {
					// mark the mnemonic character with '&'
					AbstractButton btn = (AbstractButton) jc;
					// getMnemonic returns a key code, and for letters that code equals the
					// uppercase char, so indexOf can search for it directly.
					int hotKey = btn.getMnemonic();
					returnVal = returnVal
							+ ((PvxComponent) jc).getPropVal(propName,
									bNumeric);
					int indxHK = returnVal.indexOf(hotKey);
					if (indxHK == -1) {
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
				// A grid inside a scroll pane answers this property itself; other text components
				// report their signal-on-lost-focus flag as 1 or 0.
				if (jc instanceof pvxScrollPane) {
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
				if (jc instanceof SwingButtonComponent) {
					SwingButtonComponent cmp = (SwingButtonComponent) jc;
					rml = cmp.getRightMouseListener();
				} else if (jc instanceof SwingBasicTextComponet) {
					SwingBasicTextComponet cmp = (SwingBasicTextComponet) jc;
					rml = cmp.getRightMouseListener();
				}

				// Reports the popup menu control when a right-mouse listener is set, otherwise
				// "0".
				if (rml != null) {
					returnVal = returnVal + rml.mnu_ctl;
				} else {
					returnVal = returnVal + "0";
				}
				break;
			}

			case 31: {
				if (jc instanceof PvxButtonComponent) {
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
			// A scroll pane stands for its view, so unknown properties are read from the wrapped
			// control.
			if (jc instanceof pvxScrollPane) {
				pvxScrollPane pvxSC = (pvxScrollPane) jc;
				jc = (JComponent) pvxSC.getViewport().getView();
			}

			// Method-call names on a DefaultPvxComponent go through in their original case, since
			// Java method names are case sensitive.
			if (jc instanceof DefaultPvxComponent
					&& JavXUtil.isMethodCall(propName)) {
				propName = origProp;
			}

			returnVal = ((PvxComponent) jc).getPropVal(propName, bNumeric);
		}

		return returnVal;
	}

	/**
	 * Orders names ignoring case so the "*" list sorts alphabetically regardless of
	 * capitalisation.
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
	 * Existing components pick up the new look and feel only when updatetree is set;
	 * updateComponentTreeUI re-applies the UI to MainWin and all its descendants.
	 */
	public void updateLookAndFeel(String lookAndFeel,boolean updatetree){
		this.setLookAndFeel(lookAndFeel);
		if (updatetree){
			SwingUtilities.updateComponentTreeUI(MainWin);
			// The tree update gives the desktop the look's own colour; it keeps the button face.
			MainWin.desktop.setBackground(extendedScreenColours[15]);
		}
	}


//This class manages the GUI object creation functions

    public void setLookAndFeel(String m_LookAndFeel) {
            if(m_LookAndFeel.equalsIgnoreCase("metal")) { //We want to set to metal
                //We want metal
                m_LookAndFeel = "javax.swing.plaf.metal.MetalLookAndFeel";
                // Only these explicit choices clear macPlaf; "os default" and "pvx4d" leave it as
                // it was.
                macPlaf = false;
            } else if(m_LookAndFeel.equalsIgnoreCase("windows")) {
                //We want to set to Windows
                m_LookAndFeel = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
                macPlaf = false;
            } else if(m_LookAndFeel.equalsIgnoreCase("motif")) {
                //We want motif
                m_LookAndFeel = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
                macPlaf = false;
            } else if(m_LookAndFeel.equalsIgnoreCase("os default")) {
                //We want default OS one
                m_LookAndFeel = UIManager.getSystemLookAndFeelClassName();
            } else if(m_LookAndFeel.equalsIgnoreCase("mac")) {
                //We want mac one
                macPlaf = true;
                m_LookAndFeel = "com.apple.mrj.swing.MacLookAndFeel";
            } else if(m_LookAndFeel.equalsIgnoreCase("pvx4d")) {
                //We want 4D app standard look and feel
                if (!JavXUtil.isWindows) { //If currently we are not on windows, then we keep the current look and feel
                    // Off Windows the request is ignored and neither previousLook nor macPlaf
                    // changes.
                    return;
                }
                String curLook = UIManager.getLookAndFeel().getName().toLowerCase(); //We get the current look and feel
                if (curLook.toLowerCase().indexOf("windows") != -1) { //If this is already windows, then we ignore this command
                    return;
                }
                // previousLook is replaced only while it does not mention "windows". It then
                // stores the current look's class name, which pvx3d/pvx2d later load again.
                if (previousLook.toLowerCase().indexOf("windows") == -1) {
                    previousLook = UIManager.getLookAndFeel().getClass().getName();
                }
                //Else we set as windows
                m_LookAndFeel = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
            } else if(m_LookAndFeel.equalsIgnoreCase("pvx3d") ||
                      m_LookAndFeel.equalsIgnoreCase("pvx2d") ) {
                //We go back to the previous look and feel
                setLookAndFeel(previousLook);
                // Returning here keeps the keyword itself from being handed to UIManager as a
                // class name.
                return;
            } else if (m_LookAndFeel.startsWith("custom ")) {
                //for now we use the mac one
                m_LookAndFeel = "com.apple.mrj.swing.MacLookAndFeel";
                macPlaf = true;
            }
            // Strings matching no keyword are passed on unchanged as a class name, and an empty
            // string selects the system look. Any failure is swallowed, which also skips the
            // colour refresh below.
            try {
                if(m_LookAndFeel.equals(""))
                    //We take the one at hand
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                else//We take what we got
                    UIManager.setLookAndFeel(m_LookAndFeel);
                
                //We check for the new color, so that we update also the values that use it
                Object btnCol =UIManager.getDefaults().get("Button.background");
                if (btnCol != null && btnCol instanceof Color) {
                    extendedScreenColours[15] = (Color)btnCol;
                }
                else { // If for some reason we failed to get the "Button.background" property value of the UIManager, we fall back into JButton default
                    extendedScreenColours[15] = (new JButton()).getBackground();
                }
                //We reset the text controls colour.
                textCtrlColor = (new JTextField()).getBackground();
                // MainWin may still be null when the look is set before the main window exists.
                if (MainWin != null) {
                    MainWin.desktop.setBackground(extendedScreenColours[15]);
                }
            } catch(Exception e) {}
    }
/******************
* Methods For Object Creation
*******************/ //Creates objects using the ig data block
    public void addCtrl(byte[] data, byte major )
    {
        // MainWin must be set before controls are added; it is used here without a null check.
        PvxCanvas canvas = MainWin.highCanvas;
        TextPlaneModel canvasModel = canvas.getTextPlaneModel();
        TextPlaneView canvasView = canvas.getTextPlaneView();
        // '~' stays when the title has no '&' marker.
        char hotKey = '~';
        int lenData = data.length;
        //The trigger id of the component
        int ctlValue = JavXUtil.byteToInt(data[0], data[1]);
        //Declare the components bounds attributes
        int width  = (int)((JavXUtil.byteToFloat(data[7], data[8]) / 100)* canvasModel.getCharWidth());
        int height = (int)((JavXUtil.byteToFloat(data[9], data[10]) / 100)* canvasModel.getCharHeight());
        //Declare the components text attributes
        int titLen = JavXUtil.byteTo_UInt(data[11],data[12]);
        StringBuffer title= new StringBuffer();
        StringBuffer icon= new StringBuffer();
        StringBuffer icon2= new StringBuffer();
        StringBuffer icon3= new StringBuffer();
        boolean imgOnLeft = false;
        boolean imgbtn = false;
        int indx = 11;
        if(titLen!=0) {
            // The image goes on the left only when the title starts with '{'; options 0x10 and
            // 0x20000000 can override this below, but only outside the master-image mode.
            if((char)data[0+indx+2]=='{') {
                imgOnLeft = true;
            }
            // Title syntax: an optional "{&Kicon|icon2|icon3}" block and plain text where "&X"
            // marks X as hotkey. The block's characters never reach title, and "&&" puts a literal
            // '&' in title without changing hotKey.
            for(int i=0; i<titLen; i++) {
                if((char)data[i+indx+2]=='{') {
                    imgbtn = true;
                    i++;
                    if((char)data[i+indx+2]=='&') {
                        i++;
                        hotKey = (char)data[i+indx+2];
                        i++;
                    }
                    while(!(i==titLen) && !((char)data[i+indx+2]=='}')) {
                        if((char)data[i+indx+2]=='|') {
                            i++;
                            while(!(i == titLen) && !((char)data[i+indx+2]=='}')) {
                                if((char)data[i+indx+2]=='|') {
                                    i++;
                                    while(!(i == titLen) && !((char)data[i+indx+2]=='}')) {
                                        icon3.append((char)data[i+indx+2]);
                                        i++;
                                    }
                                } else {
                                    icon2.append((char)data[i+indx+2]);
                                    i++;
                                }
                            }
                        } else {
                            icon.append((char)data[i+indx+2]);
                            i++;
                        }
                    }
                    if(!(i==titLen)) {
                        i++;
                    }
                }
                // After '&' the next character is both appended to title and, unless it is another
                // '&', taken as the hotkey, so "&Save" gives title "Save" and hotKey 'S'.
                if((char)data[i+indx+2]=='&') {
                    i++;
                    if(!((char)data[i+indx+2]=='&')) {
                        hotKey = (char)data[i+indx+2];
                    }
                }
                if(i<titLen) {
                    title.append((char)data[i+indx+2]);
                }
            }
        // The two length bytes are counted into titLen, so an empty title still occupies two bytes
        // of the block.
        titLen += 2;
        }else{
            titLen=2;
        }
        indx += titLen;
        String message = JavXUtil.getStrExprs(data, indx);
        // Each string field is a two-byte length followed by one byte per character.
        indx += message.length() + 2;
        // The options block is optLen bytes after its own two-byte length.
        int optLen = JavXUtil.byteTo_UInt(data[indx], data[indx + 1]);
        int options = JavXUtil.getOpt(data, true, indx);
        indx += optLen + 2;
        String tip = JavXUtil.getStrExprs(data, indx);
        indx+=tip.length() + 2;
    //Declare variables that will contain the icons of the components button states
        ImageIcon icons[] = new ImageIcon[4];
        icons[0] = null;
        icons[1] = null;
        icons[2] = null;
        icons[3] = null;
        // Option 0x80000: one image holds the four button states side by side. Each quarter is
        // scaled to the control size, e.g. a 200 px wide master gives four 50 px slices.
        if ((options & 0x80000) != 0) {
            //One master image holding the four button states side by side
            Image masterIm = uniGetImage(icon.toString().trim(), false, (Component)canvasView.getImplComponent() );
            // Image.getWidth returns -1 while the width is not yet known, so the master image has
            // to be fully loaded at this point.
            int mastrWid = masterIm.getWidth((Component)canvasView.getImplComponent());
            // Integer division drops the remainder, so with a 203 px master the last 3 columns are
            // never drawn.
            int btnWid = mastrWid/4;
            int btnHite = masterIm.getHeight((Component)canvasView.getImplComponent());
            int btnBmpWid = width;
            int btnBmpHite = height;
            int srcX = 0;
            int srcA = 0;
            int srcB = 0;
            Graphics2D bmpG2D = null;
            for (int srcCtr = 0; srcCtr < 4; srcCtr++) {
                srcX = srcCtr * btnWid;
                srcA = srcCtr * btnWid + btnWid;
                Image btnBMP =(Image)((Component)canvasView.getImplComponent()).createImage(btnBmpWid, btnBmpHite);
                bmpG2D = (Graphics2D)btnBMP.getGraphics();
                bmpG2D.drawImage(masterIm, 0, 0, btnBmpWid, btnBmpHite, srcX, 0, srcA, btnHite, null);
                icons[srcCtr] = new ImageIcon(btnBMP);
                if (bmpG2D != null)
                    bmpG2D.dispose();
            }
        } else {
            if(!icon.toString().equals("")) {
                Image im = null;
                if ((options & 0x20000) != 0) {
                    Image masterIm = uniGetImage(icon.toString().trim(), false, (Component)canvasView.getImplComponent() );
                    im=((Component)canvasView.getImplComponent()).createImage(width, height);
                    Graphics2D bmpG2D = (Graphics2D)im.getGraphics();
                    bmpG2D.drawImage(masterIm, 0, 0, width, height, 0, 0, masterIm.getWidth((Component)canvasView.getImplComponent()), masterIm.getHeight((Component)canvasView.getImplComponent()), null);
                    if (bmpG2D != null)
                        bmpG2D.dispose();
                } else {
                    im = uniGetImage(icon.toString().trim(), false, (Component)canvasView.getImplComponent());
                }
                if(im!=null)    icons[0] = new ImageIcon(im);
            }
            if(!icon2.toString().equals("")) {
                Image im = uniGetImage(icon2.toString().trim(),false, (Component)canvasView.getImplComponent());
                if(im!=null)    icons[1] = new ImageIcon(im);
            }
            if(!icon3.toString().equals("")) {
                Image im = uniGetImage(icon3.toString().trim(), false, (Component)canvasView.getImplComponent());
                if(im!=null)    icons[2] = new ImageIcon(im);
            }
            if ((options & 0x00000010) != 0) {
                imgOnLeft = false;
            } else if ((options & 0x20000000) != 0) {
                imgOnLeft = true;
            }
        }
        //Continue to analise the rest of the data block
        String tblCon = JavXUtil.getStrExprs(data, indx);
        indx += tblCon.length()+2;
        //Declare the components font attributes
        int fntLen = JavXUtil.byteTo_UInt(data[indx],data[indx+1]);
        // The window default font size is passed in as the fallback size for the font options.
        String fntStr = getFntOpt(data, null, indx, Font.decode(canvasModel.getWinDefPvxFont().fntSpecs).getSize());
        indx += fntLen+2;
        Font newFont;
        // With no font options the window default font is used unchanged.
        if (fntStr == null || fntStr.equals("")) {
            newFont = Font.decode(canvasModel.getWinDefPvxFont().fntSpecs);
        } else {
            newFont = Font.decode(fntStr) ;
        }
        //The menu control id
        int mnu_ctl = JavXUtil.byteToInt(data[indx],data[indx+1]);
        //Set as active the default ctrl table
        Hashtable ActiveCtls = highActiveCtrls;
        // Majors 98, 114, 99 and 116 are registered in globalCtrls, the others in highActiveCtrls,
        // so duplicate ids are only detected within the same table.
        if(major==98 || major==114 || major==99 || major==116) //These go to the global table
            ActiveCtls = globalCtrls;
    //Text Format the tip if need be
      if(tip.length()>50) tip = new StringBuffer("<html><table width=\"250\"><tr><td>").append(tip).append("</td></tr></table></html>").toString();
    //Check if the trigger id is valid. If it is taken then we must signal client
        if( ActiveCtls.containsKey
            ( new StringBuffer("Ctl").append( Integer.toString(ctlValue) ).toString() ) &&
           (major!=114 && major!=82  )){
           pvxHost.synCan(65); //Signal client
        } else {
        int x=0;
        int y=0;
        //Determine the trigger positions
            x = (int)(( JavXUtil.byteToFloat(data[3], data[4]) / 100)* canvasModel.getCharWidth() )+(canvasModel.getMinColumnIx()* canvasModel.getCharWidth());
            // Positions are offset by the model's minimum column and line, e.g. 100 with
            // minColumnIx 2 and 8 px cells gives x = 8 + 16 = 24.
            y = (int)(( JavXUtil.byteToFloat(data[5], data[6]) / 100)* canvasModel.getCharHeight() )+(canvasModel.getMinLineIx()* canvasModel.getCharHeight());
    //If this is a WithMenu window then, we must shift the vertical pos of the trigger
            if(MainWin.highWindow.isDialWMnu() && y>-1)
                y=y+25;
    //Declare and instantiate the Layered pane on which the control will be hosted
          JLayeredPane lp = (JLayeredPane)getCurrentComponentContainer();
          canvasModel.setCtrlAdded(true);
       //Turn if off if need be.
          if(lp.isVisible() && speedVisible)
            (lp).setVisible(false);
            AbstractButton pvxComp = null;
            String pvxCompCtl = "";
            pvxButton drpButton = null;
            // major must be one of the eight values below; any other leaves pvxComp null, and the
            // property-helper call after the switch then fails.
            switch(major){
                case 66:
                case 98:
                    {
                    pvxButton b = new pvxButton(ctlValue, title.toString(), icons, options, tip, newFont, message, hotKey, major, MainWin, imgOnLeft, mnu_ctl);
                    pvxComp = b;
                    pvxCompCtl = new StringBuffer("Ctl").append(ctlValue).toString();
                    if(!icon.toString().equals("")) b.setIconName(icon.toString().trim());
                    setBoundsOfButton(b, x, y, width, height);
                    // Option 0x40000000 adds a drop-down arrow button with mnu_ctl as its id and
                    // no hot key of its own. icons is reused for it after the main button was built.
                    if ( (options & 0x40000000) != 0 ) {
                        Image imn = uniGetImage("!Down", false, b);
                        icons[0] = new ImageIcon(imn);
                        icons[1] = null;
                        icons[2] = null;
                        drpButton =new pvxButton(mnu_ctl, "", icons, options, tip, newFont, message, '~', major, MainWin, imgOnLeft, mnu_ctl);
                    }
                    }
                    break;
                case 82:
                case 114:
                    {
                    if (imgbtn) {
                        pvxToggle r = new pvxToggle(ctlValue, title.toString(), icons, options, tip, newFont, data[2], message, hotKey, major, MainWin, mnu_ctl);
                        pvxComp = r;
                        if(!icon.toString().equals("")) r.setIconName(icon.toString().trim());
                        // The group is stored under "Ctl<id>" and each member under
                        // "Ctl<id>:<subId>". A repeated subId, or an id already held by something
                        // that is not a group, signals the client and returns before anything is
                        // added.
                        if( ActiveCtls.containsKey
                            (new StringBuffer("Ctl").append(Integer.toString(r.ctlValue)).toString()) ) {
                            try {
                                pvxButtonGroup bg = (pvxButtonGroup)ActiveCtls.get(new StringBuffer("Ctl").append(Integer.toString(r.ctlValue)).toString());
                                if(!ActiveCtls.containsKey
                                    (new StringBuffer("Ctl").append(Integer.toString(r.ctlValue)).append(":").append(Integer.toString(r.subId)).toString())) {
                                    bg.add(r);
                                    pvxCompCtl = new StringBuffer("Ctl").append(Integer.toString(r.ctlValue)).append(":").append(Integer.toString(r.subId)).toString();
                                } else {
                                    pvxHost.synCan(65); //Signal client
                                    return;
                                }
                            }
                            catch (ClassCastException cce) {
                                pvxHost.synCan(65); //Signal client
                                return;
                            }
                        } else {
                            // The first member of a group creates it. Later members find it
                            // through the plain "Ctl<id>" key.
                            pvxButtonGroup bg = new pvxButtonGroup();
                            bg.add(r);
                            ActiveCtls.put(new StringBuffer("Ctl").append(Integer.toString(r.ctlValue)).toString(), bg);
                            pvxCompCtl = new StringBuffer("Ctl").append(Integer.toString(r.ctlValue)).append(":").append(Integer.toString(r.subId)).toString();
                        }
                    } else {
                        pvxRadio r = new pvxRadio(ctlValue, title.toString(), icons, options, tip, newFont, data[2], message, hotKey, major, MainWin, canvasModel.getCurBGCol(), mnu_ctl, imgOnLeft);
                        pvxComp = r;
                        if(!icon.toString().equals("")) r.setIconName(icon.toString().trim());
                        if( ActiveCtls.containsKey
                            (new StringBuffer("Ctl").append(Integer.toString(r.ctlValue)).toString()) ) {
                            try {
                            pvxButtonGroup bg = (pvxButtonGroup)ActiveCtls.get(new StringBuffer("Ctl").append(Integer.toString(r.ctlValue)).toString());
                            if(!ActiveCtls.containsKey
                            (new StringBuffer("Ctl").append(Integer.toString(r.ctlValue)).append(":").append(Integer.toString(r.subId)).toString())) {
                                    bg.add(r);
                                    pvxCompCtl = new StringBuffer("Ctl").append(Integer.toString(r.ctlValue)).append(":").append(Integer.toString(r.subId)).toString();
                                } else {
                                    pvxHost.synCan(65); //Signal client
                                    return;
                                }
                            }
                            catch (ClassCastException cce) {
                                pvxHost.synCan(65); //Signal client
                                return;
                            }
                        } else {
                            pvxButtonGroup bg = new pvxButtonGroup();
                            bg.add(r);
                            ActiveCtls.put(new StringBuffer("Ctl").append(Integer.toString(r.ctlValue)).toString(), bg);
                            pvxCompCtl = new StringBuffer("Ctl").append(Integer.toString(r.ctlValue)).append(":").append(Integer.toString(r.subId)).toString();
                        }
                    }
                    }
                    break;
                case 84:
                case 116:
                    {
                    pvxTriBtn t = new pvxTriBtn(ctlValue, title.toString(), icons, options, tip, newFont, message, hotKey, major, MainWin, mnu_ctl,tblCon, imgOnLeft);
                    pvxComp = t;
                    pvxCompCtl = new StringBuffer("Ctl").append(ctlValue).toString();
                    if(!icon.toString().equals("")) t.setIconName(icon.toString().trim());
                    }
                    break;
                case 67:
                case 99:
                    {
                    // A checkbox with a second-state icon but no first one gets a placeholder
                    // first icon.
                    if(icons[0] == null && icons[1] != null) {
                        Image im = uniGetImage("!mnd_no_icon",false, (Component)canvasView.getImplComponent());
                        if(im!=null)    icons[0] = new ImageIcon(im);
                    }
                    // Integer division: a width of 250 hundredths gives 2 whole characters.
                    pvxCheck c = new pvxCheck(ctlValue,title.toString(),icons,options, tip, tblCon, newFont, data[2], message, hotKey, major, MainWin, JavXUtil.byteToInt(data[7], data[8])/100, canvasModel.getCurBGCol(), mnu_ctl, imgOnLeft);
                    pvxComp = c;
                    pvxCompCtl = new StringBuffer("Ctl").append(ctlValue).toString();
                    if(!icon.toString().equals("")) c.setIconName(icon.toString().trim());
                    }
                    break;
            }
            //Attach the property list helper to the component
            PvxButtonComponent pbc = (PvxButtonComponent)pvxComp;
            pbc.setPropertyListHelper(new DefaultPropertyListHelper(pbc));
            ActiveCtls.put(pvxCompCtl, pvxComp);
            //Add it on the Desktop
            if(y>=0){
                if(pvxComp instanceof pvxButton) {
                    lp.add(pvxComp,JLayeredPane.MODAL_LAYER);
                    if( (options & 0x1000000) != 0) { //If this is a button and it is a default button
                        lp.getRootPane().setDefaultButton((pvxButton)pvxComp);
                    }
                }else {
                    pvxComp.setBounds(x,y,width,height);
                    lp.add(pvxComp,JLayeredPane.MODAL_LAYER);
                }
                pvxComp.addMouseListener(canvasView.getMouseEventHandler());
            }else{
                // Toolbar controls ignore y and take one character row in height.
                MainWin.toolBar.add(pvxComp);
                pvxComp.setBounds(x,0,width,canvasModel.getCharHeight());
            }
            //If this had a split button then while doing the laying out of
            //the elements we check and add any child button if we found some
            if (drpButton != null) {
                // The null layout keeps the arrow at its absolute bounds. This runs after pvxComp
                // is sized so getHeight is valid. With 8 px cells the arrow is 16 px wide at x =
                // width - 16.
                pvxComp.setLayout(null);
                int drpW = 2 * canvasModel.getCharWidth();
                drpButton.setBounds(width - drpW, 0, drpW, pvxComp.getHeight());
                pvxComp.add(drpButton);
            }
            setFocusTraversalKeysEnabled(pvxComp); //Fix the focus traversal
            //Give the focus back to its owner, or to the canvas
            if (WINDOW_ON_TOP == null && canvasView.getTopFrame() != null) {
                Component ownr = canvasView.getTopFrame().getFocusOwner();
                if (ownr == null) {
                    ((Component)canvasView.getImplComponent()).requestFocus();
                } else {
                    ownr.requestFocusInWindow();
                }
            }
        }
    }

/**
 * Swing GUI manager that turns control records into Swing components on the main window's layered
 * pane or tool bar.
 */

	/** LorriRex main window */
    
	/**
	 * Builds a text control from a record. Bytes 0-1 are the control id, bytes 2-9 are x, y, width
	 * and height in hundredths of a char cell, and byte 10 is the hot key. After that come fields
	 * with 2-byte length prefixes, read strictly in order, so reordering any read shifts every
	 * later field.
	 */
	public void addTextCtrl(byte[] data, byte major) {
		int lenData = data.length;
		int ctlValue, maxLen, sep, indx;
		PvxCanvas canvas = MainWin.highWindow.getCanvas();
		TextPlaneModel canvasModel = canvas.getTextPlaneModel();
		Font newFont, baseFnt;  String message, fntStr, format, tip, nll, tblCon;
		int options = 0;

		ctlValue = JavXUtil.byteToInt(data[0],data[1]);
		KeyStroke hotKey = getHotKey((char) data[10]);

		maxLen = JavXUtil.byteToInt(data[11],data[12]);
		if (major == 71) { // grid
		// For a grid, byte 11 is the separator and its fields start at 12. The maxLen read above
		// overlaps it and has no meaning for grids.
		sep = JavXUtil.byteToInt((byte)0, data[11]);
		indx = 12;
		message = JavXUtil.getStrExprs(data,indx);
		indx += message.length() + 2; // add 2 for UInt_16 length
		// font
		int fntLen = JavXUtil.byteToInt(data[indx],data[indx+1]);
		// The index advances by the raw field length read above, not by the length of the returned
		// font string.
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
			// Other controls carry the separator as one unsigned byte after the last string.
			sep = JavXUtil.byteToInt((byte)0, data[indx]); indx += 1; // sep
		}

		if ((fntStr == null) || (fntStr.equals(""))) {
			newFont = Font.decode(canvas.getTextPlaneModel().getWinDefPvxFont().fntSpecs); // use window default
		} else {
			newFont = Font.decode(fntStr);
		}

		baseFnt = new Font(canvasModel.getFS(), Font.PLAIN, newFont.getSize());

		// Read from the two bytes after the last field, so its offset depends on which branch
		// parsed the record.
		int mnu_ctl = JavXUtil.byteToInt(data[indx],data[indx+1]);
				// see if this is an update of a pre-existing object
      Hashtable ActiveCtls = highActiveCtrls;
		String key = "Ctl" + Integer.toString(ctlValue);

		// An id that is already registered is not rebuilt. Only synCan(65) is sent.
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
		int width = (int) ((JavXUtil.byteToFloat(data[6], data[7])/100f) * canvasModel.getCharWidth());
		int height = (int) ((JavXUtil.byteToFloat(data[8], data[9])/100f) * canvasModel.getCharHeight());
		if (MainWin.highWindow.isDialWMnu()) {
			y += 25; // room to accomodate menu as tool bar
		}
		format = format.trim();
		int lenFormat = format.length();
		JLayeredPane lp = (JLayeredPane) this.getCurrentComponentContainer();

		canvasModel.setCtrlAdded(true);
    	if (lp.isVisible() && speedVisible) { lp.setVisible(false); }

		switch (major) {
			case 68:
			case 100: {
				// Integer division of hundredths: 550 gives 5 rows.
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

		         // Grows the height by param_fm percent and lifts y by half the growth so the box
		         // stays centered on its text line. Example: height 16 with param_fm 20 gives 16 +
		         // 3 = 19 and y -= 1.
		         hitedb += (int) (hitedb * (JavXUtil.param_fm/100f));
		         y -= (int) (hitedb * (JavXUtil.param_fm/2f) / 100f);
				y++;
				// A negative y places the control in the tool bar at the top, one char row high.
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

					if (lenFormat > 0) {
						// Every grid gets a leading "[ ]l4" column before the caller's columns.
						format = PvxGrid.prepFormat("[ ]l4," + format);
						gcolumns = JavXUtil.getOccur(format, ',');
					} else {
						format = "[ ]l4"; // default
					}

				  // Rows are whole char rows that fit in the pixel height.
				  tc = new PvxGrid(ctlValue, height/canvasModel.getCharHeight(), message, newFont, options,
					                     tip, hotKey, (byte) 71, format, gcolumns, sep, MainWin, mnu_ctl);

					addTextCtrl(ctlValue, tc, x, y, width, height, ActiveCtls, lp, canvas);
					break;
			}

			case 76: {

		    // A list with option 0x10000 and no format gets one column as wide as the control less
		    // the scroll bar. Example: (200 - 17) / 8 gives "[]l22".
		    if (((options & 0x10000) != 0) && (format.equals(""))) {
  				 UIDefaults uiDefaults = UIManager.getDefaults();
  				 int scbh = uiDefaults.getInt("ScrollBar.width");
					int szCl = (width -  scbh)/canvasModel.getCharWidth();
				  format = "[]l" + szCl;
		    }

					// With 0x20000 clear the control is a list or table; with it set it is a tree.
					if ((options & 0x20000) ==0) { // list or table
						if (!format.equals("")) {
						 int spc = 0;
					 	 // Columns are counted as spaces plus one. Each double space, a "{}" and
					 	 // each bracketed name containing blanks each remove one.
					 	 int numColumns = JavXUtil.getOccur(format, (char) 32); // count columns from format string

						 while ((spc = format.indexOf("  ", spc))>-1) { // one column less for each double space
				     			spc = (((spc+1) < lenFormat)?(spc+1):lenFormat);
				 				 numColumns -= 1;
						}

						if (format.indexOf("{}") != -1) { numColumns--; }
						numColumns++;

						for (int i=0; i<lenFormat; i++) {
							switch(format.charAt(i)) {
								case '[': {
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

						// Created with major 126, not 76. The private addTextCtrl switches on this
						// value.
						tc = new pvxTable(ctlValue, height, message, newFont, options, tip, hotKey, (byte) 126,
					                      format, numColumns, sep, MainWin, mnu_ctl, tblCon);
						} else {
							tc = new pvxListBox(ctlValue, height, message, newFont, options, tip, tblCon, hotKey, major,
									MainWin, mnu_ctl);
						}
					} else { // tree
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
					// Option 0x20 selects a password line.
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

						// 0x80000 removes the border and the vertical bar. 0x10 forces both bars.
						// Otherwise only the vertical bar is always shown.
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

						   // The scroll pane, not the text area, is stored under the control key.
						   ActiveCtls.put("Ctl" + Integer.toString(m.ctlValue),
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
					}

					// Option bit 2 creates the control hidden.
					if ((m.options & 2) != 0) { areaScrl2.setVisible(false); }
					else { areaScrl2.setVisible(true); }
					setFocusTraversalKeysEnabled(m);
				break;
			 } // multi_line not html
			 else { // URL supplied for multiple line which seems to indicate html wanted

				 pvxHtmlLine html;

				try {
					 html = new pvxHtmlLine(ctlValue, message, options, tip, hotKey, (byte) 72, MainWin);

					// A page that fails to load is ignored; the view is still created and
					// registered.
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

			    addTextCtrl(ctlValue, tc, x, y, width, height, ActiveCtls, lp, canvas);
      break;
			} // var listbox

			default:
				break;

} // SW

		// Every control built above must be a SwingBasicTextComponet, or this cast throws.
		SwingBasicTextComponet ptc = (SwingBasicTextComponet) tc;
		ptc.setPropertyListHelper(new DefaultPropertyListHelper(ptc));

 		  // With no window on top, focus goes back to the current owner or, failing that, to the
 		  // canvas, so keys keep reaching the window.
 		  if ((PvxGUIManager.WINDOW_ON_TOP == null) && (canvas.getTextPlaneView().getTopFrame() != null)) { // assure focus
					// is in window even if it consists simply of a menu bar

				Component ownr = canvas.getTextPlaneView().getTopFrame().getFocusOwner();
				if (ownr == null) {
					 canvas.getTextPlaneView().getImplComponent().requestFocus();
				} else { ownr.requestFocusInWindow(); }
			}

		} // if key not in found in pre-existing components

		else {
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

  		switch (tcMajr) {
   	 			// Grids (71) are cast to pvxTable here, so PvxGrid must be one.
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
					// Unless 0x4000 is set, list height is later trimmed to whole rows of this
					// font.
					if ((options & 0x4000) == 0) { rowHeight = lb.getFontMetrics(lb.getFont()).getHeight(); }
					break;
				}
				case 101:
					options = ((pvxTree) tc).options;
					break;
		  	// Variable list boxes are placed directly, without a scroll pane, mouse listener or
		  	// focus keys, and the method returns.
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

		// The horizontal bar is hidden except for grids, trees and options 0x800000, 0x10000 or
		// 0x8000. Those also get a white viewport.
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

		if (areaScrl2.getBorder() != null) {
		   i = areaScrl2.getBorder().getBorderInsets(areaScrl2);
		   height += i.bottom + i.top; width += i.left + i.right;
		   if (rowHeight > 0) { // trim height to whole rows
		   	// Example: 108 + 4 inset px = 112 with rowHeight 16. The remainder is 0, so a full row
		   	// is taken, giving 96. With 104 the remainder 8 also gives 96.
		   	int ovr = (height % rowHeight); if (ovr == 0) { ovr = rowHeight; }
		   	height -= ovr;
		   }

		   pvxComp.setBounds(x, y, width, height);
		} else {
			i = new Insets(0,0,0,0);
			pvxComp.setBounds(x, y, width, height);
		}
	   areaScrl2.setOpaque(true);

		 ActiveCtls.put("Ctl" + Integer.toString(ctlValue), areaScrl2);

		if (y>=0) {
			// The pane is shifted by its insets so its content starts at x, y.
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

  		pvxComp.addMouseListener(canvas.getTextPlaneView().getMouseEventHandler());

		// The right-mouse listener also goes on the scroll pane, so right clicks landing on the
		// pane itself are handled.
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

/**
 *
 *  Provides a Swing specific framework for the PvxGUIManager subsystem.
 */
	
	//==================================================
	// MEMBER VARIABLES

    // SCROLL BAR ADD
    public  void addScrollBar(byte[] data, byte major)
    {
        int lenData      = data.length;       //Be careful assumes control data is last
        int ctlValue     = JavXUtil.byteToInt(data[0], data[1]);
        int indx         = 10;
        int optLen       = JavXUtil.byteTo_UInt(data[indx], data[indx+1]);
        JavXUtil.getOpt(data, false, indx);   
        indx             += (optLen + 2); 
        pvxScroll scrollBar = new pvxScroll(ctlValue, major, MainWin);
        Hashtable ActiveCtls = highActiveCtrls;
        
        // Control ids must be unique in highActiveCtrls under "Ctl"+id. A duplicate is reported as
        // code 65 and nothing is added.
        if (!ActiveCtls.containsKey("Ctl" + Integer.toString(ctlValue)))
		{
			
			PvxCanvas canvas = MainWin.highWindow.getCanvas(); 
			JLayeredPane lp = 
				(JLayeredPane)getCurrentComponentContainer();
			canvas.getTextPlaneModel().setCtrlAdded(true);
			
			if (lp.isVisible() && speedVisible)
            {
				// hide the layered pane while the speedometer is visible
                lp.setVisible(false);
            }
				
			int cvsW = canvas.getTextPlaneModel().getCharWidth();
			int cvsFntHLine = canvas.getTextPlaneModel().getCharHeight();
           
			// Each position or size pair is divided by 100 and scaled by the character cell. A
			// decoded 250 with an 8 pixel character width gives 20 pixels, and x and y are also
			// offset by the first visible column and line.
			int x = (int)(JavXUtil.byteToFloat(data[2], data[3])/100 * cvsW) + canvas.
                getTextPlaneModel().getMinColumnIx() * cvsW;
			int y = (int)(JavXUtil.byteToFloat(data[4], data[5])/100 * cvsFntHLine) + canvas.
                getTextPlaneModel().getMinLineIx() * cvsFntHLine;
			int width = (int)(JavXUtil.byteToFloat(data[6], data[7])/100 * cvsW);
			int height = (int)(JavXUtil.byteToFloat(data[8], data[9])/100 * cvsFntHLine);
			
			// Given bounds move below a dialog's menu bar. All-zero bounds stay zero, so the
			// default bars below apply; they are placed from where the canvas is.
			if (MainWin.highWindow.isDialWMnu() && x + y + width + height != 0)
			{
				y += 25;	
			}

			switch (major)
			{
				case 45:
                    
                    // Only majors 45 and 124 register and place the bar. Any other major adds
                    // nothing.
                    ActiveCtls.put("Ctl" + Integer.toString(ctlValue), scrollBar);
                    //Zero bounds: default horizontal scroll bar below the high canvas.
					if (x + y + width + height == 0)
					{
						x = 0;
						y = MainWin.highCanvas.getTextPlaneView().getImplComponent().getY() + MainWin.highCanvas.getTextPlaneView().getImplComponent().getSize().height;
						width = MainWin.highCanvas.getTextPlaneView().getImplComponent().getSize().width;
						height = MainWin.highCanvas.getTextPlaneModel().getCharHeight();
						// The window grows by the bar height so the default bar sits below the
						// canvas instead of over it.
						MainWin.highWindow.addToHeight(height);
						scrollBar.windowScroll = true;
						MainWin.highWindow.setScrllHeight(true);
					}

                    scrollBar.setBounds(x, y, width, height);
					lp.add(scrollBar,JLayeredPane.MODAL_LAYER); 
                    break;
                case 124:
                    ActiveCtls.put("Ctl" + Integer.toString(ctlValue), scrollBar);

                    //Zero bounds: default vertical scroll bar at the right of the high canvas.
					if (x + y + width + height == 0)
					{
						x = MainWin.highCanvas.getTextPlaneView().getImplComponent().getSize().width - 4;
						y = MainWin.highCanvas.getTextPlaneView().getImplComponent().getY() + 1;
						width = MainWin.highCanvas.getTextPlaneModel().getCharWidth() * 2;
						height = MainWin.highCanvas.getTextPlaneView().getImplComponent().getSize().height;
						MainWin.highWindow.addToWidth(width);
						scrollBar.windowScroll = true;
						MainWin.highWindow.setScrllWidth(true);
					}
                    scrollBar.setBounds(x, y, width, height);
					lp.add(scrollBar,JLayeredPane.MODAL_LAYER); 

					// A height under two text lines marks the bar as a spinner; the default window
					// bar is none.
					if (!scrollBar.windowScroll && JavXUtil.byteToFloat(data[8], data[9])/100 < 2.0F )
					{
						scrollBar.spiner = true;
					}
                    break;
                default:
                    break;
            }

			scrollBar.setPropertyListHelper(new DefaultPropertyListHelper(scrollBar));
			// Focus is restored only when no window is held on top. If nothing owns focus, the
			// canvas component takes it.
			if (PvxGUIManager.WINDOW_ON_TOP ==null) 
			{
				if (canvas.getTextPlaneView().getTopFrame() != null)
				{
					Component ownr = 
						canvas.getTextPlaneView().getTopFrame().getFocusOwner();
					
					if (ownr == null)	
						canvas.getTextPlaneView().getImplComponent().requestFocus();
					else 
					{
						ownr.requestFocusInWindow();
					}
				}
			}
		} 
        else
		{
			pvxHost.synCan(65);
		}
			
    }
 
   public static void setFocusTraversalKeysEnabled(JComponent pvxComp){
       if (JavXUtil.SHOWCTLS)
       {
           pvxComp.setToolTipText(
                   ((PvxComponent)pvxComp).getCtlString());
       }
       // Traversal keys are turned off so Tab and similar keys reach the component. The tooltip
       // cast requires pvxComp to be a PvxComponent.
       pvxComp.setFocusTraversalKeysEnabled(false);
   }

	public static KeyStroke getHotKey(char key)
	{
		// A zero char means no hot key. Any other key is bound with Alt. The char goes in as a key
		// code, which for a letter is its upper case ('a' as a code is the keypad's 1).
		if (key == '\0') return null;

		return KeyStroke.getKeyStroke(Character.toUpperCase(key),
                ActionEvent.ALT_MASK);
	}
    
    public String getLookAndFeelName(){
        return UIManager.getLookAndFeel().getName();
    }
    
	public String addOptionMsgBox(String optString, String message, String title)
	{

	
		int optInt    = -1;
		int messageType = -1;
		int tim = -1;
		String timVal;
		String tmpArg;
		int x;
		String[] optionsStr = (String[])null;

		if (!optString.equals("")) 
		{
			StringTokenizer toke = new StringTokenizer(optString, ",");
			int tokeCt = toke.countTokens();

			for (x = 0; x < tokeCt; x++)
			{
				tmpArg = toke.nextToken().toString().trim();

				if (tmpArg.equalsIgnoreCase("stop"))
				{
					messageType = JOptionPane.ERROR_MESSAGE;
				}
				else if (tmpArg.toUpperCase(JavXUtil.local).startsWith("TIM"))
				{
					int eq = tmpArg.indexOf('=');
					timVal = tmpArg.substring(eq+1).trim();

					tim = JavXUtil.stringToInt(timVal);
					tim *= 1000;
				}
				else if (tmpArg.equalsIgnoreCase("info"))
				{
					messageType = JOptionPane.INFORMATION_MESSAGE;
				}
				else if (tmpArg.equalsIgnoreCase("question") || tmpArg.equals("?"))
				{
					messageType = JOptionPane.QUESTION_MESSAGE;
				}
				else if (tmpArg.equalsIgnoreCase("exclamation") || tmpArg.equals("!"))
				{
					messageType = JOptionPane.WARNING_MESSAGE;
				}
				else if (tmpArg.equalsIgnoreCase("YESNO"))
				{
					optInt = JOptionPane.YES_NO_OPTION;
				}
				else if (tmpArg.equalsIgnoreCase("YES"))
				{
					optInt = JOptionPane.YES_NO_OPTION;
				}
				else if (tmpArg.equalsIgnoreCase("CANCEL"))
				{
					optInt = JOptionPane.OK_CANCEL_OPTION;
				}
				else if (tmpArg.equalsIgnoreCase("YESNOCANCEL"))
				{
					optInt = JOptionPane.YES_NO_CANCEL_OPTION;
				}
				else if (tmpArg.equalsIgnoreCase("ABORT"))
				{
					optInt = JOptionPane.YES_NO_OPTION;
					optionsStr = new String[3];
					optionsStr[0] = "Abort";    // JOptionPane.YES_OPTION = 0
					optionsStr[1] = "Retry";    // JOptionPane.NO_OPTION  = 1
					optionsStr[2] = "Ignore";	// JOptionPane.CANCEL_OPTION = 2
				}
				else if (tmpArg.equalsIgnoreCase("RETRYCANCEL"))
				{
					optionsStr = new String [2];
					optionsStr[0] = "Retry";    // JOptionPane.OK_OPTION     = 0
					optionsStr[1] = "Cancel";   // JOptionPane.CANCEL_OPTION = 1
				} 
			} //for 
		} // not equal ""

		// The length is taken before the replacements below change the text.
		int len = message.length();
		message = message.replaceAll("\u008a","\n");
		message = message.replaceAll("\t","    ");
		PvxOptionPane pane = new PvxOptionPane(message,
											   messageType,
											   optInt, 
											   optionsStr, 
											   len);
		JFrame prntModal = null;
		
		if (this.MainWin != null)
		{ 
			if (this.MainWin.highCanvas != null)
			{
				prntModal = 
					(JFrame)this.MainWin
						.highCanvas.getTextPlaneView().
						getTopFrame();
	
				getHighCanvas().getTextPlaneView().speedVisible();
			}
		}
		Timer timeOut = null;

		try
		{
			this.setOptionPanVis(true);
			// With no top frame in an applet, the applet frame is disabled while the dialog shows.
			// The finally block re-enables it and restores focus even if showing fails.
			if (prntModal == null && MainWin != null && JavXUtil.isApplet)
			{
				MainWin.getAppletFrame().setEnabled(false);
				try {
					JDialog dialog = pane.createDialog(JOptionPane.getFrameForComponent(MainWin), title);
					dialog.setModal(true);

					timeOut = timeOutMsgBx(tim, dialog, timeOut);
						
					dialog.show();
					dialog.dispose();
				} finally {
                    MainWin.getAppletFrame().setEnabled(true);
                    MainWin.getAppletFrame().requestFocus();
					if (MainWin.highCanvas != null)
						MainWin.highCanvas.getTextPlaneView().getImplComponent().requestFocus();
				}
			}
			else
			{
				JDialog dialog = pane.createDialog(prntModal, title);
	
				timeOut = timeOutMsgBx(tim, dialog, timeOut);
				dialog.show();
				dialog.dispose();
			}
		} finally {
			// A Swing Timer repeats until stopped, so it is stopped here once the dialog has
			// returned.
			this.setOptionPanVis(false);
			if (timeOut != null) {
				timeOut.stop();
			}
		}
		Object selectedValue = pane.getValue();
		String returnVal = "CANCEL";
	
		// A null value falls back on the whole option string, not its tokens. "YESNO" gives "NO",
		// but "YESNO,stop" matches nothing and stays "CANCEL".
		if (selectedValue == null)	
		{
			if (optString.equalsIgnoreCase("YESNO"))
			{
				returnVal = "NO";
			}
			else if (optString.equalsIgnoreCase("YES"))
			{
				returnVal = "YES";
			}
			else if (optString.equalsIgnoreCase("CANCEl"))
			{
				returnVal = "CANCEL";
			}
			else if (optString.equalsIgnoreCase("YESNOCANCEL"))
			{
				returnVal = "CANCEL";
			}
			else if (optString.equalsIgnoreCase("ABORT"))
			{
				returnVal = "ABORT";
			}
			else if (optString.equalsIgnoreCase("RETRYCANCEL"))
			{
				returnVal = "CANCEL";
			}
			else if (optString.equalsIgnoreCase("OK"))
			{
				returnVal = "OK";
			}
		}
		else if (selectedValue instanceof Integer) 
		{
			switch (((Integer)selectedValue).intValue())
			{
			// CLOSED_OPTION (-1) is reported as "OK".
			case JOptionPane.CLOSED_OPTION:
				returnVal = "OK";
				break;
			case JOptionPane.YES_OPTION:
				returnVal = "YES";
				break;
			case JOptionPane.NO_OPTION:
				returnVal = "NO";
				break;
			case JOptionPane.CANCEL_OPTION:
				returnVal = "CANCEL";
				break;
			} // switch
		}
		else 
		{
			// A custom button label comes back upper cased, so "Retry" returns "RETRY".
			returnVal = selectedValue.toString()
				.toUpperCase(JavXUtil.local);
		}

		return (returnVal);
	}

	/**
	 * Returns the timeOut passed in unchanged when tim is zero or negative. Otherwise it hides the
	 * dialog after tim milliseconds, which ends the modal show().
	 */
	private Timer timeOutMsgBx(int tim, final JDialog dialog, Timer timeOut) {
		if (tim > 0) {
			timeOut =
				new Timer(
					tim,
					new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							dialog.setVisible(false);
						}
					});
			timeOut.start();
		}
		return timeOut;
	}
	
	// creates a MENU JMenuBar
    public void addMenuBar (byte[] data)
	{                       
        Hashtable menuItems = new Hashtable(); //Sub menu items, keyed by the id of
                                               //the menu that holds them.
        Hashtable topMenu = new Hashtable();   //Only the key "Menu", holding the
                                               //top level menu items.
		JMenuBar mb = null;
	
       	JFrame frame = (JFrame) MainWin.highCanvas.getTextPlaneView().getTopFrame(); 
		Hashtable menuBars = getMenuBars();
		if (MainWin.highWindow instanceof JavXDialogFrame)    
		{
			JavXDialogFrame jd = (JavXDialogFrame) MainWin.highWindow;
			
			// A dialog frame without its own menu bar puts the menu on the main window and clears
			// its bars first.
			if (!jd.mnuBar) 
            {
				frame = MainWin;    
				rstMnu(frame, menuBars);
			}	
			menuBars =  jd.menuBars;
		}

			int ctlValue = 500000;
		// Missing or short data (under 6 bytes) clears all menu bars and installs one blank
		// placeholder menu under control 500000.
		if (data == null || data.length < 6)
		{
			rstMnu(frame, menuBars); 
			Vector vec = new Vector();     
			vec.add(new pvxMenu(" ", MainWin, true));
			topMenu.put("Menu", vec);
			mb = (JMenuBar)createMenuComponent(topMenu, menuItems, ctlValue, true);
		} 
		else
		{
			ctlValue = JavXUtil.byteToInt(data[0], data[1]);
			
			// A menu bar id already present is reported as code 65 and the current bar is kept.
			if (menuBars.containsKey("Ctl" + Integer.toString(ctlValue)))
			{
				pvxHost.synCan(65);
				return;
			}

            String dataStr = JavXUtil.arrayToString(data, 2); 

			// Each getMenuHash call consumes one bracketed list. Sub menus ("id:[...]") are taken
			// first wherever they appear, and the top list ("[...]") only once none remain. A
			// false return has already reported code 87 and leaves without installing a menu bar.
			while (dataStr != null && dataStr.length() > 1)
			{
			    int colBrc = dataStr.indexOf(":[");		//Menu with sub menu items.
    
                // A ":[" at index 0 has no room for an id, so it is parsed as the top list.
                if (colBrc > 0)	
				{
					if (!getMenuHash(dataStr, colBrc + 1, false, menuItems, true))
						return;	
					
					dataStr = (String)menuItems.get("dataStr");
				} else
				{
					colBrc = dataStr.indexOf('[');	//Top menu item.
					if (!getMenuHash(dataStr, colBrc, true, topMenu, true))
						return;
					
					dataStr = (String)topMenu.get("dataStr");
				}
			}
            //Clean up
            if (menuItems.containsKey("dataStr")) { menuItems.remove("dataStr");    }
            if (topMenu.containsKey("dataStr")){topMenu.remove("dataStr");}

			//Walk the hashtable and return a JComponent that can be attached to the 
			//this canvas's frame image.
						
			mb = (JMenuBar) createMenuComponent(topMenu, menuItems, ctlValue, true);
			menuBars.put("Ctl" + Integer.toString(ctlValue), mb);
		}
		
		if (frame == null)
		{
			if (JavXUtil.isApplet)
			{
				// no frame to attach the menu bar to
			} 
		}
		else
		{
			frame.invalidate();
			
			if (mb != null) {
                mb.setBorderPainted(false);
            }
			frame.setJMenuBar(mb);
			frame.validate();
			
			if (frame instanceof JavXDialogFrame) 
			{
				((JavXDialogFrame) frame).mnuBarCtl = ctlValue; 
			} 
		}

		if (mb != null)
		{
			// The height is read after validate(), so it reflects the laid out bar.
			JavXUtil.DEFAULT_MENUBAR_H = mb.getHeight();
			if (frame instanceof MainWindow) {
				((MainWindow) frame).positionStatBar(frame);
            }
		}
	}
	
	//Clears the menu bars and removes the frame's current menu bar.
	public void rstMnu (JFrame frame, Hashtable menuBars)
	{
		menuBars.clear();
		
		// This clears the topMenu field, not the local table built in addMenuBar.
		topMenu.clear();
			
		if (frame != null)
		{
			JMenuBar menBar = frame.getJMenuBar();
			if (menBar != null)
			{
			
				for (int x = 0; x < menBar.getMenuCount(); x++)
				{
					//cast the Component to reach the removeAll method
					//java.awt Component doesn't have removeAll
					Component menuComp = menBar.getComponent(x);
					if (menuComp instanceof pvxMenuItem) {
						pvxMenuItem mit = (pvxMenuItem) menuComp;
						mit.removeAll();
					} else if (menuComp instanceof pvxMenu) {
						pvxMenu mnut = (pvxMenu) menuComp;
						mnut.removeAll();
					} 
				}
				      
				menBar.removeAll();
				frame.remove(menBar);
			}
		}    
		menuBars = new Hashtable();	
	}

	/**
	 * Hashtable topMenu will contain the top level menu item
	 * keyed by "Menu" with its sub menus added to it.
	 *
	 * 
	 * Hashtable menuItems will contain all of the sub menu
	 * items keyed by the id of the menu that holds them.
	 * 
	 * If menuBar is true a JMenuBar will be returned, if false
	 * a JPopupMenu will be returned including the pvxPopup separators.
	 */
	private JComponent createMenuComponent(Hashtable topMenu, Hashtable menuItems, int ctlValue, boolean menuBar)
	{
		JComponent mb;
		if (menuBar) {
			mb = new JMenuBar();
		}
		else {
			mb = new PvxPopup(MainWin);
		}
		
        //Do the top first, then pass the menubar to setItemOnMenu to recursively 
        //build the menu tree.
        if (topMenu.containsKey("Menu")){
            Vector topMenuItems = (Vector)topMenu.get("Menu");
            Enumeration e = topMenuItems.elements();
			while (e.hasMoreElements()) {
				pvxMenu m = (pvxMenu)e.nextElement();

				// An empty top entry is a separator in a popup and is dropped from a menu bar.
				if (m.getText().equals("")) {
					if (mb instanceof PvxPopup) {
						((PvxPopup)mb).addSeparator();
					}
				} else {
					// Entries carrying 1000001 take the control value of the bar being built.
					if (m.ctlValue == 1000001)
						m.ctlValue = ctlValue;

					setItemsOnMenu(m, menuItems, ctlValue);
					// A top entry with no sub items becomes a plain pvxMenuItem, so it can be
					// selected straight from the bar.
					if (m.getItemCount() == 0) {
						pvxMenuItem pvxmi = new pvxMenuItem(m.getText(), MainWin, menuBar);

						pvxmi.setCtl(m.ctlValue, (char)m.getMnemonic()+"");
						pvxmi.setMnemonic((char)m.getMnemonic());
						pvxmi.setIcon(m.getIcon());
						mb.add(pvxmi);
					} else
						mb.add(m);
				}
			}
		}		
		return mb;
	} 

	private boolean getMenuHash(String dataStr, int colBrc, boolean menu, Hashtable menuItems, boolean putOnMenuBar)
	{
		if (colBrc < 0) 
		{
			pvxHost.synCan(87);
			return false;
		}
		Vector menuItemVec = new Vector();
		Vector topMenu = new Vector();
		String  menuItemKey   = "";
		String  menuItem      = "";

		// The sub menu key is the text between the previous "]," and the ':' before '['. For
		// "X],FILE:[Open]", prevCloseBrc is 1 and the key is "FILE". With no earlier ']' it runs
		// from the start of the buffer.
		int prevCloseBrc = dataStr.lastIndexOf(']', colBrc);
		if (menu)
			menuItemKey = "Menu";
		else
		{
			if (prevCloseBrc == -1)	
				menuItemKey = dataStr.substring(0,colBrc-1); 	//Menu item does not directly follow
																//the menu item
			else
				menuItemKey = 
					dataStr.substring(prevCloseBrc + 2,colBrc-1);    	//Menu item does follow with sometext
		}
		int cNumb = menuItemKey.indexOf("#");
		// A '#' in the key drops the text from '#' through the next comma, so "A#12,B" becomes the
		// key "AB".
		if (cNumb != -1)
		{
			String prefix = menuItemKey.substring(0,cNumb).trim();
			int cma = menuItemKey.indexOf(',', cNumb);
			menuItemKey.substring(cNumb+1, cma).trim();
			String suffix = menuItemKey.substring(cma+1).trim();
			menuItemKey = prefix + suffix;
		}

		int closeBrc = dataStr.indexOf(']', colBrc);

		if (closeBrc < 0)								//Missing ']' 
		{
			pvxHost.synCan(87);
			return false;
		}

		int comma = dataStr.indexOf(',', colBrc);
		if (comma != -1 && closeBrc != -1)
		{
			int menuItemLen = Math.min(comma,closeBrc);
			if (comma < closeBrc)
			{
				int mark = colBrc + 1;
				menuItem = dataStr.substring(mark, menuItemLen);
				while (comma < closeBrc && comma != -1)	
				{
					if (menu) 
					{
						topMenu.add(new pvxMenu(menuItem, MainWin, putOnMenuBar));
						menuItems.put(menuItemKey, topMenu);
					}
					else 
					{
						// An empty item is stored as the string "sep". setItemsOnMenu cannot cast
						// it to pvxMenuItem and turns it into a separator.
						if (menuItem.equals(""))
							menuItemVec.add("sep");
						else
							menuItemVec.add(new pvxMenuItem(menuItem, MainWin, putOnMenuBar));
							
						menuItems.put(menuItemKey, menuItemVec);
					}
	
					closeBrc = dataStr.indexOf(']', comma + 1);
		
					mark = comma;
					comma = dataStr.indexOf(',', mark + 1);
					if (comma != -1 && closeBrc != -1)
					{
						menuItemLen = Math.min(comma, closeBrc);
						menuItem = dataStr.substring(mark + 1, menuItemLen);			
					}
					else	
					{
						menuItemLen = Math.max(comma, closeBrc);
						menuItem = dataStr.substring(mark + 1, menuItemLen);			
				
					}
					
				}
	
				if (menu) {
					topMenu.add(new pvxMenu(menuItem, MainWin, putOnMenuBar));
					menuItems.put(menuItemKey, topMenu); //Top menu finished
				}
				else 
				{
					if (menuItem.equals(""))
						menuItemVec.add("sep");
					else
						menuItemVec.add(new pvxMenuItem(menuItem, MainWin, putOnMenuBar));
						
					menuItems.put(menuItemKey, menuItemVec);
				}
							
				dataStr  = menuDataStr(dataStr, prevCloseBrc, menuItemLen);
			}
			else
			{
			
				menuItem = dataStr.substring(colBrc + 1, closeBrc);

				if (menu)
				{
					topMenu.add(new pvxMenu(menuItem, MainWin, putOnMenuBar));
					menuItems.put(menuItemKey, topMenu);
				} else {
					if (menuItem.equals(""))
						menuItemVec.add("sep");
					else
						menuItemVec.add(new pvxMenuItem(menuItem, MainWin, putOnMenuBar));

					menuItems.put(menuItemKey, menuItemVec);
				}
				dataStr = menuDataStr(dataStr, prevCloseBrc, menuItemLen);
			}
		} //End of complete menu item
		else if (comma != -1 || closeBrc != -1)
		{
			int menuItemLen;
			if (closeBrc == -1)
			{
				pvxHost.synCan(87);
				return false;
			}
			else if (comma == -1)
			{
				menuItemLen = closeBrc;

				menuItem = dataStr.substring(colBrc + 1, menuItemLen);
				if (menu) {
					topMenu.add(new pvxMenu(menuItem, MainWin, putOnMenuBar));
					menuItems.put(menuItemKey, topMenu); //Top menu finished
				} else {
					if (menuItem.equals(""))
						menuItemVec.add("sep");
					else
						menuItemVec.add(new pvxMenuItem(menuItem, MainWin, putOnMenuBar));

					menuItems.put(menuItemKey, menuItemVec);
				}
				dataStr  = menuDataStr(dataStr, prevCloseBrc, menuItemLen);
			}		
		}
		else 
		{
			
			pvxHost.synCan(87);
			return false;
		}
			
		// The rest of the buffer goes back to the caller under the key "dataStr" in the same
		// table, so that key must never be a menu id.
		menuItems.put("dataStr", dataStr);	//dataStr will be removed from hashTable on return
											// to calling method.
		return true;
	}

	/**
	 * Removes the segment just parsed from the buffer. With no earlier ']' it drops everything
	 * through the closing ']' and one following comma: for "FILE:[Open,Close],EDIT:[Cut]" and
	 * menuItemLen 16 the result is "EDIT:[Cut]". Otherwise it keeps the text up to the earlier ']'
	 * and joins on what follows the consumed ']', so a top menu list parsed later stays intact.
	 */
	public String menuDataStr(String dataStr, int prevCloseBrc, int menuItemLen) 
	{
				
		if (prevCloseBrc == -1)
		{
			dataStr.length();
			if (menuItemLen + 1 > dataStr.length() - 1)
			{
				dataStr = "";
	
			}	
			else
			{	
				dataStr  = dataStr.substring(menuItemLen + 1);
				if (dataStr.charAt(0) == ',')
					dataStr = dataStr.substring(1);
			}
							
		} // Menu item following current menu item without text
					
		else	//Another menu (partial) next in the buffer
		{
			dataStr = dataStr.substring(0, prevCloseBrc + 1) +
					  dataStr.substring(menuItemLen + 1);
		}	
		
		return dataStr;
	}


	/* 
	*=============================================================================================
	*             SET MENU BAR ITEMS 
	*=============================================================================================
	* 
	*	Used to set menu bar items 
	*
	*/
	private void setItemsOnMenu(pvxMenu m, Hashtable menuItems, int ctlValue)
	{
        //Recursively searches menuItems for all contained menu items and
        //creates pvxMenu objects containing pvxMenu objects as required.  
		String hotKey = m.menItID;
		Vector menuIt = null;
		
		// Sub items are looked up by the menu id in upper case, then lower case.
		if (menuItems.containsKey(hotKey.toUpperCase(JavXUtil.local)))
			menuIt = (Vector)menuItems.get(hotKey.toUpperCase(JavXUtil.local));
		else if (menuItems.containsKey(hotKey.toLowerCase(JavXUtil.local)))
			menuIt = (Vector)menuItems.get(hotKey.toLowerCase(JavXUtil.local));
		
		
		if (menuIt != null)
		{
			Enumeration menuVec = menuIt.elements();
			while (menuVec.hasMoreElements())
			{

				try {
					pvxMenuItem pvxmi = (pvxMenuItem)menuVec.nextElement();
					pvxmi.setCtl(ctlValue, hotKey);

					String subMenuId = pvxmi.menItID;
					// An item whose id is itself a key in menuItems becomes a sub menu and is
					// filled recursively.
					if (menuItems.containsKey(subMenuId.toUpperCase(JavXUtil.local)) ||
							menuItems.containsKey(subMenuId.toLowerCase(JavXUtil.local)))
					{
						pvxMenu subMenu = new pvxMenu(pvxmi.getText(), MainWin, true);
						subMenu.setMnemonic(pvxmi.getMnemonic());
						subMenu.menItID = subMenuId;
						setItemsOnMenu(subMenu, menuItems, ctlValue);
						m.add(subMenu);
					}
					else {
						m.add(pvxmi);
					}
				}
				catch (ClassCastException cce)
				{   
					// a "sep" entry marks a separator
					m.addSeparator();
				}
			}
		}
	}


    /**
     * Depth-first search of a menu for an entry whose ID or text matches mnItId, ignoring case.
     * IDs shorter than two characters never match and give null. The first match in item order
     * wins.
     */
    private javax.swing.JComponent getIDdMnu(String mnItId, javax.swing.JMenu menu) {
        char lastChar;
        char secondLast;
        int mnItIdLen = mnItId.length();
        if (mnItIdLen < 2) {
            return null;
        }
        lastChar = mnItId.toUpperCase().charAt(mnItIdLen - 1);
        secondLast = mnItId.toUpperCase().charAt(mnItId
                .length() - 2);
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) instanceof pvxMenuItem) {
                pvxMenuItem mnIt = (pvxMenuItem) menu.getItem(i);
                String mID = mnIt.menItID;
                if (mID.equalsIgnoreCase(mnItId) || mnIt
                        .getText().equalsIgnoreCase(mnItId)) {
                    return mnIt;
                }
                // Loose match: when the search ID ends in 'M', only the second-to-last characters
                // are compared, ignoring case. For example, "2M" matches an item with ID "A2B".
                if (lastChar == 'M' && mID.length() >= 2 && mID
                        .toUpperCase()
                        .charAt(mID.length() - 2) == secondLast) {
                    return mnIt;
                }
            } else if (menu.getItem(i) instanceof pvxMenu) {
                pvxMenu topMnu = (pvxMenu) menu.getItem(i);
                if (topMnu.menItID.equalsIgnoreCase(mnItId)) {
                    return topMnu;
                }
                // Submenus are searched recursively. A pvxMenuItem found there is returned only if
                // its ID matches exactly or by the loose 'M' rule. An item found by its text alone
                // inside a submenu is not passed up.
                javax.swing.JComponent mnuComp = getIDdMnu(mnItId, (JMenu) menu.getItem(i));
                if (mnuComp instanceof pvxMenuItem) {
                    pvxMenuItem retPvMnuItem = (pvxMenuItem) mnuComp;
                    String mID = retPvMnuItem.menItID;
                    if (retPvMnuItem != null && mID.equalsIgnoreCase(mnItId)) {
                        return retPvMnuItem;
                    }
                    if (lastChar == 'M' && mID.length() >= 2 && mID
                            .toUpperCase()
                            .charAt(mID.length() - 2) == secondLast) {
                        return retPvMnuItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first menu or item with ctlValue findCtl. topMnu itself is
     * checked before its children. Returns null when nothing matches.
     */
    public JMenuItem getMenuWithCtl(pvxMenu topMnu, int findCtl) {
        if (topMnu.ctlValue == findCtl) {
            return topMnu;
        }
        for (int i = 0; i < topMnu.getItemCount(); i++) {
            JMenuItem curItm = topMnu.getItem(i);
            if (curItm instanceof pvxMenu) {
                curItm = getMenuWithCtl((pvxMenu) curItm, findCtl);
                if (curItm != null) {
                    return curItm;
                }
            } else if (curItm instanceof pvxMenuItem) {
                pvxMenuItem itm = (pvxMenuItem) curItm;
                if (itm.ctlValue == findCtl) {
                    return itm;
                }
            }
        }
        return null;
    }

    /**
     * Resolves an ID to an entry in the top frame's menu bar. Returns null when there is no top
     * frame, no menu bar or no match.
     */
    public JMenuItem getMenuItem(String mnItId) {
        Component itm;
        JFrame topFrame = (JFrame)MainWin.highCanvas.getTextPlaneView().getTopFrame();
        if (topFrame != null) {
            // Any '#' selects lookup by control number. Only the first character is dropped before
            // parsing, so "#12" searches for ctlValue 12 and the '#' is expected to lead.
            if (mnItId.indexOf("#") != -1) {
                int findCtl = javxclientcontrol.JavXUtil.stringToInt(mnItId
                        .substring(1));
                javax.swing.JMenuBar menBar = topFrame.getJMenuBar();
                if (menBar == null) {
                    return null;
                }
                for (int x = 0; x < menBar.getMenuCount(); x++) {
                    itm = menBar.getComponentAtIndex(x);
                    if (itm instanceof pvxMenu) {
                        itm = getMenuWithCtl((pvxMenu) itm, findCtl);
                        if (itm != null) {
                            return (JMenuItem) itm;
                        }
                    } else if (itm instanceof pvxMenuItem) {
                        pvxMenuItem mnIt = (pvxMenuItem) itm;
                        if (mnIt.ctlValue == findCtl) {
                            return mnIt;
                        }
                    }
                }
                return null;
            }
            // Without '#', top-level menus match on menItID, and their contents are searched with
            // getIDdMnu.
            javax.swing.JMenuBar menBar = topFrame.getJMenuBar();
            if (menBar == null) {
                return null;
            }
            javax.swing.JComponent mnuComp;
            for (int x = 0; x < menBar.getMenuCount(); x++) {
                if (menBar.getComponentAtIndex(x) instanceof pvxMenu) {
                    pvxMenu topMnu = (pvxMenu)menBar.getMenu(x);
                    if (topMnu.menItID.equalsIgnoreCase(mnItId)) {
                        return topMnu;
                    }
                    mnuComp = getIDdMnu(mnItId, topMnu);
                    if (mnuComp instanceof JMenuItem) {
                        return (JMenuItem) mnuComp;
                    }
                } else if (menBar.getComponentAtIndex(x) instanceof pvxMenuItem) {
                    pvxMenuItem mnIt = (pvxMenuItem)menBar.getComponentAtIndex(x);
                    if (mnIt.menItID.equalsIgnoreCase(mnItId)) {
                        return mnIt;
                    }
                }
            }
            return null;
        }
        Container applet = this.applet;
        return null;
    }

    /**
     * With '#', mnItId may be a comma-separated list such as "#3, #7". Each token is trimmed and
     * resolved on its own. Every ID is expected to resolve to an existing entry.
     */
    public void menuEnable(String mnItId, boolean enable) {
        int nPos = mnItId.indexOf("#");
        if (nPos != -1) {
            // 44 is ','. Appending one sends a single ID through the same tokenizing loop, and
            // StringTokenizer yields no empty trailing token.
            if (mnItId.indexOf(44) == -1) {
                mnItId = new StringBuffer() .append(mnItId) .append(",")
                .toString();
            }
            StringTokenizer toke = new StringTokenizer(mnItId, ",");
            while (toke.hasMoreElements()) {
                String mnItIdStr = toke.nextToken().trim();
                getMenuItem(mnItIdStr) .setEnabled(enable);
            }
        } else {
            getMenuItem(mnItId) .setEnabled(enable);
        }
    }

    /**
     * Same ID syntax as menuEnable, but sets the selected state instead of the enabled state.
     */
    public void setMenuBarOn(String mnItId, boolean on) {
        int nPos = mnItId.indexOf("#");
        if (nPos != -1) {
            if (mnItId.indexOf(44) == -1) {
                mnItId = new StringBuffer() .append(mnItId) .append(",")
                .toString();
            }
            StringTokenizer toke = new StringTokenizer(mnItId, ",");
            while (toke.hasMoreElements()) {
                String mnItIdStr = toke.nextToken().trim();
                getMenuItem(mnItIdStr) .setSelected(on);
            }
        } else {
            getMenuItem(mnItId) .setSelected(on);
        }
    }

    /**
     * Builds and shows a popup from a host message. Byte 0 is a flag. Bytes 1–2 and 3–4 give x and
     * y in hundredths of a character cell. The menu definition text starts at byte 5.
     */
    public void addPopupMenu(byte[] data) {
        Hashtable menuItems = new Hashtable();
        Hashtable topMenu = new Hashtable();
        // Cleared first so that an early return on bad data leaves no popup from an earlier call.
        popup = null;
        int colBrc;
        // Entries built with this value count as unnumbered in assignCtlsToPopup.
        int ctlValue = 1000001;
        char numCtl = (char) data[0];
        PvxCanvas canvas = MainWin.highCanvas;
        TextPlaneView planeView = canvas.getTextPlaneView();
        if (canvas.getTextPlaneModel().isCtrlAdded()) {
            planeView.speedVisible();
        }
        // Cell hundredths become pixels. For example, a decoded 250 with a char width of 8 gives
        // 250 / 100 × 8 = 20.
        int x = (int) (javxclientcontrol.JavXUtil
                .byteToFloat(data[1], data[2]) / 100.0F * (float) canvas
                .getTextPlaneModel().getCharWidth());
        int y = (int) (javxclientcontrol.JavXUtil
                .byteToFloat(data[3], data[4]) / 100.0F * (float) canvas
                .getTextPlaneModel().getCharHeight());
        String dataStr = javxclientcontrol.JavXUtil.arrayToString(data, 5);
        // Each pass consumes one definition. getMenuHash stores the rest of the text under
        // "dataStr". A ":[" after position 0 starts an item list, and otherwise the next '['
        // starts a top-level list. A false result ends the call before anything is shown. The loop
        // stops when one character or fewer is left.
        while (dataStr.length() > 1) {
            colBrc = dataStr.indexOf(":[");
            if (colBrc > 0) {
                colBrc++;
                if (!getMenuHash(dataStr, colBrc, false, menuItems, false)) {
                    return;
                }
                dataStr = (String) menuItems.get("dataStr");
            } else {
                colBrc = dataStr.indexOf('[');
                if (!getMenuHash(dataStr, colBrc, true, topMenu, false)) {
                    return;
                }
                dataStr = (String) topMenu.get("dataStr");
            }
        }
        // "dataStr" only carries parse state and must not reach createMenuComponent as a menu
        // entry.
        if (menuItems.containsKey("dataStr")) {
            menuItems.remove("dataStr");
        }
        if (topMenu.containsKey("dataStr")) {
            topMenu.remove("dataStr");
        }
        popup = (PvxPopup) createMenuComponent(topMenu, menuItems,
                ctlValue, false);
        // With flag 'N', entries still holding 1000001 are numbered 1, 2, 3… level by level.
        if (numCtl == 'N') {
            assignCtlsToPopup(0, popup.getSubElements());
            popup.setNumCtl(numCtl);
        }
        // Position 0,0 means no explicit position, so the popup opens at the invoker and point the
        // view recorded.
        if (x == 0 && y == 0) {
            popup.show(planeView.getPopupInvoker(), planeView
                    .getPopX(), planeView.getPopY());
        } else {
            popup.show(planeView.getImplComponent(), x, y);
        }
        if (popup != null) {
            popup.setVisible(true);
            popup.requestFocus(true);
        }
        setPopupVis(true);
        pvxHost.doNotSynAck(true);
        // Clearing the invoker means a recorded position is used at most once.
        planeView.setPopupInvoker(null, 0, 0);
    }

    /**
     * Numbers the unnumbered menus and items of one level in order. It then gathers all their
     * children into one array and handles them in a single recursive call. A JPopupMenu gets no
     * number itself, only its children. Returns the last number given out. For example, starting
     * at 0 with items A and B and a menu C holding D, the result is A=1, B=2, C=3, D=4, and 4 is
     * returned.
     */
    public int assignCtlsToPopup(int ctlValue, MenuElement mns[]) {
        if (mns.length > 0) {
            int totalChildrem = 0;
            ArrayList childrenVec = new ArrayList();
            for (int indx = 0; indx < mns.length; indx++) {
                if (mns[indx] instanceof JPopupMenu) {
                    JPopupMenu pvxMnuComp = (JPopupMenu) mns[indx];
                    pvxMnuComp.getComponent();
                    if (pvxMnuComp.getSubElements().length > 0) {
                        totalChildrem += pvxMnuComp.getSubElements().length;
                        MenuElement subsChildren[] = pvxMnuComp.getSubElements();
                        childrenVec.add(subsChildren);
                    }
                } else if (mns[indx] instanceof pvxMenu) {
                    pvxMenu pvxMnuComp = (pvxMenu) mns[indx];
                    if (pvxMnuComp.ctlValue == 1000001) {
                        ctlValue++;
                        pvxMnuComp.ctlValue = ctlValue;
                    }
                    if (pvxMnuComp.getSubElements().length > 0) {
                        totalChildrem += pvxMnuComp.getSubElements().length;
                        MenuElement subsChildren[] = pvxMnuComp.getSubElements();
                        childrenVec.add(subsChildren);
                    }
                } else if (mns[indx] instanceof pvxMenuItem) {
                    pvxMenuItem pvxMnuComp = (pvxMenuItem) mns[indx];
                    if (pvxMnuComp.ctlValue == 1000001) {
                        ctlValue++;
                        pvxMnuComp.ctlValue = ctlValue;
                    }
                }
            }
            int numSubs = childrenVec.size();
            if (numSubs > 0) {
                MenuElement totSubs[] = new MenuElement[totalChildrem];
                int destPos = 0;
                for (int cx = 0; cx < numSubs; cx++) {
                    MenuElement element[] = (MenuElement[]) childrenVec.get(cx);
                    System.arraycopy(element, 0, totSubs, destPos, element.length);
                    destPos += element.length;
                }
                ctlValue = assignCtlsToPopup(ctlValue, totSubs);
                return ctlValue;
            }
            return ctlValue;
        }
        return ctlValue;
    }

    /**
     * Does nothing when no popup exists.
     */
    public void destroyPopupMenu() {
        if (popup != null) {
            popup.removeAll();
            popup.setVisible(false);
            popup = null;
        }
    }

    /**
     * Expects a popup from addPopupMenu. Returns the flag that was stored only when it was 'N'.
     */
    public char finalizeUpPopup() {
        setPopupVis(false);
        popup.setResponded(true);
        return popup.getNumCtl();
    }

    public void gotoMenuBar() {
        if (MainWin != null) {
            JFrame topFrame = (JFrame) MainWin.highCanvas
                    .getTextPlaneView().getTopFrame();
            // getMenu(0) is null on an emptied bar, or when the first entry is a plain item.
            if (topFrame != null && topFrame.getJMenuBar() != null && topFrame.getJMenuBar().getMenu(0) != null) {
                topFrame.getJMenuBar().getMenu(0).setSelected(true);
            } else {
                Container applet = this.applet;
            }
        }
    }

    /**
     * The old bar is swapped for an empty JMenuBar rather than null, so later getJMenuBar calls
     * find a bar. A frame without a bar has its menus on MainWin (see addMenuBar), whose bar goes.
     */
    public void removeMenuBar() {
        JFrame topFrame = (JFrame) MainWin.highCanvas.getTextPlaneView().getTopFrame();
        if (topFrame != null && topFrame.getJMenuBar() == null) {
            topFrame = MainWin;
        }
        if (topFrame != null && topFrame.getJMenuBar() != null) {
            topFrame.invalidate();
            JMenuBar menBar = topFrame.getJMenuBar();
            menBar.removeAll();
            topFrame.remove(menBar);
            JMenuBar filler = new JMenuBar();
            topFrame.setJMenuBar(filler);
            topFrame.validate();
        }
        if (topFrame instanceof MainWindow) {
            ((MainWindow) topFrame).positionStatBar(topFrame);
        }
    }

    /**
     * Falls back to MainWin's bar when the top frame has none. The bar is emptied and hidden
     * rather than replaced.
     */
    public void clearMenuBar() {

        JFrame topFrame = (JFrame) MainWin.highCanvas.getTextPlaneView().getTopFrame();
        if (topFrame != null) {
            JMenuBar menBar = topFrame.getJMenuBar();
            if (menBar == null) {
                topFrame = MainWin;
                menBar = MainWin.getJMenuBar();
            }
            if (menBar == null) {
                return;
            }
            menBar.removeAll();
            menBar.setVisible(false);
            topFrame.setMenuBar(null);
        }
    }

    /**
     * Unknown keys and entries that are not buttons report different codes to the host.
     */
    public void radioButtonOff(String rctl) {
        if (highActiveCtrls.containsKey(rctl)) {
            Object ob = highActiveCtrls.get(rctl);
            if (ob instanceof JToggleButton) {
                JToggleButton rdio = (JToggleButton) highActiveCtrls.get(rctl);
                // A key like "grp:1" names its group as "grp". Swing's ButtonGroup ignores
                // setSelected(false) on its selected member. The button is therefore taken out of
                // the group, cleared and put back.
                if (rctl.indexOf(":") >= 0) {
                    pvxButtonGroup bg = (pvxButtonGroup) highActiveCtrls.get(rctl.substring(0, rctl.indexOf(":")));
                    bg.remove(rdio);
                    rdio.setSelected(false);
                    bg.add(rdio);
                } else {
                    rdio.setSelected(false);
                }
            } else if(ob instanceof AbstractButton) {
                ((AbstractButton)ob).setSelected(false);
            } else {
                pvxHost.synCan(26);
            }
        } else {
            pvxHost.synCan(65);
        }
    }

    /**
     * Check boxes, radio and toggle buttons are only marked selected. Other PvxButtonComponent
     * entries (push and tri-state buttons) are clicked instead.
     */
    public void buttonON(String ctl, Hashtable highActiveCtrls) throws NullPointerException {
        if(highActiveCtrls.containsKey(ctl)) {
            Object ob = highActiveCtrls.get(ctl);
            if(ob instanceof JToggleButton) {
                AbstractButton b = (AbstractButton)ob;
                b.setSelected(true);
            } else if(ob instanceof PvxButtonComponent) {
                PvxButtonComponent b = (PvxButtonComponent)ob;
                b.doClick(500);
            } else {
                pvxHost.synCan(26);
            }
        } else {
            pvxHost.synCan(65);
        }
    }

    /**
     * The code after the switch runs only for the majors that break. For 71, 76 and 77 the stored
     * object must be a JScrollPane. For 108 the text field is toggled first, and then the view
     * inside areaScrl1.
     */
    public void enableCtrl(String ctl, boolean enabled, Hashtable highActiveCtrls) 
        throws NullPointerException {
        Component txtcomp;
        if(highActiveCtrls.containsKey(ctl)) {
            MainWin.highCanvas.getTextPlaneView().speedVisible();
            PvxComponent jc = (PvxComponent)highActiveCtrls.get(ctl);
            switch (jc.getMajor()) {
                case 71:
                case 76:
                case 77:
                break;

                case 108:
                pvxSingleLine txtFld = ((pvxVarListBox)highActiveCtrls.get(ctl)).txtFld;
                txtFld.setEnabled(enabled);
                txtFld.setEditable(enabled);
                break;

                default:
                Object obj = highActiveCtrls.get(ctl);
                if(obj instanceof ButtonGroup) {
                    ButtonGroup bg = (ButtonGroup)obj;
                    Enumeration e = bg.getElements();
                    while(e.hasMoreElements()) {
                        ((JToggleButton)e.nextElement()) .setEnabled(enabled);
                    }
                } else {
                    if(obj instanceof JScrollPane) {
                        txtcomp = ((JScrollPane)obj).getViewport().getView();
                    } else {
                        txtcomp = (JComponent)obj;
                    }
                    // Text components also become read-only when disabled, so they cannot be typed
                    // into.
                    txtcomp.setEnabled(enabled);
                    if(txtcomp instanceof JTextComponent) {
                        ((JTextComponent)txtcomp).setEditable(enabled);
                    }
                }
                return;
            }
            JScrollPane sp;
            if(jc.getMajor() == 108) {
                sp = ((pvxVarListBox)highActiveCtrls.get(ctl)).areaScrl1;
            } else {
                sp = (JScrollPane)highActiveCtrls.get(ctl);
            }
            txtcomp = sp.getViewport().getView();
            txtcomp.setEnabled(enabled);
            if(txtcomp instanceof JTextComponent) {
                ((JTextComponent)txtcomp).setEditable(enabled);
            }
        }
    }

    /**
     * A group hides each member. Unknown keys are ignored.
     */
    public void hideCtrl(String ctl, Hashtable highActiveCtrls) throws NullPointerException {
        if(highActiveCtrls.get(ctl) instanceof ButtonGroup) {
            ButtonGroup bg = (ButtonGroup)highActiveCtrls.get(ctl);
            Enumeration e = bg.getElements();
            while(e.hasMoreElements()) {
                ((JToggleButton)e.nextElement()).setVisible(false);
            }
        } else if(highActiveCtrls.containsKey(ctl)) {
            JComponent b = (JComponent)highActiveCtrls.get(ctl);
            b.setVisible(false);
        }
    }

    /**
     * A group shows each member. Unknown keys are ignored.
     */
    public void showCtrl(String ctl, Hashtable highActiveCtrls) throws NullPointerException {
        if(highActiveCtrls.get(ctl) instanceof ButtonGroup) {
            ButtonGroup bg = (ButtonGroup)highActiveCtrls.get(ctl);
            Enumeration e = bg.getElements();
            while(e.hasMoreElements()) {
                ((JToggleButton)e.nextElement()).setVisible(true);
            }
        } else if(highActiveCtrls.containsKey(ctl)) {
            JComponent b = (JComponent)highActiveCtrls.get(ctl);
            b.setVisible(true);
        }
    }

    /**
     * Groups are reported as 'R'. The major is read as a char, so each upper- and lower-case
     * letter share one branch. Returns null for an unknown key, an unhandled kind, or a group with
     * nothing selected.
     */
    public byte[] getTriState(String ctl, Hashtable highActiveCtrls) {
        byte returnTxt[] = (byte[]) null;
        char maj;
        PvxComponent jc = null;
        if (highActiveCtrls.containsKey(ctl)) {
            if(highActiveCtrls.get(ctl) instanceof ButtonGroup) {
                maj = 'R';
            } else {
                jc = (PvxComponent)highActiveCtrls.get(ctl);
                maj = (char)jc.getMajor();
            }
            switch(maj) {
                case 66:
                case 98:
                returnTxt = ((pvxButton)jc).getActivatedBy().getBytes();
                break;

                case 67:
                case 99:
                pvxCheck cb = (pvxCheck)jc;
                returnTxt = cb.getChkState().getBytes();
                break;

                case 82:
                case 114:
                ButtonGroup bg = (ButtonGroup)highActiveCtrls.get(ctl);
                Enumeration e = bg.getElements();
                // If several members are selected, the last one in group order supplies the state.
                while(e.hasMoreElements()) {
                    JToggleButton rb = (JToggleButton)e.nextElement();
                    if(rb.isSelected()) {
                        if(rb instanceof pvxRadio) {
                            returnTxt = ((pvxRadio)rb).getChkState();
                        } else {
                            returnTxt = ((pvxToggle)rb).getChkState();
                        }
                    }
                }
                break;

                case 84:
                case 116:
                pvxTriBtn tb = (pvxTriBtn)jc;
                returnTxt = tb.getTriState();
                break;

                default:
                break;
            }
        } else {
            pvxHost.synCan(65);
        }
        return returnTxt;
    }

    /**
     * indx counts from 1 for drop boxes and list boxes, so 1 gives the first item. Tables and
     * trees get indx unchanged. An index past the end reports to the host and returns null, as
     * does an unknown key.
     */
    public byte[] findInCtrl(String ctl, int indx) throws NullPointerException {
        byte returnTxt[] = (byte[]) null;
        if (highActiveCtrls.containsKey(ctl)) {
            PvxComponent jc = (PvxComponent)highActiveCtrls.get(ctl);
            switch(jc.getMajor()) {
                case 68:
                pvxDropBox db = (pvxDropBox)highActiveCtrls.get(ctl);
                indx--;
                if (db.getItemCount() > indx) {
                    returnTxt = db.getItemAt(indx) .toString() .getBytes();
                } else {
                    pvxHost.synCan(11);
                }
                break;

                case 71:
                case 126:
                JScrollPane tableScrl = (JScrollPane)highActiveCtrls.get(ctl);
                pvxTable tb = (pvxTable)tableScrl.getViewport().getView();
                returnTxt = tb.findTxt(indx);
                break;

                case 76:
                case 108:
                JScrollPane sp;
                if(jc.getMajor() == 108) {
                    sp = ((pvxVarListBox)highActiveCtrls.get(ctl)).areaScrl1;
                } else {
                    sp = (JScrollPane)highActiveCtrls.get(ctl);
                }
                pvxListBox lb = (pvxListBox)sp.getViewport().getView();
                DefaultListModel lbm = (DefaultListModel)lb.getModel();
                indx--;
                if (lbm.getSize() > indx) {
                    returnTxt = lbm.getElementAt(indx) .toString().getBytes();
                } else {
                    pvxHost.synCan(11);
                }
                break;

                case 101:
                JScrollPane treeScrll = (JScrollPane)highActiveCtrls.get(ctl);
                pvxTree tree = (pvxTree)treeScrll.getViewport().getView();
                returnTxt = tree.findTxt(indx);
                break;

                default:
                break;
            }
        } else {
            pvxHost.synCan(65);
        }
        return returnTxt;
    }

// This part reads, writes, loads, locks and removes controls, and runs grid operations on them.
// It uses these members declared elsewhere in the class:
//   public void gotoCtrl(String ctl, Hashtable highActiveCtrls) throws NullPointerException
//   public PvxCanvas getHighCanvas()

	//*****************************************************************************************
	// Method to read from a controllable type
	//******************************************************************************************
	public byte[] readTxtCtrl(String ctl) throws NullPointerException
	{
		byte[] returnTxt = null;
		if (highActiveCtrls.containsKey(ctl))
		{
			PvxComponent jc = resolveScrollPane(ctl, highActiveCtrls);
			switch (jc.getMajor())
			{
				case 68:
				{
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
					pvxSingleLine txtFld = ((pvxVarListBox) highActiveCtrls.get(ctl)).txtFld;
					returnTxt = txtFld.getPvxText();

				} break;	

			}
		}
		else if (ctl.equalsIgnoreCase("ctl0"))
		{
			// ctl0 reads the caption of the top frame
			JFrame tf = (JFrame)MainWin.highCanvas.getTextPlaneView().getTopFrame();
			if (tf !=null)
			{
				String retString = tf.getTitle();
				int len = retString.length();
				// The caption reply is a 3-byte header (0, -1, -1) followed by one byte per title
				// character, keeping only the low 8 bits of each char. For example, the title "Ab"
				// gives {0, -1, -1, 65, 98}, 5 bytes in all.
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
		// This is null when the control is unknown, when its major code has no case above, when a
		// drop box has nothing selected, or when ctl0 has no top frame.
		return  returnTxt;
		
	}

	public byte[] readTxtCtrlBytes(String ctl, Hashtable highActiveCtrls) throws NullPointerException
	{
		// If the control is missing or its major code has no case below, the caller gets this
		// 3-byte all-zero array rather than null.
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
					// A var list box keeps its list inside areaScrl1, so the list is pulled from
					// that viewport before the cast below.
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
	 * Unwraps a scroll pane to the component it shows. That view must itself be a PvxComponent, or
	 * the cast throws ClassCastException.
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
	public void loadTxtCtrl(byte[] die, String ctl) throws NullPointerException,ArrayIndexOutOfBoundsException
	{
		// The insert position comes from bytes 2 and 3 and is read before the lookup. A message
		// shorter than 4 bytes therefore throws even when the control is unknown.
		int insrtPos = JavXUtil.byteToInt(die[2],die[3]);

		if (highActiveCtrls.containsKey(ctl))
		{
			PvxComponent jc = (PvxComponent) highActiveCtrls.get(ctl);
			if (jc instanceof pvxScrollPane)
			{
				JScrollPane sp = (JScrollPane) jc;
				jc = (PvxComponent) sp.getViewport().getView();
			};
			if (jc instanceof pvxVarListBox)
			{
				pvxVarListBox ov = (pvxVarListBox) jc;
				jc = ov.getListBox();
			}
			// Loads the list text component only when it is not already loading, so a load in
			// progress is not restarted.
			if (jc instanceof SwingListTextComponent && !((SwingListTextComponent) jc).isLoading())
			{
				((SwingListTextComponent) jc).load((SwingDefaultTextPlaneView) getHighCanvas().getTextPlaneView());
			}
				
			String txt = "";
			byte jcMajor = jc.getMajor();
			// Grid messages carry a second int in bytes 4 and 5, so their text starts at byte 6
			// instead of byte 4.
			if (jcMajor == 71 )
			{
				byte TLB4 = die[4], TLB5 = die[5];
				txt = JavXUtil.arrayToString(die,6);
				PvxGrid grid = (PvxGrid) jc;
				grid.loadXTxt(txt,insrtPos, JavXUtil.byteToInt(TLB4,TLB5));
			} else
			{
				txt = JavXUtil.arrayToString(die,4);
				switch (jcMajor)
				{
					case 68: {
								// The drop box is taken from the raw map entry, not from the
								// unwrapped jc.
								pvxDropBox db = (pvxDropBox) highActiveCtrls.get(ctl);
								db.loadTxt(txt,insrtPos);
							  } break;
					case 76: case 108:
							   pvxListBox lb = (pvxListBox) jc;
							   lb.loadTxt(txt,insrtPos);break;
					
					case 101: 
								pvxTree tree = (pvxTree) jc; 
								// The tree receives the insert position reduced by one.
								tree.loadTxt(txt,insrtPos-1); break;
					
					// For a table, an insert position of -1 is passed on as -3.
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
			String txt = JavXUtil.arrayToString(writeData, 4);
			switch (jc.getMajor())
			{
				case 68:
				{
					pvxDropBox db = (pvxDropBox) highActiveCtrls.get(ctl);
					// A -1 in byte 2 means select by text. Otherwise bytes 2 and 3 hold a 1-based
					// index, so n selects entry n-1.
					if (writeData[2] == -1) db.setPvxSelectedItem(txt);
					else
					{
						int rowCnt = db.getModel().getSize();
						// An empty drop box leaves the selection unchanged and reports nothing.
						if (rowCnt == 0) break;
						int nwIndx = JavXUtil.byteToInt(writeData[2],writeData[3])-1;
						db.setPvxSelectedIndex(nwIndx);
					}
				} break;	
				
				case 71: case 126:
				{
					JScrollPane sp2 = (JScrollPane) highActiveCtrls.get(ctl);
					pvxTable tl = (pvxTable) sp2.getViewport().getView();
					if (writeData[2] == -1)
					{
						tl.setSelectedVal(txt);
						break;
					}
					int indx = JavXUtil.byteToInt(writeData[2],writeData[3])-1;
					int rowCnt = tl.getRowCount();
					if (rowCnt == 0) break;
					// An index at or past the row count is reported with synCan(11) and changes
					// nothing.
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
					
						Rectangle rect = tl.getCellRect(indx,0,true);
						if (rect!=null)
						{
							// speedVisible runs on the text plane view before the table scrolls
							// the row into view.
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
						// Index 0 on the wire becomes -1 here and clears the selection.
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
					
				case 108:
				{
					pvxSingleLine txtFld = ((pvxVarListBox) highActiveCtrls.get(ctl)).txtFld;
					txtFld.setEditable(editable);
				} break;

				// Any control that is not a text component is left unchanged, because the cast
				// failure is caught.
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
			// ctl must be present in highActiveCtrls; otherwise jc is null when setFocusVal is
			// called. A scroll pane passes the flag to its view only when that view is a
			// PvxComponent.
			PvxComponent jc = (PvxComponent) highActiveCtrls.get(ctl);
			if (jc instanceof JScrollPane)
			{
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
		if (highActiveCtrls.containsKey(ctl))
		{
        JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
        PvxGrid pg = (PvxGrid) sp1.getViewport().getView();
        pg.AddRwCl(col,row);
		}
		else 
		{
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
		PvxWindow pvxWind = (PvxWindow) initPvxWind;
		// The superclass removal runs first. A null window then selects the global controls and
		// the main window's layered pane.
		super.removeCtrl(ctl, pvxWind);
		Component comp = null;
		Hashtable highActiveCtrls;
		Container lp;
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
					// The button group is stored under "Ctl" plus the button's ctlValue.
					String ctlValue = "Ctl";
					JToggleButton r =(JToggleButton) highActiveCtrls.get(ctl);
					r.setVisible(false);
					
					//Get the key of the button group this button belongs to
					if (highActiveCtrls.get(ctl) instanceof pvxRadio)
					{
						ctlValue += Integer.toString(((pvxRadio)r).ctlValue);
					} else 
					{
						ctlValue += Integer.toString(((pvxToggle)r).ctlValue);
					}
					
					ButtonGroup bg = (ButtonGroup)highActiveCtrls.get(ctlValue);
					bg.remove(r);
					highActiveCtrls.remove(ctl);
					// The group entry is dropped once its last button is gone, so an empty group
					// never stays in the map.
					if (! bg.getElements().hasMoreElements()) 
					{
						highActiveCtrls.remove (ctlValue); 
					}	
					if (r == getHighCtrl()) setHighCtrl(null);
					lp.remove(r);
					comp = r;
				} break;
					

				case 45: case 124:
				{
					// Removing a window scrollbar gives back the space it took. Major 45 shrinks
					// the height by one character height. The other case shrinks the width by the
					// character width plus 7, so a width of 8 frees 15.
					if ((((pvxScroll) jc).windowScroll))
					{
						if ((jc.getMajor()) == 45)
						{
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
					// Only tables wrapped in a pvxScrollPane are removed here; any other form is
					// left in place.
					if (jc instanceof pvxScrollPane)
					{
						pvxScrollPane pscrl = (pvxScrollPane) jc;
						pscrl.setVisible(false);
						highActiveCtrls.remove(ctl);
						lp.remove(pscrl);
						// The table is cleared and detached from its viewport. comp then points at
						// the table so the check below compares against it.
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
			// Stops the high control from referring to a component that has just been removed.
			if (getHighCtrl() == comp) setHighCtrl(null);
		}
		else pvxHost.synCan(65);
	}
	
	//********************************************************************************************
	// Method to read a grid control.
	//********************************************************************************************
	public byte[] gridRead(byte[] die, Hashtable highActiveCtrls)
	{
		// The control key is "Ctl" followed by the number in bytes 0 and 1.
		String ctl = "Ctl"+Integer.toString(
					 JavXUtil.byteToInt(die[0],die[1]));
		byte[] retDta = null;
		if (highActiveCtrls.containsKey(ctl))
		{
			byte min = die[2];
        JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
        PvxGrid pg = (PvxGrid) sp1.getViewport().getView();
			// Byte 2 selects the operation. Any value other than 78 or 32 is reported with
			// synCan(98).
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
			// If the entry is not a scroll pane showing a PvxGrid, nothing happens and nothing is
			// reported.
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
	public void gridWrite(byte[] die, Hashtable highActiveCtrls)
	{
		String ctl = "Ctl"+Integer.toString(
					 JavXUtil.byteToInt(die[0],die[1]));
	
		if (highActiveCtrls.containsKey(ctl))
		{
        JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
        PvxGrid pg = (PvxGrid) sp1.getViewport().getView();
			// The column is in bytes 2-3, the row in bytes 4-5, and the cell text starts at byte
			// 6.
			int col = JavXUtil.byteToInt(die[2],die[3]);
			int row = JavXUtil.byteToInt(die[4],die[5]);
			String var = JavXUtil.arrayToString(die,6);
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
	public byte[] gridSelect(byte[] die, Hashtable highActiveCtrls)
	{
		String ctl = "Ctl"+Integer.toString(
					 JavXUtil.byteToInt(die[0],die[1]));
		byte[] retDta = null;
		if (highActiveCtrls.containsKey(ctl))
		{
			byte min = die[2];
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
					// A range select needs at least 11 bytes: column, row, column count and row
					// count, each taking two bytes from byte 3 on.
					int col = JavXUtil.byteToInt(die[3],die[4]);
					int row = JavXUtil.byteToInt(die[5],die[6]);
					int forCols = JavXUtil.byteToInt(die[7],die[8]);
					int forRows = JavXUtil.byteToInt(die[9],die[10]);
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
		// The cell 0,0 cannot be searched and is reported with synCan(60) before any lookup.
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
		// The cell 0,0 means the control itself, so focus goes to it rather than to a cell.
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
        pg.setAuto(true);
		}
		else
		{
			pvxHost.synCan(65);
		}
	}

/**
* Swing implementation of the GUI manager: focus handling, session
* start and end, window geometry and sizing, icon and file selection helpers,
* and a comparator for button placement.
*/
    /**
    * Main window of the session
    */

    /**
    * Overridden method that obtains the topmost JFrame for the current
    * Swing Component
    *                                                                     <br>
    * @param cmp              Component for which topmost JFrame is desired
    *                                                                     <br>
    * @return                 topmost JFrame for current Swing Component
    */
    public JFrame getTopFrame(Component cmp)
    {
        JFrame topWind = null;

        if (cmp != null)
        {
            Object anchorpoint;

            /* Get the Container. */
            anchorpoint = cmp.getParent();

            // The walk starts at the parent, so a JFrame passed in directly is not returned. It
            // stops at the first JFrame or JApplet, and reaching a JApplet first yields null.
            while ( ! ( (anchorpoint instanceof JFrame) ||
                        (anchorpoint instanceof JApplet) ) &&
                    (anchorpoint != null) )
            {
                anchorpoint = ((Component) anchorpoint).getParent();
            }

            if (anchorpoint instanceof JFrame)
            {
                topWind = (JFrame) anchorpoint;
            }
            else
            {
                topWind = null;
            }
        }

        return topWind;
    }

    /**
    * Overridden method that causes the focus on the specified control.
    * If the control is in a hidden or disabled state a Controls Not Available
    * condition is triggered.
    *                                                                     <br>
    * @param ctl              Control ID of control that focus is to be set on
    * @param highActiveCtrls  GUI object hash of the active forms controls
    */
    public void gotoCtrl(String ctl, Hashtable highActiveCtrls)
        throws NullPointerException
    {
        if (highActiveCtrls.containsKey(ctl))
        {
            PvxComponent jc = (PvxComponent) highActiveCtrls.get(ctl);

            JComponent jcomp = null;
            if (jc instanceof JComponent)
            {
                jcomp = (JComponent) jc;

                //if the control already has focus then do not attempt to set it.
                if (jcomp.hasFocus())
                {
                    return;
                }

                //If the control is disabled send a controls not available synpoint
                if (!jcomp.isEnabled() || !jcomp.isVisible())
                {
                    pvxHost.synCan(13);
                    return;
                }
                //Some pvx components are focusable only when selected.
                jcomp.setRequestFocusEnabled(true);
            }

            //special handling for combos and radio groups.
            switch (jc.getMajor())
            {
                case 'D':
                    {
                        pvxDropBox db = (pvxDropBox) highActiveCtrls.get(ctl);
                        db.requestFocus();
                        return;
                    }

                case 'G':
                    JScrollPane sp1 = (JScrollPane) highActiveCtrls.get(ctl);
                    PvxGrid pg = (PvxGrid) sp1.getViewport().getView();
                    pg.gotoCell(false);
                    return;

                case 'R':
                case 'r':
                    if (ctl.indexOf(':') == -1)
                    {
                        // The ctl is really a radio group.
                        // If the radio group already has focus
                        // return
                        boolean hasFcs = false;
                        boolean btnenabled = false;
                        pvxButtonGroup bg = (pvxButtonGroup) highActiveCtrls.get(ctl);

                        //In JRadioButton we get Boolean based feedback. This feedback tells us
                        //if the button is selected or not, but if all buttons are unselected we
                        // still get a true. Perhaps an responce to focus on the group? The only way
                        // I can tell for sure which button of the group has focus is to run through
                        // the buttongroups and check.
                        JToggleButton rd = (JToggleButton) bg.getElements().nextElement();
                        //Check the focusValue against large int which indicates that this
                        //radio is value based and can be focused any time
                        int fcsVal = 0;
                        if (rd instanceof pvxRadio)
                        {
                            fcsVal = ((pvxRadio) rd).focusValue;
                        }

                        // A focusValue of 32000 or more skips the per-button scan, so no
                        // availability check and no sendCtl happen. Buttons that are not pvxRadio
                        // keep 0 and are always scanned.
                        if (fcsVal < 32000)
                        {
                            Enumeration rde = bg.getElements();
                            // The scan stops at the first button that has focus, so btnenabled
                            // covers only the buttons up to that one. If no button is enabled and
                            // visible, the controls-not-available signal is sent instead of moving
                            // focus.
                            while (rde.hasMoreElements())
                            {
                                rd = (JToggleButton) rde.nextElement();
                                hasFcs = rd.hasFocus();
                                if (rd.isEnabled() && rd.isVisible())
                                {
                                    btnenabled = true;
                                }

                                if (hasFcs)
                                {
                                    break;
                                }
                            }

                            if (!btnenabled)
                            {
                                pvxHost.synCan(13);
                                return;
                            }

                            if (!hasFcs)
                            {
                                // The host is told about the focusValue only when focus is
                                // entering the group from outside. Focus then goes to the group's
                                // first button whether or not the value was sent.
                                pvxHost.sendCtl(fcsVal);
                            }
                        }

                        ((JToggleButton) bg.getElements().nextElement()).requestFocus();

                        return;
                    }
                    // A radio id containing ':' names a single button rather than the group, so it
                    // falls through to the generic focus path below.
                    break;

                case 'l':
                    ((pvxVarListBox) highActiveCtrls.get(ctl)).txtFld.requestFocus();

                    return;

                default:
                    break;
            }

            try
            {
                Object obj = highActiveCtrls.get(ctl);
                // A scroll pane wraps the real control, so focus must go to its viewport view. Any
                // stored object that is neither a JScrollPane nor a JComponent ends up in the
                // ClassCastException handler.
                if (obj instanceof JScrollPane)
                {
                    //placing focus on the scrollpane will not working, place focus on the view.
                    ((JScrollPane) obj).getViewport().getView().requestFocus();
                }
                else
                {
                    ((JComponent) obj).requestFocus();
                }
            }
            catch(ClassCastException cce)
            {
                //Got neither a JComponent nor a ScrollPane.
                pvxHost.synCan(65);
            }
        }
        else
        {
                pvxHost.synCan(65);
        }
    }

    public void focusUpdate(FocusEvent focusEvent, PvxComponent focusSubject)
    {
        PvxCanvas highCanvas = MainWin.highCanvas;
        String message = focusSubject.getMessage();

        if (message == null)
        {
            message = "";
        }

        StatusBar statusBar = (StatusBar) highCanvas.getTextPlaneView().getStatusBar();

        if (focusSubject.hasFocus())
        {
            if ((statusBar != null) && !message.equals(""))
            {
                // The status bar's message before focus came is kept in prevMess and written
                // back on a permanent focus loss. A temporary loss, such as the window being
                // deactivated, leaves the status bar unchanged.
                prevMess = statusBar.getMessage();
                statusBar.setMessage(message);
            }
        }
        else
        if (!focusEvent.isTemporary())
        {
            //focus permanently moved away from this pvx component...
            if ((statusBar != null) && !message.equals(""))
            {
                statusBar.setMessage(prevMess);
            }

            //Button components with Signal Only, set
            //request focus disabled on the control
            if ((focusSubject instanceof PvxButtonComponent)             &&
                (((PvxButtonComponent) focusSubject).getSignalOnly())    &&
                (focusSubject instanceof JComponent))
            {
                ((JComponent) focusSubject).setRequestFocusEnabled(false);
            }
        }

        super.focusUpdate(focusEvent, focusSubject);     //PvxGUIManager
    }

    public void invokeInEventQue(Runnable runObj)
        throws Exception
    {
        // invokeAndWait throws if called on the event dispatch thread itself, so that case is
        // handed to the superclass instead.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeAndWait(runObj);
        }
        else
        {
            super.invokeInEventQue(runObj); //PvxGUIManager
        }
    }

    public Container getCurrentWindowContainer()
    {
       return ((Container) MainWin.highDesktop);
    }

    /**
    * Gets a pointer to the current canvas
    *                                                                     <br>
    * @return                 Canvas used in current window context
    */
    public PvxCanvas getHighCanvas() 
    {
        if (MainWin == null)
        {
            return null;
        }
        else
        {
            return MainWin.highCanvas;
        }
    }

    /* Treated as signed when a security manager is present and allows
       the main window as a top level window without a warning. */
    public boolean isSigned()
    {
        boolean returnVal = false;

        SecurityManager security = System.getSecurityManager();

        if (security != null)
        {
            if ( security.checkTopLevelWindow(MainWin) )
            {
                returnVal = true;
            }
        }

        return returnVal;
    }


    /**
    * Overridden method invoked when starting a new session
    */
    public void initSession(PvxBaseWindow applet)
    {

        if ( UIManager.getSystemLookAndFeelClassName().equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel") )
        {
            windowPlaf = true;
        }
        else if ( UIManager.getSystemLookAndFeelClassName().equals("com.apple.mrj.swing.MacLookAndFeel") )
        {
            macPlaf = true;
        }

        //If we have font files defined load them into the jvm.
        if (pvxHost.params.containsKey("loadexternalfonts") )
        {
            String lFonts = (String)pvxHost.params.get("loadexternalfonts");
            StringTokenizer toke = new StringTokenizer(lFonts, ",");
            while (toke.hasMoreTokens())
            {
                //URL in String format
                String aFont = toke.nextToken();

                try
                {
                    // A font name is first looked up as a resource relative to this class and is
                    // used as an absolute URL only if no such resource exists. A failure is
                    // printed and loading continues with the next name.
                    URL fontURL = this.getClass().getResource(aFont);
                    //Means not in the package relativity
                    if (fontURL == null)
                    {
                        fontURL = new URL(aFont);
                    }

                    InputStream fontStream = fontURL.openStream();

                    try {
                        Font font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
                        GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
                        font.deriveFont(Font.PLAIN, 22.0F);
                    } finally {
                        fontStream.close();
                    }
                    System.out.println("Loaded Font: " + aFont);
                }
                catch (Exception e)
                {
                    System.out.println("Error loading Font: " + aFont);
                    System.out.println("Error Message: " + e.getMessage());
                }
            }
        }

        if (applet instanceof SwingWindow)
        {
            MainWin = new MainWindow((SwingWindow)applet, pvxHost);
        }
        else
        {
            MainWin = new MainWindow(null, pvxHost);
        }

        // Set Icon Image
        String val = pvxHost.params.get("wdwicon").toString();
        Image img;
        // "*" means no window icon, and a single blank maps to the "!clear" image. The raw value
        // is stored in the text plane model either way.
        if (val.equals("*"))
        {
            img = null;
        }
        else
        if (val.equals(" "))
        {
            img = uniGetImage("!clear", true, (Component)MainWin);
        }
        else
        {
            img = uniGetImage(val, true, (Component)MainWin);
        }
        MainWin.getCanvas().getTextPlaneModel().setNameOfWDWICON(val);
        setWDWICON(img);

        Toolkit toolkit;
        toolkit = MainWin.getToolkit();
        screenSize = toolkit.getScreenSize();


        if (applet != null)
        {
            if (pvxHost.params.containsKey("dialsonapplet"))
            {
                String mf = (String)pvxHost.params.get("dialsonapplet");
                if (mf.equals("true"))
                {
                    isDialsOnApplet = true;
                    // ismas90 is read only when dialsonapplet is "true" and an applet was passed
                    // in.
                    if (pvxHost.params.containsKey("ismas90"))
                    {
                        mf = (String)pvxHost.params.get("ismas90");
                        if (mf.equals("true"))
                        {
                            isMAS = true;
                        }
                    }
                }
            }
        }


    }

    /**
    * Overridden method that gets a value in bytes for the given key.
    * Keys starting with GETPARAM read an applet parameter.
    *                                                                   <br>
    * @param key    Key specifying process option
    *                                                                   <br>
    * @return     Value in byte[]
    */
    public byte[] getFINValue(String key)
    {
        if (  (key.toUpperCase().startsWith("GETPARAM")) && (key.length() > 9) &&
              (applet != null)                              )
        {
            // The key's first nine characters are dropped: "GETPARAM" plus one separator. For
            // example, "GETPARAM width" reads the applet parameter "width". One the applet does
            // not define, or a bare "GETPARAM", is left to super.
            String value = ((Applet)applet).getParameter(key.substring(9).trim());
            if (value != null) return value.getBytes();
        }

        //let super handle
        return super.getFINValue(key);
    }

    public void endSession(PvxBaseWindow applet)
    {
        if (MainWin == null)
        {
            return;
        }

        MainWin.setVisible(false);

        //Remove the main window
        MainWin.destroyNxtWind((char)255);  //0xff = Decimal 255


        // Remove the base internal frame from the active windows
        JavXInternalFrame bsfrm = (JavXInternalFrame) ActiveWindows.get("Window1");
        // The base frame is taken out of ActiveWindows under the fixed key "Window1" before it is
        // disposed.
        ActiveWindows.remove("Window1");

        /* Call removeAllListeners to cleanup what was the topstatusbar listener,
        ** the canvas is exiting, we need to cleanup before it is disposed of. */
        bsfrm.getCanvas().getTextPlaneView().removeAllListeners();

        bsfrm.setVisible(false);
        bsfrm.dispose();

        // The frame is removed from the applet's desktop container only when that container
        // exists.
        if ((applet != null) && (((PvxWindow)applet).getDeskTopContainer() != null)) 
        {
            ((PvxWindow)applet).getDeskTopContainer().remove(bsfrm);
        }


        MainWin.dispose();
    }

    /**
    * Overridden method that gets the number of viewable columns and rows for
    * the supplied object, if no object is supplied the top PVX GUI
    * object is used
    *                                                                     <br>
    * @param pvxObject        Optional window object
    *                                                                     <br>
    * @return                 number of viewable columns and rows
    */
    public Point getViewableColumnsRow(PvxWindow pvxObject)
    {
        int vwCols = 0;
        int vwRows = 0;
        PvxCanvas tp = (PvxCanvas) getHighCanvas();
        Frame topFrm = tp.getTextPlaneView().getTopFrame();
        Insets frmInsets;

        if (topFrm != null)
        {
            frmInsets = topFrm.getInsets();
        }
        else
        {
            frmInsets = new Insets(0,0,0,0);
        }

        if (pvxObject instanceof JavXInternalFrame)
        {
            vwCols = 0x12;
            vwRows = 6;

            JavXInternalFrame topIntrnal = (JavXInternalFrame) pvxObject;
            frmInsets = topIntrnal.getInsets();

            // Columns are computed from the width inside the insets. For example, width 800 with
            // insets of 4 and 4 and a char width of 8 gives 99 columns.
            vwCols = topIntrnal.getWidth() - (frmInsets.left + frmInsets.right);
            vwCols /= tp.getTextPlaneModel().getCharWidth();

            // Only the top inset is taken off the height of an internal frame; the bottom inset is
            // not subtracted. For example, height 400 minus top inset 24 with a char height of 16
            // gives 23 rows.
            int tpRows = topIntrnal.getHeight() - frmInsets.top;
            vwRows = tpRows / tp.getTextPlaneModel().getCharHeight();
        }
        else
        if (topFrm != null)
        {

            vwCols = topFrm.getWidth() - (frmInsets.left + frmInsets.right);
            vwCols /= tp.getTextPlaneModel().getCharWidth();

            int tpRows = topFrm.getHeight() - frmInsets.top;
            if (topFrm instanceof JavXDialogFrame)
            {
                JavXDialogFrame jd = (JavXDialogFrame) topFrm;
                if ((jd.isDialWMnu()) && (jd.getJMenuBar() != null))
                {
                    tpRows -= jd.getJMenuBar().getHeight();
                }

                if (jd.statBar)
                {
                    tpRows -= jd.statusBar.getHeight();
                }
            }
            else
            if (topFrm instanceof MainWindow)
            {
                MainWindow mw = (MainWindow) topFrm;
                if (mw.getMenuBar() != null)
                {
                    // The main window subtracts a fixed menu bar height, while a dialog subtracts
                    // the measured height of its menu bar, and only when it is flagged as having
                    // one.
                    tpRows -= JavXUtil.DEFAULT_MENUBAR_H;
                }

                if (mw.statusBar != null)
                {
                    tpRows -= mw.statusBar.getHeight();
                }
            }

            SecurityManager security = System.getSecurityManager();
            if (security != null)
            {
                // A frame that may not be shown as an unwarned top-level window carries a warning
                // bar, and that bar's height is removed from the usable rows.
                if ( !security.checkTopLevelWindow(topFrm) )
                {
                    tpRows -= MainWindow.appletWarningBar;
                }
            }

            vwRows = tpRows / tp.getTextPlaneModel().getCharHeight();
        }

        return (new Point(vwCols, vwRows));
    }


    /**
    * Overridden method that reads the serialized GUI object for the
    * given GUI component.
    *                                                                        <br>
    * @param pvxObject       Component object being processed
    * @param status          Status flags
    * @return OBJ class save parameters associated with GUI object
    */
    public Obj getObj(PvxComponent pvxObject, int status)
    {
        if (pvxObject instanceof ButtonGroup)
        {
            //Translate to the PvxComponent version of the control
            pvxObject = (PvxComponent)((ButtonGroup)pvxObject).getElements().nextElement();
        }
        else
        if (pvxObject instanceof pvxDropBox)
        {
            pvxDropBox pv = (pvxDropBox)pvxObject;
            if (pv.isPopupVisible())
            {
                // This flag is added only while the drop box's list is open.
                status = status | 0x0001; //Optional GUI object index
            }
        }

        return super.getObj(pvxObject, status);
    }

    /**
    * Overridden method that displays a login dialog
    *                                                                     <br>
    * @param userLogin the login receiving the entered values
    * @param title the title of the dialog
    * @param firstLbl the label to display preceding the Username textfield
    * @param secLbl the label to display preceding the Password textfield
    */
    public void displayLoginBox(UserLogin userLogin, String title, String firstLbl, String secLbl)
    {
        new loginBox(null, title, false, userLogin, firstLbl, secLbl);
    }

    /**
    * Overridden read value access to the PVX scrollbar
    */
    public int readScrollBar(PvxComponent comp, int maxValue, int markerIncr, int bttnIncr)
    {
        return ((pvxScroll) comp).getPvxValue(maxValue, markerIncr, bttnIncr);
    }

    /**
    * Overridden method that writes a value to the PVX scrollbar component
    */
    public void writeScrollBar(PvxComponent comp, int newValue, int maxValue)
    {
        ((pvxScroll) comp).setPvxValue(newValue, maxValue);
    }

    /**
    * Adjust bitmap position between left and right (this assumes a left
    * justified text).
    *                                                                        <br>
    * @param aButton       AbstractButton to adjust positioning on.
    * @param onLeft        Adjust bitmap to be on the left.
    */
    public final static void pvxBitMapPostion(AbstractButton aButton, boolean onLeft)
    {
        if (onLeft)
        {
            // Adjust bitmap to left and right adjust text
            aButton.setHorizontalTextPosition(SwingConstants.LEFT);
            aButton.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        else
        {
            // Adjust bitmap to right and left adjust text
            aButton.setHorizontalTextPosition(SwingConstants.RIGHT);
            aButton.setHorizontalAlignment(SwingConstants.LEFT);
        }
    }

    /**
     * Obtain and adjust text position around component/button icon
     */
    public final static void pvxTextIconLayout(AbstractButton aButton)
    {
        // Get and check data that Swing manages
        boolean radioAlign = false;
        Icon cmpIcon       = aButton.getIcon();

        if (cmpIcon == null)
        {
            // Verify UIManager intent or icon present
            if (aButton.getHorizontalTextPosition() != SwingConstants.LEADING)
            {
                return;
            }

            // Use the LAF icon if possible
            if (aButton instanceof JCheckBox)
            {
                cmpIcon = UIManager.getIcon("CheckBox.icon");
            }
            else
            if (aButton instanceof JRadioButton)
            {
                cmpIcon = UIManager.getIcon("RadioButton.icon");
            }

            radioAlign = true;
        }

        if (cmpIcon == null)
        {
            return; // Icon effectively does not exist.
        }

        // Get and check cascade parameter data
        String btnText  = aButton.getText();

        if (btnText.equals(""))
        {
            return; // No text to position for Icon.
        }

        Font btnFont    = aButton.getFont();

        if (btnFont == null)
        {
            return;
        }

        Insets btnMargin = aButton.getMargin();
        if (btnMargin == null)
        {
            return;
        }

        // Set up required FontMetrics information.
        FontMetrics fntMetrc = aButton.getFontMetrics(btnFont);

        // Get required measurement information
        int btnWid    = aButton.getWidth();
        int strLen    = fntMetrc.stringWidth(btnText);
        int bmpWid    = cmpIcon.getIconWidth();
        Insets insts  = aButton.getInsets();
        int totIns    = insts.left + insts.right;
        int totMargin = btnMargin.left + btnMargin.right;

        // Calculate the text gap between String and spacing required to position icon.
        int spaceBetween;
        if (radioAlign)
        {
            // The intent when looking like a radio button and checkbox field aligment is to have the gap
            // layout way back left. No calculations possible in super classes Button control.
            spaceBetween  = (btnWid - (strLen + bmpWid));
            spaceBetween -= totMargin;
            spaceBetween -= totIns;
        }
        else
        {
            // For a button with a real icon, the gap centres the text. With width 200, text 60 and
            // icon 16, the half width is 100 + 30 = 130, giving a gap of 130 - 76 = 54.
            int halfCmpWidth = (btnWid / 2) + (strLen / 2);
            spaceBetween     = halfCmpWidth - (strLen + bmpWid);
        }

        // A zero or negative result, as on a button too narrow for its text and icon, leaves the
        // current gap in place.
        if (spaceBetween > 0)
        {
            aButton.setIconTextGap(spaceBetween);
        }
    }

    /**
    * Overridden method that gets an image used for the message dialog icons.
    * <p>
    * Valid short names are stop, info, exclamation and question. A name
    * followed by an equal sign (=) and an image name replaces the matching
    * option pane icon with that user image.
    * </p>
    *                                                                  <br>
    * @param imgName          Image name
    * @param compToDraw       Component the image is drawn for
    *                                                                  <br>
    * @return                 Icon image
    */
    public Image getSysImage(String imgName, Component compToDraw)
    {
        Image retImg = null;
        String iconName = "";

        // Fully qualified image provided for facility
        int eqPos = imgName.indexOf('=');
        // The "name=image" form replaces the option pane icon for that name in UIManager and
        // returns the new image. A leading '=' gives position 0 and falls through to the
        // short-name path.
        if (eqPos > 0)
        {
            String newIcon = imgName.substring(eqPos +1);
            imgName = imgName.substring(0, eqPos);
            ImageIcon icon = new ImageIcon(uniGetImage(newIcon, false, compToDraw));
            if (imgName.equals("stop"))
            {
                iconName   = "OptionPane.errorIcon";
            }
            else
            if (imgName.equals("question"))
            {
                iconName   = "OptionPane.questionIcon";
            }
            else
            if (imgName.equals("exclamation"))
            {
                iconName   = "OptionPane.warningIcon";
            }
            else
            if (imgName.equals("info"))
            {
                iconName   = "OptionPane.informationIcon";
            }

            javax.swing.UIManager.put(iconName, icon);
            retImg = icon.getImage();
            return retImg;
        }

        if (imgName.equals("stop"))
        {
            iconName   = "Error.gif";
        }
        else
        if (imgName.equals("question"))
        {
            iconName   = "Question.gif";
        }
        else
        if (imgName.equals("exclamation"))
        {
            iconName   = "Warn.gif";
        }
        else
        if (imgName.equals("info"))
        {
            iconName   = "Inform.gif";
        }

        // Any name other than the four short names leaves iconName empty, and null is returned.
        if (iconName.length() > 0)
        {
            ImageIcon icon = new ImageIcon(UIManager.getLookAndFeel().getClass().getResource("icons/" + iconName));
            retImg = icon.getImage();
        }

        return retImg;
    }


    /**
    * This overriden method creates the Swing text plane view
    * for the given canvas
    *                                                                  <br>
    * @param init_canvas      Canvas to initialise {@link PvxCanvas PvxCanvas}
    *                                                                  <br>
    * @param statBar          Status bar component or null if no status bar is present.
    *                                                                  <br>
    * @param init_applet      Reference to applet in which GUI component is present
    *                                                                  <br>
    * @return                 Default text plane view
    */
    public TextPlaneView makeTextPlaneView(PvxCanvas init_canvas, Component statBar, PvxHost init_applet)
    {
        return new SwingDefaultTextPlaneView(init_canvas, statBar, init_applet);
    }


    public String[] getAvailableFontNames()
    {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

    public String getFileBox(String dir, String win, boolean write)
    {
        String retVal = "";
        // An empty directory becomes null, so JFileChooser opens in its default directory.
        if (dir.equals(""))
        {
            dir = null;
        }


        JFileChooser chooser = new JFileChooser(dir);

        if (!win.equals(""))
        {
            chooser.setDialogTitle(win);
        }

        int choice;

        if (write)
        {
            choice = chooser.showSaveDialog(getHighCanvas().getTextPlaneView().getTopFrame());
        }
        else
        {
            choice = chooser.showOpenDialog(getHighCanvas().getTextPlaneView().getTopFrame());
        }

        // Cancelling or closing the chooser returns an empty string, not null.
        if (choice == JFileChooser.APPROVE_OPTION)
        {
            retVal = chooser.getSelectedFile().getAbsolutePath();
        }

        return retVal;
    }

    public void setWDWICON(Object img)
    {
        super.setWDWICON(img);
        // The superclass stores the image in wdwIcon, which is then applied to the main window. A
        // null image from "*" is passed through unchanged.
        MainWin.setIconImage(wdwIcon);
    }

    class ButtonAdjSorter implements Comparator
    {
        int targetX;
        int targetY;

        public ButtonAdjSorter(int x, int y)
        {
            targetX = x;
            targetY = y;
        }

        /**
         * Orders components by the sum of their x distance and absolute y
         * distance to the target location, closest first.
         *
         * @param o1 first component to compare
         * @param o2 second component to compare
         * @return negative if the first component is closer
         */
        public int compare(Object o1, Object o2)
        {
            Component c1 = (Component) o1;
            Component c2 = (Component) o2;
            // establish the components relationship to the target buttons x,y location
            int dbXC1 = targetX - c1.getX();
            int dbXC2 = targetX - c2.getX();
            int dbYC1 = targetY - c1.getY();
            int dbYC2 = targetY - c2.getY();

            // use the absolute distance on y
            if (dbYC1 < 0)
            {
                dbYC1 = 0 - dbYC1;
            }
            if (dbYC2 < 0)
            {
                dbYC2 = 0 - dbYC2;
            }

            // determine relationship by adding values.
            int point1 = dbXC1 + dbYC1;
            int point2 = dbXC2 + dbYC2;

            return (point1 - point2);
        }
    }
    
    /**
     * setBoundsOfButton
     *
     * This method is called to set the Bounds of the button. However, in the case
     * where the height of the button is set to a negative value the height and y
     * are taken from the related control or from the nearest component to its left.
     */
    public void setBoundsOfButton(pvxButton btn, int x, int y, int width, int height)
    {
        //check to see if a CTL parent exists
        Hashtable ActiveCtls = getHighActiveCtrls();
        if (height < 0)
        {
            int ctlValue = btn.getCtl();
            // A negative height asks for the height and y to be borrowed from another control. The
            // related control's key is "Ctl" followed by this button's ctl value less 3000, so a
            // button with ctl 3005 looks up "Ctl5". The sign is flipped back only when nothing on
            // the left can be found.
            if (!ActiveCtls.containsKey("Ctl" + Integer.toString(ctlValue - 3000)))
            {
                // the button takes the height of the component existing
                // on the dialog to the left, using the sum of the x and y
                // distances to determine which is closest.
                //
                // first get the container
                JLayeredPane lp = (JLayeredPane) getCurrentComponentContainer();
                // and then all the components in the modal layer
                Component[] comps = lp.getComponentsInLayer(JLayeredPane.MODAL_LAYER);
                // filter out components that are not to the left of the current button.
                ArrayList compsToLeft = new ArrayList();
                // Only components strictly left of the new x are candidates, so in the sorter
                // targetX minus a component's x is always positive and needs no absolute value.
                for (int idx = 0; idx < comps.length; idx++)
                {
                    int cmpX = comps[idx].getX();
                    if (cmpX < x)
                    {
                        compsToLeft.add(comps[idx]);
                    }
                }
                // if nothing fits, then use the 'dummy' value from parser.
                if (compsToLeft.size() > 0)
                {
                    Object[] compsToSort = compsToLeft.toArray();
                    ButtonAdjSorter btnSorter = new ButtonAdjSorter(x, y);
                    Arrays.sort(compsToSort, btnSorter);
                    Component closestComp = (Component) compsToSort[0];
                    height = closestComp.getHeight();
                    y = closestComp.getY();
                }
                else
                {
                    // No component to the left, so the parser's value is used with its sign
                    // removed. For example, -20 becomes a height of 20 and y stays as passed.
                    height = 0 - height;
                }
            }
            else
            {
                // otherwise, find the parent control and use it as the height reference
                Component comp =
                        (Component) ActiveCtls.get("Ctl" + Integer.toString(ctlValue - 3000));
                height = comp.getHeight();
                y = comp.getY();
            }
        }
        btn.setBounds(x, y, width, height);
    }

}
