package lorrirex;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** Popup menu that sends an empty response when it loses focus
 * without a selection.
 */
public class PvxPopup extends JPopupMenu implements PopupMenuListener {

	MainWindow applet;
	boolean ctlsent;
	boolean isVisible;
	boolean hasResponded;
	char numCtl='S';  //default design ctl
		
	public PvxPopup(MainWindow m) {
		super();
		applet = m;
		setLightWeightPopupEnabled(true);
		addPopupMenuListener(this);
		addFocusListener(new FocusEventHandler(this));
	}

   public void	popupMenuCanceled(PopupMenuEvent e)	{}

   public void	popupMenuWillBecomeVisible(PopupMenuEvent e)  	{
   	isVisible = true;
   }
   
   public void popupMenuWillBecomeInvisible(PopupMenuEvent e) 	{
   	isVisible = false;
   }
   

   static class FocusEventHandler extends FocusAdapter
  	{
		final PvxPopup popup;
		
		FocusEventHandler(PvxPopup popup)
  		{
			this.popup = popup;
  		}
  		public void focusGained(FocusEvent evt)  		{}  //	end of focusGained
  	
	  	/**
	  	 * An empty response goes out only if nothing was answered, the popup is hidden and no item
	  	 * is selected. Focus loss while the popup is showing sends nothing.
	  	 */
	  	public void focusLost(FocusEvent evt)    //focus has been lost from popup        
	  	{
	    	if(popup.hasResponded == false && popup.isVisible == false  &&
	    		popup.getSelectionModel().getSelectedIndex() == -1 )
	    	{	
	    		popup.applet.conCon.sendPopupResponse(0,"");     
	    	}
	  	}
 	} /*End of FocusEventHandler*/
 	
 	/*has responded*/
 	public void setResponded(boolean b){
 		// Once this is true, losing focus no longer sends the empty response.
 		hasResponded = b;
 	} 
	public char getNumCtl(){
		return numCtl;
	}
	public void setNumCtl(char n){
		numCtl = n;		
	} 	
}  /*end of popup class*/
