/*
 * Moves the project tree's selection up to a named node's parent when any selected path lies at or
 * below that node, and only while the first main tab is showing.
 */
package hms.gui.explorer;

import javax.swing.tree.TreePath;

/**
 * Selects the parent of the node with the specified name
 * <br/>
 * when the current selection lies within that node.
 */
class SelectParentNodeTask implements Runnable {
	final String nodeName;
	final ExplorerPanel explorer;
	
	SelectParentNodeTask(ExplorerPanel explorer, String nodeName) {
		this.explorer = explorer;
		this.nodeName = nodeName;
	}
	
	@Override
	public void run() {
		if (explorer.mainTabs.getSelectedIndex() != 0) {return;}
		final TreePath[] selections = explorer.getProjectTree().getSelectionPaths();
		if ((selections == null) || (selections.length < 1)) {return;}
		final ProjectTreeModel treeModel = (ProjectTreeModel) explorer.getProjectTree().getModel();
		final ProjectListTreeNode node = explorer.getProjectTree().findNodeByName(nodeName);
		// With no selection, or an unknown name, the selection is left alone.
		if (node == null) {return;}
		final TreePath nodePath = new TreePath(treeModel.getPathToRoot(node));
		for (int i = 0; i < selections.length; i++) {
			// isDescendant is also true for the node's own path. With node X under parent P and X
			// selected, the selection becomes P. setSelectionPath replaces every other selected
			// path as well.
			if (nodePath.isDescendant(selections[i])) {
				final ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
				final TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
				explorer.getProjectTree().setSelectionPath(parentPath);
				return;
			}
		}
	}
}
