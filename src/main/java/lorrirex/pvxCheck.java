package lorrirex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxGUIManager;
import javxbaseui.TextPlaneMouseListener;
import javxbaseui.pvxKeyListener;

public class pvxCheck extends JCheckBox implements SwingButtonComponent,
ActionListener {
	int ctlValue;	/* control Id */
	int options; /* control options as bit settings */
	int subId;	/* subscriptionId for server control */
	int focusValue = 0;
	boolean hasFocus;
	boolean noImage;
	boolean signlOnly;
	String message;
	String prevMess;	/* previous text */

	byte major;
	byte eom;	/* save key event as end of message byte */

	String off;	// offState '0' unchecked
	String on;	// onState  '1' checked

	Color bgCol;

	MainWindow applet;
	TextPlaneMouseListener mlist;
	String iconName;

	ConcretePvxFocusSubject focusSubject;
	RightMouseListener rml;
	public final static int VALUE = 1;
	public final static int TBL	= 4;

	public final static HashMap tableProps = new HashMap();
	static{
		tableProps.put("VALUE", new Integer(VALUE));
		tableProps.put("TBL", new Integer(TBL));
	}
	PropertyListHelper plh;
	PvxGUIManager guiMngr;
	SwingButtonHelper btnHelper;

	public pvxCheck(int ctl, String title, ImageIcon[] icn, int opt,
		 String tip, String tbl, Font font, int subI, String mess, char hotKey,
		 byte maj, MainWindow appl, int width, Color initbgCol, int mctl,
		 boolean imgOnLeft){
		// The title is set once guiMngr is there: setText loads a braced image name through it.
		super();

		applet = appl;
		guiMngr = applet.conCon.getPvxGuiManager();
		setText(title);

		setMargin(new Insets(0,0,0,0));
		bgCol = initbgCol;
		setBackground(bgCol);
		if ((icn[0] == null) && (!title.equals(""))){
			if(title.endsWith(":")){
				setHorizontalTextPosition(SwingConstants.LEADING);
				setHorizontalAlignment(SwingConstants.RIGHT);
				setText(title.substring(0, title.length()-1));
			}
		}else{
			if (imgOnLeft){
				setHorizontalTextPosition(SwingConstants.RIGHT);
				setHorizontalAlignment(SwingConstants.LEFT);
			}else{
				setHorizontalTextPosition(SwingConstants.LEFT);
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		}

		setFont(font);
		setContentAreaFilled(true);

		subId	= subI;
		major	= maj;
		noImage = true;
		if ((!tbl.equals("")) && (tbl.length() >= 2)){
			off = tbl.substring(0,1);
			on = tbl.substring(1);
		}else {
			off = "0";
			on = "1";
		}

		options = opt;
		scanOptions();
		btnHelper = new SwingButtonHelper(this, options);
		if ((options & 0x80000) != 0){
			setBorder(null);
			setDisabledIcon(icn[0]);
			setIcon(icn[1]);
			setRolloverIcon(icn[2]);
			setSelectedIcon(icn[3]);
			setHorizontalTextPosition(SwingConstants.CENTER);
		}else if ((icn[0] != null) || (icn[1] != null)){
			if (icn[0] != null)
				setIcon(icn[0]);
			setBorderPainted(true);
			bgCol = PvxGUIManager.extendedScreenColours[15];
			noImage = false;
			if (icn[1] != null)
				setSelectedIcon(icn[1]);
		}

		if (hotKey != '~')
			setMnemonic(hotKey);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		if (!tip.equals(""))
			setToolTipText(tip);

		ctlValue = ctl;
		message = mess;
		addFocusListener(new FocusEventHandler(this));
		addActionListener(this);
		addKeyListener(new pvxKeyListener(applet.conCon));
		mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
		addKeyListener(new EnterListener(this));

		if (mctl != 0){
			rml = new RightMouseListener(mctl,appl);
			addMouseListener(rml);
		}

		focusSubject = new ConcretePvxFocusSubject(this, applet.conCon, guiMngr);
	}

	// all this must happen if I destroy a component
	public void removeAllPvxListeners()
	{
		removeActionListener(this);
		removeMouseMotionListener(mlist);
		if (rml != null)
			removeMouseListener(rml);
		focusSubject.removeAll();
	}


	static class EnterListener extends KeyAdapter{
		final pvxCheck owner;
		EnterListener(pvxCheck check){
			owner = check;
		}
		public void keyPressed(KeyEvent evt){
			switch(evt.getKeyCode()){
			case KeyEvent.VK_ENTER:
				owner.applet.conCon.write('\r');
				owner.applet.conCon.writeflush();
				evt.consume();
				break;
			default:
			break;
			}
		}
	}


	// text may carry an icon name in braces, e.g. "{name}"; the icon is
	// loaded and the braced part is removed from the displayed text
	public void setText(String writeValue)
	{
		// check for picture .... and set icon
		iconName = "";
		int opnBrcI = writeValue.indexOf('{');
		if (opnBrcI != -1){
			int closeBrcI = writeValue.indexOf('}');
			if (closeBrcI > (opnBrcI + 1)){
				String imageName = writeValue.substring(opnBrcI + 1, closeBrcI);
				Image masterIm =
					guiMngr.uniGetImage(imageName.trim(), false, this);
				if (masterIm != null){
					iconName = imageName;
					setIcon(new ImageIcon(masterIm));
					setContentAreaFilled(true);
					setBorderPainted(true);
					bgCol = getBackground();
					noImage = false;
				}
				writeValue = writeValue.substring(0, opnBrcI) + writeValue.substring(closeBrcI + 1);
			}

		}else if(getIcon() != null){
			setIcon(null);
			setContentAreaFilled(false);
			setBorderPainted(false);
			bgCol = getBackground();
			noImage = true;
		}

		super.setText(writeValue);
		SwingGUIManager.pvxTextIconLayout(this);
	}

	public void setBounds(int x, int y, int width, int height){
		super.setBounds(x,y,width,height);
		SwingGUIManager.pvxTextIconLayout(this);
	}

	public void setFont(Font font){
		super.setFont(font);
		SwingGUIManager.pvxTextIconLayout(this);
	}


	private void scanOptions(){
		if ((options & 0x1) != 0)
			setEnabled(false);
		if ((options & 0x2) != 0)
			setVisible(false);
		if (((options & 0x4) != 0) || ((options & 0x400000) != 0))
			setBorderPainted(false);
		if ((options & 0x100000) != 0)
			setContentAreaFilled(false);
		if ((options & 0x200000) != 0){
			signlOnly = true;
			setRequestFocusEnabled(false);
		}
	}


	public void paintComponent(Graphics screen){
		if (!noImage){
			setContentAreaFilled(false);
			if (isSelected() && (getSelectedIcon() == null)){
				screen.setColor(bgCol);
				screen.fillRect(0, 0, getWidth(), getHeight());	// ie content Area
				screen.setColor(Color.black);
				screen.drawLine(0,getHeight(),getWidth(),0);
				screen.drawLine(0,0,getWidth(),getHeight());
			}else {
				screen.setColor(bgCol);
				screen.fillRect(0, 0, getWidth(), getHeight());	// ie content Area
			}
		}
		super.paintComponent(screen);
	}

	// <sendserver>
	/**
	 * getChkState
	 * @return String
	 */
	public String getChkState(){
		if (isSelected())
			return on;
		return off;
	}

	public int getCtl(){
		return ctlValue;
	}

	/**
	 * setPvxState
	 */
	public void setPvxState(String state){
		if (state.equals(on)){
			setSelected(true);
		}else if (state.equals(off)){
			setSelected(false);
		}
	}

	// </sendserver>


	// <keyHandling>
	public void actionPerformed(ActionEvent ae){
		if (focusSubject != null)
			focusSubject.notifyCtlEventObservers(ctlValue);
	}


	public byte getMajor(){
		return major;
	}

	public byte getEOM(){
		byte retByte = eom;
		eom = 0;
		return retByte;
	}
	public void setEOM(byte eo){
		eom = eo;
	}


	static class KeyEventHandler extends KeyAdapter
	{
		final pvxCheck owner;
		KeyEventHandler(pvxCheck check){
			owner = check;
		}
		public void keyPressed(KeyEvent evt){
			int kc = evt.getKeyCode();
			switch (kc){
				case KeyEvent.VK_TAB:
					owner.setEOM((byte)'\u0009');
					break;
				case KeyEvent.VK_ENTER:
					owner.setEOM((byte)'\r');
					return;
				default:
					break;
			}
		}
	}

	/**
	 * setEnabled overridden here to switch off and on the mouse listener
	 * @param enabled boolean
	 */
	public void setEnabled(boolean enabled){
		if (enabled != isEnabled()){
			if (mlist == null)
				mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
			if (enabled)
				removeMouseMotionListener(mlist);
			else
				addMouseMotionListener(mlist);

			super.setEnabled(enabled);
		}
	}


	public void doClick(int time)
	{
		// remove event listener and add again
		removeActionListener(this);
		super.doClick(time);
		addActionListener(this);
	}


	// </keyHandling>


	public String getProps(){
		return ",BitmapPosition,HoverColour,Tbl,Text,";
	}

	public void setIconName(String icn){
		iconName = icn;
	}
	public String getIconName(){
		return iconName;
	}
	public PvxGUIManager getGuiMngr(){
		return guiMngr;
	}
	public String getPropVal(String propName, boolean bNumeric){
		String retVal = "";
		if (tableProps.containsKey(propName)) {
			int prop = ((Integer)tableProps.get(propName)).intValue();
			switch (prop){
				case VALUE:
					retVal = getChkState();
					break;
				case TBL:
					retVal = off + on;
					break;
			}
		}else
			retVal = btnHelper.getPropVal(propName, bNumeric);
		return retVal;
	}
	public void setPropVal(String propName, String writeValue, boolean bNumeric){
		if (tableProps.containsKey(propName)) {
			int prop = ((Integer)tableProps.get(propName)).intValue();
			switch (prop){
				case VALUE:
					setPvxState(writeValue);
					break;
				case TBL:
					if ((!writeValue.equals("")) && (writeValue.length() >= 2)){
						off = writeValue.substring(0,1);
						on = writeValue.substring(1);
					}else {
						off = "0";
						on = "1";
					}
					break;
			}
		}else
			btnHelper.setPropVal(propName, writeValue, bNumeric);
	}
	public String getCtlString(){
		return "Ctl" + ctlValue;
	}
	public boolean isManagingFocus(){
		return true;
	}
	public boolean isFocusTraversable(){
		return true;
	}

	public String getMessage(){
		return message;
	}
	public void setMessage(String mess){
		message = mess;
	}

	static class FocusEventHandler extends FocusAdapter{
		final pvxCheck owner;
		FocusEventHandler(pvxCheck check){
			owner = check;
		}
		public void focusGained(FocusEvent evt){
			owner.hasFocus = true;
			if (owner.focusSubject != null)
				owner.focusSubject.notifyFocusObservers(evt);
		}
		public void focusLost(FocusEvent evt){
			owner.hasFocus = false;
			if (owner.focusSubject != null)
				owner.focusSubject.notifyFocusObservers(evt);
		}
	}


	public void setFocusVal(int ctl){
		focusValue = ctl;
	}
	public int getFocusVal(){
		return focusValue;
	}
	public boolean getSignalOnly(){
		return signlOnly;
	}

	public void setSignalOnly(boolean signl){
		signlOnly = signl;
		setRequestFocusEnabled(!signlOnly);
	}

	public RightMouseListener getRightMouseListener(){
		return rml;
	}

	public void addRightMouseListener(int mnu_ctl){
		rml = new RightMouseListener(mnu_ctl,applet);
		addMouseListener(rml);
	}

	public PropertyListHelper getPropertyListHelper(){
		return plh;
	}
	public void setPropertyListHelper(PropertyListHelper initPlh){
		plh = initPlh;
	}

} /* end pvxCheck */
