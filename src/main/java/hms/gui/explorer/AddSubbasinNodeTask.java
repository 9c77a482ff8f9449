/*
 * Rebuilds the node for one subbasin under a meteorologic model node in the project tree. run()
 * finds the met node by name and removes any subbasin child whose name matches the old or new
 * name, ignoring case. It then builds the new subbasin node and has ProjectTreeBuilder add its
 * method children from the acquired MetModel. The node is inserted only if that step reports
 * success, placed among the subbasin children in collator order after the last non-subbasin child.
 */
package hms.gui.explorer;

import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ProjectEntry;

import java.util.Collections;
import java.util.Vector;

import javax.swing.tree.TreePath;

public class AddSubbasinNodeTask extends ExplorerTask {

    private String metName;
    private String oldSubbasinName;
    private String newSubbasinName;

    public AddSubbasinNodeTask(String metName, String oldSubbasinName, String newSubbasinName) {
        this.metName = metName;
        this.oldSubbasinName = oldSubbasinName;
        this.newSubbasinName = newSubbasinName;
    }

    @Override
    public void run() {
        // Add new Meteorology subbasin node.
        ProjectTreeModel treeModel = (ProjectTreeModel)getNodeManager().getModel();
        // The met node is looked up by name alone.
        ProjectListTreeNode metNode = getNodeManager().findNode(metName);
        // A missing met node, or one with no children, ends the task before anything is removed or
        // inserted.
        if ((metNode == null) || (metNode.getChildCount() == 0)) {
            return;
        }

        boolean restoreSelection = false;
        ProjectListTreeNode oldSubbasinNode = null;
        // Only METEOROLOGY_SUBBASIN children are matched, and the name comparison ignores case, so
        // "Sub1" and "SUB1" are treated as the same subbasin.
        for (int i = 0; i < metNode.getChildCount(); ++i) {
            ProjectListTreeNode child = (ProjectListTreeNode)metNode.getChildAt(i);
            NodeData nodeData = (NodeData)child.getUserObject();
            if (nodeData.getType().equals(NodeType.METEOROLOGY_SUBBASIN) &&
                nodeData.getElement().getName().equalsIgnoreCase(oldSubbasinName)) {
                oldSubbasinNode = child;
                break;
            }
        }

        if (oldSubbasinNode != null) {
            // Uses the node's own getPath instead of the model's getPathToRoot; both give the
            // chain from the root while the node is attached.
            TreePath path = new TreePath(oldSubbasinNode.getPath());
            if (getNodeManager().isPathSelected(path)) {
                restoreSelection = true;
            }
            treeModel.removeNodeFromParent(oldSubbasinNode);
        }

        ProjectListTreeNode newSubbasinNode = null;
        // The second search runs after the first removal, so it sees the reduced child list.
        for (int i = 0; i < metNode.getChildCount(); ++i) {
            ProjectListTreeNode child = (ProjectListTreeNode)metNode.getChildAt(i);
            NodeData nodeData = (NodeData)child.getUserObject();
            if (nodeData.getType().equals(NodeType.METEOROLOGY_SUBBASIN) &&
                nodeData.getElement().getName().equalsIgnoreCase(newSubbasinName)) {
                newSubbasinNode = child;
                break;
            }
        }

        if (newSubbasinNode != null) {
            TreePath path = new TreePath(newSubbasinNode.getPath());
            if (getNodeManager().isPathSelected(path)) {
                restoreSelection = true;
            }
            treeModel.removeNodeFromParent(newSubbasinNode);
        }

        ProjectEntry data = new ProjectEntry();
        data.setName(newSubbasinName);
        NodeData nodeData = new NodeData(NodeType.METEOROLOGY_SUBBASIN, data);
        ProjectListTreeNode subbasinNode = new ProjectListTreeNode(nodeData);
        // acquire and release bracket the use of the MetModel; the finally block releases it even
        // if addMetMethodNodes throws.
        MetProxy proxy = getProject().getMetProxy(metName);
        MetModel model = proxy.acquire();
        boolean valid = false;
        try {
            // Fills subbasinNode with method child nodes taken from the model for this subbasin
            // and reports whether they were added.
            valid = ProjectTreeBuilder.addMetMethodNodes(model, treeModel, subbasinNode,
                                                         newSubbasinName);
        } finally {
            proxy.release();
        }

        // When false, the new node is not inserted, but the removals above stay in effect.
        if (!valid) {
            return;
        }

        // Subbasin nodes follow the last non-subbasin child, sorted by name.
        int insertPos = -1;
        // insertPos ends as the index of the last non-subbasin child, or -1 if every child is a
        // subbasin.
        int sz = metNode.getChildCount();
        Vector subbasinNames = new Vector();
        for (int i = 0; i < sz; ++i) {
            ProjectListTreeNode child = (ProjectListTreeNode)metNode.getChildAt(i);
            nodeData = (NodeData)child.getUserObject();
            if (nodeData.getType().equals(NodeType.METEOROLOGY_SUBBASIN)) {
                String name = nodeData.getElement().getName();
                subbasinNames.add(name);
            } else {
                insertPos = i;
            }
        }

        // The new name is added to the existing subbasin names and sorted, so its index i is its
        // rank among the subbasins.
        subbasinNames.add(newSubbasinName);
        Collections.sort(subbasinNames, DataUtil.getCollator());
        String name;
        for (int i = 0; i < subbasinNames.size(); ++i) {
            name = (String)subbasinNames.get(i);
            if (DataUtil.getCollator().compare(name, newSubbasinName) == 0) {
                // Example: children [method node, A, C] give insertPos = 0 and sorted names [A, B,
                // C]; B has i = 1, so it is inserted at 0 + 1 + 1 = 2, between A and C. This
                // assumes the subbasin children come after the other children.
                treeModel.insertNodeInto(subbasinNode, metNode, insertPos + i + 1);
                TreePath pathToRoot = new TreePath(subbasinNode.getPath());
                getNodeManager().scrollPathToVisible(pathToRoot);
                // The node is always scrolled into view, but the selection is restored only when
                // getViewMode() returns 0.
                if (getViewMode() == 0) {
                    if (restoreSelection) {
                        getNodeManager().setSelectionPath(pathToRoot);
                    }
                }
                break;
            }
        }
    }
}
