package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.model.data.DataUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

// Update tree explorer with the removed forecast node.
public class RemoveForecastNodeTask extends ExplorerTask {
	private String forecastName;

	public RemoveForecastNodeTask(String forecastName) {
		this.forecastName = forecastName;
	}

	@Override
	public void run() {
		DepthTreeModel treeModel = (DepthTreeModel) getComputeTree().getModel();

		// Find forecast root node.
		AnalysisTreeNode forecastFolderNode = getComputeTree().findRootChild(Messages.getText("PE2_Forecast"));

		// Find the index of the node to remove,
		// then remove it using the tree model.
		if (forecastFolderNode != null) {
			int nodes = forecastFolderNode.getChildCount();
			// Only the first child whose name matches under the collator is removed.
			for (int i = 0; i < nodes; i++) {
				AnalysisTreeNode node = (AnalysisTreeNode) forecastFolderNode.getChildAt(i);
				NodeData nodeData = (NodeData) node.getUserObject();

				if (DataUtil.getCollator().compare(forecastName, nodeData.getElement().getName()) == 0) {
					// Each adjustLoadDepth(true) is paired with the false in finally, which keeps
					// the depth balanced even when removal throws.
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

			// Remove folder when it becomes empty.
			if (nodes == 1 && forecastFolderNode.getChildCount() == 0) {
				treeModel.removeNodeFromParent(forecastFolderNode);
			}

			// Reset the explorer view for this selection count.
			if (getViewMode() == 1) {
				getExplorer().closeProject2();
			}
		}
	}
}
