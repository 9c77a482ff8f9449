package hms.gui.explorer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.util.EventBus;
import hms.task.NameResolveTask;
import hms.task.RenameTask;

import java.util.Optional;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

// Tree model for the project list; renames are submitted as tasks.
class ProjectTreeModel extends DefaultTreeModel {
	// Constructor.
	ProjectTreeModel(TreeNode root) {
		// The root is handed to DefaultTreeModel unchanged; the renaming logic lives in
		// valueForPathChanged and submitRename.
		super(root);
	}

	/**
	 * Handle a tree change.
	 *
	 * @param path  Affected tree path
	 * @param value New node value
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object value) {
		// Get affected node.
		ProjectListTreeNode node = (ProjectListTreeNode) path.getLastPathComponent();
		// Every node edited through this model must hold a NodeData user object, or this cast
		// throws.
		NodeData nodeData = (NodeData) node.getUserObject();

		// Save original node name.
		String nameOld = nodeData.getElement().getName();

		// Normalize new node value.
		String nameNew = value.toString().trim();

		// Ensure that sibling nodes do not share the same name.
		if (node.getParent() instanceof ProjectListTreeNode) {
			// The clash check runs only when the parent is a ProjectListTreeNode; other parents
			// accept any name.
			ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
			ProjectListTreeNode sibling = parent.findChild(nameNew);
			// A match on the edited node itself is not a clash, so re-entering the current name is
			// allowed.
			if ((sibling != null) && sibling != node) {
				String nodeName = sibling.getName();

				// Prompt the user; editing effectively rejected.
				String message = Messages.getText("ProjectListTreeModel_RenameExistingError");
				// The message receives three arguments in this order: the old name, the new name,
				// then the existing sibling's name.
				String formatted = String.format(message, nameOld, nameNew, nodeName);

				ErrorProcessor.notifyError(formatted, ErrorLevel.WARNING, ErrorDestination.POPUP);

				// Returning here leaves the model untouched and fires no event, so the tree keeps
				// showing the old name.
				return;
			}
		}

		// Update the node value.
		if (value instanceof String) {
			// A rename is submitted only when the names differ under the shared collator. Names
			// equal under it still fire nodeChanged below.
			if (DataUtil.getCollator().compare(nameNew, nameOld) != 0) {
				// The local name changes as soon as a task is queued, before the task has run.
				// RenameUiUpdate later reconciles the node with the name the task reports.
				if (submitRename(path, nameOld, nameNew)) {
					// Update local name.
					if (value instanceof NodeData) {
						node.setUserObject(value);
					} else {
						nodeData.getElement().setName(nameNew);
					}
				} else {
					// Reset node name to old name.
					if (value instanceof NodeData) {
						NodeData valueData = new NodeData((NodeData) value);
						valueData.getElement().setName(nameOld);
						node.setUserObject(valueData);
					} else {
						// No task could be queued for this node, so the displayed name falls back
						// to the old one.
						nodeData.getElement().setName(nameOld);
					}
				}
			}

			// Notify listeners of change.
			nodeChanged(node);
		} else {
			// A value that is not a String replaces the user object as a whole.
			node.setUserObject(value);

			// Notify listeners of change.
			nodeChanged(node);
		}
	}

	// Submit a rename task.
	protected boolean submitRename(TreePath path, String oldName, String newName) {
		// The result is true only when a task was queued. It is false for nodes that are not
		// ProjectListTreeNode, for types with no branch here, and when the parent is not a
		// ProjectListTreeNode.
		boolean changed = false;

		if (path.getLastPathComponent() instanceof ProjectListTreeNode) {
			// Create task and callback.
			RenameCallback2 callback = new RenameCallback2(this, this, path);

			ProjectListTreeNode node = (ProjectListTreeNode) path.getLastPathComponent();
			if (node.isBasin()) {
				RenameTask task = new RenameTask(NodeType.BASIN, oldName, newName, Optional.empty());
				task.setListener(callback);

				// Submit task to queue.
				EventBus.submitSerial(task);

				changed = true;
			} else if (node.isMet()) {
				RenameTask task = new RenameTask(NodeType.MET, oldName, newName, Optional.empty());
				task.setListener(callback);

				// Submit task to queue.
				EventBus.submitSerial(task);

				changed = true;
			} else if (node.isControl()) {
				RenameTask task = new RenameTask(NodeType.CONTROL, oldName, newName, Optional.empty());
				task.setListener(callback);

				// Submit task to queue.
				EventBus.submitSerial(task);

				changed = true;
			} else if (node.isTerrain()) {
				RenameTask task = new RenameTask(NodeType.TERRAIN, oldName, newName, Optional.empty());
				task.setListener(callback);

				// Submit task to queue.
				EventBus.submitSerial(task);

				changed = true;
			} else if (node.isHydraulic()) {
				// Submit rename task.
				NameResolveTask task = new NameResolveTask(oldName, newName, Optional.empty());
				task.setListener(callback);

				// Submit task to queue.
				EventBus.submitSerial(task);

				changed = true;
			} else if (node.isGage()) {
				// Gage, paired-data and grid nodes rename under their parent's type, so the parent
				// must hold a NodeData.
				TreePath parentPath = path.getParentPath();
				if (parentPath.getLastPathComponent() instanceof ProjectListTreeNode) {
					// Get parent node and node data.
					ProjectListTreeNode parent = (ProjectListTreeNode) parentPath.getLastPathComponent();
					NodeData parentData = (NodeData) parent.getUserObject();

					// Get parent node type.
					NodeType parentType = parentData.getType();

					// Submit rename task.
					RenameTask task = new RenameTask(parentType, oldName, newName, Optional.empty());
					task.setListener(callback);

					// Submit task to queue.
					EventBus.submitSerial(task);

					changed = true;
				}
			} else if (node.isPairedDataTable()) {
				TreePath parentPath = path.getParentPath();
				if (parentPath.getLastPathComponent() instanceof ProjectListTreeNode) {
					// Get parent node and node data.
					ProjectListTreeNode parent = (ProjectListTreeNode) parentPath.getLastPathComponent();
					NodeData parentData = (NodeData) parent.getUserObject();

					// Get parent node type.
					NodeType parentType = parentData.getType();

					// Submit rename task.
					RenameTask task = new RenameTask(parentType, oldName, newName, Optional.empty());
					task.setListener(callback);

					// Submit task to queue.
					EventBus.submitSerial(task);

					changed = true;
				}
			} else if (node.isGrid()) {
				TreePath parentPath = path.getParentPath();
				if (parentPath.getLastPathComponent() instanceof ProjectListTreeNode) {
					// Get parent node and node data.
					ProjectListTreeNode parent = (ProjectListTreeNode) parentPath.getLastPathComponent();
					NodeData parentData = (NodeData) parent.getUserObject();

					// Get parent node type.
					NodeType parentType = parentData.getType();

					// Submit rename task.
					RenameTask task = new RenameTask(parentType, oldName, newName, Optional.empty());
					task.setListener(callback);

					// Submit task to queue.
					EventBus.submitSerial(task);

					changed = true;
				}
			}
		}

		return changed;
	}
}
