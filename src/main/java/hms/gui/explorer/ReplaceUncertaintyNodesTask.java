package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

/**
 * Replace Uncertainty nodes with current nodes in project explorer, one at a time.
 */
public class ReplaceUncertaintyNodesTask extends ExplorerTask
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
     * Create a new ReplaceUncertaintyNodesTask.
     *
     * @param name1 First Uncertainty name
     * @param name2 Second Uncertainty name
     */
    public ReplaceUncertaintyNodesTask(String name1, String name2)
    {
        firstName = name1;
        secondName = name2;
    }

    /**
     * Remove and create Uncertainty nodes.
     *
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        // Removes both named Uncertainty nodes if present and inserts one node named secondName in
        // collated order.
        DepthTreeModel model = (DepthTreeModel) getComputeTree().getModel();

        AnalysisTreeNode groupNode = getComputeTree().findRootChild(Messages.getText("PE2_Uncertainty"));
        boolean needSelect = false;

        // Check if the two nodes still exist, and if they were selected.
        // If a removed node was selected, select the replacing node.
        AnalysisTreeNode node = getComputeTree().findUncertaintyNode(firstName);

        // Selection is read before each removal because removing a node also drops it from the
        // tree selection. A name no longer present is skipped.
        if (node != null)
        {
            TreePath path = new TreePath(model.getPathToRoot(node));

            if (getComputeTree().isPathSelected(path) == true)
            {
                needSelect = true;
            }

            model.removeNodeFromParent(node);
        }

        node = getComputeTree().findUncertaintyNode(secondName);

        if (node != null)
        {
            TreePath path = new TreePath(model.getPathToRoot(node));

            if (getComputeTree().isPathSelected(path))
            {
                needSelect = true;
            }

            model.removeNodeFromParent(node);
        }

        // Calculate the index to insert the node
        int index = groupNode.getChildCount();

        // This runs after both removals, so the old nodes cannot shift the position. Insert before
        // the first child collating after secondName, else append.
        for (int i = 0; i < index; i++)
        {
            AnalysisTreeNode child = (AnalysisTreeNode) groupNode.getChildAt(i);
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

        NodeData data = new NodeData(NodeType.UNCERTAINTY_ANALYSIS, entry);
        node = new AnalysisTreeNode(data);

        // Add the node
        model.insertNodeInto(node, groupNode, index);

        // If this test fails, the node is still inserted but is neither selected nor scrolled into
        // view.
        if (getViewMode() == 1)
        {
            TreePath path = new TreePath(model.getPathToRoot(node));

            if (needSelect)
            {
                getComputeTree().setSelectionPath(path);
            }

            getComputeTree().scrollPathToVisible(path);

        }
    }
}
