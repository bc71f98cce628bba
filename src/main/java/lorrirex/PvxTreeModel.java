package lorrirex;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** Class for tree model behaviour.
 * Extends <b>DefaultTreeModel</b>.
 */
public class PvxTreeModel extends DefaultTreeModel
{
	public PvxTreeModel(TreeNode root)
	{
		super(root);
	
	}
	
	/** This sets the value for a path that can be edited internally.*/
	public void valueForPathChanged(TreePath path, Object newValue)
	{
		
		// Every path must end in a MutableTreeNode, or this cast throws.
		MutableTreeNode aNode= (MutableTreeNode)path.getLastPathComponent();
		if(aNode instanceof DefaultMutableTreeNode)
		{
			DefaultMutableTreeNode defNode = (DefaultMutableTreeNode)aNode;
			
			Object ob = defNode.getUserObject();
			if (ob instanceof PvxNode)
			{
				PvxNode pvxNode = (PvxNode) ob;
				// A PvxNode keeps its identity and only its name changes, then listeners are
				// notified. Other nodes get the default replacement.
				pvxNode.m_name = newValue.toString();
				nodeChanged(aNode);
			}
			
			else
				super.valueForPathChanged(path, newValue);
		}
		else
			super.valueForPathChanged(path, newValue);
	}
}
