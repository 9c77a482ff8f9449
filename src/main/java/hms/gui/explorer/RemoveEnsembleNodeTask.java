package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.model.data.DataUtil;

import java.util.Objects;

// Update tree explorer with the removed ensemble node.
public class RemoveEnsembleNodeTask extends ExplorerTask {
	private final String ensembleName;

	public RemoveEnsembleNodeTask(String ensembleName) {
		this.ensembleName = ensembleName;
	}

	@Override
	public void run() {
		// Without a tree, requireNonNull throws at once.
		DepthTreeModel treeModel = (DepthTreeModel) Objects.requireNonNull(getComputeTree()).getModel();

		AnalysisTreeNode ensembleNode = null;

		// Find ensemble root node.
		AnalysisTreeNode rootChild = getComputeTree().findRootChild(Messages.getText("PE2_Ensemble"));
		if (rootChild != null) {
			ensembleNode = rootChild;
		}

		// Find the index of the node to remove,
		// then remove it using the tree model.
		if (ensembleNode != null) {
			int nodes = ensembleNode.getChildCount();
			for (int i = 0; i < nodes; i++) {
				// Only the first child whose name matches under the collator is removed.
				AnalysisTreeNode node = (AnalysisTreeNode) ensembleNode.getChildAt(i);
				NodeData nodeData = (NodeData) node.getUserObject();

				if (DataUtil.getCollator().compare(ensembleName, nodeData.getElement().getName()) == 0) {
					Objects.requireNonNull(getExplorer()).adjustLoadDepth(true);
					// No finally guards this removal, so the depth is restored only when the
					// removal returns normally.
					treeModel.removeNodeFromParent(node);
					getExplorer().adjustLoadDepth(false);

					break;
				}
			}

			// Remove folder when it becomes empty.
			if (nodes == 1 && ensembleNode.getChildCount() == 0) {
				treeModel.removeNodeFromParent(ensembleNode);
			}

			// Reset the explorer view for this selection count.
			if (getViewMode() == 1) {
				Objects.requireNonNull(getExplorer()).closeProject2();
			}
		}
	}
}
