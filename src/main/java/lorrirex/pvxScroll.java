package lorrirex;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JScrollBar;
import javax.swing.event.MouseInputAdapter;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxComponent;

import javxclientcontrol.JavXUtil;

	   /**
    <p>Class pvxScroll extends Swing JScrollBar and implements the pvxComponent interface.</p>
    <p>pvxScroll responds to clicks on its arrows and on the range of the bar.
    The MaxValue and Value properties can be read and written through getPropVal and setPropVal.</p>
    */

public  class pvxScroll extends JScrollBar implements PvxComponent,AdjustmentListener{
    int ctlValue;
     boolean hasFocus;
     boolean windowScroll;
     boolean pvxEvent;
     byte major;

    String menItID="";

    int value;
    MainWindow applet;
    MouseEventHandler meh;
    public boolean mse_over;


    public boolean spiner;
    

    ConcretePvxFocusSubject focusSubject;
    

    PropertyListHelper plh;

    public static final int SMALLJUMP = 1;
    public static final int BIGJUMP = 2;
    public static final int MAXVALUE = 3;
    public static final int VALUE = 4;
    public static final int MOUSEOVER = 5;
    public static final HashMap tableProps = new HashMap();
    
    static {
        // This portion initializes the table of properties
        tableProps.put("SMALLJUMP", new Integer(SMALLJUMP));
        tableProps.put("BIGJUMP", new Integer(BIGJUMP));
        tableProps.put("MAXVALUE", new Integer(MAXVALUE));
        tableProps.put("VALUE", new Integer(VALUE));
        tableProps.put("MOUSEOVER", new Integer(MOUSEOVER));
    }

    /**
     * The bar starts at range 1 to 100 with value 1; the value field is set to match.
     */
    public pvxScroll(int ctl,byte maj,MainWindow appl) {
        setMinimum(1);
        setMaximum (100);
        setValue (1);
        applet=appl;

        pvxEvent=false;
        windowScroll=false;
        value=1;
        major=maj;
        // A major of 124 gives a vertical bar; any other value gives a horizontal one.
        if(major == 124)
            setOrientation(JScrollBar.VERTICAL);
        else
            setOrientation(JScrollBar.HORIZONTAL);
        ctlValue=ctl;
        setVisible(true);
        // The handler must exist before regMehList, which registers it on the bar and its child
        // components.
        meh=new MouseEventHandler(this);
        regMehList();
        addFocusListener(new FocusEventHandler(this));
        addAdjustmentListener(this);

        // from PvxComponent
        focusSubject = new ConcretePvxFocusSubject( this, applet.conCon,
                applet.conCon.getPvxGuiManager() );
    }

    static class MouseEventHandler extends MouseInputAdapter{
        final pvxScroll scroll;

        MouseEventHandler(pvxScroll scroll) {
            this.scroll = scroll;
        }

        public void mousePressed(MouseEvent e){
        }
        /**
         * Every release on the bar or its arrow buttons reports this control's ctl, whether or not
         * the value changed.
         */
        public void mouseReleased(MouseEvent e){
            scroll.focusSubject.notifyCtlEventObservers( scroll.ctlValue );
        }

        public void mouseEntered(MouseEvent e){
            scroll.mse_over=true;
        }


        public void mouseExited(MouseEvent e){
            scroll.mse_over=false;
        }

    }

    /**
     * The component count is read once; swaps the text plane's mouse handler for ours on the bar
     * and each child, such as the arrow buttons.
     */
    private void regMehList(){
        int compCnt=this.getComponentCount();
        addMouseListener(meh);
        this.removeMouseListener(applet.highCanvas.getTextPlaneView().getMouseEventHandler());
        for(int i=0;i < compCnt;i++){
                this.getComponent(i).addMouseListener(meh);
                this.getComponent(i).removeMouseListener(applet.highCanvas.getTextPlaneView().getMouseEventHandler());
        }
    }

    /**
     * Detaches both handlers from the bar and its children and drops all focus observers.
     */
    public void removeAllPvxListeners(){
        this.removeMouseListener(applet.highCanvas.getTextPlaneView().getMouseEventHandler());
        this.removeMouseListener(meh);
        int compCnt=this.getComponentCount();
        for(int i=0;i < compCnt;i++){
                this.getComponent(i).removeMouseListener(meh);
                this.getComponent(i).removeMouseListener(applet.highCanvas.getTextPlaneView().getMouseEventHandler());
        }
        focusSubject.removeAll();
    }

    /**
     * Reverse of regMehList: while disabled, mouse events on the bar go to the text plane handler
     * instead.
     */
    private   void unRegMehList(){
        int compCnt=getComponentCount();
        addMouseListener(applet.highCanvas.getTextPlaneView().getMouseEventHandler());
        removeMouseListener(meh);
        for(int i=0;i < compCnt;i++){
            getComponent(i).removeMouseListener(meh);
            getComponent(i).addMouseListener(applet.highCanvas.getTextPlaneView().getMouseEventHandler());
        }
    }


    /* the value of the Scroll has changed: keep it unless the change came from setPvxValue */
    public void adjustmentValueChanged(AdjustmentEvent e){
        // setValue fires this listener at once, so setPvxValue raises pvxEvent to keep its own
        // writes out of value.
        if(!pvxEvent){
            value=getValue();
        }// end if
    }
	
    /* getPvxValue  and setPvxValue interface from pvxComponent */
    /* Returns the pvxScroll value*/
    public int getPvxValue(int maxValue,int incrMark,int incrArrows){
        // JScrollBar's default extent is 10, so the highest reachable value is maximum minus 10.
        // With maxValue 50 the maximum becomes 60 and values run up to 50. A spinner keeps a
        // maximum of at least 14.
        if(spiner) {
        setMaximum(Math.max(maxValue,14));
	    }
        else {
        setMaximum(maxValue+10);  
	    }
        // Resizing the range first can clamp the current value, so the returned value is read
        // after it.
        return(getValue());
    }


    /* Set the pvxScroll value*/
    public void setPvxValue(int newValue,int maxValue){
    	if(spiner){
    		setMaximum(Math.max(maxValue,14));
    	}else{
    		setMaximum(maxValue+10);
    	}
        // Must stay true across setValue so the adjustment event does not overwrite value.
        pvxEvent=true;
        setValue (newValue);

        pvxEvent=false;
    }
    /** Returns pvxScroll's major and ctl*/
    /*getMajor and getCtl interface from pvxComponet   */
    public  byte getMajor() {
        return major;
    }
    public  int getCtl() {
        return ctlValue;
    }
    public String getProps(){return (",MaxValue,SmallJump,BigJump");}
    public String getPropVal(String propName, boolean bNumeric){
        String retVal = "";										// define return value variable and set to default
        // Unknown names return the empty string; SMALLJUMP and BIGJUMP have no case and also
        // return it.
        if (tableProps.containsKey(propName)) {						// if the prop. definition in the table 
        	int prop = ((Integer) tableProps.get(propName)).intValue();	// then get it's key index
        	switch (prop) {											// test the key and do what is needed
        		case MAXVALUE :
        			// Undoes the plus-10 rule of the MaxValue write: the highest reachable value.
        			retVal = Integer.toString(getMaximum()-10);
        			break;
        		case VALUE : 
        			// getPvxValue adds the 10 back (a spinner keeps its maximum), so the range stays.
        			retVal = Integer.toString(getPvxValue(spiner ? getMaximum() : getMaximum()-10,0,0));
        			break;
        		case MOUSEOVER:
        		    // Mouse over reads "0", otherwise "-1".
        		    if(mse_over){
                        retVal="0";
        		    }else{
                        retVal="-1";
                    }
                    break;
        	} 
        } 
        return retVal;											// return value
    }
	public void setPropVal(String propName, String writeValue,boolean bNumeric){
	    if (tableProps.containsKey(propName)) {						// if the prop. definition in the table 
	    	int prop = ((Integer) tableProps.get(propName)).intValue();	// then get it's key index
	    	switch (prop) {					// test the key and do what is needed
	    		case MAXVALUE : {
		    		int maxValue = JavXUtil.stringToInt(writeValue);
    				// Same plus-10 rule as setPvxValue, so the written value is the highest
    				// reachable one.
    				setMaximum(maxValue+10);
					break;
	    		}
	    		case VALUE : 
	    			// setPvxValue adds the 10 back (a spinner keeps its maximum), so the range stays.
	    			setPvxValue(JavXUtil.stringToInt(writeValue),spiner ? getMaximum() : getMaximum()-10);
					break;
			} 
		} 
	}
		
    /* return ctrlLable */
    public String getCtlString(){return ("Ctl"+ctlValue);}

    /* execute a click command; does nothing for pvxScroll */
    public void doClick(int time){}

    public int getFocusVal(){
        return(0);
    }

    public void setFocusVal(int ctl){
    }

    public boolean isFocusTraversable(){
        return true;
    }

    //get message for Line Based Error
    public String getMessage(){return("");}
    public void setMessage(String mess){}


    static class FocusEventHandler extends FocusAdapter {
        final pvxScroll scroll;

        FocusEventHandler(pvxScroll scroll) {
            this.scroll = scroll;
        }

        public void focusGained(FocusEvent evt){
            scroll.hasFocus=true;
            scroll.focusSubject.notifyFocusObservers(evt);
        }
        public void focusLost(FocusEvent evt){
            scroll.hasFocus=false;
            scroll.focusSubject.notifyFocusObservers(evt);
        }
    }

    public void setEnabled(boolean enabled){
        // Acts only on a real change, so the handlers are never registered or removed twice.
        if(enabled != isEnabled()){
            if(enabled){
                regMehList();
            }else{
                unRegMehList();
            }
            super.setEnabled(enabled);
        }
    }

    public byte getEOM(){return(0);}
    public void setEOM(byte eo){}

    public PropertyListHelper getPropertyListHelper() {
        return plh;
    }

    public void setPropertyListHelper(PropertyListHelper initPlh) {
        this.plh = initPlh;
    }
}
