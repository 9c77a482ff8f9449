package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.model.data.DataUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

// Update tree explorer with the removed depth area node.
public class RemoveDepthAreaNodeTask extends ExplorerTask {
	private String areaName;

	public RemoveDepthAreaNodeTask(String areaName) {
		this.areaName = areaName;
	}

	@Override
	public void run() {
		// Depth areas live in the analysis tree, whose model must be a DepthTreeModel.
		DepthTreeModel treeModel = (DepthTreeModel) getComputeTree().getModel();

		AnalysisTreeNode areaNode = null;

		// Find depth area root node.
		AnalysisTreeNode rootChild = getComputeTree().findRootChild(Messages.getText("PE2_DepthArea"));
		if (rootChild != null) {
			areaNode = rootChild;
		}

		// Find the index of the node to remove,
		// then remove it using the tree model.
		if (areaNode != null) {
			int nodes = areaNode.getChildCount();
			// Only the first child whose name matches under the collator is removed. The load
			// depth is restored in finally.
			for (int i = 0; i < nodes; i++) {
				AnalysisTreeNode node = (AnalysisTreeNode) areaNode.getChildAt(i);
				NodeData nodeData = (NodeData) node.getUserObject();

				if (DataUtil.getCollator().compare(areaName, nodeData.getElement().getName()) == 0) {
					getExplorer().adjustLoadDepth(true);
					try {
						treeModel.removeNodeFromParent(node);
					} catch (Exception ex) {
						Logger logger = Logger.getAnonymousLogger();
						logger.log(Level.SEVERE, ex, ex::getMessage);
					} finally {
						getExplorer().adjustLoadDepth(false);
					}

					break;
				}
			}

			// Last node among depth areas is being removed;
			// remove the folder node.
			if (nodes == 1 && areaNode.getChildCount() == 0) {
				treeModel.removeNodeFromParent(areaNode);
			}

			// Reset the explorer view for this selection count.
			if (getViewMode() == 1) {
				getExplorer().closeProject2();
			}
		}
	}
}
