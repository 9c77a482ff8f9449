package hms.gui.explorer;

import hms.NodeData;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.TreePath;

/**
 * Update the basin children for basins that already have nodes.
 */
public class RefreshBasinChildrenTask extends ExplorerTask
{
    /**
     * Basin name
     */
    private String basinName;

    /**
     * Create a new RefreshBasinChildrenTask.
     *
     * @param name Basin name
     */
    public RefreshBasinChildrenTask(String name)
    {
        basinName = name;
    }

    /**
     * Updates the nodes.
     *
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        // Children are detached and re-attached rather than rebuilt, so surviving nodes keep their
        // user objects.
        ProjectListTreeNode basinNode = getNodeManager().findBasinNode(basinName);

        // The matching adjustLoadDepth(false) is in the outer finally, so it runs even when the
        // update fails.
        getExplorer().adjustLoadDepth(true);

        try
        {
            getExplorer().updateBusyCount(true);

            ProjectTreeModel model = (ProjectTreeModel) getNodeManager().getModel();
            TreePath path = new TreePath(model.getPathToRoot(basinNode));
            // Expansion is captured before the children are removed and re-applied after they are
            // re-inserted.
            boolean isExpanded = getNodeManager().isExpanded(path);

            // Remove all child nodes of the basin and keep them in a list.
            List<ProjectListTreeNode> childList = new ArrayList<ProjectListTreeNode>(basinNode.getChildCount());
            ProjectListTreeNode childNode;

            while (basinNode.getChildCount() > 0)
            {
                childNode = (ProjectListTreeNode) basinNode.getFirstChild();
                model.removeNodeFromParent(childNode);
                childList.add(childNode);
            }

            // Re-insert the removed nodes in the order of the basin's elements,
            // matching them by name. Nodes without a matching element are dropped.
            BasinModel3 basinManager = getProject().getBasinProxy(basinName);
            BasinModel2 bModel = basinManager.acquireModel();

            try
            {
                // Nodes come back in the order of getAll(). Elements without a node get none. For
                // duplicate names, the first unused node in the list is taken.
                for (hms.model.basin.BasinElement2 element : bModel.getElements())
                {
                    String elementName = element.getName();

                    for (int idx = 0; idx < childList.size(); idx++)
                    {
                        childNode = childList.get(idx);

                        String nodeName = ((NodeData) childNode.getUserObject()).getElement().getName();

                        if (DataUtil.getCollator().equals(elementName, nodeName))
                        {
                            // found it. reuse this node
                            childList.remove(childNode);

                            // The list removal is followed at once by break, so the loop index is
                            // never reused after the shift. Appending keeps element order.
                            model.insertNodeInto(childNode, basinNode, basinNode.getChildCount());

                            break;
                        }
                    }
                }
            }
            finally
            {
                // Released in finally so the acquired model is returned even if matching throws.
                basinManager.release();
                basinManager = null;
                bModel = null;
            }

            if (isExpanded)
            {
                path = new TreePath(model.getPathToRoot(basinNode));
                getNodeManager().expandPath(path);
            }

            getExplorer().updateBusyCount(false);
        }
        catch (Exception e)
        {
            // Failures are logged, not rethrown. The load depth is still restored below.
            Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
        }
        finally
        {
            getExplorer().adjustLoadDepth(false);
        }
    }
}
