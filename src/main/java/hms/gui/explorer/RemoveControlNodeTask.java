package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.model.data.DataUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

// Update tree explorer with the removed control node.
public class RemoveControlNodeTask extends ExplorerTask {
	private String controlName;

	public RemoveControlNodeTask(String controlName) {
		this.controlName = controlName;
	}

	@Override
	public void run() {
		ProjectTreeModel treeModel = (ProjectTreeModel) getNodeManager().getModel();

		// The control folder is found by its localized label text.
		ProjectListTreeNode controlFolderNode = getNodeManager().findRootChild(Messages.getText("PE1_Control"));
		if (controlFolderNode != null) {
			// Find the index of the node to remove,
			// then remove it using the tree model.
			int nodes = controlFolderNode.getChildCount();
			// Only the first child whose name matches under the collator is removed.
			for (int i = 0; i < nodes; i++) {
				ProjectListTreeNode node = (ProjectListTreeNode) controlFolderNode.getChildAt(i);
				NodeData nodeData = (NodeData) node.getUserObject();
				if (DataUtil.getCollator().compare(controlName, nodeData.getElement().getName()) == 0) {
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

			// Last node among controls is being removed;
			// remove the folder node.
			if (nodes == 1 && controlFolderNode.getChildCount() == 0) {
				treeModel.removeNodeFromParent(controlFolderNode);
			}
		}
	}
}
