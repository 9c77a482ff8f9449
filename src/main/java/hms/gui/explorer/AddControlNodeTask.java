package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

/**
 * Add user input control node to tree.
 */
public class AddControlNodeTask extends ExplorerTask
{
    /**
     * The node name
     */
    private String nodeName;

    /**
     * Create a new AddControlNodeTask.
     *
     * @param name Control node name.
     */
    public AddControlNodeTask(String name)
    {
        nodeName = name;
    }

    /**
     * Instantiate new node and add it to project explorer.
     */
    public void run()
    {
        boolean needExpand;

        ProjectTreeModel model = (ProjectTreeModel) getNodeManager().getModel();

        ProjectListTreeNode rootNode = (ProjectListTreeNode) model.getRoot();

        // An empty root before this insert means nothing is visible yet. Row 0 is expanded at the
        // end so the new nodes show.
        if(rootNode.getChildCount() == 0)
        {
                needExpand = true;
        }
        else
        {
            needExpand = false;
        }

        // Add the group node, if necessary
        ProjectListTreeNode groupNode = getNodeManager().findGroupNode(Messages.getText("PE1_Control"));

        // The group is created only once. The lookup below then finds either the existing group or
        // the one just inserted.
        if(groupNode == null)
        {
            // Create a data object and tree node
            ProjectEntry entry = new ProjectEntry();
            entry.setName(Messages.getText("PE1_Control"));

            ProjectListTreeNode node = new ProjectListTreeNode(new NodeData(NodeType.CONTROL_MANAGER, entry));
            model.insertNodeInto(node, rootNode, getNodeManager().indexForName(entry.getName()));

        }

        // Calculate the index
        groupNode = getNodeManager().findGroupNode(Messages.getText("PE1_Control"));

        // Insert before the first child whose name collates after nodeName, else append. For
        // example, children A and C with name B give index 1.
        int index = groupNode.getChildCount();

        for (int i = 0; i < index; i++)
        {
            ProjectListTreeNode node = (ProjectListTreeNode) groupNode.getChildAt(i);
            NodeData data = (NodeData) node.getUserObject();

            // An equal name does not stop the scan, so a duplicate goes after the existing
            // entries.
            if (DataUtil.getCollator().compare(nodeName, data.getElement().getName()) < 0)
            {
                index = i;

                break;
            }
        }

        // Create a data object and tree node
        ProjectEntry entry = new ProjectEntry();
        entry.setName(nodeName);

        NodeData data = new NodeData(NodeType.CONTROL, entry);
        ProjectListTreeNode newNode = new ProjectListTreeNode(data);

        model.insertNodeInto(newNode, groupNode, index);

        if(needExpand)
        {
            getNodeManager().expandRow(0);
        }

    }
}
