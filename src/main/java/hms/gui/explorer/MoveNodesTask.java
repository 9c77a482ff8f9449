package hms.gui.explorer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.tree.TreePath;

/**
 * Move nodes from one point in project explorer to another.
 */
public class MoveNodesTask extends ExplorerTask
{
    /**
     * Name
     */
    private String nodeName;

    /**
     * Start index
     */
    private int startIndex;

    /**
     * End index
     */
    private int endIndex;

    /**
     * Insert index
     */
    private int insertIndex;

    /**
     * Create a new MoveNodesTask.
     *
     * @param name Name
     * @param start Start index
     * @param end End index
     * @param insert Insert index
     */
    public MoveNodesTask(String name, int start, int end, int insert)
    {
        nodeName = name;
        startIndex = start;
        endIndex = end;
        insertIndex = insert;
    }

    /**
     * Move the nodes.
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        // The named basin node is the parent. Start, end and insert are indexes among its
        // children.
        ProjectListTreeNode treeNode = Objects.requireNonNull(getNodeManager()).findBasinNode(nodeName);
        // A basin node whose element nodes are not built yet has none to move; they are built in
        // the basin's order when the node is opened.
        if (treeNode.getChildCount() == 0) return;

        ExplorerPanel explorer = Objects.requireNonNull(getExplorer());
        explorer.adjustLoadDepth(true);
        explorer.updateBusyCount(true);

        ProjectTreeModel model = (ProjectTreeModel) getNodeManager().getModel();
        TreePath path = new TreePath(model.getPathToRoot(treeNode));
        boolean isExpanded = getNodeManager().isExpanded(path);
        // Selections are saved now and restored in finally, since removing nodes drops them from
        // the selection.
        TreePath[] selections = getNodeManager().getSelectionPaths();

        try
        {
            int length = endIndex - startIndex + 1;

            // An empty or reversed range returns here. The finally block still runs, so the busy
            // count and load depth stay balanced.
            if (length <= 0) return;

            List<ProjectListTreeNode> nodeList = new ArrayList<ProjectListTreeNode>(length);

            // For example, start 2 and end 4 take the child at index 2 three times, moving the
            // original children 2, 3 and 4.
            for (int idx = startIndex; idx <= endIndex; idx++)
            {
                // Each removal shifts the following nodes down to the start index.
                ProjectListTreeNode child = (ProjectListTreeNode) treeNode.getChildAt(startIndex);

                model.removeNodeFromParent(child);
                nodeList.add(child);
            }

            int childCount = model.getChildCount(treeNode);
            // The insert index counts positions after removal and is clamped so a large value
            // appends. For example, 10 children with 3 removed and insert 9 give 7.
            int idx = Math.min(insertIndex, childCount);

            while (!nodeList.isEmpty())
            {
                model.insertNodeInto(((ProjectListTreeNode) nodeList.get(0)), treeNode, idx);
                nodeList.remove(0);

                // Incrementing keeps the moved nodes in their original order.
                idx++;
            }

            if (isExpanded)
            {
                path = new TreePath(model.getPathToRoot(treeNode));
                getNodeManager().expandPath(path);
            }
        }
        finally
        {
                getExplorer().updateBusyCount(false);
                getNodeManager().setSelectionPaths(selections);
                getExplorer().adjustLoadDepth(false);

        }
    }
}
