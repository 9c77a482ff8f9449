/*
 * Removes the first child whose record name matches childName from the node that findMetChild
 * returns for parentName, then refreshes the panel for that child name in mode 0. A missing tree,
 * parent or panel, or a parent with no children, ends the task with no change.
 */
package hms.gui.explorer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class which contains tasks to remove a met node from the explorer tree.
 *
 */
public class RemoveChildByNameTask extends ExplorerTask {
	private static final Logger logger = Logger.getLogger(ExplorerTask.class.getName());
	private final String parentName;
	private final String childName;

	/**
	 * Constructor
	 *
	 * @param parentName name of parent tree node
	 * @param childName  name of child tree node
	 */
	public RemoveChildByNameTask(String parentName, String childName) {
		this.parentName = parentName;
		this.childName = childName;
	}

	@Override
	public void run() {
		ProjectTree tree = getProjectTree();
		if (tree == null)
			return;

		ProjectListTreeNode parent = tree.findMetChild(parentName);
		if (parent == null || parent.getChildCount() == 0)
			return;

		ExplorerPanel panel = getPanel();
		if (panel == null)
			return;
		// The count is read once before the loop, and the break after a removal stops the loop
		// from indexing past the shortened child list.
		int childCount = parent.getChildCount();

		for (int i = 0; i < childCount; i++) {
			ProjectListTreeNode methods = (ProjectListTreeNode) parent.getChildAt(i);
			hms.NodeData userObject = (hms.NodeData) methods.getUserObject();

			if (hms.model.data.DataUtil.getComparator().compare(userObject.getRecord().getName(), childName) == 0) {
				ProjectTreeModel model = (ProjectTreeModel) tree.getModel();
				panel.setBusy(true);
				try {
					model.removeNodeFromParent(methods);
				} catch (Exception e) {
					logger.log(Level.SEVERE, e, e::getMessage);
				} finally {
					panel.setBusy(false);
				}
				break;
			}
		}

		// This refresh runs in mode 0 even when no child matched.
		if (getMode() == 0) {
			panel.refreshNode(childName);
		}
	}
}
