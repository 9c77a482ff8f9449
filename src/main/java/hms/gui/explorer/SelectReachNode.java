package hms.gui.explorer;

import hms.NodeData;
import hms.model.data.DataUtil;

import javax.swing.tree.TreePath;

/**
 * Selects the reach node found for the given name, or only scrolls when a matching run2 node is
 * already the single selection.
 */
public class SelectReachNode extends ExplorerTask
{
	private String name;

	public SelectReachNode (String name)
	{
		this.name = name;
	}

	@Override
	public void run ()
	{
		// If the matching node is already selected, then scroll
		// the node into view and bail out.
		if (getViewMode() == 1) {
			TreePath selection = getAnalysisTree().getSelectionPath();
			if (selection != null) {		
				AnalysisTreeNode node = (AnalysisTreeNode) selection.getLastPathComponent();
				if (node.isRun()) {
					boolean match = false;
					// Only run2 nodes are compared by name; any other run node falls through to
					// the search.
					if (node.isRunNode()) {
						String id = ((NodeData) node.getUserObject()).getElement().getName();
						if (DataUtil.getCollator().equals(id, name)) {
							match = true;
						}
					}

					if (match) {
						getAnalysisTree().scrollPathToVisible(selection);
						return;
					}
				}
			}

			// Otherwise find the node, select it and scroll it into view.
			AnalysisTreeNode run2Node = getAnalysisTree().findRunNode(name);
			if (run2Node != null) {
				DepthTreeModel treeModel = (DepthTreeModel) getAnalysisTree().getModel();
				TreePath startPath = new TreePath(treeModel.getPathToRoot(run2Node));
				getAnalysisTree().setSelectionPath(startPath);
				getAnalysisTree().scrollPathToVisible(startPath);
			}
		} 
	}
}
