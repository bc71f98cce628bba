package lorrirex;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/** A tree item. While its tree sorts (sort 1), add puts a child in name order. */
public class PvxTreeNode extends DefaultMutableTreeNode {
	public pvxTree tree;

	public PvxTreeNode(PvxNode data, pvxTree tree) {
		super(data);
		this.tree = tree;
	}

	public void add(MutableTreeNode child) {
		if (tree == null || tree.sort != 1 || child.getParent() == this) {
			super.add(child);
			return;
		}
		String name = child.toString();
		int i = 0;
		while (i < getChildCount() && getChildAt(i).toString().compareToIgnoreCase(name) <= 0) i++;
		insert(child, i);
	}
}
