package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

/**
 * Refresher for control nodes affected by renames.
 * 
 */
public class ControlNodeRefresher extends ExplorerTask {

    /**
     * Old name of renamed node.
     */
    private String oldName;

    /**
     * New name of renamed node.
     */
    private String newName;

    /**
     * Create an control node refresher with the specified name changes.
     * 
     * @param oldName Old name
     * @param newName New name
     */
    public ControlNodeRefresher(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * Removes any nodes under the old and new names and inserts one node under the new name in
     * sorted order, so a rename onto an existing name leaves a single node.
     */
    @Override
    public void run() {
        ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();

        // Find the control folder
        ProjectListTreeNode controlFolder = getProjectTree().findRootChild(Messages
                .getString("PE1_Control")); //$NON-NLS-1$

        // Remove the old and new control nodes, preserving whether either
        // is selected
        String oldName = this.oldName;
        String newName = this.newName;
        boolean selected = false;
        // The old node is removed before the new name is looked up; if both names are equal, the
        // second lookup finds nothing and only one node is dropped.
        ProjectListTreeNode oldNode = getProjectTree().findControlChild(oldName);
        if (oldNode != null) {
            TreePath oldPath = new TreePath(model.getPathToRoot(oldNode));
            if (getProjectTree().isPathSelected(oldPath)) {
                selected = true;
            }
            model.removeNodeFromParent(oldNode);
        }
        ProjectListTreeNode newNode = getProjectTree().findControlChild(newName);
        if (newNode != null) {
            TreePath newPath = new TreePath(model.getPathToRoot(newNode));
            if (getProjectTree().isPathSelected(newPath)) {
                selected = true;
            }
            model.removeNodeFromParent(newNode);
        }

        // Find where to place the new node
        int newIndex = controlFolder.getChildCount();
        int childCount = controlFolder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            NodeData nodeData = (NodeData) ((ProjectListTreeNode) controlFolder
                    .getChildAt(i)).getUserObject();
            // Inserts before the first child that sorts after the new name; with children "A", "C"
            // and new name "B", the index is 1.
            if (DataUtil.getComparator().compare(newName,
                    nodeData.getEntry().getName()) < 0) {
                newIndex = i;
                break;
            }
        }
        // Create the new control node and add it
        ProjectEntry entry = new ProjectEntry();
        entry.setName(newName);
        NodeData nodeData = new NodeData(NodeType.CONTROL, entry);
        newNode = new ProjectListTreeNode(nodeData);
        model.insertNodeInto(newNode, controlFolder, newIndex);

        // Scroll to the new node
        if (getActiveTab() == 0) {
            TreePath path = new TreePath(model.getPathToRoot(newNode));
            if (selected) {
                getProjectTree().setSelectionPath(path);
            }
            getProjectTree().scrollPathToVisible(path);
        }
    }
}
