/*
 * Implements the Swing view of a character-cell text plane. It paints the plane and its graphics
 * lists through a TextPlaneModel, encodes mouse and key input as bytes written to the host
 * connection, and manages frame state, window sizing, drag and drop between controls, cursors,
 * sounds, the status bar and printing. MouseEventHandler records each mouse event, and flushMSE
 * converts the latest one into cell coordinates only when getMse is called. speedVisible queues
 * run() on the event queue; run repaints, shows the frame, settles focus and then notifies the
 * one-shot MNEM_W observers. Most paths use planeModel without a null check, so setTextPlaneModel
 * must be called before the view is painted or handles input.
 */
package lorrirex;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import javxbaseui.ImageVector;
import javxbaseui.LinkedList;
import javxbaseui.MseI;
import javxbaseui.PvxCanvas;
import javxbaseui.PvxComponent;
import javxbaseui.PvxGUIManager;
import javxbaseui.PvxWindow;
import javxbaseui.TextPlaneModel;
import javxbaseui.TextPlaneMouseListener;
import javxbaseui.TextPlaneView;
import javxbaseui.graphicObj;

import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;

import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

public class SwingDefaultTextPlaneView extends JComponent implements Printable, Runnable,
		TextPlaneView, MNEM_WSubject {

	
	/**
	 * Fill codes read by setPattern and setRectanglePattern: 1 to 7 select the fixed FILLPATTERN
	 * cases and 8 to 15 the GRADPATTERN cases, with solid and checkboard sharing one branch across
	 * both families.
	 */
	static final int FILLPATTERN_SOLID_FILL	=					1;
	static final int FILLPATTERN_HORIZONTAL	=					2;
	static final int FILLPATTERN_VERTICAL =						3;
	static final int FILLPATTERN_CHECKBOARD	=					4;
	static final int FILLPATTERN_DIAGONAL_FROM_BOTTOM_LEFT =	5;
	static final int FILLPATTERN_DIAGONAL_FROM_TOP_LEFT = 		6;
	static final int FILLPATTERN_DIAGONAL_CHECKBOARD =			7;
	static final int GRADPATTERN_NO_FILL =						8;
	static final int GRADPATTERN_SOLID_FILL =					9;
	static final int GRADPATTERN_HORIZONTAL_GRADIENT =			10;
	static final int GRADPATTERN_VERTICAL_GRADIENT =			11;
	static final int GRADPATTERN_CHECKBOARD =					12;
	static final int GRADPATTERN_DIAGONAL_GRADIENT_FROM_BOTTOM_LEFT =13;
	static final int GRADPATTERN_DIAGONAL_GRADIENT_FROM_TOP_LEFT =	14;
	static final int GRADPATTERN_DIAGONAL_CHECKBOARD =			15;

	/**
	 * Class of the cross-platform look and feel, loaded once by playBeep and used to locate its
	 * option-pane sounds.
	 */
	static Class METAL_CLASS;
	
	/**
	 * Observers that run() notifies and then clears, so each registration fires once;
	 * addMNEM_WObserver keeps out duplicates.
	 */
	ArrayList MNEM_WObservers = new ArrayList();

	JavXDialogFrame debugwin;
	/**
	 * Mouse state shared with the model; flushMSE has the canvas create it if setMse has not
	 * supplied one.
	 */
	MseI mse;
	/**
	 * Last state applied by showFrm: -1 hidden, 0 minimized, 1 normal, 2 maximized; it starts at
	 * 1.
	 */
	public  int frameState;
	/**
	 * When true, the next run() shows the top frame and clears this flag; showFrm(-1) also clears
	 * it.
	 */
	public  boolean makeVisible;
	/**
	 * Set by FocusEventHandler; the cursor timer flashes only while it is true, and paintPlane
	 * receives it.
	 */
	public  boolean hasFocus;
	private MouseEventHandler mwh;
	FocusEventHandler feh;
	KeyEventHandler keh;
	StatusBar statusBar;
	PvxHost applet;
	/**
	 * Snapshot made by createComponentImage; print returns NO_SUCH_PAGE while it is null.
	 */
	protected BufferedImage m_bi = null;
  	/**
  	 * Page limit checked by print; it starts at 1, so only page 0 passes until that page
  	 * recomputes the real count.
  	 */
  	public  int m_maxNumPage = 1;
	public  Timer cursorTimer;
	/**
	 * Debug menu built by addDebugPopUp and shown by PopupListener.
	 */
	JPopupMenu popup;
	TextPlaneModel planeModel;
	PvxCanvas canvas;
	/**
	 * DragDrop rules added by setDragDrop and searched in insertion order, so the first rule for a
	 * drag source wins.
	 */
	ArrayList dragDropList=new ArrayList();
	/**
	 * Component and point recorded by setPopupInvoker when a right click reaches the host.
	 */
	Component invoker;
	public  int popX; 
	public  int popY;
	/**
	 * JFrame ancestor cached by getTopFrame; while it is null, each call searches again, and
	 * setToNull resets it.
	 */
	Frame tpFrame;
	Cursor dragCursor;
	Cursor dropCursor;
	/**
	 * Reused by paintComponent so no rectangle is allocated on each paint.
	 */
	Rectangle clip=new Rectangle();
	PvxGUIManager guiMngr;


	
	/**
	 * Wires the mouse, focus and key handlers to this component and starts the cursor blink timer.
	 * statBar is cast to StatusBar, so it must be one or null.
	 */
	SwingDefaultTextPlaneView(PvxCanvas init_canvas, Component statBar, PvxHost appl)
	{
		
		applet = appl;
		guiMngr = applet.getPvxGuiManager();
		canvas = init_canvas;
		statusBar=(StatusBar)statBar;
		makeVisible=true;
		frameState = 1;
		
		mwh=new MouseEventHandler();
		this.addMouseListener(mwh);
		this.addMouseMotionListener(mwh);
		feh=new FocusEventHandler(this);
		keh=new KeyEventHandler(this);
		this.addFocusListener(feh);
		this.addKeyListener(keh);
		// Traversal keys are disabled so Tab and Shift-Tab reach KeyEventHandler instead of moving
		// focus.
		this.setFocusTraversalKeysEnabled(false);

		// Every 500 ms on the event thread; planeModel is checked for null because the timer
		// starts before setTextPlaneModel can be called.
		cursorTimer = new Timer(500, 
								new ActionListener() 
								{
				        			public void actionPerformed(ActionEvent evt) {
										if (planeModel != null && hasFocus)
											planeModel.flashCursor();
									}
								});
							
		cursorTimer.start();
	}

	public TextPlaneModel getModel()
	{
		return planeModel;
	}

	/**
	 * Stores the latest event and button status on every listener call and writes mouse packets to
	 * the host: a zero byte, 0xFF, then a status byte. Presses and drags send the status from
	 * setCurrentStatus, and releases send a code with the high bit set. shouldSndMSE keeps events
	 * on enabled child controls from being sent.
	 */
	public class MouseEventHandler implements TextPlaneMouseListener {

		/** To comnbine a Move with the Button pressed etc. */ 
		MouseEvent curEvnt;
		/**
		 * Button status byte: 0x01 left, 0x02 right, 0x03 left and right, 0x04 middle, 0x00 none.
		 */
		byte curStatus; 
		/**
		 * Scratch point for frame and main-window offsets; flushMSE resets it to 0,0 after each
		 * use.
		 */
		Point loc = new Point();
		/**
		 * Layered pane fetched from the GUI manager on the first drop and reused for later hit
		 * tests.
		 */
		JLayeredPane lp;
		/**
		 * Pending drag started by doDrag; mouseReleased clears it whether or not the drop lands.
		 */
		DragDrop curDD;
		MouseDropHandler mddh;

		/**
		 * @param curEvnt The curEvnt to set.
		 */
		public void setCurEvnt(MouseEvent curEvnt) {
			this.curEvnt = curEvnt;
		}

		public MouseEvent getCurEvnt()
		{
			return curEvnt;			
		}

		public MouseListener getMouseListener() {
			return this;
		}

		public MouseMotionListener getMouseMotionListener() {
			return this;
		}

		public void mouseExited(MouseEvent e) 
		{

		}

		public void mouseClicked(MouseEvent e) 
		{

		}

		/**
		 * Flushes the MseI object members directly before a read by the model.
		 * Used to optimize the creation of MseI objects and calculations.
		 * These members are generally unused until a read is made by the model,
		 * and therefore it is always not necessary to calculate these points. This
		 * function is only called directly before a read, and only used to update
		 * the current point, exact port coordinates and r1_store.
		 */
		public void flushMSE() 
		{
			// The model may read before any setMse call, so the canvas creates the object on
			// demand.
			if (mse == null)
				mse = canvas.createMSE();
			if (curEvnt !=null) {
				// There is no way of knowing whether a button was pressed if a
				// drag was involved as this is based on button press. Set its
				// status directly from the status returned in the Event.
				mse.setMseStatus(curStatus);
				
				MouseEvent e = curEvnt;

				// First, translate the mouse coordinates inside the component
				// to coordinates relative to the MainWindow, or most likely,
				// the envelope.
				JFrame frame = (JFrame)getTopFrame();
				// Vertical correction in pixels: -25 when the frame is a PvxWindow whose
				// isDialWMnu is true, else 0.
				int mnuBar = 0;
				// For a frame other than MainWindow, loc ends as that frame's position relative to
				// the main window; for MainWindow or no frame it keeps the 0,0 left by the
				// previous reset.
				if (frame != null && ! (frame instanceof MainWindow))
				{
					if (frame.isVisible())
						frame.getLocation(loc);
					if (frame instanceof PvxWindow && ((PvxWindow)frame).isDialWMnu())
						mnuBar = - 25;
					
					
					// Now find the MainWindow and translate coordinates again.
					int relativeX = loc.x;
					int relativeY = loc.y;
					
					// The cast requires the GUI manager to be a SwingGUIManager.
					Window mainWindow = ((SwingGUIManager)applet.getPvxGuiManager()).getMainWindow();
					// With the main window hidden, loc keeps the frame's own screen position.
					if (mainWindow.isVisible())
					{
						mainWindow.getLocation(loc);
						loc.x = relativeX - loc.x;
						loc.y = relativeY - loc.y;
					}
				} 

				// Now translate the mouse coordinates relative to the top 
				// parent component of the envelope (the envelope is 0, 0);
				// a dialog menu bar is accounted for by mnuBar.
				Component srcComp = e.getComponent();
				// An event from a child control is measured from its nearest pvxScrollPane or
				// pvxDropBox ancestor, if one comes before a JLayeredPane; otherwise from the
				// control itself.
				if (!(srcComp instanceof SwingDefaultTextPlaneView))
				{
					Component prnt = srcComp.getParent(); 
					while (prnt != null && 
							! (prnt instanceof JLayeredPane) &&
							! (prnt instanceof pvxScrollPane) &&
							! (prnt instanceof pvxDropBox)
							)
					{
						prnt = prnt.getParent(); 
					}
					
					if (prnt instanceof pvxScrollPane || prnt instanceof pvxDropBox)
						srcComp = prnt;							
				}					
					
				int compX = srcComp.getX();
				int compY = srcComp.getY() + mnuBar;
				
				int eSrcX = curEvnt.getX();
				int eSrcY = curEvnt.getY();
					
				int scrlR_Row = planeModel.getScrOffRow();
				int scrlR_Col = planeModel.getScrOffCol();

				int curLineInBin = 
					compY + eSrcY;
				int curColmnInBin = 
					compX + eSrcX;

				// Positions above or left of the scroll offset are reported as 255.
				if (eSrcY < scrlR_Row)
					curLineInBin = 255;
				else {
					// Example: compY 40, event y 100, row offset 20 and char height 16 give (40 +
					// 100 - 20) / 16 = 7 by integer division.
					curLineInBin -= scrlR_Row;
					curLineInBin /= planeModel.getCharHeight();
				}
				if (eSrcX < scrlR_Col)
					curColmnInBin = 255;
				else {
					// Example: compX 0, event x 85, column offset 5 and char width 8 give (85 - 5)
					// / 8 = 10.
					curColmnInBin -= scrlR_Col;
					curColmnInBin /= planeModel.getCharWidth();
				}

				mse.setColumn(curColmnInBin, loc.x / planeModel.getCharWidth());
				mse.setLine(curLineInBin, loc.y / planeModel.getCharHeight());

				mse.setCurrentX(compX + eSrcX,loc.x);
				mse.setCurrentY(compY + eSrcY, loc.y);
				// Reset so a later flush for MainWindow or a hidden frame starts from no offset.
				loc.x = 0; loc.y = 0;
			}
		}

		public void mouseMoved(MouseEvent e) 
		{
			curEvnt = e;
			setCurrentStatus(e);
		}

		public void mouseDragged(MouseEvent e) 
		{
			curEvnt = e;
			setCurrentStatus(e);
			// Drags over an enabled child control stay with that control; over the view or a
			// disabled control the three-byte packet goes out.
			if (! shouldSndMSE(e, false))
				return;
				
			applet.write(0X00);
			applet.write((byte)0XFF);
			applet.write(curStatus);
			applet.writeflush();
		}

		/**
		 * Left wins over middle, and middle wins over right, except that left and right held
		 * together give 0x03.
		 */
		private void setCurrentStatus(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				if (SwingUtilities.isRightMouseButton(e))
					// Left and right buttons pressed together.
					curStatus = (byte)0X03;
				else 
					curStatus = (byte)0X01;
			} else if (SwingUtilities.isMiddleMouseButton(e)) {
				curStatus = (byte)0x04;
			} else if (SwingUtilities.isRightMouseButton(e)) {
				curStatus = (byte)0X02;
			} else {
				curStatus = (byte)0X00;
			}
		}

		public void mousePressed(MouseEvent e) 
		{
			curEvnt = e;
			setCurrentStatus(e);

			// Any press first dismisses a visible popup by sending response 0 with an empty
			// string.
			if (applet.getPvxGuiManager().isPopupVis())
				applet.sendPopupResponse(0, "");
			// A press on the bare view takes focus only when its canvas is the GUI manager's high
			// canvas.
			if (! hasFocus
					&& e.getSource() instanceof SwingDefaultTextPlaneView
					&& guiMngr.getHighCanvas() == canvas)
				requestFocus();

			boolean right = SwingUtilities.isRightMouseButton(e);
			// A non-right press on a control that has a DragDrop rule starts a drag; on a PvxGrid
			// only a press in column 0 does.
			if (!right 
					&& ! dragDropList.isEmpty())
			{
				Component src = (Component)e.getSource();
				if (src instanceof PvxComponent)
				{
					PvxComponent srcPvxCmp = (PvxComponent)src;
					if (src instanceof PvxGrid) {
						// Check col1 scroller...
						PvxGrid table = (PvxGrid)src;
						Point location = new Point(e.getX(), e.getY());
						int col_N = table.columnAtPoint(location) ;
						if (col_N == 0)
				 			doDrag(srcPvxCmp);
					} else{
				
						doDrag(srcPvxCmp);
					}
				}


						
			}

			if (! shouldSndMSE(e, right))
				return;
			applet.write(0x00);
			applet.write((byte)0xff);
			// A left double click sends 17 instead of the status; mouseReleased answers it with
			// 0x91.
			if (SwingUtilities.isLeftMouseButton(e)
					&& e.getClickCount() == 2)
				applet.write(17);
			else
				applet.write(curStatus);
			applet.writeflush();
		}


		/**
		 * Looks up the rule for the source control; if one exists, every cursor becomes the drag
		 * cursor and MouseDropHandler is attached to the drop control, found in the high active
		 * controls under "Ctl" plus its number, such as "Ctl12" for dropOn 12. For a JScrollPane
		 * the handler goes on the viewport's view.
		 */
		private void doDrag(PvxComponent srcPvxCmp) {
			int srcCtl = srcPvxCmp.getCtl();

			curDD = inDragDropList(srcCtl);
			if (curDD != null)
			{
				planeModel.setAllCursors(getDragCursor());
				
				Object destObj = 
					applet.getPvxGuiManager().getHighActiveCtrls().get(((new StringBuffer("Ctl")).
												  append(curDD.dropOn)).toString());
				
				if (destObj != null && destObj instanceof Component) {
					if (destObj instanceof JScrollPane)
						destObj = ((JScrollPane)destObj).getViewport().getView();
				
					if (mddh == null)
						mddh = new MouseDropHandler(SwingDefaultTextPlaneView.this);
				
					mddh.setDropOnComp((Component)destObj);
				}								
			}

		}


		/**
		 * A pending non-right drag is resolved first: the release point is converted into the
		 * layered pane and the deepest component there is tested. If it is the drop control, the
		 * rule's control is sent through sendCtl and no mouse packet follows. The finally block
		 * detaches the drop handler, clears curDD and restores the model cursor on every path,
		 * including that early return.
		 */
		public void mouseReleased(MouseEvent e) 
		{

			curEvnt = e;
			setCurrentStatus(e);
			
			boolean right = SwingUtilities.isRightMouseButton(e);
			if (!right 
					&& curDD != null)
			{
				Component src = null;
				try {
					if (lp == null)
						lp = (JLayeredPane)guiMngr.getCurrentComponentContainer();

					src = (Component)e.getSource();
					Point point = 
						SwingUtilities.convertPoint(src,e.getX(), e.getY(), lp);
					
					Component destComp = 
						SwingUtilities.getDeepestComponentAt(lp, point.x, point.y);

					if (destComp instanceof PvxComponent) {
						PvxComponent dst = (PvxComponent)destComp;
						if (dst.getCtl() == curDD.dropOn) {

							// A list target also receives the drop point in its own coordinates
							// before sendCtl.
							if (destComp instanceof SwingListTextComponent)
							{
								Point location = 
									SwingUtilities.convertPoint(src,e.getX(), e.getY(), destComp);
								((SwingListTextComponent)destComp)
									.setDroppedOn(location);
							}							
							
							applet.sendCtl(curDD.droppedCtl);
							return;
						}
					}						
				} finally {
					if (mddh != null)
						mddh.removeList();
					curDD = null;
					planeModel.setAllCursors(Cursor.getPredefinedCursor(
																		planeModel.getCurCursor()));
				}
			}
			
			
			if (! shouldSndMSE(e, false))
				return;
			applet.write(0x00);
			applet.write((byte)0xff);
			// A release is reported as the press code with the high bit set: 0x81 = 0x80 | 0x01
			// for left, 0x91 = 0x80 | 17 for a left double click, 0x82 for right and 0x84 for
			// middle. Another button (a side button) pressed as 0 is released as 0x80.
			if(SwingUtilities.isLeftMouseButton(e)) {
				// These should be acted upon by the model.
				byte sndMs = (byte)0x81;
				if (e.getClickCount() == 2)
					sndMs = (byte)0x91;
				applet.write(sndMs);
			} else if(SwingUtilities.isMiddleMouseButton(e)) {
				applet.write((byte)0x84);
			} else if(right) {
				applet.write((byte)0x82);
			} else
				applet.write((byte)0x80);
			applet.writeflush();
		}

		public void mouseEntered(MouseEvent e) 
		{
			curEvnt = e;
			setCurrentStatus(e);
			
		}
	}

	/**
	 * Events on the view itself, or with a source that is not a Component, are always sent; events
	 * on a child control are sent only when that control, or the view inside a pvxScrollPane, is
	 * disabled. With right true, the view or the disabled control is recorded as the popup invoker
	 * with the event point.
	 */
	private boolean shouldSndMSE(MouseEvent e, boolean right) 
	{
		boolean sendMSE = true;
		if (e.getSource() instanceof Component) {
			Component src = (Component)e.getSource();
			if (! (src instanceof SwingDefaultTextPlaneView)){
				if (src instanceof pvxScrollPane)
					src = (JComponent)((pvxScrollPane)src).getViewport().getView();
				if (src.isEnabled())
					sendMSE = false;
				else if (right)
					setPopupInvoker(src, e.getX(), e.getY());
			} else if (right) {
				setPopupInvoker(this, e.getX(), e.getY());						
			}
		}
		return sendMSE;
	}

    /**
     * Tracks focus in hasFocus for the cursor timer and painting, and tells the mouse state that
     * control 0 became current on gain or was last to lose focus on loss; nothing is told while
     * mse is still null.
     */
    static class FocusEventHandler extends FocusAdapter
    {
    	final SwingDefaultTextPlaneView owner;
    	
    	FocusEventHandler(SwingDefaultTextPlaneView view)
    	{
    		owner = view;
    	}

    	public void focusGained(FocusEvent evt)
        {
    		owner.hasFocus = true;
    		if (owner.mse!=null)
    			owner.mse.setCurCtrl(0);
        }

        public void focusLost(FocusEvent evt)
        {
    		owner.hasFocus = false;
    		if (owner.mse!=null)
    			owner.mse.setLstCtrlToLoseFocus(0);
        }
    }

    /**
     * Sends keys without Alt in two forms: navigation, function, modified Tab, Delete and Insert
     * keys go from keyPressed as three bytes (0x00, modifier, key code), and typed characters go
     * from keyTyped as one byte. The modifier is 1 for Shift, 2 for Control and 3 for both.
     */
    static class KeyEventHandler extends KeyAdapter
    {
    	final SwingDefaultTextPlaneView owner;

    	KeyEventHandler(SwingDefaultTextPlaneView view)
    	{
    		owner = view;
    	}

    	public void keyPressed(KeyEvent evt)
        {
    		int kc=0;
    		int modifiers=0;
        
        	kc = evt.getKeyCode();
        	// Alt combinations and presses of bare Shift, Control or Alt send nothing from here.
        	if (!evt.isAltDown() && kc != KeyEvent.VK_ALT &&
					 kc != KeyEvent.VK_SHIFT && kc != KeyEvent.VK_CONTROL)
        	{
        		if (evt.isShiftDown()) modifiers = 1;
        		if (evt.isControlDown()) modifiers += 2;
        		switch(kc)
        		{
        			// Example: Ctrl+F5 writes 0x00, then 2, then VK_F5, and flushes.
        			case(KeyEvent.VK_HOME):
					case(KeyEvent.VK_PAGE_UP):
					case(KeyEvent.VK_PAGE_DOWN):
					case(KeyEvent.VK_END):
					case(KeyEvent.VK_UP):
					case(KeyEvent.VK_DOWN):
					case(KeyEvent.VK_LEFT):
					case(KeyEvent.VK_RIGHT):
					case(KeyEvent.VK_F1):
					case(KeyEvent.VK_F2):
					case(KeyEvent.VK_F3):
					case(KeyEvent.VK_F4):
					case(KeyEvent.VK_F5):
					case(KeyEvent.VK_F6):
					case(KeyEvent.VK_F7):
					case(KeyEvent.VK_F8):
					case(KeyEvent.VK_F9):
					case(KeyEvent.VK_F10):
					case(KeyEvent.VK_F11):
					case(KeyEvent.VK_F12):
						write3BKeyCode(evt.getKeyCode(), modifiers);
						break;
					case(KeyEvent.VK_TAB):
						// Plain Tab goes as one key code byte and is consumed; Shift-Tab or
						// Ctrl-Tab go as three bytes. keyTyped drops Tab characters, so Tab is
						// never sent twice.
						if (modifiers > 0) // Shift-Tab is special.
							write3BKeyCode(evt.getKeyCode(), modifiers);
						else {
							write1BKeyCode(evt.getKeyCode());
							evt.consume(); // don't want this to jump to navigation.
						}
						break;
					case(KeyEvent.VK_DELETE):
						// The delete key is sent as code 46.
						write3BKeyCode(KeyEvent.VK_PERIOD, modifiers);
						// keyTyped drops the DEL character, so Delete is sent only by this packet.
						evt.consume();
						break;
					// The insert key (155) is sent as code 45.
					case(KeyEvent.VK_INSERT):
						// Insert is reported as VK_MINUS (45).
						write3BKeyCode(KeyEvent.VK_MINUS, modifiers);
						break;	   					
				}    		        	
			}        
		}

		/**
		 * Writes the three-byte packet and flushes it; write1BKeyCode does the same with one byte.
		 */
		public void write3BKeyCode(int cc, int modifiers)
		{
			owner.applet.write(0X00);
			owner.applet.write((byte)modifiers);
			owner.applet.write(cc);
			owner.applet.writeflush();
		}

		public void write1BKeyCode(int cc)
		{
			owner.applet.write(cc);
			owner.applet.writeflush();
		}

		public void keyTyped(KeyEvent evt)
        {
			if (evt.isAltDown())
				return;
			// The cast keeps the low eight bits, so a character above 255 is sent as its low byte:
			// 0x141 becomes 0x41.
			byte bchr = (byte)evt.getKeyChar();
			// Enter arrives as character 10 and is sent as carriage return 13.
			if (bchr == KeyEvent.VK_ENTER)
				bchr = (byte)13;
			else if (bchr == KeyEvent.VK_TAB)
				// Special case for TABs. Should send a modifier instead, but
				// have no more bits to spare... 
				return; // Get TABs through the Code for it.
			else if (bchr == KeyEvent.VK_DELETE)
				// Special case for DEL. The DEL key gets sent by 
				// processing the modifier KeyEvent.VK_DELETE in 
				// keyPressed (should send a modifier instead, but 
				// have no more bits to spare...). 
				return; 
			owner.applet.write(bchr);
			owner.applet.writeflush();
        }
    }
    
    // Action Event Support.
	ActionListener actionListener;
    /**
     * Listeners are chained through AWTEventMulticaster, so each added listener receives the
     * event.
     */
    public void addActionListener(ActionListener l) 
    { 
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    /**
     * ActionEvents dispatched to this component reach the listeners added above; other events take
     * the normal Swing path.
     */
    protected void processEvent(AWTEvent evt)
    {
        if (evt instanceof ActionEvent)
            processActionEvent((ActionEvent) evt);
        else super.processEvent(evt);
    }

    protected void processActionEvent(ActionEvent evt)
    {
        if (actionListener != null) 	
	       	actionListener.actionPerformed(evt);
    }


	/**
	 * While a drag is pending, sits on the single drop target and switches its cursor to the drop
	 * cursor on entry and back to the drag cursor on exit. setDropOnComp registers it on the
	 * target; removeList unregisters it and forgets the target.
	 */
	public static class MouseDropHandler extends MouseAdapter {
		Component dropOnCmp;
		final SwingDefaultTextPlaneView owner;

		public MouseDropHandler(SwingDefaultTextPlaneView view)
		{
			owner = view;
		}



		public void setDropOnComp(Component cmp)
		{
			dropOnCmp = cmp;
			cmp.addMouseListener(this);
		}

		public void removeList()
		{
			if (dropOnCmp != null)
			{
				dropOnCmp.removeMouseListener(this);
				dropOnCmp = null;
			}
		}

		public void mouseEntered(MouseEvent e)
		{
			((Component)e.getSource()).setCursor(owner.getDropCursor());
		}
		
		public void mouseExited(MouseEvent e)
		{
			((Component)e.getSource()).setCursor(owner.getDragCursor());
		}

	}

	/**
	 * Brings the mouse state up to date from the last recorded event before returning it, creating
	 * it first if needed.
	 */
	public MseI getMse() {
			mwh.flushMSE();
			return mse;
		}

		public void setMse(MseI init_mse) {
			this.mse = init_mse;
		}
		public int getLeftInset(){
			return this.getInsets().left;
		}
		public int getRightInset(){
			return this.getInsets().right;
		}
		public int getTopInset(){
			return this.getInsets().top;
		}
		public int getBottomInset(){
			return this.getInsets().bottom;
		}

		/**
		 * Both return true so the view can take keyboard focus.
		 */
		public boolean isFocusTraversable()
		{
			return true;
		}

		public boolean isManagingFocus()
		{
			return true;
		}

		public void stopCursorTimer() {
			cursorTimer.stop();
		}		
		

		/**
		 * Restarts only a stopped timer, so a running blink keeps its phase.
		 */
		public void startCursorTimer() {
			if (! cursorTimer.isRunning())
				cursorTimer.restart();
		}		
		

		/**
		 * Names stop, question, exclamation and info map to the option-pane sounds of the
		 * cross-platform look and feel; any other name is read as a URL. In applet mode the main
		 * window's applet plays it, otherwise the sun.audio player streams it. Any failure,
		 * including a malformed URL or missing resource, is ignored.
		 */
		public void playBeep(String soundName) {
			try {
				boolean sysMedia = true;
				if (soundName.equalsIgnoreCase("stop"))
					soundName = "sounds/OptionPaneError.wav";
				else if (soundName.equalsIgnoreCase("question"))
					soundName = "sounds/OptionPaneQuestion.wav";
				else if (soundName.equalsIgnoreCase("exclamation"))
					soundName = "sounds/OptionPaneWarning.wav";
				else if (soundName.equalsIgnoreCase("info"))
					soundName = "sounds/OptionPaneInformation.wav";
				else sysMedia = false;

				URL mediaURL;
				if (sysMedia) {
					// System sounds are loaded from the cross-platform look and feel.
					if (METAL_CLASS == null)
						METAL_CLASS = Class.forName(UIManager.getCrossPlatformLookAndFeelClassName());
					mediaURL = METAL_CLASS.getResource(soundName);
					// Since Java 9 the look and feel's module keeps its resources from getResource.
					if (mediaURL == null)
						mediaURL = new URL("jrt:/java.desktop/" + METAL_CLASS.getPackage().getName().replace('.', '/') + "/" + soundName);
				} else
					mediaURL = new URL(soundName);
				if (JavXUtil.isApplet) {
					MainWindow mw = (MainWindow)((SwingGUIManager)applet.getPvxGuiManager()).getMainWindow();
					Applet ap = mw.applet;
					ap.play(mediaURL);
				} else {
					AudioStream as = new AudioStream (mediaURL.openStream());
					AudioPlayer.player.start(as);
				}
			
		} catch (Exception e) {}
	}

	/**
	 * Applies a show state to the top JFrame and records it in frameState: 0 minimized, 1 and 3
	 * normal with the model brought on top, 2 maximized, -1 hidden with makeVisible cleared. A
	 * hidden frame is shown before its extended state is set. Other values, or a view with no
	 * JFrame ancestor, change nothing.
	 */
	public void showFrm(short state) {
		JFrame frame = (JFrame)getTopFrame();
		if (frame != null){
			switch (state)
			{
				case 0:	//show minimized
					if (!frame.isVisible())
						frame.setVisible(true);
	
					if(frame.getExtendedState()!= Frame.ICONIFIED)
					{
						frame.setExtendedState(Frame.ICONIFIED);
					}
					frameState= 0;
					break;
				case 1: //show default
				case 3: //show restore
					if (!frame.isVisible())
						frame.setVisible(true);
	
					if(frame.getExtendedState()!= Frame.NORMAL)
					{
						frame.setExtendedState(Frame.NORMAL);
					}
					frameState= 1;
					planeModel.makeSureOnTop();
					break;
				case 2: //show maximized
					if (!frame.isVisible())
						frame.setVisible(true);
	
					if(frame.getExtendedState()!= Frame.MAXIMIZED_BOTH)
					{
						frame.setExtendedState(Frame.MAXIMIZED_BOTH);
					}
					frameState= 2;
					break;
				case -1:
					frame.setVisible(false);
					makeVisible=false;
					frameState=-1;
			}
		}
	}

	/**
	 * Queues run() through the GUI manager; an exception from queuing is ignored.
	 */
	public void speedVisible() 
	{
		try {
			applet.getPvxGuiManager().invokeInEventQue(this);
		} catch (Exception e) {}
	
	}


	//================================================================================    
	// run() is called by the EventQueue via speedVisible().
	// It repaints, shows the frame and sets focus only when controls were
	// added or the view is to be made visible.
	public void run() 
	{
		if (planeModel.isCtrlAdded() || makeVisible)
		{
			Window tpfrm = getTopFrame();
			// Repaint and reset the cursor if necessary.
			if (guiMngr.oldCvs != null) {
				guiMngr.oldCvs.getTextPlaneView().getImplComponent()
					.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));				
				if (guiMngr.paintPrev) {
					guiMngr.oldCvs.getTextPlaneView().getImplComponent().repaint();
					guiMngr.paintPrev = false;
				}
			}

			setCursor(Cursor.getPredefinedCursor(planeModel.getCurCursor()));

			// If the controls have been set up, repaint and make visible as necessary
			if (planeModel.isCtrlAdded())
			{
				// Blinking restarts only when the model asks for it and the timer is stopped.
				if (cursorTimer != null && ! cursorTimer.isRunning()
						&& planeModel.isCursorBlink())
					cursorTimer.restart();
				
				// A hidden container is shown rather than this view being repainted.
				if (guiMngr.getCurrentComponentContainer().isVisible()){
					this.repaint();
				}else {
					guiMngr.getCurrentComponentContainer().setVisible(true);
				}
			}

			// Cleared so a later run does not repeat the work for the same controls.
			planeModel.setCtrlAdded(false);
			
			// Makes sure the right focus and toFront is contained
			if (tpfrm != null)
			{
				if (makeVisible && tpfrm != null)
				{
					tpfrm.setVisible(true);
					makeVisible=false;
				}

				// A different window that must stay on top is brought to front.
				if (guiMngr.WINDOW_ON_TOP != null &&
						guiMngr.WINDOW_ON_TOP != tpfrm) 
				{
					((Window)guiMngr.WINDOW_ON_TOP).toFront();
				} else {
					// With no focus owner in the frame the view requests focus; if some text plane
					// view owns it and this view belongs to the high canvas, focus moves here
					// within the window.
					Component ownr = tpfrm.getFocusOwner();
					if (ownr == null)
						requestFocus();
					else if (ownr instanceof SwingDefaultTextPlaneView && 
								guiMngr.getHighCanvas().getTextPlaneView()
								== this)
						requestFocusInWindow();
				}
			}

		}

		// Runs after every call, whether or not anything above ran; the notify call empties the
		// list.
		if (! MNEM_WObservers.isEmpty())
			notifyAllMNEM_WObservers();

	}
	//================================================================================    



	public void removeAllListeners(){
		// Detaches the four handlers added by the constructor.
		this.removeMouseMotionListener(mwh);
		this.removeMouseListener(mwh);
		this.removeFocusListener(feh);
		this.removeKeyListener(keh);

	}

	public int getFrameState() {
		// -1-hidden, 0-minimized, 1-normal, 2-maximized
		return frameState;
	}

	/**
	 * Walks parents up to the first JFrame or JApplet; only a JFrame is returned and cached, so a
	 * view inside an applet gets null and searches again on each call.
	 */
	public Frame getTopFrame() {
		if(tpFrame==null)
		{
			Object anchorpoint = this.getParent();
			while (!((anchorpoint instanceof JFrame) || (anchorpoint instanceof JApplet)) && anchorpoint != null)
			{
				anchorpoint = ((Component) anchorpoint).getParent();
			}
			
			if (anchorpoint instanceof JFrame) {
				tpFrame = (JFrame)anchorpoint;
			} else 
				tpFrame = null;
		}
			return tpFrame;
	}


	/**
	 * Same walk, but it returns any Window ancestor, including dialogs, and caches nothing.
	 */
	public Window getTopWindow(){
		Window retWindow = null;
		Object anchorpoint = this.getParent();
		while (!((anchorpoint instanceof Window) || (anchorpoint instanceof JApplet)) && anchorpoint != null)
		{
			anchorpoint = ((Component) anchorpoint).getParent();
		}
		
		if (anchorpoint instanceof Window) {
			retWindow = (Window)anchorpoint;
		} else 
			retWindow = null;

		return retWindow;
	}

	public Component getImplComponent(){
		return this;
	}

	/**
	 * The DragDrop constructor takes the drop control first and the drag control second, the
	 * reverse of this method's parameters.
	 */
	public void setDragDrop(int dragSubjectCtl, int dropSubjectCtl, int ddFireCtl) {
		this.dragDropList.add(new DragDrop(dropSubjectCtl, dragSubjectCtl, ddFireCtl));
	}
	
	public DragDrop inDragDropList(int dragFrom)
	{
		Iterator it = dragDropList.iterator();
		while (it.hasNext()) {
			DragDrop dd = (DragDrop) it.next();
			if (dd.dragFrom == dragFrom)
				return dd;
		}
		return null;
	}

	/**
	 * Built on first use and cached; it stays null if the image cannot be loaded, and the next
	 * call tries again.
	 */
	public Cursor getDragCursor()
	{
		if (dragCursor == null)
			dragCursor = makeCustomCursor("PvxDragCursor", "!mnd_dragdrop_no_cursor");
		return dragCursor;
	}
	
	public Cursor getDropCursor()
	{
		if (dropCursor == null)
			dropCursor = makeCustomCursor("PvxDragCursor", "!mnd_dragdrop_cursor");
		return dropCursor;
	}

	/**
	 * Uses the image as it is when its size equals the toolkit's best cursor size; otherwise draws
	 * it at the top left of a transparent ARGB image of that size, so a 20x20 image with best size
	 * 32x32 is padded and a larger one cropped. The hot spot is 0,0, and null is returned when no
	 * image loads.
	 */
	private Cursor makeCustomCursor(String cursorName, String originalImageName)
	{
		Image originalImage = guiMngr.uniGetImage(originalImageName, false, this);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Cursor customCursor = null;
		
		if (originalImage != null)
		{
			int imWidth = originalImage.getWidth(this);
			int imHeight = originalImage.getHeight(this);
			
			Dimension bestSize = toolkit.getBestCursorSize( imWidth, imHeight );
			Point hotSpot = new Point(0, 0);
			
			if (bestSize.width == imWidth && bestSize.height==imHeight) {
				customCursor = toolkit.createCustomCursor(originalImage, hotSpot, cursorName);
				
			} else {
				BufferedImage cursorImage = 
					new BufferedImage(bestSize.width, bestSize.height,
									  BufferedImage.TYPE_INT_ARGB);
				

				Graphics2D g2 = cursorImage.createGraphics();
				g2.drawImage( originalImage, 0, 0, null );
				
				customCursor = 
					toolkit.createCustomCursor(cursorImage, hotSpot, cursorName);
			}
		}
		return customCursor;
	}


	/**
	 * One drag-and-drop rule: dragging from control dragFrom and releasing on control dropOn sends
	 * droppedCtl to the host.
	 */
	class DragDrop 
	{
		int dropOn;
		int dragFrom;
		int droppedCtl;
		
		public DragDrop(int initDropOn, int initDragFrom, int initDroppedCtl)
		{
			dropOn = initDropOn;
			dragFrom = initDragFrom;
			droppedCtl = initDroppedCtl;
		}
	}

	public void requestFocus(){	
		// square textplaneview requestFocus. if return true requestFocusInWindow doesnt work
		// Must call super.
		super.requestFocus();
	}


	/**
	 * Resizes the high window so the plane holds sizX columns and sizY rows of cells: 80x25 cells
	 * of 8x16 pixels need 640x400 pixels before extras. Inside a JavXInternalFrame only a
	 * resizable frame is sized, adding insets, the status bar and 19 pixels for a
	 * pvxTitleBarIntFrm title; otherwise the window also gets the applet warning bar and any
	 * dialog menu bar.
	 */
	public void sizeMN(int sizX, int sizY) {

		int totcompH = 0;
		
		// Check if StatusBar exists
		if (statusBar != null)
			totcompH += JavXUtil.STATBAR_H;
		
		// Check if inside InternalFrame
		if (applet.getPvxGuiManager().getHighWindow() instanceof JavXInternalFrame)
		{
			JavXInternalFrame jintFrm=
				(JavXInternalFrame) applet.getPvxGuiManager().getHighWindow();				
			int titlSiz = 0;
			if(jintFrm.getResizable())
			{
				if(jintFrm.getUI() instanceof pvxTitleBarIntFrm)
					titlSiz=19;
				
				// PERCOLATE SET SIZE UP...
				jintFrm.setSize(sizX * planeModel.getCharWidth()
									+ jintFrm.getInsets().right + jintFrm.getInsets().left,
								sizY * planeModel.getCharHeight() 
									+ totcompH
									+ jintFrm.getInsets().top 
									+ jintFrm.getInsets().bottom 
									+ this.getInsets().top + titlSiz);
			}
		} else {
			// Outside InternalFrame
			totcompH += MainWindow.appletWarningBar;
			Window tpWin = (Window)applet.getPvxGuiManager().getHighWindow();
			Insets frmInsets = tpWin.getInsets();

			int borderSize = frmInsets.left + frmInsets.right;			
			if (tpWin instanceof JavXDialogFrame && ((JavXDialogFrame)tpWin).mnuBar) {
				JavXDialogFrame jdf = ((JavXDialogFrame)tpWin);
				if (jdf.getJMenuBar() != null)
					totcompH +=jdf.getJMenuBar().getHeight();
			}

			// A hidden window is queued to become visible before it is sized.
			if (!tpWin.isVisible())
				speedVisible();
				
			sizY = sizY * planeModel.getCharHeight();
			// right left on top! (no extra but Insets are accounted for so out of bounds!);
			totcompH += frmInsets.top + frmInsets.bottom;
			sizY += totcompH;
			
			// PERCOLATE SET SIZE UP...
			int sizW = sizX * planeModel.getCharWidth()
				+ this.getInsets().right + this.getInsets().left;
			sizW =sizW + borderSize;
			tpWin.setSize(sizW, sizY);
		}
			
		planeModel.makeSureOnTop();
	}  

	public Component getStatusBar()
	{
		return this.statusBar;
	}

	public void addStatusBar(Object init_statbar)
	{
		statusBar=(StatusBar)init_statbar;
		// Background is extended screen colour 15.
		statusBar.setBackground(PvxGUIManager.extendedScreenColours[15]);
	}

	/**
	 * Update StatusBar message. This is update from anywhere
	 * since the model has direct access to this class.
	 */
	public void setStatusBarMessage(String message, int posNum){
		if (statusBar !=null)
			this.statusBar.setMessage(message, posNum);
	}
	
	public void defineStatusBar(int[] lbls)
	{
		if (statusBar != null)
			this.statusBar.defStatus(lbls);
	}
	
	public TextPlaneMouseListener getMouseEventHandler()
	{
		return mwh;
	}
	
	
	public void addDebugWin()
	{
		// Debug window at 0,0 sized to the model's window width and height, owned by this canvas.
		debugwin=new JavXDialogFrame(0,0,planeModel.getWinWidth(),planeModel.getWinHeight(), applet);
		debugwin.setOwner(canvas);		
	}

	public void removeDebugWin()
	{
		debugwin=null;
	}


	/**
	 * Adds two items to a new popup: Trace Packets, then Command mode window or, in debug mode,
	 * Clear window. PopupActionListener dispatches on these labels, so they must match its
	 * strings.
	 */
	public void addDebugPopUp(boolean debug)
	{
		popup=new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Debugging Environment");

		PopupActionListener popupActionListener =
			new PopupActionListener();		

		menuItem = new JMenuItem("Trace Packets");
 		menuItem.addActionListener(popupActionListener);
		popup.add(menuItem);

		String dbStr = "Command mode window";
		if (debug)
			dbStr="Clear window";


		menuItem = new JMenuItem(dbStr);
 		menuItem.addActionListener(popupActionListener);
		popup.add(menuItem);
		
		MouseListener popupListener = new PopupListener(this);
		this.addMouseListener(popupListener);
	}

	public void setTextPlaneModel(TextPlaneModel model) {
		this.planeModel = model;	
	}
	
	public boolean hasFocusFlag() {
		return hasFocus;
	}

	/**
	 * After this call, run, getMse and the cursor timer methods would dereference null fields, so
	 * it must be the last call on the view.
	 */
	public void setToNull() 
	{
		cursorTimer.stop();
		cursorTimer = null;
		tpFrame = null;
		mwh = null;
		statusBar = null;
		mse = null;
		MNEM_WObservers.clear(); MNEM_WObservers = null;
	}

	public void setG2DStroke(Graphics g, graphicObj go) {
		// a dash line consists of corresponding dash and their gap
		// the dash, the first entry in the float array, is how long in pixels the unbroken line is
		// the gap, the second entry, is how far in pixels the second part of the broken line is from the origin
		Graphics2D g2D=(Graphics2D) g;
		BasicStroke pen;
	
		// Pen styles above 1 give 10-pixel dashes and gaps; phase 10 starts each line with a gap.
		// The join argument receives CAP_BUTT, whose value 0 equals JOIN_MITER.
		if(go.getPenStyle()>1)//is broken line
		{
			float dashArray[]=new float[2];
			dashArray[0]=10;
			dashArray[1]=10;
			pen=new BasicStroke(go.getPenWidth(),BasicStroke.CAP_BUTT,
							BasicStroke.CAP_BUTT,10, dashArray,10);		
		}
		else
		{
			pen=new BasicStroke(go.getPenWidth(),BasicStroke.CAP_BUTT,
									BasicStroke.CAP_BUTT);
			
		}
		
		g2D.setStroke(pen);
		
	}

	public void setG2DPaint(Graphics g2D, Object pnt)
	{
		((Graphics2D) g2D).setPaint((Paint)pnt);
	}
	
	/**
	 * Draw a PvxTexture, where dx, dy represent the coordinates in 
	 * the destination and sx, sy represent the coordinates of the 
	 * original texture. 1,2 represent upper and lower.
	 * The texture is tiled to fill in larger drawing objects.
	 */
	public void drawG2DImage(Graphics g2D, Image img,
							   int dx1, int dy1, int dx2, int dy2,
							   int sx1, int sy1, int sx2, int sy2)
	{
		((Graphics2D)g2D).drawImage(img,
									 dx1, dy1, dx2, dy2,
									 sx1, sy1, sx2, sy2,
									 this.getImplComponent());
	}


	/**
	 * width is used as the end x, not a length. The line sits below y by underline offset plus
	 * thickness, truncated: y 100, offset 1.5, thickness 1.0 give 102.
	 */
	public void drawG2DUnderLine(Graphics g, FontMetrics baseFntM,int x,int y,int width, String text) {
		Graphics2D g2D=(Graphics2D) g;
		LineMetrics lm = baseFntM.getLineMetrics(text, g2D);
		BasicStroke UnderPen=new BasicStroke(lm.getUnderlineThickness(),
										BasicStroke.CAP_BUTT,
										BasicStroke.CAP_BUTT);
		g2D.setStroke(UnderPen);
	
		int baseLine= y + (int)(lm.getUnderlineOffset()
					+ lm.getUnderlineThickness());

		g2D.drawLine(x,baseLine,width,baseLine);	   		
	}

	public void draw4DFrame(Graphics g, int x, int y, int width, int height)
	{
		Graphics2D g2D= (Graphics2D) g;
		g2D.setColor(Color.GRAY);
		// Gray outline with 5-pixel corner arcs.
		g2D.drawRoundRect(x,y,width,height,5,5);
	}
	
	/**
	 * Draws the rectangle with a 4-pixel dashed pen using dashArray and phase 5, then leaves a
	 * solid pen of penWid set for the caller's later drawing.
	 */
	public void drawG2DFocusLines(Graphics g, int x,int y,int width, int height,
								  float[] dashArray, float penWid) {
		Graphics2D g2D=(Graphics2D) g;
		BasicStroke pen=new BasicStroke(4,BasicStroke.CAP_BUTT,
												BasicStroke.CAP_BUTT,2,
												dashArray,5);
		g2D.setStroke(pen);
		g2D.drawRect(	x,
						y,   		
						width,
						height);
		pen=new BasicStroke(penWid,
			BasicStroke.CAP_BUTT,
			BasicStroke.CAP_BUTT);
		g2D.setStroke(pen);
	}

	public int getLineAscent(Graphics g2D, FontMetrics baseFontM,String text) {
		LineMetrics lm=baseFontM.getLineMetrics(text, g2D);
		// Ascent is truncated to whole pixels.
		return (int)lm.getAscent();
	}

	public void rotateG2D(Graphics g2D, double radians,double rotateX, double rotateY){		
		((Graphics2D)g2D).rotate(radians,rotateX,rotateY);	
	}
	
	
	
	/**
	 * Solid codes set a plain colour; other known codes build a GradientPaint, which is set only
	 * if built, so unknown codes leave the paint unchanged. Fixed patterns are cyclic gradients
	 * anchored at the origin over 4-pixel spans, or 3 pixels diagonally, so stripes line up across
	 * shapes; gradient codes span the object's box from x,y over width a and height b.
	 */
	public void setPattern(Graphics g2D, graphicObj go, int fillPattern) 
	{
		GradientPaint pnt=null;
		switch (fillPattern){
			case FILLPATTERN_SOLID_FILL:
			case GRADPATTERN_SOLID_FILL:
				g2D.setColor(go.getFillColor());
				break;
			case FILLPATTERN_HORIZONTAL:
				pnt=new GradientPaint(0,0,go.getFillColor(),
										  0,4,Color.white,
										  true);
				break;
			case FILLPATTERN_VERTICAL:
				pnt=new GradientPaint(0,0,go.getFillColor(),
									  4,0,Color.white,
									  true);
				break;
			case FILLPATTERN_CHECKBOARD:
			case GRADPATTERN_CHECKBOARD:
				pnt=new GradientPaint(go.getX(),go.getY(),go.getFillColor(),
									  go.getX()+go.getA(),go.getY()+go.getB(),go.getPenColor());
				break;
			case FILLPATTERN_DIAGONAL_FROM_BOTTOM_LEFT:
				pnt=new GradientPaint(0,0,go.getFillColor(),
									  3,3,Color.white,
									  true);
				break;
			case FILLPATTERN_DIAGONAL_FROM_TOP_LEFT:
				// Anchored at 0,1200 and running up and right to 3,1197, the mirror of the
				// bottom-left direction.
				pnt=new GradientPaint(0,1200,go.getFillColor(),
									  3,1197,Color.white,
									  true);
				break;
			case FILLPATTERN_DIAGONAL_CHECKBOARD:
				pnt=new GradientPaint(go.getX(), go.getY(),go.getPenColor(),
										  go.getX()+go.getA(),go.getY()+go.getB(),go.getFillColor());
				break;
			case GRADPATTERN_HORIZONTAL_GRADIENT:
				pnt=new GradientPaint(go.getX(), go.getY(), go.getFillColor(),
										  go.getX(), go.getY()+go.getB(), go.getFillColor2(),false);
				break;
			case GRADPATTERN_VERTICAL_GRADIENT:
				pnt=new GradientPaint(go.getX(), go.getY(), go.getFillColor(),
										  go.getX()+go.getA(), go.getY(), go.getFillColor2(),true);
				break;
			case GRADPATTERN_DIAGONAL_GRADIENT_FROM_BOTTOM_LEFT:
				// Example: x 10, y 20, a 100, b 50 end the gradient at 70,65, 60 percent across
				// and 90 percent down.
				double a= go.getA();
				a*=.6;
				int widOfGrd=go.getX()+(int)a;
				
				double b= go.getB();
				b*=.9;
				int hitOfGrd=go.getY()+(int)b;
				
				pnt=new GradientPaint(go.getX(), go.getY(), go.getFillColor(),
										  widOfGrd, hitOfGrd, go.getFillColor2(),false);
				break;
			case GRADPATTERN_DIAGONAL_GRADIENT_FROM_TOP_LEFT:
				// Example: x 10 and a 100 run the gradient from the bottom-left corner to x 80 at
				// the top edge.
				a= go.getA();
				a*=.7;
				widOfGrd=go.getX()+(int)a;
				pnt=new GradientPaint(go.getX(), go.getY()+go.getB(), go.getFillColor(),
										  widOfGrd, go.getY(), go.getFillColor2(),false);
				break;
				
				
		}
		if (pnt != null)
			setG2DPaint(g2D, pnt);
	}
	

	/**
	 * Makes the same choices as setPattern, but fixed patterns are anchored at the rectangle's own
	 * corner, and 0 or GRADPATTERN_NO_FILL select the pen colour. Under the Mac look and feel, a
	 * solid fill in screen colour 15 is drawn here directly and no paint is set.
	 */
	public void setRectanglePattern(Graphics g2D, graphicObj go, int fillPattern) 
	{
		GradientPaint pnt=null;
		switch (fillPattern){
			case 0:
			case GRADPATTERN_NO_FILL:
				g2D.setColor(go.getPenColor());
				break;
			case FILLPATTERN_SOLID_FILL:
			case GRADPATTERN_SOLID_FILL: {
				Color flBgCol = go.getFillColor();
				// Do MacOSX haircuts...
				if (applet.getPvxGuiManager().macPlaf && flBgCol.equals(PvxGUIManager.screenColours[15]))
				{
					g2D.setColor(Color.lightGray);
					g2D.fillRect(go.getX(), go.getY(), go.getA(), go.getB());
					// Light grey with 3-pixel bands of screen colour 7 every 4 pixels: height 18
					// gives 4 bands at offsets 0, 4, 8 and 12.
					int macLines = go.getB() / 4;
					g2D.setColor(PvxGUIManager.screenColours[7]);
					int maci = 0;
					int macSpace = 0;
					while (maci < macLines)
					{
						g2D.fillRect(go.getX(), go.getY() + macSpace, go.getA(), 3);
						maci++;
						macSpace = macSpace + 4;
					}
					break;
				} else
					g2D.setColor(flBgCol);
			}
				break;
			case FILLPATTERN_HORIZONTAL:
				pnt=new GradientPaint(go.getX(),go.getY(),go.getFillColor(),
										  go.getX(),go.getY()+4,Color.white,
										  true);
				break;
			case FILLPATTERN_VERTICAL:
				pnt=new GradientPaint(go.getX(),go.getY(),go.getFillColor(),
									  go.getX()+4,go.getY(),Color.white,
									  true);
				break;
			case FILLPATTERN_CHECKBOARD:
			case GRADPATTERN_CHECKBOARD:
				pnt=new GradientPaint(go.getX(),go.getY(),go.getFillColor(),
									  go.getX()+go.getA(),go.getY()+go.getB(),go.getPenColor());
				break;
			case FILLPATTERN_DIAGONAL_FROM_BOTTOM_LEFT:
				pnt=new GradientPaint(go.getX(),go.getY(),go.getFillColor(),
									  go.getX()+3,go.getY()+3,Color.white,
									  true);
				break;
			case FILLPATTERN_DIAGONAL_FROM_TOP_LEFT:
				pnt=new GradientPaint(go.getX(),go.getY()+go.getB(),go.getFillColor(),
									  go.getX()+3,go.getY()+go.getB()-3,Color.white,
									  true);
				break;
			case FILLPATTERN_DIAGONAL_CHECKBOARD:
				// Runs along the bottom edge from the pen colour at the left to the fill colour at
				// the right.
				pnt=new GradientPaint(go.getX(),go.getY()+go.getB(),go.getPenColor(),
										  go.getX()+go.getA(),go.getY()+go.getB(),go.getFillColor());
				break;
			case GRADPATTERN_HORIZONTAL_GRADIENT:
				pnt=new GradientPaint(go.getX(),go.getY(),go.getFillColor(),
										  go.getX(),go.getY()+go.getB(),go.getFillColor2(),true);
				break;
			case GRADPATTERN_VERTICAL_GRADIENT:
				pnt=new GradientPaint(go.getX(),go.getY(),go.getFillColor(),
										  go.getX()+go.getA(),go.getY(),go.getFillColor2(),true);
				break;
			case GRADPATTERN_DIAGONAL_GRADIENT_FROM_BOTTOM_LEFT:
				double a= go.getA();
				a*=.6;
				int widOfGrd=go.getX()+(int)a;
				
				double b= go.getB();
				b*=.9;
				int hitOfGrd=go.getY()+(int)b;
				
				pnt=new GradientPaint(go.getX(), go.getY(), go.getFillColor(),
										  widOfGrd, hitOfGrd, go.getFillColor2(),false);
				break;
			case GRADPATTERN_DIAGONAL_GRADIENT_FROM_TOP_LEFT:
				a= go.getA();
				a*=.7;
				widOfGrd=go.getX()+(int)a;
				pnt=new GradientPaint(go.getX(), go.getY()+go.getB(), go.getFillColor(),
										  widOfGrd, go.getY(), go.getFillColor2(),false);
				break;
				
		}
		if (pnt != null)
			setG2DPaint(g2D, pnt);
	}
	
	/**
	 * Each observer is called with this view; an exception from one is swallowed so the rest still
	 * run, and the list is emptied afterwards.
	 */
	public void notifyAllMNEM_WObservers()
	{
		Iterator it = MNEM_WObservers.iterator();
		while (it.hasNext()) {
			try {
				MNEM_WObserver ob = 
					(MNEM_WObserver)it.next();
				ob.updateMNEM_W(this);			
			} catch (Exception e) {
			}
		}
		MNEM_WObservers.clear();
		
	}

	public void addMNEM_WObserver(MNEM_WObserver observer) {
		if (! MNEM_WObservers.contains(observer))
			MNEM_WObservers.add(observer);
	}
	
	public void removeMNEM_WObserver(MNEM_WObserver observer) {
		MNEM_WObservers.remove(observer);
	}

	/**
	 * Paints the whole component into the image that print() tiles; call it before printing and
	 * again after the view changes. The component must be displayable, since createImage returns
	 * null otherwise.
	 */
	public void createComponentImage() {
		m_bi = (BufferedImage)createImage(getWidth(), getHeight());
		Graphics graphics = m_bi.getGraphics();
		graphics.setClip(0, 0, getWidth(), getHeight());
		paint(graphics);
	}
	
	/**
	 * Tiles the snapshot across pages without scaling, left to right, then top to bottom. Example:
	 * a 1000x700 view on a 468x648 imageable area needs 3 columns and 2 rows; page 4 is column 1,
	 * row 1, copying source x 468 to 936 and y 648 to 700 into a 468x52 area.
	 */
	public int print(Graphics pg, PageFormat pageFormat, int pageIndex)
    throws PrinterException {
		
		if (pageIndex >= m_maxNumPage || m_bi == null) {
			return Printable.NO_SUCH_PAGE; 
		}

		int ImageableX = (int)pageFormat.getImageableX();
		int ImageableY = (int)pageFormat.getImageableY();

		pg.translate(ImageableX,ImageableY);

		int wPage = (int)pageFormat.getImageableWidth();
		int hPage = (int)pageFormat.getImageableHeight();

		int w = getWidth();
		int h = getHeight();

		if (w == 0 || h == 0)
			return Printable.NO_SUCH_PAGE;
		
		int nCol = (int)Math.max(Math.ceil(w/(double)wPage),1);
		int nRow = (int)Math.max(Math.ceil(h/(double)hPage),1);
		m_maxNumPage = nCol*nRow;
		int iCol = pageIndex % nCol;
		int iRow = pageIndex / nCol;
		int x = iCol*wPage;
		int y = iRow*hPage;
		int wImage = Math.min(wPage, w - x);
		int hImage = Math.min(hPage, h - y);

		int srcW = x+wImage;
		int srcH = y+hImage;

		pg.drawImage(m_bi, 
					 0, 0, 
					 wImage, hImage,
					 x, y, 
					 srcW, srcH,
					 this);		
		System.gc();
		return Printable.PAGE_EXISTS;
  	}

	public void setPopupInvoker (Component in, int x, int y) {
		invoker = in;
		popX = x;
		popY = y;
	}

	public Component getPopupInvoker() {
		Component retComp;
		// Falls back to the view when no invoker was recorded or it is hidden.
		if (invoker != null && invoker.isVisible())
			retComp = invoker;
		else
			retComp = this;

		return retComp;
	}

	/**
	 * Dispatches on the item text; Trace Packets toggles the global trace flag.
	 */
	class PopupActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			String srcText = ((JMenuItem)e.getSource()).getText(); 
			if(srcText.equals("Command mode window"))
				addDebugWin();
			else if(srcText.equals("Clear window"))
				planeModel.clearWindow();
			else if(srcText.equals("Trace Packets")) {
				JavXUtil.TRACE = !JavXUtil.TRACE;
			}
		}
	}

	/**
	 * Checks isPopupTrigger on both press and release, because platforms differ in which event is
	 * the trigger.
	 */
	static class PopupListener extends MouseAdapter
	{
		final SwingDefaultTextPlaneView owner;

    	PopupListener(SwingDefaultTextPlaneView view)
    	{
    		owner = view;
    	}
	

		public void mousePressed(MouseEvent e)
		{
			maybeShowPopup(e);
		}
		public void mouseReleased(MouseEvent e)
		{
			maybeShowPopup(e);
		}
		

		private void maybeShowPopup(MouseEvent e)
		{
			if(e.isPopupTrigger())
			{
				owner.popup.show(e.getComponent(),
					e.getX(), e.getY());
			}
		}
    }
    // End Popup code
	public int getPopX() {
		return popX;
	}

	public int getPopY() {
		return popY;
	}


	/* (non-Javadoc)
	 * @see javxbaseui.TextPlaneView#isMakeVisible()
	 */
	public boolean isMakeVisible() {
			return makeVisible;
	}
	/* (non-Javadoc)
	 * @see javxbaseui.TextPlaneView#setMakeVisible(boolean)
	 */
	public void setMakeVisible(boolean mv) {
			makeVisible = mv;
	}

	

    /**
     * The model paints the cells within the clip first; graphics are drawn on top only when the
     * list requires it, and super.paintComponent runs on both paths.
     */
    public void paintComponent(Graphics screen) {
		screen.getClipBounds(clip);
			// Paint the Background Canvas, (empty cells that is.)		
			planeModel.paintPlane(screen, clip, hasFocus);
			
			if(planeModel.getGraphicsList().requiresPaint())
					drawGraphics(screen);
			else super.paintComponent(screen);
  
    } 

	/**
	 * Renders the "*default*" vector first, regardless of its enabled flag, then each other
	 * enabled vector in enumeration order, passing each item index to the model's renderIt.
	 */
	private void drawGraphics(Graphics screen) {
        // Draw Java Graphics
		// A copy, so the dispose below leaves Swing's own Graphics usable for the border and children.
		Graphics2D g2D = (Graphics2D)screen.create();
		LinkedList lnkedList=
						planeModel.getGraphicsList();

		try {
			ImageVector defaultGraphics=
				(ImageVector) lnkedList.getEntry("*default*");

			if(defaultGraphics!=null){
				int defSize=defaultGraphics.size();
				for(int inds=0;inds<defSize;inds++)
				{
					planeModel.renderIt(g2D,defaultGraphics,inds);
				}
			}
			
			Enumeration e=lnkedList.elements();
			while(e.hasMoreElements())
			{
				ImageVector graphics= (ImageVector)e.nextElement();

				if(graphics.getEnabled() && !graphics.name.equals("*default*")){
					for(int inds=0;inds<graphics.size();inds++)
					{
						planeModel.renderIt(g2D,graphics,inds);
					}
				}
			}				
			super.paintComponent(g2D);
			
		} finally {
			g2D.dispose();
		}
	}

}
