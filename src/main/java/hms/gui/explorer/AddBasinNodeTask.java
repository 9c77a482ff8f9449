/*
 * Inserts a tree node for one basin model under the basin manager node of the project tree. It
 * first creates that manager node at its sorted position if the root has no child with the
 * localized basin label. The basin node goes before the first existing child whose name sorts
 * after the basin's name under the shared collator, or at the end if none does. If the root had no
 * children when the task started, the first row is expanded. The explorer is then told to add its
 * entry for the basin.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

/**
 * Adds a basin node to the project tree, creating the basin manager node
 * when needed, and adds the basin's entry to the explorer.
 */
public class AddBasinNodeTask extends ExplorerTask
{
    private BasinModel3 basin; 
    
    public AddBasinNodeTask(BasinModel3 basin)
    {          
        this.basin = basin;
    }

    @Override
    public void run()
    {
        ProjectTreeModel model = (ProjectTreeModel)getNodeManager().getModel();
        ProjectListTreeNode projectNode = (ProjectListTreeNode)model.getRoot();

        // This is captured before any insertion, because adding the manager node would make the
        // root's child count nonzero.
        boolean firstNode = false;
        if (projectNode.getChildCount() == 0) firstNode = true;

        // If the node doesn't exist, then create it.
        if (getNodeManager().findChild(Messages.getText("PE1_Basin")) == null)
        {
            ProjectEntry PE1 = new ProjectEntry();
            PE1.setName(Messages.getText("PE1_Basin"));
            ProjectListTreeNode PE1Node = new ProjectListTreeNode(new NodeData(
                NodeType.BASIN_MANAGER, PE1));
            model.insertNodeInto(PE1Node, projectNode, ProjectTree.findSortedInsertIndex(projectNode, PE1Node));
        }

        // Find basin in tree and insert entry in proper alphabetical location.
        ProjectListTreeNode PE1Node = getNodeManager().findChild(Messages.getText("PE1_Basin"));
        int count = PE1Node.getChildCount();

        // Defaulting to count appends the node when the manager is empty or every existing name
        // sorts before the basin's. Example: children "A", "C" and basin "B": "B" < "A" fails, "B"
        // < "C" holds, so index becomes 1.
        int index = count;
        for (int i = 0; i < count; i++)
        {
            ProjectListTreeNode node = (ProjectListTreeNode)PE1Node.getChildAt(i);
            NodeData data = (NodeData)node.getUserObject();

            if (DataUtil.getCollator().compare(basin.getNameSync(), data.getElement().getName()) < 0)
            {
                index = i;
                break;
            }
        }

        ProjectEntry PE2 = new ProjectEntry();
        PE2.setName(basin.getNameSync());

        NodeData data = new NodeData(NodeType.BASIN, PE2);
        ProjectListTreeNode basinNode = new ProjectListTreeNode(data);
        model.insertNodeInto(basinNode, PE1Node, index);

        if (firstNode)
        {
            // Only done when this task created the first branch, so later additions keep the
            // user's expansion as it is.
            getNodeManager().expandRow(0);
        }

        getExplorer().addBasinEntry(basin);
    }
}
