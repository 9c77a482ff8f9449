package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

/**
 * AddBasinNode removes the basin nodes with the old and the new name,
 * then inserts a basin node with the new name in sorted order.
 */
public class AddBasinNode extends ExplorerTask
{
	private String parentName;
	private String name;

	public AddBasinNode (String parentName, String name)
	{
		this.parentName = parentName;
		this.name = name;
	}

	@Override
	public void run ()
	{
		ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();
		ProjectListTreeNode basinNode = getProjectTree().findRootChild(Messages.getText("PE1_Basin"));

		// If the old basin is still there, remove it and make sure to keep
		// track of how we'll need to re-adjust the selection when we're done.
		boolean scroll = false;
		ProjectListTreeNode oldNode = getProjectTree().findBasinChild(parentName);
		if (oldNode != null) {

			// See if we need to adjust the selection.  If it is selected then scroll
			// is set, and we'll re-select the new, renamed node later.
			TreePath oldPath = new TreePath(treeModel.getPathToRoot(oldNode));
			// Either removed node being selected is enough to re-select the new node at the end.
			if (getProjectTree().isPathSelected(oldPath)) {
				scroll = true;
			}

			// Now remove the old node so we can add the new one.
			treeModel.removeNodeFromParent(oldNode);
		}

		// Check to see if the new name already exists.  If it does,
		// then we'll remove it and make sure we check the selection 
		// before we finish.
		oldNode = getProjectTree().findBasinChild(name);
		if (oldNode != null) {
			TreePath oldPath = new TreePath(treeModel.getPathToRoot(oldNode));
			if (getProjectTree().isPathSelected(oldPath)) {
				scroll = true;
			}

			// Now remove the old node so we can add the new one.
			treeModel.removeNodeFromParent(oldNode);
		}

		// We need to find where we're inserting into the tree model itself.
		int insertLocation = 0;
		// Read after both removals, so the search runs over the children that remain.
		int basinCount = basinNode.getChildCount();
		insertLocation = basinCount;

		// Inserts before the first child whose name sorts after the new name by the collator, else
		// appends. Example: children Alpha, Gamma and name Beta give 1; name Zeta gives 2, the
		// count.
		for (int i = 0; i < basinCount; i++) {
			ProjectListTreeNode inode = (ProjectListTreeNode) basinNode.getChildAt(i);
			NodeData userObjectData = (NodeData) inode.getUserObject();
			if (DataUtil.getCollator().compare(name, userObjectData.getElement().getName()) < 0) {
				insertLocation = i;
				break;
			}
		}	

		// Now that we know in what basin node we'll place this model, and
		// whether a pre-existing node has been removed, we add a basin node.
		ProjectEntry basinEntry = new ProjectEntry();
		basinEntry.setName(name);
		// The new node gets a fresh entry that holds only the name; nothing from a removed node
		// carries over.
		NodeData basinData = new NodeData(NodeType.BASIN, basinEntry);
		ProjectListTreeNode newNode = new ProjectListTreeNode(basinData);
		treeModel.insertNodeInto(newNode, basinNode, insertLocation);	 

		// ...and finish by selecting the newly named node, if necessary.
		if (getViewMode() == 0) {
			TreePath newPath = new TreePath(treeModel.getPathToRoot(newNode));
			// Selection is moved only when a removed node was selected; scrolling happens whenever
			// the count is zero.
			if (scroll) {
				getProjectTree().setSelectionPath(newPath);
			}

			getProjectTree().scrollPathToVisible(newPath);
		} 
	}
}
