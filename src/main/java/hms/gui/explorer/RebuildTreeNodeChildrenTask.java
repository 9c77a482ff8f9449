package hms.gui.explorer;

import java.util.HashMap;
import java.util.Objects;

/**
 * Rebuild the children of tree node.
 */
public class RebuildTreeNodeChildrenTask extends ExplorerTask {

    private final String nodeName;

    public RebuildTreeNodeChildrenTask(final String nodeName) {
        this.nodeName = nodeName;
    }

    @Override
    public void run() {

        // If no project exists, stop now.
        if (getProject() == null)
            return;

        // Try to locate the tree node.
        final ExplorerNode node = Objects.requireNonNull(getExplorerTree()).findEnsembleNode(nodeName);

        if (node != null) {
            // Save children state as well as node expanded state.
            final boolean hasChildren = node.getChildCount() > 0;
            final javax.swing.tree.TreePath nodePath = new javax.swing.tree.TreePath(node.getPath());
            final boolean isExpanded = getExplorerTree().isExpanded(nodePath);

            // Save expanded state of child nodes
            final HashMap path = new HashMap();
            if (hasChildren) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    final ExplorerNode child =
                            (ExplorerNode) node.getChildAt(i);
                    if (child.isHydraulicElement()) {
                        final String name = ((hms.NodeData) child.getUserObject()).getEntry().getName();
                        final boolean hasKids = child.getChildCount() > 0;
                        boolean isExpand = false;
                        final javax.swing.tree.TreePath childPath = new javax.swing.tree.TreePath(child.getPath());
                        if (getExplorerTree().isExpanded(childPath))
                            isExpand = true;
                        path.put(name, new hms.gui.explorer.ExpansionState(name, hasKids, isExpand));
                    }
                }
            }

            // Remove all children of the node.
            final ExplorerTreeModel treeModel = (ExplorerTreeModel) getExplorerTree().getModel();
            // Removes from index 0 each time because removal shifts later children down.
            while (node.getChildCount() > 0)
                treeModel.removeNodeFromParent((ExplorerNode) node.getChildAt(0));

            // If the node has data, refresh and insert children.
            if (node.refreshHasData() && hasChildren) {
                ProjectTreeBuilder.addEnsembleNodes(getExplorerTree(), node);

                // Re-expand any child nodes that were expanded as well as any
                // nodes under those nodes that were expanded
                for (int i = 0; i < node.getChildCount(); i++) {
                    final ExplorerNode child =
                            (ExplorerNode) node.getChildAt(i);
                    if (child.isHydraulicElement()) {
                        final String ename = ((hms.NodeData) child.getUserObject()).getEntry().getName();
                        // If the node had data
                        if (child.getHasData()) {
                            final hms.gui.explorer.ExpansionState estate =
                                    (hms.gui.explorer.ExpansionState) path.get(ename);
                            // Only elements that had children before get their subnodes rebuilt,
                            // with their prior expansion.
                            if ((estate != null) && (estate.hasChildren())) {
                                ProjectTreeBuilder.addEnsembleElementNodes(getExplorerTree(), child, true, estate.isExpanded());
                            }
                        }
                    }
                }

                // Finally, expand or collapse this node depending on it's expanded state before...
                final javax.swing.tree.TreePath nodePath2 = new javax.swing.tree.TreePath(node.getPath());
                // Applied after children are rebuilt so the expansion isn't lost to later
                // insertions.
                if (isExpanded)
                    getExplorerTree().expandPath(nodePath2);
                else
                    getExplorerTree().collapsePath(nodePath2);
            }
        }

        // Repaint the whole tree at once in refresh mode 2.
        if (getRefreshMode() == 2) {
            getExplorerTree().repaint();
        }
    }
}
