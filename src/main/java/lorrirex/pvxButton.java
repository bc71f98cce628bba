/*
 * A Swing button that reports activations to the host application as numbered control events and
 * takes its look from a bit mask of options. The constructor sets the text and icons, applies the
 * options through scanOptions, hands property access to SwingButtonHelper and registers focus, key
 * and action handlers. The focus handler keeps hasFocus current. A click or an Enter key press
 * then fires the control number through focusSubject, but only while the button has focus or is
 * signal-only. The key code of the last activation is kept for the host to read once, after which
 * it is cleared.
 */
package lorrirex;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicButtonUI;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxGUIManager;
import javxbaseui.TextPlaneMouseListener;
import javxbaseui.pvxKeyListener;

import javxclientcontrol.JavXUtil;

public class pvxButton extends JButton
  implements ActionListener,
  				SwingButtonComponent{
	/**
	 * Comma-separated names of the properties the host may read or write, ending in a trailing
	 * comma; getPropVal and setPropVal pass the values through btnHelper.
	 */
	public final static String props = "BackColour,BackColor,"+
	"BitmapPosition,Col,Cols,CtlName,"+
	"Enabled,Eom,Focus,Font,Height,HoverColour,hWnd,Key,Left,Line,"+
	"Lines,Parent,Text,TextColour,TextColor,Top,Visible,Width,Msg,MenuCtl,OnFocusCtl,";
	/**
	 * The control number sent to observers whenever the button fires; getCtlString turns 12 into
	 * "Ctl12".
	 */
	int ctlValue;
    int options;
    int focusValue=0;
	String message;
	MainWindow applet;
	boolean hasFocus,makeVisible,signlOnly;
	/**
	 * activatedBy holds the key code of the last activation, 13 for Enter or 32 for space; it
	 * starts at 13, so an activation that did not come from a key reports Enter.
	 */
	byte major,activatedBy=13;
	ImageIcon[] icn;
	String iconName;
	pvxSingleLine qryLine;
	TextPlaneMouseListener mlist;
    ConcretePvxFocusSubject focusSubject;
    RightMouseListener rml;
    String prevMess;

PropertyListHelper plh;
PvxGUIManager guiMngr;

    SwingButtonHelper btnHelper;

    public pvxButton(int ctl,String title,ImageIcon[] ic,int opt,String tip,Font font,String mess,char hotKey, byte maj, MainWindow appl, boolean imgOnLeft, int mnu_ctl) {
	// ic must hold at least one element, and four when option 0x80000 is set.
	// The title and icon are set once guiMngr is there, since setText loads a braced image name
	// through it; text first, so ic[0] still wins as it does in JButton(title,icon).
	super();
		ctlValue=ctl;
		setFont(font);
		applet=appl;
		// guiMngr has to be set before setText, because setText loads a braced image name through
		// it.
		guiMngr=applet.conCon.getPvxGuiManager();
		setText(title);
		if (ic[0]!=null) setIcon(ic[0]);
		if (mnu_ctl!=0) {
			rml=new RightMouseListener(mnu_ctl,appl); 
			addMouseListener(rml);
		}
		// The alignment is only set when there is both an icon and text; imgOnLeft puts the icon
		// left of the caption, and otherwise the caption sits left of a right-aligned icon.
		if (ic[0]!=null && !title.equals("")) {
			if (imgOnLeft) {
				setHorizontalAlignment(SwingConstants.LEFT);
				setHorizontalTextPosition(SwingConstants.RIGHT);
			} else {
				setHorizontalTextPosition(SwingConstants.LEFT);
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		}
		icn=ic;
		options=opt;
		// scanOptions can call setEnabled(false) before mlist is assigned below, which is why
		// setEnabled looks mlist up itself when it is still null.
		scanOptions();
	    // The helper is made after scanOptions, so it sees the button in its option-adjusted
	    // state.
	    btnHelper=new SwingButtonHelper(this,options);
		major=maj;
		// image-state button: icons for disabled, normal, rollover and pressed
		if ((options&0x80000)!=0){
			setFocusPainted(true);
			setBorder(null);
			setDisabledIcon(icn[0]);
			setIcon(icn[1]);
			setRolloverIcon(icn[2]);
			setPressedIcon(icn[3]);
			setHorizontalTextPosition(SwingConstants.CENTER);
		}else if (icn[1]!=null){
			setPressedIcon(icn[1]);
		}
		setMargin(new Insets(0, 0, 0, 0));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		if (!tip.equals("")) setToolTipText(tip);
		if (hotKey!='~') {
			setMnemonic(hotKey);
		}
		message=mess;
		addFocusListener(new FocusEventHandler(this));
        addKeyListener(new KeyEventHandler(this));
        addActionListener(this);
        // A second key listener from the application's controller gets the same key events as
        // KeyEventHandler.
        addKeyListener(new pvxKeyListener(appl.conCon));
		// The text plane's mouse handler; a disabled button forwards mouse motion to it, as set up
		// in setEnabled.
		mlist=applet.highCanvas.getTextPlaneView().getMouseEventHandler();
        focusSubject=new ConcretePvxFocusSubject(this,applet.conCon,guiMngr);
    }
	/**
	 * Undoes the registrations that link this button to the application so it can be dropped; the
	 * focus and key handlers stay attached.
	 */
	public void removeAllPvxListeners() {
		removeActionListener(this);
		removeMouseMotionListener(mlist);
		if (rml!=null) removeMouseListener(rml);
		focusSubject.removeAll();
	}
	/**
	 * Any size change reruns the shared text and icon layout, just as a font change or new text
	 * does.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		SwingGUIManager.pvxTextIconLayout(this);
	}
	public void setFont(Font font) {
		super.setFont(font);
		SwingGUIManager.pvxTextIconLayout(this);
	}
	private void scanOptions() {
	    // disabled
	    if ((options & 1) != 0)
	    	setEnabled(false);
		// hidden
		if ((options&2)!=0)
			setVisible(false);
		// flat button styles
		if ((options&4)!=0|| (options&0x400000)!=0){
			String lookAndFeel=UIManager.getLookAndFeel().getName().toLowerCase();
			if (lookAndFeel.equals("windows") && JavXUtil.clientOS.endsWith("XP")){
				 setBorder(BasicBorders.getButtonBorder());
			}
			setBorderPainted(false);
		}
		// Option 0x100000 swaps to the basic button UI and makes the button transparent, so the
		// parent shows through.
		if ((options&0x100000)!=0){
			setUI(new BasicButtonUI());
			setOpaque(false);
		}
		// signal-only button: fires without taking the focus
		if ((options&0x200000)!=0){
			signlOnly=true;
			setRequestFocusEnabled(false);
		}
	}
    public byte getMajor() {
		return major;
	}
    /**
     * Taking itself off as a listener while the click runs means a programmatic click does not
     * send a control event to the host.
     */
    public void doClick(int time) {
    	removeActionListener(this);
    	super.doClick(time);
    	addActionListener(this);
    }
  public int getCtl() {
	return ctlValue;
  }
  public String getProps() {
	return props;
  }
public String getPropVal(String propName,boolean bNumeric) {
    return btnHelper.getPropVal(propName, bNumeric);
}

public void setPropVal(String propName, String writeValue, boolean bNumeric) {
	btnHelper.setPropVal(propName,writeValue,bNumeric);
}
  public String getCtlString() {
	return new StringBuffer("Ctl").append(ctlValue).toString();
  }
  /**
   * A mouse click usually gives the button focus before this runs; a signal-only button never
   * requests focus, so it needs the signlOnly test to fire.
   */
  public void actionPerformed(ActionEvent ae) {
	if (hasFocus || signlOnly)
		fireCtl(ctlValue);
  }
  public void setIconName(String icn) {
	iconName=icn;
  }    
  public String getIconName() {
	return iconName;
  }    
  public PvxGUIManager getGuiMngr() {
	return guiMngr;
  }
  /**
   * Listeners only change when the state really changes, so repeated calls never add the motion
   * handler twice; a disabled button passes mouse motion to the text plane.
   */
  public void setEnabled(boolean enabled) {
  	if (enabled!=isEnabled()) {
  		if (mlist==null)
  			mlist=applet.highCanvas.getTextPlaneView().getMouseEventHandler();
		if (enabled) removeMouseMotionListener(mlist);
		else addMouseMotionListener(mlist);
		super.setEnabled(enabled);
  	}
  }
  
   public boolean isManagingFocus() {
    return true;
   }
   public boolean isFocusTraversable() {
    return true;
   }
  /**
   * Returns the last activation key as a one-character string and clears it; after Enter the first
   * call gives "\r" and the next gives the character 0.
   */
  public String getActivatedBy() {
	String ret=new StringBuffer().append((char)activatedBy).toString();
	activatedBy=0;
	return ret;
  }
  public String getMessage() {
  	return message;
  }
  public void setMessage(String mess) {
  	message=mess;
  }
  public boolean getSignalOnly() {
    return signlOnly;
  }    
  public void setSignalOnly(boolean signl) {
	signlOnly=signl;
	setRequestFocusEnabled(!signlOnly);
  }  
  // text may embed an image name in braces, e.g. "{name}Caption"
  public void setText(String val) {
  	iconName="";
  	int opnBrcI=val.indexOf('{');
  	if (opnBrcI!=-1) {
  		int closeBrcI=val.indexOf('}');
  		if (closeBrcI>opnBrcI+1) {
  			String imageName=val.substring(opnBrcI+1,closeBrcI);
  			Image masterIm=guiMngr.uniGetImage(imageName.trim(),false,this);
	  		if (masterIm!=null) {
	  			iconName=imageName;
	  			setIcon(new ImageIcon(masterIm));
	   		}
	  		val=val.substring(0,opnBrcI)+val.substring(closeBrcI+1);
  		}
  	} else if (getIcon()!=null)
  		setIcon(null);
  	super.setText(val);
	SwingGUIManager.pvxTextIconLayout(this);
  }
  static class FocusEventHandler extends FocusAdapter {
        final pvxButton owner;
        FocusEventHandler(pvxButton button) {
            owner=button;
        }
        public void focusGained(FocusEvent evt) {
            owner.hasFocus=true;
            owner.focusSubject.notifyFocusObservers(evt);
        }
        public void focusLost(FocusEvent evt) {
            owner.hasFocus=false;
            owner.focusSubject.notifyFocusObservers(evt);
        }
    }
    static class KeyEventHandler extends KeyAdapter {
        final pvxButton owner;
        KeyEventHandler(pvxButton button) {
            owner=button;
        }
        /**
         * Enter fires the control at once from here; space only records 32 and leaves the firing
         * to the button's own action event.
         */
        public void keyPressed(KeyEvent evt) {
            if (evt.getKeyCode()==KeyEvent.VK_ENTER) {
   		        owner.activatedBy=13;
                if (owner.hasFocus || owner.signlOnly)
                	owner.fireCtl(owner.ctlValue);
            } else if (evt.getKeyCode()==KeyEvent.VK_SPACE) {
            	owner.activatedBy=32;
            }
        }
    }
public void setFocusVal(int ctl) {
    focusValue=ctl;
}    
public int getFocusVal() {
    return focusValue;
}
public void setPvxState(String state) {
  }
  /**
   * Same read-once behaviour as getActivatedBy, but returns the raw code byte.
   */
  public byte getEOM() {
  	byte ret=activatedBy;
  	activatedBy=0;
  	return ret;
  }    
  public void setEOM(byte eo) {
  	activatedBy=eo;
  }        
  public RightMouseListener getRightMouseListener() {
  	return rml;
  }  
  public void addRightMouseListener(int mnu_ctl) {
		rml=new RightMouseListener(mnu_ctl,applet); 
		addMouseListener(rml);
  }
	public PropertyListHelper getPropertyListHelper() {
		return plh;
	}
	public void setPropertyListHelper(PropertyListHelper initPlh) {
		plh=initPlh;
	}  
  /**
   * Every firing path, the action event and the Enter key, ends here and reports this button's
   * ctlValue to the focus subject's control-event observers.
   */
  private void fireCtl(int nCtl) {
	        focusSubject.notifyCtlEventObservers(ctlValue);
  }
}
