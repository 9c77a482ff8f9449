/*
 * Adds or replaces a named node in the Meteorology section of the project tree, keeping the
 * section in collator order. run() removes any node named oldName or newName found by findMetChild
 * and notes whether either one was selected. It then inserts a new MET node at its sorted position
 * through the ProjectTreeModel.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

public class AddMetNodeTask extends ExplorerTask {

    private String oldName;
    private String newName;

    public AddMetNodeTask(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void run() {
        // Add new Meteorology node.
        ProjectTreeModel treeModel = (ProjectTreeModel)getNodeManager().getModel();
        // The section is located by its localized label.
        ProjectListTreeNode metSection = getNodeManager().findChild(Messages.getText("PE1_Met"));
        boolean restoreSelection = false;
        // Met nodes are matched by name within the Meteorology section. A selection on either removed
        // node carries over to the new node.
        ProjectListTreeNode oldMetNode = getNodeManager().findMetChild(oldName);
        if (oldMetNode != null) {
            TreePath path = new TreePath(treeModel.getPathToRoot(oldMetNode));
            if (getNodeManager().isPathSelected(path)) {
                restoreSelection = true;
            }
            treeModel.removeNodeFromParent(oldMetNode);
        }

        ProjectListTreeNode newMetNode = getNodeManager().findMetChild(newName);
        if (newMetNode != null) {
            TreePath path = new TreePath(treeModel.getPathToRoot(newMetNode));
            if (getNodeManager().isPathSelected(path)) {
                restoreSelection = true;
            }
            treeModel.removeNodeFromParent(newMetNode);
        }

        // Inserts before the first child whose name sorts after newName, or at the end if there is
        // none; an empty section gives position 0.
        int sz = metSection.getChildCount();
        int insert = sz;
        for (int i = 0; i < sz; ++i) {
            ProjectListTreeNode n = (ProjectListTreeNode)metSection.getChildAt(i);
            NodeData user = (NodeData)n.getUserObject();
            if (DataUtil.getCollator().compare(newName, user.getElement().getName()) < 0) {
                insert = i;
                break;
            }
        }

        // Unlike the grid and paired-data tasks, no value is set on the entry; only the name is
        // stored.
        ProjectEntry data = new ProjectEntry();
        data.setName(newName);
        NodeData nodeData = new NodeData(NodeType.MET, data);
        ProjectListTreeNode newNode = new ProjectListTreeNode(nodeData);
        treeModel.insertNodeInto(newNode, metSection, insert);
        // The selection is restored and the node scrolled into view only when getViewMode()
        // returns 0.
        if (getViewMode() == 0) {
            TreePath path = new TreePath(treeModel.getPathToRoot(newNode));
            if (restoreSelection) {
                getNodeManager().setSelectionPath(path);
            }
            getNodeManager().scrollPathToVisible(path);
        }
    }
}
