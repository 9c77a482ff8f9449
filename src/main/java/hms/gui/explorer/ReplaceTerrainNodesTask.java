package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

/**
 * Replace Terrain nodes with current nodes in project explorer, one at a time.
 */
public class ReplaceTerrainNodesTask extends ExplorerTask
{
    /**
     * The first name
     */
    private String firstName;

    /**
     * The second name
     */
    private String secondName;

    /**
     * Create a new ReplaceTerrainNodesTask.
     *
     * @param name1 First Terrain name
     * @param name2 Second Terrain name
     */
    public ReplaceTerrainNodesTask(String name1, String name2)
    {
        firstName = name1;
        secondName = name2;
    }

    /**
     * Remove and create Terrain nodes.
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        // Removes both named Terrain nodes if present and inserts one node named secondName in
        // collated order.
        ProjectTreeModel model = (ProjectTreeModel) getNodeManager().getModel();

        ProjectListTreeNode groupNode = getNodeManager().findGroupNode(Messages.getText("PE1_Terrain"));
        boolean needSelect = false;

        // Check if the two nodes still exist, and if they were selected.
        // If a removed node was selected, select the replacing node.
        ProjectListTreeNode node = getNodeManager().findNode(firstName);

        // Selection is read before each removal because removing a node also drops it from the
        // tree selection. A name no longer present is skipped.
        if (node != null)
        {
            TreePath path = new TreePath(model.getPathToRoot(node));

            if (getNodeManager().isPathSelected(path) == true)
            {
                needSelect = true;
            }

            model.removeNodeFromParent(node);
        }

        node = getNodeManager().findNode(secondName);

        if (node != null)
        {
            TreePath path = new TreePath(model.getPathToRoot(node));

            if (getNodeManager().isPathSelected(path))
            {
                needSelect = true;
            }

            model.removeNodeFromParent(node);
        }

        // Calculate the index to insert the node.
        int index = groupNode.getChildCount();

        // This runs after both removals, so the old nodes cannot shift the position. Insert before
        // the first child collating after secondName, else append.
        for (int i = 0; i < index; i++)
        {
            ProjectListTreeNode child = (ProjectListTreeNode) groupNode.getChildAt(i);
            NodeData data = (NodeData) child.getUserObject();

            if (DataUtil.getCollator().compare(secondName, data.getElement().getName()) < 0)
            {
                index = i;
                break;
            }
        }

        // Create a data object and tree node
        ProjectEntry entry = new ProjectEntry();
        entry.setName(secondName);

        NodeData data = new NodeData(NodeType.TERRAIN, entry);
        node = new ProjectListTreeNode(data);

        // Add the node
        model.insertNodeInto(node, groupNode, index);

        // If this test fails, the node is still inserted but is neither selected nor scrolled into
        // view.
        if (getViewMode() == 0)
        {
            TreePath path = new TreePath(model.getPathToRoot(node));

            if (needSelect)
            {
                getNodeManager().setSelectionPath(path);
            }

            getNodeManager().scrollPathToVisible(path);
        }
    }
}
