package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.model.data.DataUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

// Update tree explorer with the removed basin node.
public class RemoveBasinNodeTask extends ExplorerTask {
	private String basinName;

	public RemoveBasinNodeTask(String basinName) {
		this.basinName = basinName;
	}

	@Override
	public void run() {
		ProjectTreeModel treeModel = (ProjectTreeModel) getNodeManager().getModel();

		// The basin folder is found by its localized label text.
		ProjectListTreeNode basinFolderNode = getNodeManager().findRootChild(Messages.getText("PE1_Basin"));
		if (basinFolderNode != null) {
			// Find the index of the node to remove,
			// then remove it using the tree model.
			int nodes = basinFolderNode.getChildCount();
			// Only the first child whose name matches under the collator is removed.
			for (int i = 0; i < nodes; i++) {
				ProjectListTreeNode node = (ProjectListTreeNode) basinFolderNode.getChildAt(i);
				NodeData nodeData = (NodeData) node.getUserObject();
				if (DataUtil.getCollator().compare(basinName, nodeData.getElement().getName()) == 0) {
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

			// Last node among basins is being removed;
			// remove the folder node.
			if (nodes == 1 && basinFolderNode.getChildCount() == 0) {
				treeModel.removeNodeFromParent(basinFolderNode);
			}
		}
	}
}
