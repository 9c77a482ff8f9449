/*
 * Applies a finished rename to the project tree on the event dispatching thread. If the node's
 * name already matches the new name under the collator, the tree is left as it is. Otherwise, for
 * hydraulic, terrain, grid, paired data, gage and control nodes, a new NodeData built from the old
 * one gets the new name, then the tree is notified and repainted. Any other node is removed. In
 * view mode 0 the node is then looked up again by its new name and selected.
 */
package hms.gui.explorer;

import hms.Hms;
import hms.NodeData;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;

import javax.swing.tree.TreePath;

// Update the user interface after a name change.
// Run inside the Swing event dispatching thread.
class RenameUiUpdate implements Runnable {
	final RenameCallback2 callback;
	final String newName;

	RenameUiUpdate(RenameCallback2 callback, String newName) {
		this.callback = callback;
		this.newName = newName;
	}

	@Override
	public void run() {
		ProjectTreeModel model = (ProjectTreeModel) callback.model;

		ProjectListTreeNode node = (ProjectListTreeNode) callback.path.getLastPathComponent();
		NodeData treeNodeData = (NodeData) node.getUserObject();
		// The parent is captured before any removal. removeNodeFromParent detaches the node, and
		// the hydraulic lookup below needs the parent's name.
		ProjectListTreeNode nodeParent = (ProjectListTreeNode) node.getParent();
		// If an earlier edit has already set the new name, this test is false. Only the selection
		// step then runs.
		if (!DataUtil.getCollator().equals(treeNodeData.getElement().getName(), newName)) {
			// Remove node or update the tree node name.
			if (node.isHydraulic()) {
				NodeData data = new NodeData((NodeData) node.getUserObject());
				data.getElement().setName(newName);

				node.setUserObject(data);
				model.nodeChanged(node);

				ProjectTree tree = Hms.hmsFrame().getExplorer().getProjectTree();
				tree.revalidate();
				tree.repaint();
			} else if (node.isTerrain()) {
				NodeData data = new NodeData((NodeData) node.getUserObject());
				data.getElement().setName(newName);

				node.setUserObject(data);
				model.nodeChanged(node);

				ProjectTree tree = Hms.hmsFrame().getExplorer().getProjectTree();
				tree.revalidate();
				tree.repaint();
			} else if (node.isGrid()) {
				NodeData data = new NodeData((NodeData) node.getUserObject());
				data.getElement().setName(newName);

				node.setUserObject(data);
				model.nodeChanged(node);

				ProjectTree tree = Hms.hmsFrame().getExplorer().getProjectTree();
				tree.revalidate();
				tree.repaint();
			} else if (node.isPairedDataTable()) {
				NodeData data = new NodeData((NodeData) node.getUserObject());
				data.getElement().setName(newName);

				node.setUserObject(data);
				model.nodeChanged(node);

				ProjectTree tree = Hms.hmsFrame().getExplorer().getProjectTree();
				tree.revalidate();
				tree.repaint();
			} else if (node.isGage()) {
				NodeData data = new NodeData((NodeData) node.getUserObject());
				data.getElement().setName(newName);

				node.setUserObject(data);
				model.nodeChanged(node);

				ProjectTree tree = Hms.hmsFrame().getExplorer().getProjectTree();
				tree.revalidate();
				tree.repaint();
			} else if (node.isControl()) {
				NodeData data = new NodeData((NodeData) node.getUserObject());
				data.getElement().setName(newName);

				node.setUserObject(data);
				model.nodeChanged(node);

				ProjectTree tree = Hms.hmsFrame().getExplorer().getProjectTree();
				tree.revalidate();
				tree.repaint();
			} else {
				// A node matching none of the checks above is removed from its parent. The
				// selection step below finds its replacement by the new name rather than reusing
				// this node.
				model.removeNodeFromParent(node);
			}

			// Remove node when nested nodes exists with the same name inside the same parent.
			if (node.hasSiblingWithSameName()) {
				model.removeNodeFromParent(node);
			}
		}

		// Select the newly renamed node.
		if (Hms.hmsFrame().getExplorer().getViewMode() == 0) {
			// Expand tree for the renamed node.
			ProjectTree tree = Hms.hmsFrame().getExplorer().getProjectTree();
			ProjectListTreeNode foundNode = null;

			// The branch is chosen by the original node's kind. For gage, table and grid nodes,
			// the lookup also passes the element value, cast to its kind, from the NodeData read
			// before the rename.
			if (node.isBasin()) {
				foundNode = tree.findBasinChild(newName);
			} else if (node.isHydraulic()) {
				ProjectListTreeNode parent = nodeParent;
				NodeData parentData = (NodeData) parent.getUserObject();
				// Hydraulic nodes are searched under their parent's name, using the parent
				// captured at the start.
				foundNode = tree.findNestedChild(parentData.getElement().getName(), newName);
			} else if (node.isMet()) {
				foundNode = tree.findMetChild(newName);
			} else if (node.isControl()) {
				foundNode = tree.findControlChild(newName);
			} else if (node.isGage()) {
				foundNode = tree.findGageChild(newName, (GageType) treeNodeData.getElement().getValue());
			} else if (node.isPairedDataTable()) {
				foundNode = tree.findTableChild(newName, (PairedDataType) treeNodeData.getElement().getValue());
			} else if (node.isGrid()) {
				foundNode = tree.findGridVariableChild(newName, (DataType) treeNodeData.getElement().getValue());
			} else if (node.isTerrain()) {
				foundNode = tree.findTerrainChild(newName);
			}

			// If no node carries the new name, the current selection is left unchanged.
			if (foundNode != null) {
				TreePath newPath = new TreePath(model.getPathToRoot(foundNode));
				tree.setSelectionPath(newPath);
				tree.scrollPathToVisible(newPath);
			}
		}
	}
}
