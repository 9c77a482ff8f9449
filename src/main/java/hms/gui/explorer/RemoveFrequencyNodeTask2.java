package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.model.data.DataUtil;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

// Update tree explorer with the removed frequency node.
public class RemoveFrequencyNodeTask2 extends ExplorerTask {
	private final String frequencyName;

	public RemoveFrequencyNodeTask2(String frequencyName) {
		this.frequencyName = frequencyName;
	}

	@Override
	public void run() {
		// Without a tree, requireNonNull throws at once.
		DepthTreeModel treeModel = (DepthTreeModel) Objects.requireNonNull(getComputeTree()).getModel();

		AnalysisTreeNode frequencyNode = null;

		// Find frequency root node.
		AnalysisTreeNode rootChild = getComputeTree().findRootChild(Messages.getText("PE2_Frequency"));
		if (rootChild != null) {
			frequencyNode = rootChild;
		}

		// Find the index of the node to remove,
		// then remove it using the tree model.
		if (frequencyNode != null) {
			int nodes = frequencyNode.getChildCount();
			// Only the first child whose name matches under the collator is removed.
			for (int i = 0; i < nodes; i++) {
				AnalysisTreeNode node = (AnalysisTreeNode) frequencyNode.getChildAt(i);
				NodeData nodeData = (NodeData) node.getUserObject();

				if (DataUtil.getCollator().compare(frequencyName, nodeData.getElement().getName()) == 0) {
					// Each adjustLoadDepth(true) is paired with the false in finally, which keeps
					// the depth balanced even when removal throws.
					Objects.requireNonNull(getExplorer()).adjustLoadDepth(true);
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

			// Last node among frequencies is being removed;
			// remove the folder node.
			if (nodes == 1 && frequencyNode.getChildCount() == 0) {
				treeModel.removeNodeFromParent(frequencyNode);
			}

			// Reset the explorer view for this selection count.
			if (getViewMode() == 1) {
				Objects.requireNonNull(getExplorer()).closeProject2();
			}
		}
	}
}
