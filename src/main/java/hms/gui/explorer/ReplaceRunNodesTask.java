package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.DataUtil;
import hms.model.project.ComputeType;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

/**
 * Replace Run nodes with current nodes in project explorer, one at a time.
 */
public class ReplaceRunNodesTask extends ExplorerTask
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
     * Create a new ReplaceRunNodesTask.
     *
     * @param name1 First Run name
     * @param name2 Second Run name
     */
    public ReplaceRunNodesTask(String name1, String name2)
    {
        firstName = name1;
        secondName = name2;
    }

    /**
     * Remove and create Run nodes.
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        // Removes both named Run nodes if present and inserts one node named secondName in
        // collated order.
        ExplorerTreeModel model = (ExplorerTreeModel) getResultsTree().getModel();

        ExplorerNode groupNode = getResultsTree().findRootChild(Messages.getText("PE3_Runs"));
        boolean needSelect = false;

        // Check if the two nodes still exist, and if they were selected.
        // If a removed node was selected, select the replacing node.
        ExplorerNode node = getResultsTree().findRunNode(firstName);

        // Selection is read before each removal because removing a node also drops it from the
        // tree selection. A name no longer present is skipped.
        if (node != null)
        {
            TreePath path = new TreePath(model.getPathToRoot(node));

            if (getResultsTree().isPathSelected(path) == true)
            {
                needSelect = true;
            }

            model.removeNodeFromParent(node);
        }

        node = getResultsTree().findRunNode(secondName);

        if (node != null)
        {
            TreePath path = new TreePath(model.getPathToRoot(node));

            if (getResultsTree().isPathSelected(path))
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
            ExplorerNode child = (ExplorerNode) groupNode.getChildAt(i);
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
        // The node carries display info built with ComputeType.RUN and the same name.
        entry.setValue(new DataDisplayInfo(ComputeType.RUN, secondName, "", "", "", null));

        NodeData data = new NodeData(NodeType.RUN, entry);
        node = new ExplorerNode(data);

        // Add the node
        model.insertNodeInto(node, groupNode, index);

        // If this test fails, the node is still inserted but is neither selected nor scrolled into
        // view.
        if (getViewMode() == 2)
        {
            TreePath path = new TreePath(model.getPathToRoot(node));

            if (needSelect)
            {
                getResultsTree().setSelectionPath(path);
            }

            getResultsTree().scrollPathToVisible(path);
        }

    }
}
