package hms.gui.explorer;

import java.util.HashMap;

/**
 * Rebuild the children of tree node (which has the given 2nd level parent).
 */
public class RebuildTreeNodeByPairTask extends ExplorerTask {

    private String parentName;

    private String childName;

    public RebuildTreeNodeByPairTask(final String parentName, final String childName) {
        this.parentName = parentName;
        this.childName = childName;
    }

    @Override
    public void run() {

        // If no project exists, stop now.
        if (getProject() == null)
            return;

        // Try to locate the tree node.
        final ExplorerNode node = getExplorerTree().findNodeByPair(parentName, childName);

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
                        boolean hasKids = false;
                        if (child.getChildCount() > 0)
                            hasKids = true;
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
            // Always remove the first child; indices shift after each removal.
            while (node.getChildCount() > 0)
                treeModel.removeNodeFromParent((ExplorerNode) node.getChildAt(0));

            // If the node has data, refresh and insert children.
            if (node.refreshHasData() && hasChildren) {
                ProjectTreeBuilder.addForecastNodes(getExplorerTree(), node);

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
                            // Elements with no saved state or no prior children keep only what the
                            // forecast builder added.
                            if ((estate != null) && (estate.hasChildren())) {
                                ProjectTreeBuilder.addForecastElementNodes(getExplorerTree(), child, true, estate.isExpanded());
                            }
                        }
                    }
                }

                // Finally, expand or collapse this node depending on it's expanded state before...
                final javax.swing.tree.TreePath nodePath2 = new javax.swing.tree.TreePath(node.getPath());
                // Restored after all child work so inserts don't override the previous expansion.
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
