/*
 * Shows host-supplied hierarchical data as a Swing tree and exposes it to the host connection
 * through named properties. Rows arrive as separator-delimited name paths through loadTxt, which
 * uses findInsertPath to find the deepest existing match, then addToNodes and buildTreeBranch to
 * graft on the unmatched remainder. Most item numbers are 1-based positions in a pre-order walk
 * over every node, collapsed or not, computed by getNodeAtIndex through the shared
 * findIndx/findRow counters; VALUE and droppedOn use visible rows instead. getPropVal and
 * setPropVal look names up in pvxTable.tableProps first and the local treeProps second, and many
 * of them act on the node numbered by item. Mouse presses can cycle per-node state icons,
 * optionally cascading through ancestors and children, and edits, expansion and focus changes are
 * reported by setting an event byte on the key handler and notifying the focus subject.
 */
package lorrirex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.PvxGUIManager;
import javxbaseui.TextPlaneMouseListener;
import javxbaseui.pvxKeyListener;

import javxclientcontrol.ConnectionControl;
import javxclientcontrol.JavXUtil;

/**
 * The tree is its own ActionListener so that the hot key registered in setHotKeyCh can pull focus
 * to it.
 */
public class pvxTree extends JTree implements ActionListener, SwingListTextComponent
{
	// control values
	int ctlValue;
	/**
	 * Bit flags from the creation call: 1 disabled, 8 editable, 0x200 signal on exit, 0x1000 auto,
	 * 0x40000 root handles, 0x80000 no border, 0x8000000 icon blocks in data.
	 */
	int options;

	// focus
	int focusValue = 0;
	
	//multinode gathering and traversal values
	int findIndx,findRow;
	
	// states
	int droppedOn,item,editMode,autoState,cascadestate,prefixData,notifyExpand,expanded;
	/**
	 * Sort mode; sortTreeNode holds it at 1 while it re-adds children and then restores it.
	 */
	int sort = 1;
	
	static final int tblPropsLen = 1000;
	/**
	 * Codes for property names only this tree answers to; treeProps maps the names to these
	 * values.
	 */
	public final static int EDIT = 1001;
	public final static int STATEBITMAPS = 1002;
	public final static int ITEMSTATE = 1003;
	public final static int AUTOSTATE = 1004;
	public final static int CASCADESTATE = 1005;
	public final static int PREFIXDATA = 1006;
	public final static int NOTIFYEXPAND = 1007;
	public final static int PVXNODECHILDREN = 1008;
	
	// other element values
	int[] colSize; 
	char[] colProp;
	/**
	 * sep splits a row into path names and joins names in returned text; sepload is the row
	 * delimiter, taken from the last character of a full load.
	 */
	char sep,sepload;
	byte major;
	boolean hasFocus,auto,sorting;
	/**
	 * message is shown in the status bar while the tree has focus; prevMess holds the text it
	 * replaced.
	 */
	String message,prevMess,format;

	// key listeners
	KeyStroke key;

	// other objects and containers
	private MainWindow applet;
	protected ConnectionControl conCon;
	/**
	 * Images from the braces of the format string, in the order given; with three or more they are
	 * leaf, closed, open, then the three selection icons.
	 */
	protected Vector nodeBMPs; 
	/**
	 * Hidden root; every traversal and path match starts at its children.
	 */
	DefaultMutableTreeNode pvxNodes;
	/**
	 * Text-plane mouse handler, attached for mouse motion only while the tree is disabled.
	 */
	TextPlaneMouseListener mlist;
	boolean bmpsInData; //true if icons are prepended to data strings

	// focus subject of the control
	ConcretePvxFocusSubject focusSubject;
	
	// context sensitive menu
	RightMouseListener rml;
	
	// for use with MNEM_W only (can be null)
	PropertyListHelper plh;

	// event handler
	SwingListKeyEventHandler keh;

	// gui manager
	PvxGUIManager guiMngr;
	
	/**
	 * Raw STATEBITMAPS value; when it is non-blank, mouse presses are checked for state changes.
	 */
	String stateBitmapsStr;
	/**
	 * Sixteen state icon slots: ItemState n draws slot n-1, and state 0 or a state above 16 draws
	 * no state icon.
	 */
	Icon[] stateBitmaps = new Icon[16];
	
	/**
	 * The name CHILDREN maps to PVXNODECHILDREN; the other names match their constants.
	 */
	private final static Hashtable treeProps = new Hashtable();
	static
	{
		treeProps.put("EDIT",new Integer(EDIT));
		treeProps.put("STATEBITMAPS",new Integer(STATEBITMAPS));
		treeProps.put("ITEMSTATE",new Integer(ITEMSTATE));
		treeProps.put("AUTOSTATE",new Integer(AUTOSTATE));
		treeProps.put("CASCADESTATE",new Integer(CASCADESTATE));
		treeProps.put("PREFIXDATA",new Integer(PREFIXDATA));
		treeProps.put("NOTIFYEXPAND",new Integer(NOTIFYEXPAND));
		treeProps.put("CHILDREN",new Integer(PVXNODECHILDREN));
	}
	
	/**
	 * Order matters: guiMngr must be set before scanFormat loads icons, and scanOptions runs
	 * before mlist is assigned, which is why setEnabled fetches the mouse handler itself when it
	 * is null.
	 */
	public pvxTree(int ctl, String mess, Font font, int opt, 
		String tip, KeyStroke ky, byte maj, String form,
		int sp,MainWindow appl, PvxTreeNode pvNodes, int mctl)
	{
		// The given root becomes pvxNodes and is hidden, so its children show as top-level rows.
		super (new PvxTreeModel(pvNodes));
		setRootVisible(false);
		pvxNodes = pvNodes;
		applet = appl;
		
		guiMngr = applet.conCon.getPvxGuiManager();
		conCon = applet.conCon;
		
		// set props and flags from init call
		ctlValue = ctl;
		setFont(font);
		options = opt;
		message = mess;
		scanOptions();
		sep = (char)sp;
		scanFormat(form);
		major = maj;
		
		// With single selection every selected-row query has exactly one path to resolve.
		getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		setHotKeyCh(ky);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setVisible(true);
		if (!(tip.equals("")))
			setToolTipText(tip);
			
		// add standard listeners
		addFocusListener(new FocusEventHandler(this));
		// keh listens to keys, mouse and selection, and also holds the event byte and the changed
		// flag that the other handlers set and getEOM reads.
		keh = new SwingListKeyEventHandler (this, new pvxKeyListener(applet.conCon, true));	
		addKeyListener(keh);								
		addMouseListener(keh);
		addTreeSelectionListener(keh);
		mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();

		// add context sensitive menu if there is one
		if (mctl != 0)
		{
			rml = new RightMouseListener(mctl,appl);
			addMouseListener(rml);
		}
		
		// focus subject used by the focus gained/lost calls
		focusSubject = new ConcretePvxFocusSubject(this,applet.conCon,guiMngr);
		
		// Only an editor present at this point gets the listener; turning editing on later through
		// EDIT attaches none here.
		if (getCellEditor() != null)
			getCellEditor().addCellEditorListener(new PvxTreeCellEditorListener());
			
		addTreeExpansionListener(new PvxTreeExpansionListener());
	}

	/**
	 * The superclass runs first so that the press has already selected the clicked row before
	 * handleStateChange reads the selection.
	 */
	protected void processMouseEvent(MouseEvent e) 
	{
		super.processMouseEvent(e);
		int id = e.getID();

		// check state clicks
		if ((id == MouseEvent.MOUSE_PRESSED) && (stateBitmapsStr != null) && (!stateBitmapsStr.trim().equals("")))
			handleStateChange();
	}
	
	/**
	 * A collapse reports '+' and an expansion reports '-' as the event byte.
	 */
	class PvxTreeExpansionListener implements TreeExpansionListener
	{

		public void treeCollapsed(TreeExpansionEvent event)
		{
			checkNotifyExpand('+');
		}

		public void treeExpanded(TreeExpansionEvent event)
		{
			checkNotifyExpand('-');
		}

	}

	/**
	 * Skipped while sorting, when restoreExpandedPaths re-expands nodes, and in auto mode, so only
	 * user-driven expansion is reported.
	 */
	private void checkNotifyExpand(char eom)
	{
		if ((notifyExpand != 0) && (!sorting) && (!auto)) // check to see if change not from code
		{
			keh.setEOM((byte)eom);
			focusSubject.notifyCtlEventObservers(getCtl());
		}
	}
	
	// return true if the click was handled as a state change
	public boolean handleStateChange()
	{
		boolean noCtlEvent = false;
		
		// With autoState 0 the press is not a state change: the event byte is set to 83 and false
		// is returned.
		if (autoState > 0)
		{
			noCtlEvent = true;
			// check for state change click
			int slRow = getPvxMaxSelectionRow();
			// No selection gives row 0, which getPvxNodeAtIndx turns into null, so the pvxN check
			// below stops the change.
			if (slRow > -1)
			{
				TreeNode nodeAtIndex = getPvxNodeAtIndx(slRow);
				PvxNode pvxN = getPvxNodeFromTreeNode(nodeAtIndex);

				if (pvxN != null)
				{
					int curState = pvxN.ItemState; // get current state
					
					// autoState 1 cycles through the loaded icons: with three icons, state 3
					// becomes 4, slot 3 is empty, so it wraps to 1. The length test comes first,
					// so state 16 wraps without indexing past the array.
					if (autoState == 1)
					{
						curState++;
						if (curState > stateBitmaps.length || stateBitmaps[curState-1] == null)
							curState = 1;
					}
					else
					{
						// Otherwise states run 1..autoState: with autoState 3 the cycle is 1, 2,
						// 3, 1, and a state already above the limit resets to 1.
						if (curState >= autoState)
							curState = 1;
						else
							curState++;
					}
					pvxN.ItemState = curState;
					
					// process cascade
					if (cascadestate > 0)
					{
						// A leaf pushes its state up, and only when cascadestate exceeds
						// autoState: if any sibling differs, every ancestor takes cascadestate as
						// a mixed value, otherwise the new state. For example, with autoState 2,
						// cascadestate 3 and siblings in states 1 and 2, the parents become 3.
						if (nodeAtIndex.isLeaf()) // if last element, look to see what to cc up
						{
							if (cascadestate > autoState) // is high than low level states
							{
								TreeNode prnt = nodeAtIndex.getParent();
								boolean conflictStateFound = false;
								int numbSiblings = prnt.getChildCount();
								for (int x = 0; x < numbSiblings; x++) // get all siblings
								{
									TreeNode trnd = prnt.getChildAt(x);
									PvxNode pvN = getPvxNodeFromTreeNode(trnd);
									
									// The loop includes the clicked node itself, which always
									// matches curState.
									if (curState != pvN.ItemState) // if siblings do not match, up to parent
									{
										conflictStateFound = true;	
										break;
									}
								}
								
								if (conflictStateFound) // if found and parent, set to cascade state
									setStateOfParents(nodeAtIndex, cascadestate);
								else
									setStateOfParents(nodeAtIndex, curState);
							}
						}
						else // cc state up through kids
						{
							// A branch pushes its new state down to every descendant and up to
							// every ancestor.
							cascadeStateToChildren(nodeAtIndex, curState);
							setStateOfParents(nodeAtIndex, curState);
						}
					}
					// States are drawn by the renderer, so a repaint is enough to show them.
					repaint();
				}
			}
		}
		else
			keh.setEOM((byte)83);
		
		return noCtlEvent;
	}
	
	/**
	 * Walks all the way to the root; an ancestor whose user object is not a PvxNode is skipped,
	 * not stopped at.
	 */
	private void setStateOfParents(TreeNode nodeAtIndex, int curState)
	{
		TreeNode parent = nodeAtIndex.getParent();
		while (parent != null)
		{
			PvxNode pvN = getPvxNodeFromTreeNode(parent);
			if (pvN != null)
				pvN.ItemState = curState;
			parent = parent.getParent();
		}
	}
	
	/**
	 * Depth-first over every descendant; the lookup result is used without a null check, so every
	 * descendant must hold a PvxNode.
	 */
	private void cascadeStateToChildren(TreeNode nodeAtIndex, int curState)
	{
		int numbChildren = nodeAtIndex.getChildCount();
		for (int x = 0; x < numbChildren; x++)
		{
			TreeNode trnd = nodeAtIndex.getChildAt(x);
			PvxNode pvN = getPvxNodeFromTreeNode(trnd);
			
			pvN.ItemState = curState;
			if (!trnd.isLeaf())
				cascadeStateToChildren(trnd, curState);
		}
		
	}
	
	/**
	 * Returns null for null input, for a node that is not a DefaultMutableTreeNode, and for a user
	 * object that is not a PvxNode.
	 */
	public PvxNode getPvxNodeFromTreeNode(TreeNode nodeAtIndex)
	{
		if (nodeAtIndex instanceof DefaultMutableTreeNode)
		{
			// get data from node using helpful DefaultMutableTreeNode
			// which has method(s) to readily return this type of data
			DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)nodeAtIndex;
			Object ob = dmtn.getUserObject();
			
			if (ob instanceof PvxNode)
				return (PvxNode)ob;
		}
		return null;
	}
	
	class PvxTreeCellEditorListener implements CellEditorListener
	{

		public void editingCanceled(ChangeEvent e)
		{
			keh.setChanged(false);
		}

		/**
		 * Finishing an edit sets event byte 67, marks the control changed and reports ctlValue;
		 * cancelling only clears the changed flag.
		 */
		public void editingStopped(ChangeEvent e)
		{
			keh.setEOM((byte)67);
			keh.setChanged(true);
			focusSubject.notifyCtlEventObservers(ctlValue);
		}
	}
	
	// remove all listeners added by this control
	public void removeAllPvxListeners()
	{
		// The expansion, focus and cell editor listeners stay attached.
		removeKeyListener(keh);
		removeMouseListener(keh);
		removeTreeSelectionListener(keh);
		removeMouseMotionListener(mlist);
		if (rml != null)
			removeMouseListener(rml);
			
		focusSubject.removeAll();
	}
	
	// select from a string of values
	public void setSelectedVal(String txt)
	{
		// Empty text clears the selection. Otherwise names are matched child by child from the
		// root, stopping at the first miss or at a leaf; with sep '|', "A|A1" walks to A, then to
		// A1, and selects it.
		if (txt.equals(""))
		{
			clearSelection();
			return;
		}
			
		StringTokenizer toke = new StringTokenizer(txt, new Character(sep).toString());
		String[] txtNodes = new String[toke.countTokens()];
		int tokeCt = toke.countTokens();

		for (int x = 0; x < tokeCt; ++x)
		{
			txtNodes[x] = toke.nextToken();
		}

		int strCtr;
		int len = txtNodes.length;
		DefaultMutableTreeNode node;
		DefaultMutableTreeNode childNode;
		node = pvxNodes;
		childNode = node;
		for (strCtr = 0; strCtr < len; ++strCtr) 
		{
			childNode = getChildWithString(node, txtNodes[strCtr]);
			if (childNode == null)
			{
				strCtr = len;
			}
			else
			{
				if (childNode.getChildCount() == 0)
				{
					strCtr = len;
					node = childNode;
				}
				else
					node = childNode;
			}
		}
		
		// select only if the last matched node is the last value
		TreePath tp = new TreePath(node.getPath());
		// The walk can stop early, so the last node reached must carry the last name: with A
		// having children, "A|X" stops at A, compares "A" with "X", and signals error 11, leaving
		// the selection as it was.
		if (tp.getLastPathComponent().toString().equals(txtNodes[len-1]))
			setSelectionPath(tp);
		else
			conCon.synCan(11);
	}
	
	// return the tree node at a given 1-based index, or the selected one for -1
	public TreeNode getPvxNodeAtIndx(int indx)
	{
		// -1 stands for the selected node, whose 1-based number is reduced by one. Either way the
		// value becomes 0-based for getNodeAtIndex, and a result of -1 (index 0, or no selection)
		// gives null.
		if (indx == -1)
			indx = getPvxMaxSelectionRow() - 1;
		else
			--indx;

		if (indx == -1)
			return null;
		else
		{
			return getNodeAtIndex(indx);
		}
	}
	// return a byte array with the text found for a given selected item
	// out of the pvx tree
	public byte[] findTxt(int indx)
	{ 
		// Joins the names on the user-object path after element 0, the hidden root, with sep and
		// drops the trailing sep, so A then A2 gives "A|A2".
		TreeNode nodeAtIndex = getPvxNodeAtIndx(indx);
		if (nodeAtIndex == null)
		{
			conCon.synCan(11);
			return null;
		}
		else
		{
			Object[] path = ((DefaultMutableTreeNode) nodeAtIndex).getUserObjectPath();
			
			int size = path.length;
			StringBuffer text = new StringBuffer();
			for (int i = 1; i < size; i++)
			{
				if (path[i] instanceof TreeNode)
				{
					text.append(((DefaultMutableTreeNode) path[i]).toString() + sep);
				}
				else if (path[i] instanceof PvxNode)
				{
					text.append(((PvxNode) path[i]).toString() + sep);
				}
			}
			text.deleteCharAt(text.length() - 1);
			return JavXUtil.getBytes(text.toString());
		}
	}
	

	/**
	 * Pre-order numbering over the whole model, collapsed branches included: for root children A
	 * (with A1 and A2) and B, A is 1, A1 is 2, A2 is 3 and B is 4, so index 2 (findRow 3) returns
	 * A2. Index -1 sets findRow to 0, which never matches, so the walk visits every node and
	 * leaves the node count in findIndx; ITEMCOUNT and getPvxMaxSelectionRow rely on that. The
	 * counters are fields, so each call overwrites them.
	 */
	private TreeNode getNodeAtIndex(int indx)
	{
		int childCount = pvxNodes.getChildCount(); 
		findRow = indx + 1;
		findIndx = 0;

		TreeNode nodeAtIndex = null;
		if (childCount > 0)
		{
			for (int x = 0; x < childCount; x++)
			{
				findIndx++;
				nodeAtIndex = getNodeAtPvxIndex(pvxNodes.getChildAt(x));
				if (nodeAtIndex != null)
					return nodeAtIndex;
			}
			return nodeAtIndex;
		}
		else
			return nodeAtIndex;
	}

	/**
	 * Each node is counted by the loop that reaches it (top-level nodes in getNodeAtIndex), then
	 * its subtree is searched before its next sibling; returns null when the target number is not
	 * in this subtree.
	 */
	public TreeNode getNodeAtPvxIndex(TreeNode node)
	{
		// Tests the node the caller has just counted; for a top-level node this is the only test.
		if (findIndx == findRow)
			return node;
	
		if (!node.isLeaf()) // only searches non-leaf nodes
		{
			int childCount = node.getChildCount();
			if (childCount > 0)
			{
				TreeNode child;
	
				for (int x = 0; x < childCount; x++)
				{
					findIndx++;
					child = node.getChildAt(x);
					if (findIndx == findRow)
						return child;
					child = getNodeAtPvxIndex(child);
					if (child != null)
						return child;
				}
			}
		}
		return null;
	}

	// return a byte array with the text found for a given selected item
	// out of the pvx tree
	public byte[] getSelectTxt(int indx)
	{
		// findTxt takes the 1-based index as given.
		if (indx == -1)
			indx = getPvxMaxSelectionRow();

		// The reply is the event byte, two 0xFF bytes, then the path text, so "A|A2" gives 3 + 4
		// bytes; a missing node signals error 11 and returns null.
		byte[] foundTxt = findTxt(indx);
		if (foundTxt == null)
		{
			conCon.synCan(11);
			return null;
		}
		else
		{
			byte[] retTxt = new byte[foundTxt.length + 3];
			System.arraycopy(foundTxt, 0, retTxt, 3, foundTxt.length);
			retTxt[0] = getEOM();
			retTxt[1] = (byte) 0xFF;
			retTxt[2] = (byte) 0xFF;
			return retTxt;
		}
	}

	/**
	 * Finds the selected node's 1-based pre-order number by calling getNodeAtIndex for each number
	 * in turn until it returns the selected node, so the cost grows with the square of the node
	 * count. Returns 0 when nothing is selected.
	 */
	public int getPvxMaxSelectionRow()
	{
		TreePath selectPath = getSelectionPath();
		if (selectPath != null)
		{
			TreeNode nodeAtIndex = null;
			getNodeAtIndex(-1);
			int x = findIndx;
			for (int i = 0; i < x; i++)
			{
				nodeAtIndex = getNodeAtIndex(i);
				if ((nodeAtIndex != null) && (selectPath.getLastPathComponent() == nodeAtIndex))
					return findIndx;
			}
			return (0);
		}
		else
			return (0);
	}

    /**
     * The braced part holds '|'-separated image names; "{leaf|closed|open}" gives three icons. A
     * count other than 1 to 6 sets no icons. A new renderer is built on each call, so the icons of
     * an earlier format are dropped.
     */
    public void scanFormat(String initFormat)
    {
		format = initFormat;
		// set icons if any
		PvxDefaultTreeCellRenderer renderer = new PvxDefaultTreeCellRenderer(this);
		if (initFormat.indexOf('{') != -1)
		{
			int start = initFormat.indexOf('{') + 1;
			int end = initFormat.lastIndexOf('}');
			initFormat = initFormat.substring(start, end);
			StringTokenizer toke = new StringTokenizer(initFormat, "|");
			Image img;
			String nxtTkn;
			
			nodeBMPs = new Vector();
			while (toke.hasMoreTokens())
			{
				nxtTkn = toke.nextToken();
				img = guiMngr.uniGetImage(nxtTkn, true, this);
				nodeBMPs.addElement(img);
			}
			
			int numIcons = nodeBMPs.size();
			switch (numIcons)
			{
				case 1:
					ImageIcon imgIcn = new ImageIcon((Image)nodeBMPs.elementAt(0));
					renderer.setLeafIcon(imgIcn);
					renderer.setOpenIcon(imgIcn);
					renderer.setClosedIcon(imgIcn);
					break;
				case 2: // leaf, and one icon for opened and closed
					renderer.setLeafIcon(new ImageIcon((Image)nodeBMPs.elementAt(0)));
					renderer.setOpenIcon(new ImageIcon((Image)nodeBMPs.elementAt(1)));
					renderer.setClosedIcon(new ImageIcon((Image)nodeBMPs.elementAt(1)));
					break;
				case 3: // leaf, opened and closed
					setTopThreeIcons(renderer);
					break;
				case 4: // leaf, opened, closed, leaf selected, all else leaf
					setTopThreeIcons(renderer);
					renderer.setNoSubSelectedIcon(new ImageIcon((Image)nodeBMPs.elementAt(3)));
					break;
				case 5: // add to selceted icons
					setTopThreeIcons(renderer);
					renderer.setNoSubSelectedIcon(new ImageIcon((Image)nodeBMPs.elementAt(3)));
					renderer.setHasSubIcon(new ImageIcon((Image)nodeBMPs.elementAt(4)));
					break;						
				case 6: // add closed selected icon to selected icons
					setTopThreeIcons(renderer);
					renderer.setNoSubSelectedIcon(new ImageIcon((Image)nodeBMPs.elementAt(3)));
					renderer.setHasSubIcon(new ImageIcon((Image)nodeBMPs.elementAt(4)));
					renderer.setHasSubSelectedIcon(new ImageIcon((Image)nodeBMPs.elementAt(5)));
					break;
				default:
					break;
			}
		}

		// show root handles if requested
		if ((options & 0x40000) != 0)
		setShowsRootHandles(true);
		else
		setShowsRootHandles(false);
			
		// Installed even when the format has no braces, replacing the renderer that was there.
		setCellRenderer(renderer);
	}

	/**
	 * Slot order is leaf, closed, open: index 1 feeds the closed icon and index 2 the open one.
	 */
	private void setTopThreeIcons(PvxDefaultTreeCellRenderer renderer)
	{
		renderer.setLeafIcon(new ImageIcon((Image)nodeBMPs.elementAt(0)));
		renderer.setOpenIcon(new ImageIcon((Image)nodeBMPs.elementAt(2)));
		renderer.setClosedIcon(new ImageIcon((Image)nodeBMPs.elementAt(1)));
	}

	/**
	 * Disabled, no border, auto and icons-in-data are only ever switched on here; bit 8 sets
	 * editability and editMode either way.
	 */
	public void scanOptions()
	{
		if ((options & 0x80000) != 0)
			setBorder(null);
		if ((options & 1) != 0)
			setEnabled(false);
		if ((options & 8) != 0)
		{
			setEditable(true);
			editMode = 1;
		}
		else
		{
			setEditable(false);
			editMode = 0;
		}
		if ((options & 0x1000) != 0)
			auto = true;
		if ((options & 0x8000000) != 0)
			bmpsInData = true;
	}

	public void doClick(int time)
	{}

	public void setAuto(boolean aut)
	{
		auto = aut;
	}

	public boolean getAuto()
	{
		return auto;
	}

	/**
	 * Fired by the hot key from setHotKeyCh: pulls focus to the tree unless it already has it, and
	 * clears the changed flag.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if (!hasFocus)
			requestFocusInWindow();
		keh.setChanged(false);
	}

	public byte getMajor()
	{
		return major;
	}

	/**
	 * Called on focus gain so that the window knows this control is active.
	 */
	public void registerCtl()
	{
		applet.setHighCtrl(this);
	}

	/**
	 * Records this control as the last one to lose focus; focusGained compares against that value.
	 */
	public void registerCtlLostFocus()
	{
		applet.highCanvas.getTextPlaneView().getMse().setLstCtrlToLoseFocus(ctlValue);
	}

	/**
	 * While disabled the tree forwards mouse motion to the text-plane handler, and enabling
	 * removes it. Acting only on a real change keeps the listener from being added twice.
	 */
	public void setEnabled(boolean enabled)
	{
		if (enabled != isEnabled())
		{
			if (mlist == null)
				mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
			if (enabled)
				removeMouseMotionListener(mlist);
			else
				addMouseMotionListener(mlist);
			super.setEnabled(enabled);
		}
	}

	public int getCtl()
	{
		return ctlValue;
	}

	/**
	 * Comma-wrapped list of the property names this control answers to.
	 */
	public String getProps()
	{
		return ",CurrentItem,DroppedOn,Fmt,Item,ItemCount,ItemText,ItemNeededCtl,ItemNeededFrom,ItemNeededTo,SelectCount,SelectIndex,SelectItem,Sep,SepLoad,SignalOnExit,MouseOver,,AutoState,CascadeState,Children,Edit,Expanded,ItemState,ItemTag,Sort,StateBitmaps,PrefixData,"; 
	}

	/**
	 * Values come back as strings; a name found in neither table gives an empty string.
	 */
	public String getPropVal(String propName, boolean bNumeric)
	{
		TreeNode node;
		int itmState;
		if (pvxTable.tableProps.containsKey(propName))
		{
			int prop = ((Integer) pvxTable.tableProps.get(propName)).intValue();
			switch (prop)
			{
				case pvxTable.ITEMCOUNT:
					getNodeAtIndex(-1); // counts all nodes
					return new StringBuffer().append(findIndx).toString();

				case pvxTable.DROPPEDON:
					return new StringBuffer().append(droppedOn).toString();

				case pvxTable.FMT:
					return format;
					
				case pvxTable.ITEM:
					return new StringBuffer().append(item).toString();

				case pvxTable.SELECTITEM:
				case pvxTable.SELECTINDEX:
				case pvxTable.CURRENTITEM:
					// All three return the 1-based pre-order number of the selected node, or 0
					// when nothing is selected.
					return new StringBuffer().append(getPvxMaxSelectionRow()).toString();

				case pvxTable.ITEMTEXT:
					// Path text of the node numbered by item, joined with sep.
					return JavXUtil.getString(findTxt(item));

				// "1" if the node numbered by item is expanded and "0" if it is collapsed; a leaf
				// is never expanded, so it reports "0".
				case pvxTable.EXPANDED:
					node = getPvxNodeAtIndx(item);
					if (node instanceof DefaultMutableTreeNode)
					{
						TreePath tp = new TreePath(((DefaultMutableTreeNode)node).getPath());
						if (isCollapsed(tp))
							return "0";
						else
							return "1";
					}
					// falls through to the item tag lookup

				case pvxTable.ITEMTAG:
					getMaxSelectionRow();
					// item is 1-based, hence item - 1 for the 0-based walk; a node without a tag
					// falls through to the final empty string.
					node = getNodeAtIndex(item - 1);
					
					if (node == null)
					{
						conCon.synCan(11);
						return null;
					}
					else
					{
						Object[] path = ((DefaultMutableTreeNode) node).getUserObjectPath();
						
						int size = path.length;
						if (path[size-1] instanceof PvxNode)
						{
							String retVal = ((PvxNode) path[size-1]).itemTag; 
							if (retVal != null)
								return retVal;
						}
					}
					break;
					
					
				case pvxTable.SELECTCOUNT:
					return new StringBuffer().append(getSelectionCount()).toString();

				// "0" while the mouse is over the tree, "-1" otherwise.
				case pvxTable.MOUSEOVER:
					if (keh.isMse_over())
						return "0";
					else
						return "-1";

				case pvxTable.VALUE:
					// Unlike the other item properties this uses JTree's visible row numbering; it
					// joins the names on the selected path after the hidden root with sep.
					int indx = getMaxSelectionRow();
					if (indx == -1)
					{
						conCon.synCan(11);
						return "";
					}
					else
					{
						Object[] path = getPathForRow(indx).getPath();
						
						int size = path.length;
						StringBuffer text = new StringBuffer();
						for (int i = 1; i < size; i++)
							text.append(((DefaultMutableTreeNode) path[i]).toString() + sep);
						text.deleteCharAt(text.length() - 1);
						return text.toString();
					}
					
				case pvxTable.SEP:
					return new StringBuffer().append(sep).toString();
					
				case pvxTable.SEPLOAD:
					return new StringBuffer().append(sepload).toString();
					
				case pvxTable.SORT:
					return new StringBuffer().append(sort).toString();

				default:
					return "";
			}
		}
		else if (treeProps.containsKey(propName))
		{
			int prop = ((Integer)treeProps.get(propName)).intValue();
			
			switch (prop)
			{
				case EDIT:
					return new StringBuffer().append(editMode).toString();

				case STATEBITMAPS:
					if (stateBitmapsStr == null)
						return "";
					return new StringBuffer().append(stateBitmapsStr).toString();

				// 0 when there is no node numbered by item or it holds no PvxNode.
				case ITEMSTATE:
					itmState = 0;
					node = getPvxNodeAtIndx(item);
					if (node instanceof DefaultMutableTreeNode)
					{
						DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)node;
						Object ob = dmtn.getUserObject();
						
						if (ob instanceof PvxNode)
							itmState = ((PvxNode)ob).ItemState;
					}
					return new StringBuffer().append(itmState).toString();

				case AUTOSTATE:
					return new StringBuffer().append(autoState).toString();

				case CASCADESTATE:
					return new StringBuffer().append(cascadestate).toString();

				case PREFIXDATA:
					return new StringBuffer().append(prefixData).toString();

				case NOTIFYEXPAND:
					return new StringBuffer().append(notifyExpand).toString();

				case PVXNODECHILDREN:
					// Child count of the node numbered by item; a missing node gives an empty
					// string.
					TreeNode nde = getPvxNodeAtIndx(item);
					if (nde != null)
						return new StringBuffer().append(nde.getChildCount()).toString();
					break;

				default:
					break;
			}
		}
		
		return "";
	}

	/**
	 * Uses the same two tables as getPropVal; a non-numeric value written to a numeric property is
	 * ignored.
	 */
	public void setPropVal(String propName, String writeValue, boolean bNumeric)
	{
		TreeNode nde;
		if (pvxTable.tableProps.containsKey(propName))
		{
			int prop = ((Integer) pvxTable.tableProps.get(propName)).intValue();
			switch (prop)
			{
				case pvxTable.SELECTITEM:
				case pvxTable.SELECTINDEX:
				case pvxTable.CURRENTITEM:
					// The value is 1-based; 0, negatives or a number past the last node leave the
					// selection as it is.
					if (JavXUtil.isNumericArg(writeValue))
					{
						int selItem = Integer.parseInt(writeValue);
						selItem -= 1; // base 1 offset
						if (selItem >= 0)
						{
							// set selected
							nde = getNodeAtIndex(selItem);
							if ((nde == null) || !(nde instanceof DefaultMutableTreeNode))
								break;
							else
							{
								TreePath tp = new TreePath(((DefaultMutableTreeNode)nde).getPath());
								setSelectionPath(tp);
								return;
							}
						}
					}
					break;

				case pvxTable.SEPLOAD: // set the char used to split loaded rows
					// Only the first character of the value is used.
					sepload = writeValue.charAt(0); 
					break;

				case pvxTable.SEP: // set the char used to parse text items
					sep = writeValue.charAt(0); 
					break;
					
				case pvxTable.DROPPEDON: // set which line was dropped on
					if (JavXUtil.isNumericArg(writeValue))
						droppedOn = Integer.parseInt(writeValue); 
					break;
					
				// Any positive number or "+" expands the node numbered by item and anything else
				// collapses it; nothing happens when the node is missing or already in that state.
				// The expansion listener may then report the change.
				case pvxTable.EXPANDED:
					boolean expandIt = false;
					
					if (JavXUtil.isNumericArg(writeValue))
					{
						int v = Integer.parseInt(writeValue);
						if (v > 0)
							expandIt = true;
					}
					else if (writeValue.trim().equals("+"))
						expandIt = true;
					
					nde = getPvxNodeAtIndx(item);
					if (nde instanceof DefaultMutableTreeNode)
					{
						TreePath tp = new TreePath(((DefaultMutableTreeNode)nde).getPath());
						if (expandIt)
						{
							if (isCollapsed(tp))
								expandPath(tp);
							else
								break;
						}
						else
						{
							if (!isCollapsed(tp))
								collapsePath(tp);
							else
								break;
						}
					}
					break;
					
				case pvxTable.FMT: // set the format field
					// Rebuilds the renderer and its icons from the new format.
					scanFormat(writeValue); 
					break;
					
				case pvxTable.ITEM: // set the current item
					if (JavXUtil.isNumericArg(writeValue))
						item = Integer.parseInt(writeValue); 
					break;

				case pvxTable.SELECTCOUNT: // only clearing the selection is supported
					if (JavXUtil.isNumericArg(writeValue))
					{
						int selCount = Integer.parseInt(writeValue);
						if (selCount == 0)
							clearSelection();
						else
							conCon.synCan(41);
					}
					break;
					
				case pvxTable.VALUE:
					// VALUE is read-only here, so writing it signals error 11.
					conCon.synCan(11);
					break;

				// Non-negative values only store the mode. -1 reorders the children of the node
				// numbered by item and -2 reorders its whole subtree; other negatives are stored
				// only when that node is a PvxTreeNode. Expanded paths below the node are saved
				// first and expanded again afterwards, with sorting set meanwhile so that those
				// expansions are not reported.
				case pvxTable.SORT:
					if (JavXUtil.isNumericArg(writeValue))
					{
						int posSort = Integer.parseInt(writeValue);
						if (posSort < 0) // special sort code
						{
							// get node
							nde = getPvxNodeAtIndx(item);
							Enumeration expPaths = findExpandedPaths(nde);
							sorting = true;
							if (nde instanceof PvxTreeNode)
							{
								if (posSort == -1)
									sortTreeNode (nde, false);
								else if (posSort == -2)
									sortTreeNode (nde, true);
								else
									sort = posSort;
							}
							restoreExpandedPaths(expPaths);
							sorting = false;
						}
						else
							sort = posSort;
					}
					break;
					
				// Moves and renames the node numbered by item: the node and its subtree are
				// detached, the new path is matched against what remains, and the node is renamed
				// to the last unmatched name and appended under the deepest match. With A (holding
				// A1) and B, item 4 and value "A|C": A matches and has children, C does not, so B
				// becomes C under A. Unmatched names in between are not created.
				case pvxTable.ITEMTEXT: // load the text item
					// break out and load
					String[] txtNodes;
					boolean branchExists;
					Object [] rVals;

					nde = getPvxNodeAtIndx(item);
					Enumeration expPaths = findExpandedPaths(nde);
					DefaultTreeModel dtm = (DefaultTreeModel)getModel();
					MutableTreeNode prnt = (MutableTreeNode)nde.getParent();
					int ndeIndx = prnt.getIndex(nde);
					dtm.removeNodeFromParent((MutableTreeNode)nde);
					dtm.nodeStructureChanged(nde);
					
					// add node, if there is no match for the entire incoming string
					txtNodes = scanLoadTxt(writeValue);
					rVals = findInsertPath(txtNodes);
					branchExists = ((Boolean)rVals[2]).booleanValue();
					// A path that exists already (a branch, or a leaf leaving no name unmatched)
					// answers error 11, and the node goes back where it was.
					if (branchExists || ((String[])rVals[0]).length == 0)
					{
						dtm.insertNodeInto((MutableTreeNode)nde, prnt, ndeIndx);
						conCon.synCan(11);
					}
					else
					{
						DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode)nde;
						if (targetNode.getUserObject() instanceof PvxNode)
						{
							PvxNode pvNde = (PvxNode)targetNode.getUserObject();
							String[] rStrs = (String[])rVals[0];
							String nwName = rStrs[rStrs.length-1];
							
							pvNde.m_name = nwName;
						}
						
						DefaultMutableTreeNode dmtn = ((DefaultMutableTreeNode)rVals[1]);
						// Added to the parent node directly, not through the model; the saved
						// expansions are then restored.
						dmtn.add((MutableTreeNode)nde);
					}
					restoreExpandedPaths(expPaths);
					break;

				default:
					break;
			}
		}
		else if (treeProps.containsKey(propName))
		{
			int prop = ((Integer)treeProps.get(propName)).intValue();
			switch (prop)
			{
				// 0 makes the tree read-only, 1 editable, and -1 editable with editing started on
				// the selected row at once; other values keep the current editability.
				case EDIT:
					if (JavXUtil.isNumericArg(writeValue))
						editMode = Integer.parseInt(writeValue);
	
					// toggle edit too
					if (editMode == 0)
						setEditable(false);
					else if (editMode == 1)
					{
						setEditable(true);
	
					}
					else if (editMode == -1)
					{
						setEditable(true);
						TreePath selectPath = getSelectionPath();
						if (selectPath != null)
							startEditingAtPath(selectPath);
					}
					break;
					
				// Fills slots from 0 in the order given; slots past the listed names keep icons
				// from an earlier value. A non-blank value also enables the press check in
				// processMouseEvent.
				case STATEBITMAPS:
					stateBitmapsStr = writeValue;
					
					StringTokenizer icnToke = new StringTokenizer(writeValue,"|");
					String nxt;
					
					int indx = 0;
					while (icnToke.hasMoreElements())
					{
						nxt = icnToke.nextToken();
						stateBitmaps[indx++] = new ImageIcon(guiMngr.uniGetImage(nxt, true, this));
					}
					break;
					
				// Sets the state of the node numbered by item without repainting or cascading.
				case ITEMSTATE:
					if (JavXUtil.isNumericArg(writeValue))
					{
						int itmState = Integer.parseInt(writeValue);
						TreeNode node = getPvxNodeAtIndx(item);

						if (node instanceof DefaultMutableTreeNode)
						{
							DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)node;
							Object ob = dmtn.getUserObject();
							
							if (ob instanceof PvxNode)
								((PvxNode)ob).ItemState = itmState;
						}
					}
					break;
					
				case AUTOSTATE:
					if (JavXUtil.isNumericArg(writeValue))
						autoState = Integer.parseInt(writeValue);
					break;
					
				case CASCADESTATE:
					if (JavXUtil.isNumericArg(writeValue))
						cascadestate = Integer.parseInt(writeValue);
					break;

				// 0 turns icon blocks in data off, 1 and 2 turn them on, and other values leave
				// bmpsInData as the options set it.
				case PREFIXDATA:
					if (JavXUtil.isNumericArg(writeValue))
						prefixData = Integer.parseInt(writeValue);
					
					if (prefixData == 0)
						bmpsInData = false;
					else if (prefixData == 1)
						bmpsInData = true;
					else if (prefixData == 2)
						bmpsInData = true;
					break;

				case NOTIFYEXPAND:
					if (JavXUtil.isNumericArg(writeValue))
						notifyExpand = Integer.parseInt(writeValue); 
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Null means nothing below the saved node was expanded; otherwise each saved path that is now
	 * collapsed is expanded again.
	 */
	private void restoreExpandedPaths(Enumeration expPaths)
	{
		if (expPaths == null)
			return;
		else
		{
			while (expPaths.hasMoreElements())
			{
				TreePath tpToExp = (TreePath)expPaths.nextElement();
				if (isCollapsed(tpToExp))
					expandPath(tpToExp);
			}
		}
	}

	/**
	 * JTree returns null when the node's own path is not expanded, so only expanded subtrees are
	 * remembered before the node is restructured.
	 */
	private Enumeration findExpandedPaths(TreeNode node)
	{
		DefaultMutableTreeNode dfmt = (DefaultMutableTreeNode)node; 
		TreePath tp = new TreePath(dfmt.getPath());

		Enumeration expPaths = null;
		if (tp != null)
			expPaths = getExpandedDescendants(tp);
		return expPaths;
	}
	
	/**
	 * Adds the node's path to the vector only when that path is collapsed.
	 */
	private void findExpandedChildren(TreeNode node, Vector nodesToExpand)
	{
		TreePath tp = new TreePath(((DefaultMutableTreeNode)node).getPath());
		
		if (isCollapsed(tp))
			nodesToExpand.add(tp);
	}

	/**
	 * Children are moved into a vector and re-added one at a time with sort held at 1, then sort
	 * is restored. With sortChildrenToo each child that has children is handled the same way, and
	 * each level then refreshes its own part of the view. A node without children is left
	 * untouched.
	 */
	private void sortTreeNode(TreeNode node, boolean sortChildrenToo)
	{
		PvxTreeNode pvt = (PvxTreeNode)node;
		int childCount = pvt.getChildCount();
		
		Vector v = new Vector();
		
		if (childCount > 0)
		{
			for (int x = 0; x < childCount; x++)
			{
				DefaultMutableTreeNode mtn = (DefaultMutableTreeNode)pvt.getChildAt(x);
				v.add(mtn);
			}
		
			int vSze = v.size();
			if (vSze > 0)
			{
				pvt.removeAllChildren();
				
				// ensure the sort mode is in the default value for this
				int prevSort = sort;
				sort = 1;
				
				for (int x = 0; x < vSze; x++)
					pvt.add((MutableTreeNode)v.get(x));

				sort = prevSort;
				
				if (sortChildrenToo)
				{
					for (int x = 0; x < vSze; x++)
					{
						TreeNode tn = (TreeNode)v.get(x);
						if (tn.getChildCount() > 0)
							sortTreeNode(tn, sortChildrenToo);
					}
				}
				
				TreeModel tm = getModel();
				if (tm instanceof DefaultTreeModel)
				{
					DefaultTreeModel dtm = (DefaultTreeModel)tm;
					dtm.nodeStructureChanged(node); // refresh the view
				}
			}
		}
	}

	public String getCtlString()
	{
		return new StringBuffer("Ctl").append(ctlValue).toString();
	}

	/**
	 * The event byte, then the selected 1-based number as two bytes with the high byte first: 300
	 * gives 0x01, 0x2C. Numbers above 65535 lose their high bits.
	 */
	public byte[] getSelectedPvxRow()
	{
		byte[] returnTxt = new byte[3];
		int si1 = getPvxMaxSelectionRow();

		returnTxt[0] = getEOM();
		returnTxt[1] = (byte) ((si1 >> 8) & 0xFF);
		returnTxt[2] = (byte) (si1 & 0xFF);
		return returnTxt;
	} 
		 	

	public byte getEOM()
	{
		return keh.getEOM();
	}

	public void setEOM(byte eo)
	{
		keh.setEOM(eo);
	}

	// add text to a tree, multiple lines are delimited by the 
	// the last character value in the string
	public void loadTxt(String txt, int pos)
	{
		String rowDelim = "";
		
		// pos -2 replaces the whole tree and takes the last character of txt as the row delimiter:
		// with sep '|', "A|A1;B;" splits on ';' into "A|A1" and "B", and each row is appended as
		// if loaded with -1. Empty text only clears the tree.
		if (pos == -2)
		{
			if (txt.equals(""))
			{
				pvxNodes.removeAllChildren();
				((DefaultTreeModel)getModel()).reload(pvxNodes);
				return;
			}
			
			sepload = txt.charAt(txt.length()-1);
			rowDelim = new Character(sepload).toString();			

			// remove all existing children
			pvxNodes.removeAllChildren();
			
			// get all lines if there are more delims
			StringTokenizer tokeRowDelim = new StringTokenizer(txt, rowDelim);
			String[] txtNodesRowDelim = new String[tokeRowDelim.countTokens()];
			int tokeRowDelimCt = tokeRowDelim.countTokens();

			for (int x = 0; x < tokeRowDelimCt; ++x)
				txtNodesRowDelim[x] = tokeRowDelim.nextToken();

			for (int i = 0; i < txtNodesRowDelim.length; i++)
				loadTxt(txtNodesRowDelim[i], -1);
		}
		else
		{
			// Other positions are 0-based pre-order indexes for getNodeAtIndex, unlike the 1-based
			// item numbers; empty text removes the node at that index.
			if (txt.equals(""))
			{
				TreeNode currentNode = getNodeAtIndex(pos);
				if ((currentNode != null) && (currentNode instanceof DefaultMutableTreeNode))
					((DefaultTreeModel) getModel()).removeNodeFromParent((DefaultMutableTreeNode)currentNode);
				return;
			}
		}

		// break out and load
		String[] txtNodes;
		// After a -2 load rowDelim is set, and the rows were already loaded by the recursive
		// calls.
		if (rowDelim.equals(""))
		{
			txtNodes = scanLoadTxt(txt);
			
			// Appending into an empty tree builds the whole path as a branch; otherwise only the
			// names after the deepest match are added under it, and a path that is already present
			// adds nothing.
			if (pos == -1)
			{
				if (pvxNodes.getChildCount() == 0)
					addToNodes(txtNodes, pvxNodes, pos);
				else
				{
					// search for match, if exists, return without loading again
					Object [] rVals = findInsertPath(txtNodes);
					boolean branchExists = ((Boolean)rVals[2]).booleanValue();
					if (branchExists)
						return;
					
					addToNodes((String[])rVals[0], (DefaultMutableTreeNode)rVals[1], pos);
				}
			}
			else
				addToNodes(txtNodes, pvxNodes, pos);
		}
	}

	/**
	 * Splits on sep and copies a brace block in the first name onto the front of the last name,
	 * unless the last name has its own block: "{3}A|B|C" gives "{3}A", "B", "{3}C". Single names
	 * are left as they are.
	 */
	private String[] scanLoadTxt(String txt)
	{
		String[] txtNodes;
		StringTokenizer toke = new StringTokenizer(txt, new Character(sep).toString());
		txtNodes = new String[toke.countTokens()];
		int tokeCt = toke.countTokens();

		for (int x = 0; x < tokeCt; ++x)
		{
			txtNodes[x] = toke.nextToken();
		}
		
		int posOpnBrc = txtNodes[0].indexOf('{');
		int posClsBrc = txtNodes[0].indexOf('}');
		if ((tokeCt > 1) &&	(posOpnBrc > -1) && 
			(posClsBrc > posOpnBrc) && (txtNodes[tokeCt-1].indexOf('{') < 0))
		{
				// set BMP to last item, so it fits in data structure
				String bmpStateTagInfo = txtNodes[0].substring(posOpnBrc,posClsBrc+1);
				txtNodes[tokeCt-1] = bmpStateTagInfo + txtNodes[tokeCt-1];
		}
		
		return txtNodes;
	}
	
	/**
	 * Returns {unmatched names, deepest matched node, whether every name matched and the walk
	 * ended on a node with children}. The walk stops at the first missing name or at a leaf. With
	 * A holding A1: A,A1,X gives {[X], A1, false}; A,B gives {[B], A, false}; A alone gives {[A],
	 * A, true}, because strIndx stays 0 when the whole branch matches.
	 */
	public Object[] findInsertPath(String[] txtNodes)
	{
		int strCtr;
		int strIndx = 0;
		int len = txtNodes.length;
		DefaultMutableTreeNode returnNode;
		DefaultMutableTreeNode childNode;
		Object [] rVals = new Object [3]; 
		boolean branchExists = true;
		returnNode = pvxNodes;
		childNode = returnNode;
		for (strCtr = 0; strCtr < len; ++strCtr) 
		{
			childNode = getChildWithString(returnNode, txtNodes[strCtr]);
			if (childNode == null)
			{
				strIndx = strCtr;
				strCtr = len;
				branchExists = false;
			}
			else
			{
				if (childNode.getChildCount() == 0)
				{
					strIndx = strCtr + 1;
					strCtr = len;
					returnNode = childNode;
					branchExists = false;
				}
				else
					returnNode = childNode;
			}
		}
		
		// shorten the array toe reflect mismatched destinations
		// which are now on the end of the array
		int newLen = txtNodes.length - strIndx;
		String newTxtNodes [] = new String[newLen];
		for (int i = 0; i< newLen; i++)
			newTxtNodes[i] = txtNodes[i+strIndx];
		
		rVals[0] = newTxtNodes; // passback mod array
		rVals[1] = returnNode; // passback tree match
		rVals[2] = new Boolean(branchExists); // passback matched all
		
		return rVals;
	}

	/**
	 * pos -1 appends a new branch under thisRoot. Otherwise the branch is inserted before the node
	 * at 0-based pos, under that node's parent: the names are searched from the end for one equal
	 * to the parent's name (ignoring case and any icon block), and only the names after it are
	 * built, so parent A with names A,B,C adds B→C. No node at pos signals error 11.
	 */
	public void addToNodes(String[] txtNodes, DefaultMutableTreeNode thisRoot, int pos)
	{
		if (txtNodes == null || txtNodes.length < 1)
			return;

		DefaultMutableTreeNode topParent = null;
		TreePath curPath = getSelectionPath();
		if (pos == -1)
		{
			// call buildTreeBranch
			topParent = buildTreeBranch(txtNodes, -1);

			thisRoot.add(topParent);
		}
		else // insert
		{
			DefaultMutableTreeNode nodeAtLoc = (DefaultMutableTreeNode) getNodeAtIndex(pos);

			if (nodeAtLoc != null)
			{
				topParent = (DefaultMutableTreeNode) nodeAtLoc.getParent();
				int indxNum = topParent.getIndex(nodeAtLoc);

				// find the parent's name among the txtNodes so it is not created again
				PvxNode pn = (PvxNode)topParent.getUserObject();
				String pnName = pn.getName();
				int ix;
				for (ix = txtNodes.length - 1; ix > -1; ix--)
				{
					String str = txtNodes[ix];
					if (bmpsInData)
						str = stripBmpFromData(str);
					if (str.equalsIgnoreCase(pnName))
						break;
				}
				
				DefaultMutableTreeNode child;
				// no match, build a full branch
				if (ix == -1)
					child = buildTreeBranch(txtNodes, -1);
				else
					child = buildTreeBranch(txtNodes, ix + 1);
				topParent.insert(child, indxNum);

			} else
			{
				conCon.synCan(11);
			} 
		}
		((DefaultTreeModel) getModel()).reload(thisRoot);
		// Reloading collapses the reloaded subtree, so the previously selected path is expanded
		// again and the new branch is scrolled into view.
		if ((curPath != null) && (topParent != null))
		{
			expandPath(curPath);
			scrollPathToVisible(new TreePath(topParent.getPath()));
		}
	}

	/**
	 * Builds a chain from the name at branchIndx (the first name for -1) down to the last and
	 * returns the top. For example A,B,C gives A→B→C and returns A, and with branchIndx 1 B→C. A
	 * single name, or branchIndx at or past the last index, returns just the leaf node.
	 */
	public DefaultMutableTreeNode buildTreeBranch(String[] txtNodes, int branchIndx)
	{
		int len = txtNodes.length - 1;
		// The leaf is built first and parents are wrapped around it upwards; each PvxNode gets the
		// position of its name in txtNodes.
		DefaultMutableTreeNode node = new PvxTreeNode(new PvxNode(len, txtNodes[len], bmpsInData), this);
		DefaultMutableTreeNode topParent;
		if ((len == 0) || (branchIndx >= len))
			topParent = node;
		else
		{
			DefaultMutableTreeNode parent;
			int n_indx = len - 1;

			parent = new PvxTreeNode(new PvxNode(n_indx, txtNodes[n_indx], bmpsInData), this);
			parent.add(node);

			topParent = parent;
			// The x >= 0 test lets a branchIndx of -1 build up to the first name.
			for (int x = n_indx - 1; x >= branchIndx && x >= 0; x--)
			{
				node = parent;
				
				parent = new PvxTreeNode(new PvxNode(x, txtNodes[x], bmpsInData), this);
				parent.add(node);
				topParent = parent;
			}
		}
		return topParent;
	}

	/**
	 * Removes one leading brace block, so "{2}Name" gives "Name"; without a closing brace the text
	 * comes back unchanged.
	 */
	public String stripBmpFromData(String str)
	{
		// handle a possible bmp start sequence
		if (str.startsWith("{"))
		{
			int posClsBrc = str.indexOf("}");
			if (posClsBrc != -1)
				str = str.substring(posClsBrc+1);
		}
		return str;
	}
	
	/**
	 * Exact, case-sensitive match on the child's text, after dropping a leading icon block from
	 * the search string when icons are in the data; returns the first matching child or null.
	 */
	public DefaultMutableTreeNode getChildWithString(DefaultMutableTreeNode node,
		String str)
	{
		DefaultMutableTreeNode child;
		String cStr;
		int childCtr;
		int childCt = node.getChildCount();

		for (childCtr = 0; childCtr < childCt; ++childCtr)
		{
			child = (DefaultMutableTreeNode) node.getChildAt(childCtr);
			if (bmpsInData)
			{
				str = stripBmpFromData(str);
			}
			cStr = child.toString();
			if (str.equals(cStr))
				return child;
		}
		return null;
	}

	// Not while editing: focus traversal then looks inside the tree and gives the editor's field
	// the focus.
	public boolean isManagingFocus()
	{
		return !isEditing();
	}

	/**
	 * Always reported as traversable, so keyboard focus can reach the tree.
	 */
	public boolean isFocusTraversable()
	{
		return true;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String mess)
	{
		message = mess;
	}

	/**
	 * Swaps the status bar message, records the focus owner and raises focus events; focusLost
	 * records this control as last lost, and the next focusGained reads that.
	 */
	static class FocusEventHandler extends FocusAdapter
	{
		final pvxTree owner;
	
		FocusEventHandler(pvxTree owner)
		{
			this.owner = owner;
		}
		public void focusGained(FocusEvent evt)
		{
			owner.hasFocus = true;
			owner.registerCtl();
			StatusBar sb;
	
			Object osb = owner.applet.highCanvas.getTextPlaneView().getStatusBar();
			if ((osb != null) && !owner.message.equals(""))
			{
				sb = (StatusBar) osb;
				// The status bar text is saved here and put back only when focus is lost
				// permanently. After a temporary loss it still shows this tree's own message,
				// which is not saved over it.
				if (!owner.message.equals(sb.getMessage()))
					owner.prevMess = sb.getMessage();
				sb.setMessage(owner.message);
			}
			// report a GetFocus event if a focus value is set
			if (owner.focusValue != 0 && (owner.applet.highCanvas.getTextPlaneView().getMse().getLstCtrlToLoseFocus() != owner.ctlValue))
			{
				// Skipped when this control was the last to lose focus, so coming back to it, as
				// after a temporary loss, reports nothing.
				owner.focusSubject.notifyCtlEventObservers(owner.focusValue);
			}
			owner.keh.setChanged(false);
		}
	
		public void focusLost(FocusEvent evt)
		{
			owner.hasFocus = false;
			// Only a permanent loss restores the status bar and, with option bit 0x200, reports
			// ctlValue; the hand-over bookkeeping runs either way.
			if (!evt.isTemporary())
			{
				Object osb = owner.applet.highCanvas.getTextPlaneView().getStatusBar();
				if ((osb != null) && !owner.message.equals(""))
					((StatusBar) osb).setMessage(owner.prevMess);
				// report a lost focus event if signal on exit is set
				if ((owner.options & 0x200) != 0)
					owner.focusSubject.notifyCtlEventObservers(owner.ctlValue);
			}
			owner.keh.setChanged(false);
			owner.registerCtlLostFocus();
		}
	}

	/**
	 * A non-zero value is reported as an event on focus gain.
	 */
	public void setFocusVal(int ctl)
	{
		focusValue = ctl;
	}
	
	public int getFocusVal()
	{
		return focusValue;
	}
	
	public boolean getSignalOnLostFocus()
	{
		if ((options & 0x200) != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Bit 512 is the same 0x200 bit that focusLost and getSignalOnLostFocus test.
	 */
	public void setSignalOnLostFocus(boolean signlOnExit)
	{
		options = JavXUtil.turnOnOrOffBit(signlOnExit, options, 512);
	}

	public boolean isLoading()
	{
		return false;
	}

	public RightMouseListener getRightMouseListener()
	{
		return rml;
	}

	public void addRightMouseListener(int mnu_ctl)
	{
		rml = new RightMouseListener(mnu_ctl,applet);
		addMouseListener(rml);
	}

	/**
	 * Uses visible rows: getRowForLocation gives -1 away from any row, so the stored value is 0
	 * there and the 1-based visible row otherwise.
	 */
	public void setDroppedOn(Point location)
	{
		droppedOn = getRowForLocation (location.x, location.y);
		++droppedOn; // bump for base 1
	}
	
	public int getDroppedOn()
	{
		return droppedOn;
	}
	
	public void updateMNEM_W(MNEM_WSubject subject)
	{}

	public void load(MNEM_WSubject subject)
	{}

	public PropertyListHelper getPropertyListHelper()
	{
		return plh;
	}

	public void setPropertyListHelper(PropertyListHelper initPlh)
	{
		plh = initPlh;
	}

	public void setFocusSubject(ConcretePvxFocusSubject focusSubject)
	{
		this.focusSubject = focusSubject;
	}
	
	public ConcretePvxFocusSubject getFocusSubject()
	{
		return focusSubject;
	}

	/**
	 * The old stroke is unregistered first so only one hot key stays bound; it fires
	 * actionPerformed from anywhere in the focused window.
	 */
	public void setHotKeyCh(KeyStroke initkey)
	{
		if (key != null)
			unregisterKeyboardAction(key);
		key = initkey;
		registerKeyboardAction(this, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Returns the key code of the stroke cast to a character.
	 */
	public String getHotKeyCh()
	{
		if (key == null)
			return "";
		else
			return new StringBuffer().append((char) key.getKeyCode()).toString();
	}
	
	/**
	 * Draws state icons first and the extra selection icons only when no state icon applies.
	 */
	static class PvxDefaultTreeCellRenderer extends DefaultTreeCellRenderer
	{
		final pvxTree owner;

		PvxDefaultTreeCellRenderer(pvxTree tree)
		{
			owner = tree;
		}
		
	    private Icon noSubSelectedIcon;
	    private Icon hasSubIcon;	    
	    private Icon hasSubSelectedIcon;
	    
	    protected void setNoSubSelectedIcon(Icon noSubSelectedIcon)
	    {
	    	this.noSubSelectedIcon = noSubSelectedIcon;
	    }
	    
	    protected Icon getNoSubSelectedIcon()
	    {
	    	return noSubSelectedIcon;
	    }
		
	    protected void setHasSubIcon(Icon hasSubIcon)
	    {
	    	this.hasSubIcon = hasSubIcon;
	    }
	    
	    protected Icon getHasSubIcon()
	    {
	    	return hasSubIcon;
	    }
	    
	    protected void setHasSubSelectedIcon(Icon hasSubSelectedIcon)
	    {
	    	this.hasSubSelectedIcon = hasSubSelectedIcon;
	    }

	    protected Icon getHasSubSelectedIcon()
	    {
	    	return hasSubSelectedIcon;
	    }
		
		/**
		 * Only while the tree is enabled: leaves, or every node once cascadestate is set, show the
		 * icon for their ItemState; nodes without one fall back to the selection icons, and if
		 * that gives nothing, the icon chosen by the superclass stays.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value,	boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value , sel, expanded, leaf, row, hasFocus);

			if (tree.isEnabled())
			{
				Icon curIcon = null;
	
				if (value instanceof DefaultMutableTreeNode)
				{
					DefaultMutableTreeNode dmt = (DefaultMutableTreeNode)value;
					if (dmt.isLeaf() || owner.cascadestate > 0) // if cascade, and not leaf, display state icon too
					{
						Object ob = dmt.getUserObject();
						
						if (ob instanceof PvxNode)
						{
							PvxNode node = (PvxNode)ob;
							if (node.ItemState > 0 && node.ItemState <= owner.stateBitmaps.length)
								curIcon = owner.stateBitmaps[node.ItemState-1]; // map states to bitmap slots, account for zero base
						}
					}
				}
					
				if (curIcon == null) // no state icon, use the selection icons
				{
					curIcon = setExtendedBitmaps(sel, expanded, leaf, curIcon);
				}
				
				if (curIcon != null)
					setIcon(curIcon);
				
			}
			return this;
		}
	
		/**
		 * A selected leaf gets the no-sub selected icon, a selected collapsed branch the has-sub
		 * icon and a selected expanded branch the has-sub selected icon; unselected cells, or a
		 * missing icon, return curIcon unchanged.
		 */
		private Icon setExtendedBitmaps(boolean sel, boolean expanded,
				boolean leaf, Icon curIcon)
		{
			if ((sel && leaf) && (noSubSelectedIcon != null))
			{
				curIcon = noSubSelectedIcon;
			}
			else if (sel && !leaf && !expanded && (hasSubIcon != null))
				curIcon = hasSubIcon;
			else if (sel && !leaf && expanded && (hasSubSelectedIcon != null))
				curIcon = hasSubSelectedIcon;
			return curIcon;
		}
	}
	
	/**
	 * Keeps unselected cells painted in the tree's background; the check skips the case where no
	 * default renderer is installed.
	 */
	public void setBackground(Color bg)
	{
		super.setBackground(bg);
		TreeCellRenderer tcr = getCellRenderer();
		if ((tcr != null) && (tcr instanceof DefaultTreeCellRenderer))
			((DefaultTreeCellRenderer)tcr).setBackgroundNonSelectionColor(bg);
	}
}
