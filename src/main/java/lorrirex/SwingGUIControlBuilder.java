package lorrirex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import javxbaseui.PvxButtonComponent;
import javxbaseui.PvxCanvas;
import javxbaseui.TextPlaneModel;
import javxbaseui.TextPlaneView;
import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;

/** Manages the GUI object creation functions: the look and feel, and the buttons, toggles, radios, tri-state and check boxes made from control records. */
public abstract class SwingGUIControlBuilder extends SwingGUIBarsAndBoxes {
    SwingGUIControlBuilder(PvxHost initPvxHost) {
        super(initPvxHost);
    }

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
            Image masterIm = uniGetImage(icon.toString().trim(), false, canvasView.getImplComponent() );
            // Image.getWidth returns -1 while the width is not yet known, so the master image has
            // to be fully loaded at this point.
            int mastrWid = masterIm.getWidth(canvasView.getImplComponent());
            // Integer division drops the remainder, so with a 203 px master the last 3 columns are
            // never drawn.
            int btnWid = mastrWid/4;
            int btnHite = masterIm.getHeight(canvasView.getImplComponent());
            int btnBmpWid = width;
            int btnBmpHite = height;
            int srcX = 0;
            int srcA = 0;
            Graphics2D bmpG2D = null;
            for (int srcCtr = 0; srcCtr < 4; srcCtr++) {
                srcX = srcCtr * btnWid;
                srcA = srcCtr * btnWid + btnWid;
                Image btnBMP = canvasView.getImplComponent().createImage(btnBmpWid, btnBmpHite);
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
                    Image masterIm = uniGetImage(icon.toString().trim(), false, canvasView.getImplComponent() );
                    im=canvasView.getImplComponent().createImage(width, height);
                    Graphics2D bmpG2D = (Graphics2D)im.getGraphics();
                    bmpG2D.drawImage(masterIm, 0, 0, width, height, 0, 0, masterIm.getWidth(canvasView.getImplComponent()), masterIm.getHeight(canvasView.getImplComponent()), null);
                    if (bmpG2D != null)
                        bmpG2D.dispose();
                } else {
                    im = uniGetImage(icon.toString().trim(), false, canvasView.getImplComponent());
                }
                if(im!=null)    icons[0] = new ImageIcon(im);
            }
            if(!icon2.toString().equals("")) {
                Image im = uniGetImage(icon2.toString().trim(),false, canvasView.getImplComponent());
                if(im!=null)    icons[1] = new ImageIcon(im);
            }
            if(!icon3.toString().equals("")) {
                Image im = uniGetImage(icon3.toString().trim(), false, canvasView.getImplComponent());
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
                        Image im = uniGetImage("!mnd_no_icon",false, canvasView.getImplComponent());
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
                    canvasView.getImplComponent().requestFocus();
                } else {
                    ownr.requestFocusInWindow();
                }
            }
        }
    }
}
