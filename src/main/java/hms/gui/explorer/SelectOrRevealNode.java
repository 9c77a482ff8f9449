package hms.gui.explorer;

import hms.NodeData;
import hms.model.data.DataUtil;

import javax.swing.tree.TreePath;

/**
 * Selects the trial node with the given name in the analysis tree.  If it,
 * or one of its parameter nodes, is already selected, the selection is only
 * scrolled into view.
 */
public class SelectOrRevealNode extends ExplorerTask
{
	/**
	 * Compared with each trial name through the DataUtil collator, not String.equals.
	 */
	private String name;

	public SelectOrRevealNode (String name)
	{
		this.name = name;
	}

	@Override
	public void run ()
	{
		// If we've already selected the optimization trial or one of its
		// parameters, then scroll the node into view and bail out.
		if (getViewMode() == 1) {
			TreePath selection = getAnalysisTree().getSelectionPath();
			if (selection != null) {
				AnalysisTreeNode node = (AnalysisTreeNode) selection.getLastPathComponent();

				if (node.isTrial()) {
					boolean match = false;
					if (node.isOptimizationTrial()) {
						String id = ((NodeData) node.getUserObject()).getElement().getName();
						if (DataUtil.getCollator().equals(id, name)) {
							match = true;
						}
					} else if (node.isTrialParameter()) {	
						// See if we've selected the correct trial (parent).
						AnalysisTreeNode run2Node = (AnalysisTreeNode) node.getParent();
						// A parameter node matches by its parent trial's name, so any selected
						// parameter of the named trial counts as already shown.
						String id = ((NodeData) run2Node.getUserObject()).getElement().getName();
						if (DataUtil.getCollator().equals(id, name)) {
							match = true;
						}
					} 

					// Trial nodes that are neither kind keep match false and fall through to the
					// search.
					if (match) {
						getAnalysisTree().scrollPathToVisible(selection);
						return;
					}
				}
			}

			// Otherwise find the named node, select it and scroll it into view.
			AnalysisTreeNode resultNode = getAnalysisTree().findTrialNode(name);
			if (resultNode != null) {
				DepthTreeModel treeModel = (DepthTreeModel) getAnalysisTree().getModel();
				TreePath startPath = new TreePath(treeModel.getPathToRoot(resultNode));
				getAnalysisTree().setSelectionPath(startPath);
				getAnalysisTree().scrollPathToVisible(startPath);
			}
		} 
	}
}
