/*
 * Shows a borderless window, owned by a JFrame, that holds a character-grid text plane from a
 * DefaultPvxCanvas, with controls and internal frames layered above it. The constructor builds the
 * canvas, sizes and places the window from the plane's character cell size, and hands its control
 * table to the GUI manager. While another window is the manager's WINDOW_ON_TOP, focus and raise
 * requests are refused. Controls sit in the layered pane's MODAL_LAYER and are keyed in
 * ActiveCtls; removeAllCtrl and scrlRemoveCtls take them down. dispose clears the canvas, host and
 * plane fields, so it must be the last call.
 */
package lorrirex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JWindow;

import javxbaseui.DefaultPvxCanvas;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxCanvas;
import javxbaseui.PvxComponent;
import javxbaseui.PvxGUIManager;
import javxbaseui.TextPlaneModel;
import javxbaseui.TextPlaneView;
import javxbaseui.pvxWindowListener;

import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;

public class SwingNoTitleBarDialogue extends JWindow implements SwingWindow,PvxComponent {
  public PvxCanvas canvas;
  public PvxCanvas owner;
  public PrintPlane printableCvs;
  JDesktopPane desktop;
  private boolean windScrllWidth=false;
  private boolean windScrllHeight=false;
  /**
   * Controls of this window, keyed by "Ctl" plus the control number and, for button group members,
   * "Ctl<n>:<subId>"; a value may be a ButtonGroup. The constructor hands this same instance to
   * the GUI manager as its high active control table.
   */
  private Hashtable ActiveCtls=new Hashtable();
  
  int argWidth;
  int argHeight;
  int mnuBarCtl=-500000;
  /**
   * Starts true; setUpFrame clears it when a security manager refuses a plain top-level window.
   */
  boolean secure=true;
  boolean resizable;
  boolean rszWScrl;
  boolean multiActive;
  PvxHost applet;

  int origWidth;
  int origHeight;
  int restoreWidth;
  int restoreHeight;
  JFrame parent;
  TextPlaneModel planeModel;
  TextPlaneView planeView;
  pvxWindowListener pwl;

  /**
   * The canvas must be built first, because setUpFrame and the location below read character sizes
   * from its plane model and view.
   */
  public SwingNoTitleBarDialogue(int argX, int argY, int width, int height, int[]curAttrb,int winNumb,boolean txtWin,PvxHost host,boolean multiActive,JFrame frame) {
    super(frame);
    parent=frame;
    rszWScrl=false;
    this.multiActive=multiActive;
    applet=host;
    argWidth=width;
    argHeight=height;
    canvas=new DefaultPvxCanvas(argX,argY,argWidth,argHeight,2,curAttrb,winNumb,txtWin,"",applet);
    planeModel=canvas.getTextPlaneModel();
    planeView=canvas.getTextPlaneView();
    setUpFrame();
    pwl=new pvxWindowListener(this,applet);
    addWindowListener(pwl);
    // x is charWidth*argX less the plane border, and y is charHeight*argY less the top inset; with
    // char width 8, argX 10 and border 2, x is 78.
    setLocation(planeModel.getCharWidth()*argX-planeModel.getPlaneBorder(),planeModel.getCharHeight()*argY-getInsets().top);
  
    this.planeModel.addDialFrm(false);

    
    // From here on the manager's high active control table is this window's ActiveCtls, so entries
    // added through either reference land in one table.
    applet.getPvxGuiManager().setHighActiveCtrls(ActiveCtls);
    // Taken after setUpFrame has sized the window; MyCompListener uses these as the upper bound on
    // resize.
    this.origWidth=getWidth();
    this.origHeight=getHeight();
    this.restoreWidth=this.origWidth;
    this.restoreHeight=this.origHeight;
    // A glass pane is installed only when multiActive is false, and it starts hidden.
    if (!multiActive) {
	setGlassPane(new PvxGlassPane(applet));
	getGlassPane().setVisible(false);
    }
  }
  
   public void removeAllPvxListeners(){}

  public String getTitle() {
      return "";
  }

  
   /**
    * Does nothing while the manager's WINDOW_ON_TOP is another window; with no window on top, or
    * with this one on top, Swing's normal request runs. requestFocusInWindow, isFocusable and
    * toFront follow the same rule.
    */
   public void requestFocus(){
      if (PvxGUIManager.WINDOW_ON_TOP !=null && PvxGUIManager.WINDOW_ON_TOP !=this) {
	  return;
      }
      super.requestFocus();
      return;
  }
  
   public boolean requestFocusInWindow(){
      if ( PvxGUIManager.WINDOW_ON_TOP !=null && PvxGUIManager.WINDOW_ON_TOP != this) {
	  return false;
      }
      return super.requestFocusInWindow();
  }
  
  public boolean isFocusable(){
      boolean fcsbl=true;
      if ( PvxGUIManager.WINDOW_ON_TOP !=null && PvxGUIManager.WINDOW_ON_TOP !=this){
	  fcsbl=false;
      }
      return fcsbl;
  }
  
   public void toFront(){
      if (PvxGUIManager.WINDOW_ON_TOP != null &&  PvxGUIManager.WINDOW_ON_TOP != this){
	  return;
      }
      super.toFront();
      return;
  }
      
  /**
   * The plane view goes into DEFAULT_LAYER, so controls and child frames in MODAL_LAYER paint
   * above it. Width is charWidth*argWidth plus the left inset. Height is charHeight*argHeight plus
   * the top and bottom insets and any extra height; 25 rows of 16 pixels with no insets give 400.
   */
  private void setUpFrame() {
    int y = 0;
   int extraHeight=0;
    int widthInsets = 0;
    rootPane.getLayeredPane().add(planeView.getImplComponent(), JLayeredPane.DEFAULT_LAYER);
    planeView.getImplComponent().reshape(0, y, (planeModel.getCharWidth() * argWidth) + getInsets().left, planeModel.getCharHeight()*argHeight);
    SecurityManager security = System.getSecurityManager();
    // checkTopLevelWindow returns false when the window will carry a security warning banner, so
    // extra height is reserved for the banner and secure is cleared. The Mac look and feel is
    // exempt.
    if (security != null && ! applet.getPvxGuiManager().macPlaf && ! security.checkTopLevelWindow(this)) {
	if (resizable) extraHeight+=MainWindow.appletWarningBar;
	else extraHeight+=JavXUtil.WIN_Y;
	secure = false;
    }
    int dialogHeight=(argHeight*planeModel.getCharHeight()) + (getInsets().top+getInsets().bottom) +extraHeight;
    setSize(planeView.getImplComponent().getWidth(),dialogHeight);
  }
   
  
  public Hashtable getActiveCtrls() { return ActiveCtls; }
    
  public PvxCanvas getCanvas() { return canvas; }

  public boolean getResizable() { return resizable; }
    
  /**
   * y is the content height; the plane view's top inset and the window's top and bottom insets are
   * added to it.
   */
  public void setFrmSize(int x, int y) {setSize(x, y + planeView.getTopInset() + getInsets().top+getInsets().bottom); }

  public JRootPane getRootPane() { return rootPane; }
    
  
 static class PvxCompEvent extends ComponentEvent {
     final SwingNoTitleBarDialogue outer;
    
    /**
     * Copies the source and id of an existing event and records the dialogue it concerns.
     */
    PvxCompEvent(SwingNoTitleBarDialogue dialogue, ComponentEvent ce){
	super((Component)ce.getSource(),ce.getID());
	outer=dialogue;
    }
    
 }

  // Keeps the dialogue from growing beyond its original size.
  static class MyCompListener extends ComponentAdapter{
    final SwingNoTitleBarDialogue outer;
    
    MyCompListener(SwingNoTitleBarDialogue dialogue){
	outer=dialogue;
    }

    /**
     * Caps each dimension at its original value and keeps the width at 112 pixels or more. With an
     * original size of 640x400, a resize to 700x300 becomes 640x300, and a resize to 700x500
     * becomes 640x400. The setSize here raises a further resize, but that size is already within
     * bounds, so the next pass changes nothing.
     */
    public void componentResized(ComponentEvent ce){
	int ceWidth=ce.getComponent().getWidth();
	int ceHeight=ce.getComponent().getHeight();

	if (ceWidth>outer.origWidth && ceHeight >outer.origHeight){
	    outer.setSize(Math.max(outer.origWidth,112),outer.origHeight);
	} else {
	    if (ceWidth>outer.origWidth) ceWidth=outer.origWidth;
	    if (ceHeight >outer.origHeight) ceHeight=outer.origHeight;
	    outer.setSize(Math.max(ceWidth,112),ceHeight);
	}
	super.componentResized(ce);
	// Calls the host's sendCtl with a fixed code after each resize, whether or not the size was
	// changed here.
	outer.applet.sendCtl(-1105);

    }
}

  /**
   * Builds a child frame and converts its character geometry to pixels using the child's own cell
   * size. The frame is then added at MODAL_LAYER above the text plane, and the plane model is told
   * about it. With barHeight above 0, the frame moves up and grows taller by barHeight; statBar
   * adds 25 more pixels of height. For example, cell 8x16, argX 2, argY 3 and barHeight 20 give x
   * 16 and y 28.
   */
  public JavXInternalFrame addChildWindow(int argX, int argY, int argWidth, int argHeight, String title,int[]curAttrb,int winNumb,boolean resizable,boolean closable,boolean maximizable,boolean iconifiable,boolean withTitle,int barHeight,boolean statBar,boolean textWin,boolean border,PvxHost applet) {
    JavXInternalFrame newWin = new JavXInternalFrame(argX, argY, argWidth, argHeight, title,curAttrb,winNumb, resizable, closable, maximizable, iconifiable,withTitle,statBar,textWin,border,applet);
    int newWinCvsW=newWin.canvas.getTextPlaneModel().getCharWidth();
    int newWinCvsfntHLine=newWin.canvas.getTextPlaneModel().getCharHeight();
    if (barHeight >0) {
	if (statBar) newWin.reshape(newWinCvsW*argX, newWinCvsfntHLine*argY-barHeight,newWinCvsW*argWidth+newWin.getInsets().left+newWin.getInsets().right,newWinCvsfntHLine*argHeight+barHeight+newWin.getInsets().top+newWin.getInsets().bottom+25);
	else newWin.reshape(newWinCvsW*argX, newWinCvsfntHLine*argY-barHeight,newWinCvsW*argWidth+newWin.getInsets().left+newWin.getInsets().right,newWinCvsfntHLine*argHeight+barHeight+newWin.getInsets().top+newWin.getInsets().bottom);
    }
    else {
	if (statBar) newWin.reshape(newWinCvsW*argX, newWinCvsfntHLine*argY,newWinCvsW*argWidth+newWin.getInsets().left+newWin.getInsets().right,newWinCvsfntHLine*argHeight+newWin.getInsets().top+newWin.getInsets().bottom+25);
	else newWin.reshape(newWinCvsW*argX, newWinCvsfntHLine*argY,newWinCvsW*argWidth+newWin.getInsets().left+newWin.getInsets().right,newWinCvsfntHLine*argHeight+newWin.getInsets().top+newWin.getInsets().bottom);
    }
    
    rootPane.getLayeredPane().add(newWin, JLayeredPane.MODAL_LAYER);
    planeModel.addInternalFrm(withTitle,border);
    return newWin;
  }

  /**
   * Walks every PvxComponent in MODAL_LAYER, removes its listeners and clears the manager's high
   * control if it is that control. A control found among the manager's global controls stays in
   * the pane, and it is unregistered from the manager only when disposed is true. Any other
   * control is detached and removed from the pane. ActiveCtls is emptied at the end either way.
   */
  public void removeAllCtrl(boolean disposed){
      int x;
      
      Component[] cp=rootPane.getLayeredPane().getComponentsInLayer(JLayeredPane.MODAL_LAYER);
      PvxComponent highCtrl=applet.getPvxGuiManager().getHighCtrl();
      Hashtable globalCtrls=applet.getPvxGuiManager().getGlobalCtrls();
      for (x=0;x<cp.length;x++){
	  if (cp[x] instanceof PvxComponent){
	    PvxComponent ptc=(PvxComponent)cp[x];
	    ptc.removeAllPvxListeners(); 
	     if (highCtrl==ptc) {
		applet.getPvxGuiManager().setHighCtrl(null);
		highCtrl=null;
	    }
	     // Hashtable.contains tests values, not keys, so this matches the control object itself.
	     if (globalCtrls.contains(ptc)){
		if (disposed) {
		    applet.getPvxGuiManager().removeCtrl(ptc.getCtlString(),null);
		}	
		
	     }
	     else {
		// A scroll pane is hidden and its view dropped before the pane leaves the layer; a
		// pvxTable view is first cleared with setToNull.
		if (cp[x] instanceof pvxScrollPane) {
		    pvxScrollPane pscrl=(pvxScrollPane)cp[x];
		    pscrl.setVisible(false);
		    if (pscrl.getViewport().getView() instanceof pvxTable){
			pvxTable tbl=(pvxTable)pscrl.getViewport().getView();
			tbl.setToNull();
		    }
		    pscrl.getViewport().setView(null);
		}
	        rootPane.getLayeredPane().remove(cp[x]);
	     }
	}
      }
      
      ActiveCtls.clear();
      if (applet.getPvxGuiManager().getHighActiveCtrls()==ActiveCtls) applet.getPvxGuiManager().getHighActiveCtrls().clear();
      
  }
    

  

  
    public void doClick(int time) {
   }
  
  /**
   * Window painting is skipped once the plane model reports an added control. With no model, as
   * after dispose, Swing paints normally; paint follows the same rule.
   */
  public void update(Graphics g) {
      if (planeModel==null || !planeModel.isCtrlAdded()) super.update(g);      
  }
  
  public void paint(Graphics g) {
      if (planeModel==null || !planeModel.isCtrlAdded()) super.paint(g);
     
  }
  
 /**
  * Removes each control whose top-left corner lies in the box from (scrollX1, scrollY1-1) to
  * (scrollX2, scrollY2). The right edge is included and the bottom edge is not: with box
  * 0,16,640,160, a control at (8,15) goes and one at (8,160) stays. Every component in MODAL_LAYER
  * must implement PvxComponent, or the casts throw ClassCastException.
  */
 public void scrlRemoveCtls(int scrollX1, int scrollY1, int scrollX2, int scrollY2){
      Component[] cp=rootPane.getLayeredPane().getComponentsInLayer(JLayeredPane.MODAL_LAYER);
      for (int x=0;x<cp.length;x++){
	  int locX=cp[x].getX();
	  int locY=cp[x].getY();
	
	  if (locX >= scrollX1 && locY>=scrollY1-1 && locX<=scrollX2 && locY < scrollY2){
	       String ctl="Ctl" + ((PvxComponent)cp[x]).getCtl();
	       ((PvxComponent)cp[x]).removeAllPvxListeners();
	       // A ButtonGroup entry is removed along with the "Ctl<n>:<subId>" entry of each pvxRadio
	       // or pvxToggle member; other member types keep their entries.
	       if (ActiveCtls.get(ctl) instanceof ButtonGroup){
		   ButtonGroup bg=(ButtonGroup)ActiveCtls.get(ctl);
		   ActiveCtls.remove(ctl);
		   for (Enumeration e = bg.getElements() ; e.hasMoreElements() ;) {
		       JComponent rtbtn=(JComponent)e.nextElement();
		       if (rtbtn instanceof pvxRadio){
			  pvxRadio rb=(pvxRadio)rtbtn;
			  ActiveCtls.remove(ctl + ":" + rb.subId);
		       }
		       else if (rtbtn instanceof pvxToggle){
			   pvxToggle tb=(pvxToggle)rtbtn;
			   ActiveCtls.remove(ctl + ":" + tb.subId);
		       }
		   }
	       }
	       if (cp[x] instanceof pvxScrollPane) {
		    pvxScrollPane pscrl=(pvxScrollPane)cp[x];
		    pscrl.setVisible(false);
		    if (pscrl.getViewport().getView() instanceof pvxTable){
		       pvxTable tbl=(pvxTable)pscrl.getViewport().getView();
		       tbl.setToNull();
		    }
		  pscrl.getViewport().setView(null);
	       }
	       // The control's own key is removed here in every case; for a group it is already gone.
	       ActiveCtls.remove(ctl);
	       rootPane.getLayeredPane().remove(cp[x]);
	  }
      }
  }
    
  
    
 public boolean isDialWMnu(){
     return false;
  }
    
 public void setOwner(PvxCanvas ownerCanvas){
    this.owner = ownerCanvas;
  }
  
  /**
   * applet is null once this method has run, so a repeat call only reaches Swing's dispose.
   * Otherwise, controls are removed through removeAllCtrl(true) while ActiveCtls and applet are
   * still set. The manager's references to this window are then dropped, and the fields are nulled
   * last.
   */
  public void dispose(){
      if (this.applet==null) {
	  super.dispose();
	  return;
      } 
     // The high control is released while ActiveCtls still holds it (removeAllCtrl clears it).
     PvxComponent highCtl= applet.getPvxGuiManager().getHighCtrl();
     if (highCtl != null){
	 // Hashtable.contains compares values, so this checks whether the high control is one of this
	 // window's controls.
	 if (this.ActiveCtls.contains(highCtl)) applet.getPvxGuiManager().setHighCtrl(null);
     } 
     removeAllCtrl(true);
     this.setVisible(false);
     if (applet.getPvxGuiManager().getHighActiveCtrls() !=null) {
	 // The manager's table is reset only when it is this window's own, so another window's table
	 // is left in place.
	 if (applet.getPvxGuiManager().getHighActiveCtrls()==ActiveCtls) applet.getPvxGuiManager().setHighActiveCtrls(null);
     } 
     ActiveCtls=null;
     canvas.setToNull();
     canvas=null;
     desktop=null;
     // The manager's high window is cleared here unconditionally, whichever window it is.
     applet.getPvxGuiManager().setHighWindow(null);
     if (applet.getPvxGuiManager().getActiveWindows().contains(this)) applet.getPvxGuiManager().getActiveWindows().remove(this);
     applet=null;
     this.removeWindowListener(pwl);
     pwl.setToNull();
     pwl=null;
     planeModel=null;
     planeView=null;
     super.dispose();
 }
  
 public boolean getScrllWidth(){
    return windScrllWidth;
  }
  
  public boolean getScrllHeight(){
    return windScrllHeight;
  }
  
  public void setScrllWidth(boolean width){
    windScrllWidth=width;
  }
  
  public void setScrllHeight(boolean heigt){
   windScrllHeight=heigt;
  }
  
  
  /**
   * Grows the window by wid pixels, or shrinks it for a negative value. invalidate and validate
   * around the resize make the layout redo before the repaint.
   */
  public void addToWidth(int wid){
    this.invalidate();
    this.setSize(this.getSize().width+wid,this.getSize().height);
    this.validate();
    this.repaint();
  }
  
  /**
   * Same steps as addToWidth, applied to the height.
   */
  public void addToHeight(int hite){
    this.invalidate();
    this.setSize(this.getSize().width,this.getSize().height+hite);
    this.validate();
    this.repaint();
  }
  
  /////////////////////PvxComponent/////////////////////////////////////////

  public byte getMajor(){ return 87; }

  public int getCtl(){ return 0;}
  
  public String getProps(){ return ""; }
  
  public String getPropVal(String propName, boolean bNumeric){ return ""; }
  
  public void setPropVal(String propName ,String writeValue, boolean bNumeric) {}
  
  public String getCtlString(){ return "0"; }
  
  public boolean isDialogue(){ return false; }
  
  public void setAuto(boolean aut){}

  public boolean getAuto() { return false; }
  
  public void setFocusVal(int ctl){}
  
  public int getFocusVal(){ return 0; }

  public String getMessage(){ return ""; }
  
  public void setMessage(String message){}
  
  /**
   * Controls for this window go into the layered pane, the same container whose MODAL_LAYER the
   * removal methods scan.
   */
  public Container getPvxCompContainer(){
    return getRootPane().getLayeredPane();
  }
  
  /**
   * Delegates to the GUI manager, so it needs applet and must not be called after dispose.
   */
  public Container getDeskTopContainer(){
      return applet.getPvxGuiManager().getCurrentWindowContainer();
  }

    public void destroy(){}

    public void setSelectedFrame(PvxBaseWindow internalFrame){}

    /**
     * The window itself never takes part in focus traversal.
     */
    public boolean isFocusTraversable(){ return false; }

    public byte getEOM() { return 0; }
    
    public void setEOM(byte eom){}
    
    public PropertyListHelper getPropertyListHelper(){ return null; }
    
    public Component getImplComponent(){
	return this;
    }

     /**
      * Returns the same shared offset that setUpFrame adds to the height when the window is not
      * resizable and a warning banner is due.
      */
     public int getWIN_Y(){
	return javxclientcontrol.JavXUtil.WIN_Y;
    }


}
