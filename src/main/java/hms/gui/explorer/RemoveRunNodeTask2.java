/*
 * Finds the node of the named run, saves its expanded state and that of each element child that
 * had children, and removes all its children through the tree model. It refills the node only when
 * the run still has data and the node was filled before. Element children are refilled only where
 * a saved state exists, and the node's own expansion is restored last. A repaint follows in
 * refresh mode 2 even when no node is found.
 */
package hms.gui.explorer;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.TreePath;

import hms.NodeData;

/**
 * Rebuilds the children of a simulation run node in the results tree after the run changed,
 * keeping the expanded state of the node and of its element nodes.
 */
class RemoveRunNodeTask2 extends ExplorerTask {

    private final String runName;

    RemoveRunNodeTask2(String runName) {
        this.runName = runName;
    }

    @Override
    public void run() {
        // Without a loaded project there is no tree to update, so not even the repaint runs.
        if (getProject() == null) {
            return;
        }
        final ExplorerTree tree = getExplorerTree();
        final ExplorerNode node = tree.findRunNode(runName);
        if (node != null) {
            final boolean hasChildren = node.getChildCount() > 0;
            final boolean isExpanded = tree.isExpanded(new TreePath(node.getPath()));
            // Element nodes that had children, with whether each was expanded.
            final Map<String, Boolean> states = new HashMap<>();
            for (int i = 0; i < node.getChildCount(); i++) {
                final ExplorerNode child = (ExplorerNode) node.getChildAt(i);
                if (child.isHydraulicElement() && child.getChildCount() > 0) {
                    states.put(((NodeData) child.getUserObject()).getEntry().getName(),
                            tree.isExpanded(new TreePath(child.getPath())));
                }
            }
            final ExplorerTreeModel treeModel = (ExplorerTreeModel) tree.getModel();
            // Removing through the model, one child at a time from index 0, tells tree listeners
            // of each removal and never skips a shifted node.
            while (node.getChildCount() > 0) {
                treeModel.removeNodeFromParent((ExplorerNode) node.getChildAt(0));
            }
            if (node.refreshHasData() && hasChildren) {
                ProjectTreeBuilder.addRunNodes(tree, node);
                for (int i = 0; i < node.getChildCount(); i++) {
                    final ExplorerNode child = (ExplorerNode) node.getChildAt(i);
                    if (child.isHydraulicElement() && child.getHasData()) {
                        final Boolean expanded =
                                states.get(((NodeData) child.getUserObject()).getEntry().getName());
                        // A missing state means the element had no children before, or is new, so
                        // it is left without children.
                        if (expanded != null) {
                            ProjectTreeBuilder.addRunElementNodes(tree, child, true, expanded);
                        }
                    }
                }
                final TreePath path = new TreePath(node.getPath());
                // Expansion is set only after the new children are in place, since expanding a
                // path that ends in a leaf has no effect.
                if (isExpanded) {
                    tree.expandPath(path);
                } else {
                    tree.collapsePath(path);
                }
            }
        }
        if (getRefreshMode() == 2) {
            tree.repaint();
        }
    }
}
