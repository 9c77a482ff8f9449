package hms.gui.explorer;

import hms.NodeData;
import hms.model.data.DataUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.TreePath;

// Update tree explorer with the removed subbasin node.
public class RemoveSubbasinNodeTask extends ExplorerTask {
	private String basinName;
	private String childName;

	public RemoveSubbasinNodeTask(String basinName, String childName) {
		this.basinName = basinName;
		this.childName = childName;
	}

	@Override
	public void run() {
		// Find the basin node.
		ProjectListTreeNode basinNode = getNodeManager().findBasinChild(basinName);
		if (basinNode != null) {
			// Find the index of the node to remove,
			// then remove it using the tree model.
			int listSize = basinNode.getChildCount();
			// This stays null unless the removed node was selected. In that case it holds the
			// parent, which takes over the selection.
			ProjectListTreeNode selectedNode = null;

			ProjectTreeModel treeModel = (ProjectTreeModel) getNodeManager().getModel();
			for (int i = 0; i < listSize; i++) {
				ProjectListTreeNode node = (ProjectListTreeNode) basinNode.getChildAt(i);
				NodeData nodeData = (NodeData) node.getUserObject();
				if (DataUtil.getCollator().compare(childName, nodeData.getElement().getName()) == 0) {
					// Save parent to select as replacement.
					TreePath nodePath = new TreePath(treeModel.getPathToRoot(node));
					if (getNodeManager().isPathSelected(nodePath)) {
						selectedNode = (ProjectListTreeNode) node.getParent();
					}

					// The load-depth bracket is closed in finally, so a failed removal still
					// restores it.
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

			// Reset the explorer view when the removed node was selected.
			if (getViewMode() == 0) {
				// The project view closes only when nothing remains selected and the removed node
				// had been selected.
				if (selectedNode != null) {
					getExplorer().closeProject2();
				}
			}

			// Select the tree path, when needed.
			if (selectedNode != null) {
				// The parent is still in the tree, so its path can be reselected and scrolled into
				// view.
				TreePath newPath = new TreePath(treeModel.getPathToRoot(selectedNode));
				getNodeManager().setSelectionPath(newPath);
				getNodeManager().scrollPathToVisible(newPath);
			}
		}
	}
}
