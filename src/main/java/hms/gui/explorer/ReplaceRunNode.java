/*
 * Renames a run in the depth tree. It removes the node under the old name and any node already
 * under the new name, then inserts a fresh RUN node for the new name at its sorted position under
 * the run group. If either removed node was selected, mode 1 selects the new node, and in mode 1
 * the new node is always scrolled into view.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

/**
 * This class fires the ReplaceRunNode task.
 */
public class ReplaceRunNode extends ExplorerTask {

    private String oldNodeName;
    private String newNodeName;

    /**
     * Constructor.
     *
     * @param o The old name.
     * @param n The new name.
     */
    public ReplaceRunNode(String o, String n) {
        oldNodeName = o;
        newNodeName = n;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {

        // Setup.

        final DepthTreeModel depthTreeModel = (DepthTreeModel) getDepthTree().getModel();

        // The run group is looked up by its localized title and must exist, since its children are
        // scanned below.
        final AnalysisTreeNode run = getDepthTree().findNodeByTitle(Messages.get("PE2_Run"));

        boolean exp = false;
        AnalysisTreeNode r;
        TreePath tp;

        // Remove the old node.

        r = getDepthTree().findRunNode(oldNodeName);
        if (r != null) {
            tp = new TreePath(depthTreeModel.getPathToRoot(r));
            // Selection is read before removal, while the node's path is still in the tree.
            exp = getDepthTree().isPathSelected(tp);
            depthTreeModel.removeNodeFromParent(r);
        }

        // Remove any existing node with the new name.

        r = getDepthTree().findRunNode(newNodeName);
        if (r != null) {
            tp = new TreePath(depthTreeModel.getPathToRoot(r));
            // The |= keeps the flag set if either removed node was selected.
            exp |= getDepthTree().isPathSelected(tp);
            depthTreeModel.removeNodeFromParent(r);
        }

        // Find the insert position - maintain alphabetical order.

        int index;
        index = run.getChildCount();

        // The index becomes the first child that sorts after newNodeName under DataUtil's
        // comparator, otherwise the end; children A and C with new name B give index 1.
        for (int i = 0; i < run.getChildCount(); i++) {
            final AnalysisTreeNode obj = (AnalysisTreeNode) run.getChildAt(i);
            final NodeData data = (NodeData) obj.getUserObject();
            final String s1 = data.getEntry().getName();
            if (DataUtil.getComparator().compare(newNodeName, s1) < 0) {
                index = i;
                break;
            }
        }

        // Create the node data.

        final ProjectEntry entry = new ProjectEntry();
        entry.setName(newNodeName);

        final NodeData node = new NodeData(NodeType.RUN, entry);

        // Add the node.

        final AnalysisTreeNode child = new AnalysisTreeNode(node);

        depthTreeModel.insertNodeInto(child, run, index);

        // Reselect node.

        if (getMode() == 1) {
            // Selection is restored only when a removed node had been selected, but the new node
            // is scrolled into view either way.
            tp = new TreePath(depthTreeModel.getPathToRoot(child));
            if (exp) {
                getDepthTree().setSelectionPath(tp);
            }
            getDepthTree().scrollPathToVisible(tp);
        }
    }
}
