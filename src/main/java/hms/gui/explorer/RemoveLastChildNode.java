package hms.gui.explorer;

import javax.swing.tree.TreePath;

/**
 * Removes the last child of the named analysis node and, when the
 * selected count is one, selects that node and scrolls it into view.
 */
public class RemoveLastChildNode extends ExplorerTask
{
	private String name;

	public RemoveLastChildNode (String name)
	{
		this.name = name;
	}

	@Override
	public void run ()
	{
		AnalysisTreeNode node = getAnalysisTree().findUncertaintyNode(name);
		
		if (node != null) {

			DepthTreeModel treeModel = (DepthTreeModel) getAnalysisTree().getModel();
			// With no children nothing is removed, but the selection step below still runs.
			if (node.getChildCount() > 0) {
				AnalysisTreeNode child = (AnalysisTreeNode) node.getLastChild();
				treeModel.removeNodeFromParent(child);
			}

			if (getViewMode() == 1) { 
				// The path is built after the removal, so it leads to the parent.
				TreePath startPath = new TreePath(treeModel.getPathToRoot(node));
				getAnalysisTree().setSelectionPath(startPath);
				getAnalysisTree().scrollPathToVisible(startPath);
			}
		} 
	
	}
}
