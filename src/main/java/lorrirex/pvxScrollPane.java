/*
 * Wraps a component in a scroll pane that acts as a control in its place. The pane is identified
 * by the major and ctl values given to the constructor. It forwards end-of-message bytes,
 * lost-focus signalling, hot keys, property helpers, cursors and right-click menus to whatever
 * component sits in the viewport. When that view lacks the needed interface, it answers with
 * empty, false, zero or null. When the view is a pvxListBox, each adjustment of the vertical
 * scroll bar calls the list's onDemandEvent.
 */
package lorrirex;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import javxbaseui.PropertyListHelper;
import javxbaseui.PvxComponent;
import javxbaseui.PvxTextComponent;

/*
  Class pvxScrollPane extends Swing JScrollPane and implements SwingBasicTextComponet.
  Most calls are delegated to the component shown in the viewport.
  When the view is a pvxListBox, scrolling the vertical bar triggers its on-demand event.
 */

public  class pvxScrollPane extends JScrollPane implements SwingBasicTextComponet,AdjustmentListener{
    byte major;
    int ctl;

    KeyStroke key;

    /**
     * The listener is added only when the view passed here is a pvxListBox; replacing the view
     * later neither adds nor removes it.
     */
    public pvxScrollPane(Component view,byte maj,int ct) {
        super(view);
        if(view instanceof pvxListBox){
            // activate the adjusmant listener
            if(this.getVerticalScrollBar() != null)
                getVerticalScrollBar().addAdjustmentListener(this);
        }

        major=maj;
        ctl=ct;
    }

    /**
     * The view is checked again on every event because the viewport's view can change after
     * construction, and the cast would fail for any other view type.
     */
    public void adjustmentValueChanged(AdjustmentEvent evt) {
        if(getViewport() != null && getViewport().getView() instanceof pvxListBox )
            ((pvxListBox)getViewport().getView()).onDemandEvent();
    }

    public byte getMajor() {
        return(major);
    }
    public int getCtl() {
        return(ctl);
    }

    public String getProps(){return("");}
    public String getPropVal(String propName, boolean bNumeric){return("");}
    public void setPropVal(String propName,String writeValue,boolean bNumeric){}
    public void doClick(int time){}
    public void setAuto(boolean aut){}

    public String getMessage(){return("");}
    public void setMessage(String mess){}


    /* return false */
    public boolean getAuto(){return(false);}


    /**
     * For example, ctl 7 gives "Ctl7", the same label form pvxScroll uses.
     */
    public  String getCtlString(){return("Ctl"+ctl);}

    /**
     * The parameter shadows the ctl field, so the field keeps its constructor value.
     */
    public  void setFocusVal(int ctl){}

    public  int getFocusVal(){return(0);}

    /**
     * Like the other delegating methods, this assumes getViewport() returns a viewport; only
     * adjustmentValueChanged checks it for null.
     */
    public boolean getSignalOnLostFocus(){
        if( getViewport().getView() instanceof PvxTextComponent )
            return( ((PvxTextComponent)getViewport().getView()).getSignalOnLostFocus() );
        else
            return(false);
    }

    public void setSignalOnLostFocus(boolean signlOnExit){
        if( getViewport().getView() instanceof PvxTextComponent )
            ((PvxTextComponent)getViewport().getView()).setSignalOnLostFocus(signlOnExit);
    }

      public boolean isLoading(){return(false);}

    public byte getEOM(){
        if(getViewport().getView() instanceof PvxComponent)
            return (((PvxComponent)getViewport().getView()).getEOM());
        return(0);
    }

    public void setEOM(byte eo){
        if(getViewport().getView() instanceof PvxComponent)
            ((PvxComponent)getViewport().getView()).setEOM(eo);
    }

    // from SwingBasicTextComponent
    public RightMouseListener getRightMouseListener() {
        if(getViewport().getView() instanceof SwingBasicTextComponet)
          return( ((SwingBasicTextComponet)getViewport().getView()).getRightMouseListener() );
        else
            return(null);
    }
    /**
     * The view builds its right-mouse listener first, and the same listener is then added to the
     * pane, so clicks on the pane outside the view reach it too; for any other view nothing is
     * registered.
     */
    public void addRightMouseListener(int mnu_ctl) {
        if(getViewport().getView() instanceof SwingBasicTextComponet){
            SwingBasicTextComponet sbtc = (SwingBasicTextComponet)getViewport().getView();
            sbtc.addRightMouseListener(mnu_ctl);
            this.addMouseListener( sbtc.getRightMouseListener() );
        }
    }

    public PropertyListHelper getPropertyListHelper() {
    	if( getViewport().getView() instanceof PvxTextComponent )
    		return( ((PvxTextComponent)getViewport().getView()).getPropertyListHelper() );
    	else
    		return(null);
    }

    public void setPropertyListHelper(PropertyListHelper initPlh) {
    	if( getViewport().getView() instanceof PvxTextComponent )
    	    ((SwingBasicTextComponet)getViewport().getView()).setPropertyListHelper(initPlh);
    }

    /**
     * The cursor goes to both the view and the pane so it shows over each; a null view is skipped.
     */
    public void setCursor(Cursor cursor){
        Component comp = getViewport().getView();
        if(comp != null)
            comp.setCursor(cursor);
        super.setCursor(cursor);
    }

    public void setHotKeyCh(KeyStroke initkey) {
        if( getViewport().getView() instanceof SwingBasicTextComponet )
            ((SwingBasicTextComponet)getViewport().getView()).setHotKeyCh(initkey);
    }

    public String getHotKeyCh() {
        if( getViewport().getView() instanceof SwingBasicTextComponet )
            return(((SwingBasicTextComponet)getViewport().getView()).getHotKeyCh());
        else
            return("");
    }

    /**
     * Only the view's listeners are removed; the adjustment listener the constructor put on the
     * vertical bar stays.
     */
    public void removeAllPvxListeners(){
        if( getViewport().getView() instanceof PvxComponent )
            ( (PvxComponent)getViewport().getView() ).removeAllPvxListeners();
    }
}
