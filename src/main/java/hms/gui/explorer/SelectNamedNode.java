package hms.gui.explorer;

import hms.NodeData;
import hms.model.data.DataUtil;

import javax.swing.tree.TreePath;

/**
 * Selects the uncertainty analysis node with the given name, or only scrolls it into view when it
 * is already the single selection.
 */
public class SelectNamedNode extends ExplorerTask
{
	private String name;

	public SelectNamedNode (String name)
	{
		this.name = name;
	}

	@Override
	public void run ()
	{
		// If we've already selected the uncertainty analysis with this name,
		// then scroll the node into view and bail out.
		if (getViewMode() == 1) {
			TreePath selection = getAnalysisTree().getSelectionPath();
			if (selection != null) {
				AnalysisTreeNode node = (AnalysisTreeNode) selection.getLastPathComponent();

				if (node.isUncertaintyAnalysis()) {
					boolean match = false;
					String id = ((NodeData) node.getUserObject()).getElement().getName();
					if (DataUtil.getCollator().equals(id, name)) {
						match = true;
					}

					if (match) {
						getAnalysisTree().scrollPathToVisible(selection);
						return;
					}
				}
			}

			// Otherwise find the named node, select it and scroll it into view.
			AnalysisTreeNode resultNode = getAnalysisTree().findUncertaintyNode(name);
			if (resultNode != null) {
				DepthTreeModel treeModel = (DepthTreeModel) getAnalysisTree().getModel();
				TreePath startPath = new TreePath(treeModel.getPathToRoot(resultNode));
				getAnalysisTree().setSelectionPath(startPath);
				getAnalysisTree().scrollPathToVisible(startPath);
			}
		} 
	}
}
