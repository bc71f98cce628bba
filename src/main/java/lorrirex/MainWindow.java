package lorrirex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Hashtable;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxCanvas;
import javxbaseui.PvxComponent;
import javxbaseui.PvxGUIManager;
import javxbaseui.PvxWindow;
import javxbaseui.pvxWindowListener;

import javxclientcontrol.ConnectionControl;
import javxclientcontrol.JavXUtil;

/**
 * MainWindow(Java 2) is the primary window of the client.
 * </p><p>
 * The primary functions include:<br><br>
 *	1) Create the window.<br>
 *	2) Create the main window canvas.<br>
 *	3) Initialize data structures for window management.<br>
 *	4) Provides all window handling services .<br>
 *	5) Tool Bar management .<br>
 *	6) Register the window and component listeners for the window.<br>
 * </p>
 */
class MainWindow extends JFrame implements PvxWindow,MNEM_WObserver{
  
  public JApplet applet;
	JDesktopPane desktop,highDesktop;
	StatusBar statusBar;
	Image wndxImg;
	SwingWindow highWindow;
	boolean read=true;
	int bsWidth,bsHeight;
	Point restoreXY;
	protected PvxCanvas highCanvas;
	Point loc;
	public JPanel toolBar;
	private boolean onAppletFrm;
	private Frame appletFrame;
	public Dimension screenSize;
	ConnectionControl conCon;

	/**
	 * These fields are static and shared by every MainWindow and by MyCompListener.
	 */
	static int FRM_INSETS_H;
	static int appletWarningBar ;
	static boolean firstW;
	protected SwingGUIManager guiManager;
	JavXInternalFrame internalFrame;
	static Insets mlPad = null;
	
	//Constructor
	MainWindow(SwingWindow appl, ConnectionControl cc){
		super("JavX");
		this.guiManager = (SwingGUIManager)cc.getPvxGuiManager();
		
		firstW = true;
		setVisible(false);
		//determine if we are an applet
		if(appl != null && appl instanceof JApplet )
			this.applet = (JApplet)appl;
		 //get the screen information for the Java virtual machine. 
		this.conCon = cc;
		
		/**   Here we get information about screen set up we have to subtract  insets of container
		* both horizontal and vertical to get area to paint text characters
		*-------------------------------------------------------------------------
		*/
		//getScreenSize() returns screen size in pixels(Dimension).
		screenSize = getToolkit().getScreenSize();//Screen height and width
		
		JavXUtil.screenWidth = screenSize.width;
		JavXUtil.screenHeight = screenSize.height;
		
		int[] curAttrb = null;
		desktop = new JDesktopPane();
		desktop.putClientProperty("JDesktopPane.dragMode", "outline");
		setContentPane(desktop);//java.awt.Component

		JMenuBar mb = new JMenuBar();//Menu Bar
		mb.setBorderPainted(false);
		String val;
							String Width ;
							String Height ;
		// The base size parameters count character cells, not pixels. A missing key fails on
		// toString, and a non-numeric value throws NumberFormatException out of the constructor.
		Width  = this.conCon.params.get("basewinwidth").toString();
		Height = this.conCon.params.get("basewinheight").toString();

		bsWidth = Integer.parseInt(Width);
		bsHeight = Integer.parseInt(Height);
		val =this.conCon.params.get("lookandfeel").toString();
		// The look and feel is applied before any component is built, so the button created below
		// reports that look's background colour.
		this.guiManager.updateLookAndFeel(val,false);
		// The pvx keywords leave previousLook as setLookAndFeel keeps it: pvx3d/pvx2d would name
		// themselves as the look to go back to, and pvx4d has saved the look it replaced.
		if (!val.toLowerCase().startsWith("pvx"))
			this.guiManager.previousLook = val;

		internalFrame = new JavXInternalFrame(0, 0, bsWidth, bsHeight,null, curAttrb, 1,
			false, false, true, true,
			false, false, false,false,this.conCon);

		internalFrame.setBorder(null);

		// The frame is sized to the base character grid plus its insets. For example, 80 columns
		// at 8 px with no insets is 640 px. It sits just below the tool bar at y=TOOLBAR_H.
		int wd = internalFrame.canvas.getTextPlaneModel().getCharWidth() * bsWidth 
												+ internalFrame.getInsets().left+internalFrame.getInsets().right; 
		int ht = internalFrame.canvas.getTextPlaneModel().getCharHeight() * bsHeight
												+ internalFrame.getInsets().top + internalFrame.getInsets().bottom; 
		internalFrame.reshape(0, JavXUtil.TOOLBAR_H, wd, ht );
		guiManager.ActiveWindows.put("Window" + guiManager.winList.getWindNumber(0), internalFrame);
		highCanvas = internalFrame.canvas;

  	// The first window is embedded in the applet's desktop when spawned embedded, or when
  	// "onapplet" is true and fewer than two spawns exist. Otherwise it gets this stand-alone
  	// frame.
  	if( (JavXUtil.isApplet && ConnectionControl.spwEmbed) || 
			(JavXUtil.isApplet && 
		     (this.conCon.params.get("onapplet").toString().equalsIgnoreCase("true")) &&
		      ConnectionControl.spawnCtr < 2)) {
			onAppletFrm = true;
			this.configApplet(internalFrame);
		}else{
	  	//stretch main window / internal frame
			statusBar = new StatusBar("JavX (Ver:2500003)", internalFrame.canvas, screenSize.width, internalFrame.canvas.getTextPlaneModel().getCharHeight());
			this.configMyFrame(this,mb,internalFrame);
		}//end else	
    // ml_padding must be exactly four comma-separated integers. Insets takes them in top, left,
    // bottom, right order. Any other count is ignored, and non-numeric tokens throw. mlPad is
    // static, so every MainWindow shares the last value read.
    if(conCon.params.containsKey("ml_padding")){
      String pad = (String)conCon.params.get("ml_padding");
      java.util.StringTokenizer toke = new java.util.StringTokenizer(pad,",");
      int tokeCt = toke.countTokens();
      if(tokeCt == 4){
        int top = Integer.parseInt(toke.nextToken());
        int left = Integer.parseInt(toke.nextToken());
        int bottom = Integer.parseInt(toke.nextToken());
        int right = Integer.parseInt(toke.nextToken());
        this.mlPad = new Insets(top,left,bottom,right);
      }
    }
		desktop.setBackground((new JButton()).getBackground());
		highWindow = internalFrame;
	  highCanvas.getTextPlaneModel().setCurCursor(0); //point cursor for text canvas
		highCanvas.getTextPlaneModel().setBackgr(false);			
		//register with SwingDefaultTextPlaneView to observe MNEM_W call				  			
			((SwingDefaultTextPlaneView)highCanvas.getTextPlaneView()).addMNEM_WObserver(this);
			if(conCon.getAppClient() != null){
				//update to observe
				updateMNEM_W((SwingDefaultTextPlaneView)highCanvas.getTextPlaneView());
			}	
	}//end MainWindow
	
	public void updateMNEM_W(MNEM_WSubject subject){
		// Embedded in an applet, the first window is not reselected here.
		if(onAppletFrm == false)
			this.selectWindow(highWindow ,true);	
	}
	private void configApplet(JavXInternalFrame frame){
	//applet specific
		toolBar = new JPanel();
		if(applet instanceof PvxWindow){
			PvxWindow pvxApplet = (PvxWindow)applet;
			//getting Container to desktop pane which contains Internal Frames
			highDesktop = (JDesktopPane)pvxApplet.getDeskTopContainer();
			applet.requestFocus();
			highDesktop.add(frame);
			
			//get the first window up and running need this here for paint method
			this.selectWindow(frame ,false);
			frame.toFront();
		 //very weird code getting odd behavior for requestFocus  
			(frame.canvas.getTextPlaneView().getImplComponent()).requestFocus();
			try {
				frame.setSelected(true);
				highDesktop.moveToFront(frame);
			}catch (java.beans.PropertyVetoException ex) {
			}catch (java.lang.ClassCastException ce) {//you toolBar is Component cannot be cast to JavXInternalFrame
			}
		}	
	}//end configApplet
	private void configMyFrame(JFrame mainFrm, JMenuBar mb,JavXInternalFrame frame){

			setJMenuBar(mb);
			loc = mainFrm.getLocation();
			SecurityManager security = System.getSecurityManager();	
			if(JavXUtil.isWindows && (security != null) && !security.checkTopLevelWindow(this) )
				this.appletWarningBar = 22;		
			else
				this.appletWarningBar = 0;	
	  	//stretch main window / internal frame
			
			mainFrm.pack();//related to java for composite component
			this.FRM_INSETS_H = this.getFrameInset_H(mainFrm);
			
			int totCompHeights = JavXUtil.STATBAR_H + JavXUtil.TOOLBAR_H + JavXUtil.DEFAULT_MENUBAR_H + this.FRM_INSETS_H;
			// The frame width adds one character width plus 1 px of slack. The height adds the
			// status bar, tool bar, menu bar and frame insets.
			mainFrm.setSize(frame.getSize().width+frame.getInsets().left + frame.getInsets().right +
										highCanvas.getTextPlaneModel().getCharWidth() + 1,
										frame.getSize().height + frame.getInsets().top+frame.getInsets().bottom +
										totCompHeights);
				//location of window as per the location of MainWindow
				loc.translate(screenSize.width/6,screenSize.height/6);
				loc.x = Math.max(0,Math.min(loc.x,screenSize.width-getWidth()));
				loc.y = Math.max(0,Math.min(loc.y,screenSize.height-getHeight()));//small canvas fix
				mainFrm.setLocation(loc.x, loc.y);
			
				setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				
				//set up tool bar across the top
				toolBar = new JPanel();
				toolBar.reshape(0,0,this.getSize().width,JavXUtil.TOOLBAR_H);
				// The host's frames on this desktop sit below the tool bar, as window 1 does.
				JavXUtil.WIN_Y = JavXUtil.TOOLBAR_H;
				toolBar.setLayout( null);
				// MODAL_LAYER keeps the tool bar and status bar above the internal frames on the
				// desktop. The tool bar uses absolute positioning, so callers must place its
				// children.
				desktop.add( toolBar, JLayeredPane.MODAL_LAYER);
  		
				//set up the statusBar across the bottom of the canvas
				int mnuBar_y = JavXUtil.STATBAR_H + JavXUtil.TOOLBAR_H + this.FRM_INSETS_H;
				// The status bar spans the full screen width so it needs no resizing when the
				// frame widens.
				statusBar.setBounds(-5,this.getSize().height  -mnuBar_y, (int)screenSize.getWidth(), JavXUtil.STATBAR_H );
				desktop.add( statusBar, JLayeredPane.MODAL_LAYER);
				highDesktop = desktop;
				desktop.add(frame);
				
				addWindowListener(new pvxWindowListener(this,this.conCon));//MainWindow specific
				addComponentListener(new MyCompListener(this));
	}
	/**
	 * Static nested class: it reaches the frame only through the reference it is given.
	 */
	static class MyCompListener extends ComponentAdapter {
  	final MainWindow mainFrame;
  	MyCompListener(MainWindow win){
  		mainFrame = win;
  	}//end root constructor
  	/**
  	 * The static heights are refreshed from the live frame first, because positionStatBar and
  	 * later frame sizing read them.
  	 */
  	public void componentResized(ComponentEvent ce) {
  		FRM_INSETS_H = mainFrame.getInsets().top + mainFrame.getInsets().bottom;
  		if(mainFrame.toolBar != null){
  			JavXUtil.TOOLBAR_H = mainFrame.toolBar.getHeight(); //set the tool bar height...now dynamic
  			mainFrame.toolBar.reshape(0, 0, mainFrame.getSize().width, JavXUtil.TOOLBAR_H);
  		}
  		if(mainFrame.getJMenuBar() != null)
  			JavXUtil.DEFAULT_MENUBAR_H = mainFrame.getJMenuBar().getHeight();// get size of the mainFrame menu bar
  		if(mainFrame.statusBar != null)
  			mainFrame.positionStatBar();
  		mainFrame.conCon.sendCtl(-1105);// Need this after repacks   			
  	}//end componentResized
  }//end MyCompListener
  
	/**
	// Need this as resize sometimes does not get called just before a pack.
	// when this happens the statusBars location is not set correctly
	*/
	public void positionStatBar(){
		this.positionStatBar(this);
	}
	public void positionStatBar(JFrame frm){
		JavXUtil.STATBAR_H = statusBar.getHeight();
		FRM_INSETS_H = this.getFrameInset_H(frm);
		//this is hack for windows this fails to take into effect
		//the menu bar but this is what works totally.
		int mnuBarH = JavXUtil.DEFAULT_MENUBAR_H;	
		// The menu bar height counts only when the bar actually holds menus.
		if(this.getJMenuBar() != null && this.getJMenuBar().getComponentCount() == 0){
			mnuBarH = 0;
		}
		
		statusBar.setLocation(-5, this.getSize().height - (mnuBarH + this.getInsets().top + this.getInsets().bottom + JavXUtil.STATBAR_H) );
	}//end positionStatBar
	
/**
	// Adds window
	*/
	public  void addWindow(int argX, int argY, int argWidth, int argHeight, String title, int nxtWinNum,
					int[] curAttrb, int winOpts[], boolean dialogBox, boolean textWin)  {
		nxtWinNum =  guiManager.winList.getWindNumber(nxtWinNum);
		// Window numbers run below 255 because 255 means "all windows" in destroyNxtWind. A
		// request for number 255 or above creates nothing.
		if(nxtWinNum < 255){
			boolean canHavMnu = false;
		  boolean onApp = false;
			boolean border = false ;//has a thick border
			boolean titl = false ;
			boolean minmize = false ;
			boolean statusBar = false ;
			boolean child = false ;
			boolean resizeable = false;
			boolean Xenabled = false;
			boolean noHead = false;
			boolean rszWScrl = false;
			boolean flScrn = false;
			boolean alwaysOnTop = false;
			boolean multiActive = false;
			int barHeight = 0;
			// The options are character codes; the existing comments give the letter for each.
			// Both 'X' and '-' also set the 19 px title bar height.
			if(winOpts.length > 0){
				for(int x=0; x< winOpts.length; x++){
					switch(winOpts[x]){
						case 77  : canHavMnu = true;break;//'M'		
						case 67  :
						case 88  : Xenabled = true;barHeight=19;break;//'X' && 'C'	
						case 97  :
						case 65  : onApp = true;break;//'a' && 'A'
						case 83  : statusBar = true;break;//'S'
						case 99  : child = true;break;//'c'
						case 90  :
						case 122 : resizeable = true;break;//'Z' && 'z'
						case 42  : rszWScrl = true;break;//'*'
						case 38 : multiActive = true;break;	//'&'
						case 45  : minmize = true ;barHeight=19;break;//'-'
						case 104 : noHead = true;break;//'h'
						default: break;
					}//end switch
				}//end for
			}//end if(options none zero)
			// A null title means no border. A non-empty title gives a titled, bordered window,
			// with a 19 px bar unless it is a text window or 'h' was given. An empty title
			// reserves caption space for text windows and gives a border otherwise.
			if(title == null){
				border = false;
			}else{
				if(!title.equals("")){ //not null string
							titl = true;
					border = true;
					if(!textWin && !noHead) barHeight = 19;//if text window minheight
				}else{//null string
					if( textWin  ){
						titl = true; //gives us space at top for caption
					}else{
						border = true;
					}
				}//end else empty string
			}//end else not null string
			
			//now decide what kind of window this is supposed to be
			
			if(applet != null && (onApp  || guiManager.isDialsOnApplet) ){
				JavXInternalFrame newWin = new JavXInternalFrame(argX, argY, argWidth, argHeight, title,
					                    curAttrb, nxtWinNum, resizeable, Xenabled, minmize, minmize,  titl,  statusBar,  textWin, border, this.conCon);
  		  int newWinCvsW = newWin.canvas.getTextPlaneModel().getCharWidth();
  		  int newWinCvsfntHLine = newWin.canvas.getTextPlaneModel().getCharHeight();
    		// Character cells become pixels here. For example, with a char width of 8 and height
    		// of 16, argX 10 and argY 5 with a 19 px title bar give x=80 and y=61. argHeight 20
    		// gives a height of 320+19 plus the top and bottom insets, and a status bar adds 25
    		// more.
    		int x = newWinCvsW * argX;
  	    int y = 0;
  	    int wid = (newWinCvsW * argWidth + newWin.getInsets().left + newWin.getInsets().right);
  	    int hite = 0;
		  	if(barHeight > 0){
		  	  y = newWinCvsfntHLine * argY - barHeight;
					hite = newWinCvsfntHLine * argHeight + barHeight + newWin.getInsets().top + newWin.getInsets().bottom;
		  	  if(statusBar) hite += 25;
				}else{
					y = newWinCvsfntHLine * argY ;
					hite = newWinCvsfntHLine * argHeight + newWin.getInsets().top + newWin.getInsets().bottom;
					if(statusBar) hite += 25;
				}
				newWin.reshape(x,y,wid,hite);
				highDesktop = (JDesktopPane)((PvxWindow)applet).getDeskTopContainer();
				highDesktop.add(newWin);
				if(!newWin.getCanvas() .getTextPlaneModel().isDontInit()) {
					Component[] curWinds = highDesktop.getComponents(); //Get windows active
					//does this window need to be initailisesd
					newWin.getCanvas() .getTextPlaneModel().initializeTextPlane(guiManager.winList.sortByFocusStack(curWinds),x,y,wid,hite);
				}//end if ! dontInit
				guiManager.ActiveWindows.put("Window" + nxtWinNum, newWin);//comps <--
				selectWindow(newWin,false);
			}else if(!dialogBox){
				JavXInternalFrame newWin;
				if(child){
					//it's a child window obj option changed to 'c'
					//Get the top window to add the child window to
					SwingWindow topWin = (SwingWindow)guiManager.ActiveWindows.get("Window" + Integer.toString(highCanvas.getTextPlaneModel().getWinNumber()));
					newWin = topWin.addChildWindow(argX, argY, argWidth, argHeight, title,
					                    curAttrb, nxtWinNum, resizeable, Xenabled, minmize, minmize,  titl, barHeight, statusBar,  textWin, border,this.conCon);
				}else{//not Child Window do this
					// If a dialog is on top, window 1 is reselected without touching the focus
					// stack before the new frame is added. paintPrev makes the GUI manager repaint
					// that canvas.
					if(highWindow.isDialogue()){	
						String mw = "Window1"; //mainwindow number= 1
						//if there is a mainwindow below it
						if(guiManager.ActiveWindows.containsKey(mw)){
							guiManager.paintPrev = true;
							selectWindow((SwingWindow)guiManager.ActiveWindows.get(mw),false,false);
						}
					}//if highWindow is dialog
					newWin = new JavXInternalFrame(argX, argY, argWidth, argHeight, title,
					          curAttrb, nxtWinNum, resizeable, Xenabled, minmize, minmize,  titl,  statusBar,  textWin, border, this.conCon);
					
					int newWinCvsW = newWin.canvas.getTextPlaneModel().getCharWidth();
  		  	int newWinCvsfntHLine = newWin.canvas.getTextPlaneModel().getCharHeight();
    			int x = newWinCvsW * argX + 0;//  0 is now edge of menu
    	    int y = 0;
    	    int wid = (newWinCvsW * argWidth + newWin.getInsets().left + newWin.getInsets().right);
    	    int hite = 0;
		  		if(barHeight > 0){
		  	  	// Frames on the main desktop are shifted down by WIN_Y, which frames on the applet
		  	  	// desktop are not.
		  	  	y = newWinCvsfntHLine * argY - barHeight + JavXUtil.WIN_Y;
					hite = newWinCvsfntHLine * argHeight + barHeight + newWin.getInsets().top + newWin.getInsets().bottom;
		  	  	if(statusBar) hite += 25;
					}else{
						y = newWinCvsfntHLine * argY + JavXUtil.WIN_Y;
						hite = newWinCvsfntHLine * argHeight + newWin.getInsets().top + newWin.getInsets().bottom;
						if(statusBar) hite += 25;
					}

					newWin.reshape(x,y,wid,hite);
					
					highDesktop.add(newWin);
					newWin.moveToFront(); 
					//does this window need to be initailisesd				
		  	  	Component[] curWinds = highDesktop.getComponents(); //Get windows active
					PvxWindow[] sortedWinds = guiManager.winList.sortByFocusStack(curWinds);
					newWin.getCanvas() .getTextPlaneModel().initializeTextPlane(sortedWinds,x,y,wid,hite);
				}//end else not child				
				guiManager.ActiveWindows.put("Window" + nxtWinNum, newWin);//comps <--
				newWin.setVisible(true);
				newWin.toFront();
				newWin.requestFocus();
				//prevents focus from going to Menu after return from above to three lines
				highCanvas.getTextPlaneView().getImplComponent().requestFocus();
				selectWindow(newWin,false);

			}else{//DIALOGUE FRAME
				SwingWindow newDial;
				if(flScrn){
					GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
					GraphicsDevice dev = ge.getDefaultScreenDevice();
					newDial = new JavXDialogFrame(argX, argY, argWidth, argHeight, title,  curAttrb, nxtWinNum, resizeable, 
										Xenabled, minmize, minmize,  titl,  textWin,  statusBar, this.conCon, canHavMnu, resizeable, rszWScrl,dev);//full screen
					
				}else{ //do this is not flscrn
					if(noHead){
						if(child){
							JFrame prnt = (JFrame)highCanvas.getTextPlaneView().getTopFrame();
							newDial = new SwingNoTitleBarDialogue(argX, argY, argWidth, argHeight,
							                            curAttrb, nxtWinNum,textWin, this.conCon,multiActive,prnt);
						}else{
							newDial = new JavXDialogFrame(argX, argY, argWidth, argHeight, title,  curAttrb, nxtWinNum, this.conCon,multiActive);
							
						}
					}else{	
						newDial = new JavXDialogFrame(argX, argY, argWidth, argHeight, title,  curAttrb, nxtWinNum, Xenabled, 
																					minmize, minmize,  titl,  textWin,  statusBar, this.conCon, canHavMnu, resizeable, rszWScrl,multiActive);
							if(guiManager.wdwIcon != null) {
							//set window icon
							((JavXDialogFrame)newDial).setIconImage(guiManager.wdwIcon);
						}
					}
				}
				guiManager.ActiveWindows.put("Window" + nxtWinNum, newDial);//comps <--
				// A dialog takes over highCanvas directly rather than through selectWindow, so it
				// is never pushed on the focus stack. Unless multiActive is set, the window below
				// is blocked by its glass pane, and the tool bar is disabled while the dialog is
				// up.
				guiManager.oldCvs = highCanvas;
				highCanvas = newDial.getCanvas();			
				if(multiActive == false && 
					(highWindow instanceof JavXInternalFrame || highWindow instanceof JavXDialogFrame))highWindow.getGlassPane().setVisible(true);
				highWindow = newDial;
				this.en_DisToolBar(false);
				newDial.setVisible(true);
				if(alwaysOnTop) {
				  PvxGUIManager.WINDOW_ON_TOP = newDial;
				  ((Component)newDial).setFocusable(false);
				  PvxGUIManager.WINDOW_ON_TOP.toFront();
				}else if(PvxGUIManager.WINDOW_ON_TOP == null){
					newDial.toFront();
					((Component)newDial).requestFocus() ;	
					//prevents focus from staying in Menu after a dialog is forced up
					highCanvas.getTextPlaneView().getImplComponent().requestFocus();
				}else
					PvxGUIManager.WINDOW_ON_TOP.toFront();
			}
		}//end if nxtWinNum valid	
	}//end addWindow

	/**
	//   windNum the number of the window to drop in the window list.
	//	 Drop window from stack on tile bar.
	*/
	private void dropWn( int windNum) {
		// The number leaves the window list even when no such window is registered. The window
		// itself is disposed only if at least one other window stays open, so the last window is
		// never dropped this way.
		guiManager.winList.dropWindNum(windNum) ;//Number of the window that is to be dropped
		if( guiManager.ActiveWindows.containsKey("Window" + windNum)) {
		 if(guiManager.ActiveWindows.size() > 1){//more than one window
			SwingWindow sw = (SwingWindow)guiManager.ActiveWindows.get("Window" + windNum);
			
  		
  		Hashtable ctrls = sw.getActiveCtrls();
  		//drop this window from the toolBar
  		Component[] ctlsOnToolbar = toolBar.getComponents();
  		int numberCtls = ctlsOnToolbar.length;
  		boolean remFromBar = false;
  		// This iterates over a snapshot array, so removing entries from the tool bar does not skip
  		// any of them.
  		for(int i=0;i < numberCtls;i++){
  			if(ctrls.contains(ctlsOnToolbar[i])){
  				toolBar.remove(ctlsOnToolbar[i]);
  				remFromBar = true;
  			}
  		}
  		if(remFromBar) this.repaint();
  		sw.getCanvas().getTextPlaneView().setMakeVisible(false);
			sw.setVisible(false);
			sw.dispose();
			sw = null;
			guiManager.ActiveWindows.remove("Window" + windNum) ;	
			// The window that last had focus becomes the top window. It must still be in
			// ActiveWindows, because selectWindow reads its canvas straight away. Passing
			// dropped=true stops oldCvs from keeping the disposed canvas.
			int pw = guiManager.winList.getLastWindowWithFocus();
			SwingWindow topWindow = (SwingWindow)guiManager.ActiveWindows.get("Window" + pw);
			selectWindow(topWindow,true);
		 }//end more than one
		}//end if
	}//dropWn
	
/**
	// maintains a stack of active windows.  
	// Called from Exec Loop and from call-backs.
	*/
	public void selectWindow(final SwingWindow topWindow,final boolean dropped ,final boolean addToStack){
		// Swing components may only be touched on the event dispatch thread. A call from any other
		// thread re-runs this method there through invokeAndWait, so the caller blocks until the
		// switch is finished. An interruption is printed and kept on the thread; a failure of the
		// switch is thrown on to the caller.
		if(SwingUtilities.isEventDispatchThread() ==false){
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						selectWindow(topWindow,dropped,addToStack );
					}
				});
			}catch (InterruptedException ie) {
				System.out.println(" Error in '!w' ");
				Thread.currentThread().interrupt();
			}catch (java.lang.reflect.InvocationTargetException ite) {
				throw new RuntimeException(" Error in '!w' ", ite.getCause());
			}	
		}else{//else omethod
			if(highCanvas.getTextPlaneModel().isCtrlAdded()){
				//if addcc until speedCtrls was received force ctrl into view
				highCanvas.getTextPlaneView().speedVisible();
			}
			if(dropped == true){
				highCanvas = null;
				guiManager.oldCvs = null; 
			}else{
				guiManager.oldCvs = highCanvas;
			}
			highCanvas = topWindow.getCanvas();
			Window tp = highCanvas.getTextPlaneView().getTopFrame();
			if( tp != null) {
				tp.toFront();
				highDesktop = desktop;
				if(!(topWindow instanceof JFrame)){//New window is not MainWindow
					//then check for dialogFrames which need to be brought to the front also
					Window[] wins = tp.getOwnedWindows();
					if(wins.length > 0){   //we may have a composite window
						tp = highCanvas.getTextPlaneView().getTopWindow();
						if(tp != null){
							tp.toFront();
							tp.requestFocus();//may not need this
						}
					}
				}	
			}else {//no top frame
					if(applet != null) {
					applet.requestFocus();//this must be called on applet or there is problem getting focus
					highDesktop = (JDesktopPane)((PvxWindow)applet).getDeskTopContainer();
				}
				
				topWindow.toFront();
			}//end else no top frame
			//work on highdesktop, this must be on same desktop as the internal frames or Exception
			if(topWindow instanceof JavXInternalFrame){
				try {
					JavXInternalFrame gotoIntWin = (JavXInternalFrame)topWindow;
					highDesktop.moveToFront(gotoIntWin);
					gotoIntWin.setSelected(true);
					gotoIntWin.setVisible(true);
				}catch (java.beans.PropertyVetoException ex) {
				}	catch (java.lang.ClassCastException ce) {//you toolBar is Component cannot be cast to JavXInternalFrame
				}
			}//end if internal frame
			//make the previous window no longer on top of its Glass Pane
			if(highWindow instanceof JavXInternalFrame || highWindow instanceof JavXDialogFrame)highWindow.getGlassPane().setVisible(true);
			//perhaps true buys time to let i_add control finish executing
			if(tp != null){
				Component fownr = tp.getFocusOwner();
				if( fownr == null ) 
					(highCanvas.getTextPlaneView().getImplComponent()).requestFocusInWindow();
				tp.setVisible(true);
			}
			highWindow = topWindow;
			// When addToStack is false the focus stack keeps its order. addWindow uses this when
			// it briefly reselects window 1.
			if(addToStack)guiManager.winList.addToFocusStack(highCanvas.getTextPlaneModel().getWinNumber());//update stack of active windows
			guiManager.setHighActiveCtrls(highWindow.getActiveCtrls());
			if(highWindow instanceof JavXInternalFrame || highWindow instanceof JavXDialogFrame)highWindow.getGlassPane().setVisible(false);	
			if(tp instanceof lorrirex.MainWindow){//the Frame NOT Dialog
				en_DisToolBar(true);
			}else{
				en_DisToolBar(false);
			}
		}
	}//end selectWindow()
public void selectWindow(final SwingWindow topWindow,final boolean dropped ){
	this.selectWindow(topWindow ,dropped,true);
}		
private void en_DisToolBar(boolean enable){
	Component[] cmps = toolBar.getComponents();
	for(int cmpIndx = 0;cmpIndx < cmps.length; cmpIndx++){
		cmps[cmpIndx].setEnabled(enable);
	}
}
	public void destroyNxtWind(int windNumb) {
		int windNum = windNumb;
		// 255 is the "all windows" request. It keeps window 1 and drops every other window,
		// control, popup menu and open file.
		if(windNum != 255) {//Not ALL windows
			/*drop the single window*/
			this.dropWn(windNum);
		}else { /*all windows,except first*/
			//Clear popup menu
			guiManager.destroyPopupMenu();
			this.conCon.closeAllFiles();
			guiManager.ocxHelper.removeAllCtrls();

			/*set topwindow to 1 & display that.*/
			SwingWindow topWindow = (SwingWindow)guiManager.ActiveWindows.get("Window1");
			// If window 1 is already gone, this returns before the final focus request.
			if(topWindow == null){//i has already been dropped
				return;
			}
			highCanvas = topWindow.getCanvas();
			windNum = guiManager.winList.getLastWindowCreated();
			// This relies on dropWn taking windNum off the window list, so each pass sees a new
			// last window. Window 1 and the 255 "none" value end the loop.
			while(windNum != 1 && windNum != 255){//have a first window and not invalid id
				dropWn(windNum);
				windNum = guiManager.winList.getLastWindowCreated();//Get last window created - winfocus stack
			}
			topWindow.removeAllCtrl(false);
			if (toolBar != null){
				//remove all non-global toolbar items
				//need to make sure nth left behind here 
				boolean again = true ;
				// Removing a component shifts the indices of the ones after it. Each pass
				// therefore removes at most one non-global item, forces the inner loop to end, and
				// starts a fresh pass. Passes repeat until one removes nothing.
				while(again ){
					int toolCtr = toolBar.getComponentCount() ;
					again = false;
					if( toolCtr != 0){
						for(int x = 0;x<toolCtr;x++){
							if (guiManager.globalCtrls.contains(toolBar.getComponent(x)) == false){
								toolBar.remove(toolBar.getComponent(x)) ;
								again = true ;
								x=toolBar.getComponentCount();
							}
						}
					}
				}
			}
			//shrink back any space added for scroll bars
			if(topWindow.getScrllWidth()){
				// This undoes the width added for a vertical scroll bar, which is one char width
				// plus 7 px (15 px at an 8 px char width).
				topWindow.addToWidth( -1 *( highCanvas.getTextPlaneModel().getCharWidth() + 7 ) );
				topWindow.setScrllWidth(false);
			}
			if ( topWindow.getScrllHeight()){
				topWindow.addToHeight( -1 * highCanvas.getTextPlaneModel().getCharHeight()) ;
				topWindow.setScrllHeight(false);
			}
			 
			JFrame tp = (JFrame) topWindow.getCanvas().getTextPlaneView().getTopFrame() ;
			if(tp != null){
				if(tp.getJMenuBar() != null && tp.getJMenuBar().getComponentCount() > 0){
					guiManager.addMenuBar(null); ///May get rid of the menu bar
				}
				tp.repaint() ;
			}
		}// end else all windows
		// In the "all windows" case highCanvas is window 1's canvas by this point.
		highCanvas.getTextPlaneView().getImplComponent().requestFocus();
	}//end TERMDWN

public void gotoWindow(int gotoWind) {
	if( guiManager.ActiveWindows.containsKey("Window" + gotoWind) ) {
		//set this so guiManager will repaint the canvas
		guiManager.paintPrev = true;
		selectWindow((SwingWindow)guiManager.ActiveWindows.get("Window" + gotoWind),false);
	}
}//end gotoWindow

	public void setHighCtrl(PvxComponent newHigh) {
		guiManager.setHighCtrl(newHigh);
	}//setHighCtril
	
	/**
	 * The outer frame never takes focus by traversal, so keyboard focus stays with the canvases.
	 */
	public boolean isFocusTraversable() { return false;}	
	public java.awt.Container getPvxCompContainer() {
		return internalFrame.getPvxCompContainer();
	}
	public Container getDeskTopContainer(){
		return internalFrame.getDeskTopContainer();
	}
	public Component getGlassPane(){
		return internalFrame.getGlassPane();
	}
	public Component getImplComponent() {
	  return this;	
	}
	public boolean isDialogue() {
		return true;
	}//end isDialogue
	
	public  boolean getScrllWidth(){
		return internalFrame.getScrllWidth();
	}

	public  boolean getScrllHeight(){
		return internalFrame.getScrllHeight();
	}
	
	public void setScrllWidth(boolean width){
		internalFrame.setScrllWidth(width);
	}

	public void setScrllHeight(boolean heigt){
		internalFrame.setScrllHeight(heigt);
	}
	
	public boolean isDialWMnu() {return true;}

	public void removeAllCtrl(boolean disposed){
			internalFrame.removeAllCtrl(disposed);
	}
	public void setSelectedFrame( PvxBaseWindow internalFrame){
		this.internalFrame.setSelectedFrame(internalFrame);
	}
	public Hashtable getActiveCtrls(){
		return internalFrame.getActiveCtrls();
	}
	public PvxCanvas getCanvas() {
		return internalFrame.getCanvas();
	}

	public void scrlRemoveCtls( int scrlX_1, int scrlY_1, int scrlX_2, int scrlY_2 ) { 
		internalFrame.scrlRemoveCtls(scrlX_1,scrlY_1,scrlX_2,scrlY_2);
	}
	public void addToWidth(int wid){
		internalFrame.addToWidth(wid);
	}	

	public void addToHeight(int hite){
		internalFrame.addToHeight(hite);
	}
	public void destroy(){
		
	}
	public int getWIN_Y(){
		return JavXUtil.WIN_Y;
	}
	/**
	 * Besides returning the value, this overwrites the shared static FRM_INSETS_H.
	 */
	public int getFrameInset_H(JFrame mainFrm){
		FRM_INSETS_H = mainFrm.getInsets().top + mainFrm.getInsets().bottom;
		return FRM_INSETS_H;
	}
	/**
	 * The parent chain is walked to its root, which is cast to Frame. The result is cached after
	 * the first call. For this top-level frame the root is the frame itself.
	 */
	public Frame getAppletFrame(){
		if(appletFrame == null){
	    Component component = this;
	    while (component.getParent() != null) {
	      component = component.getParent();
	    }
	    appletFrame = (Frame) component;
		}
		return appletFrame ;
		
	}
	public Image getMainWindowIcon(){
		return wndxImg;
	}
}//end MainWindow
