package lorrirex;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import javxbaseui.Obj;
import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxButtonComponent;
import javxbaseui.PvxCanvas;
import javxbaseui.PvxComponent;
import javxbaseui.PvxGUIManager;
import javxbaseui.PvxWindow;
import javxbaseui.TextPlaneView;
import javxbaseui.UserLogin;
import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;

/**
* Swing implementation of the GUI manager: focus handling, session
* start and end, window geometry and sizing, icon and file selection helpers,
* and a comparator for button placement.
*/
public abstract class SwingGUISession extends PvxGUIManager {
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

    SwingGUISession(PvxHost initPvxHost) {
        super(initPvxHost);
    }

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
       return MainWin.highDesktop;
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
            img = uniGetImage("!clear", true, MainWin);
        }
        else
        {
            img = uniGetImage(val, true, MainWin);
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
        MainWin.destroyNxtWind(255);  //0xff = Decimal 255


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
        PvxCanvas tp = getHighCanvas();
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
