package hms.gui.explorer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rebuild the content of tree node.
 */
public class RebuildTreeNodeTask extends ExplorerTask {

    private String nodeName;

    public RebuildTreeNodeTask(String nodeName) {
        this.nodeName = nodeName;
    }

    @Override
    public void run() {

        // If no project exists, stop now.
        if (getProject() == null)
            return;

        // Try to locate the tree node.
        final ExplorerNode node = getExplorerTree().findDepthAreaNode(nodeName);

        if (node != null) {
            // Save children state as well as node expanded state.
            final boolean hasChildren = node.getChildCount() > 0;
            final javax.swing.tree.TreePath nodePath = new javax.swing.tree.TreePath(node.getPath());
            final boolean isExpanded = getExplorerTree().isExpanded(nodePath);

            // Save expanded state of child nodes beneath each element node
            List childNames = new ArrayList();
            List childValues = new ArrayList();
            // Keyed by child name; duplicate names keep only the last child's state.
            HashMap state = new HashMap();
            if (hasChildren) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    final ExplorerNode child =
                            (ExplorerNode) node.getChildAt(i);
                    final String name = ((hms.NodeData) child.getUserObject()).getEntry().getName();
                    boolean hasKids = false;
                    if (child.getChildCount() > 0)
                        hasKids = true;
                    boolean isExpand = false;
                    javax.swing.tree.TreePath childPath = new javax.swing.tree.TreePath(child.getPath());
                    if (getExplorerTree().isExpanded(childPath))
                        isExpand = true;

                    // record the state of this element (element)
                    state.put(name, new hms.gui.explorer.ExpansionState(name, hasKids, isExpand));

                    // record hydraulic element state of its children in a hashmap
                    HashMap children = new HashMap();
                    for (int c = 0; c < child.getChildCount(); c++) {
                        final ExplorerNode subchild =
                                (ExplorerNode) child.getChildAt(c);
                        // Only hydraulic elements are recorded, as only they are restored below.
                        if (subchild.isHydraulicElement()) {
                            final String child_name = ((hms.NodeData) subchild.getUserObject()).getEntry().getName();
                            boolean child_hasKids = false;
                            if (subchild.getChildCount() > 0)
                                child_hasKids = true;
                            boolean child_isExpand = false;
                            final javax.swing.tree.TreePath child_childPath = new javax.swing.tree.TreePath(subchild.getPath());
                            if (getExplorerTree().isExpanded(child_childPath))
                                child_isExpand = true;
                            children.put(child_name,
                                    new hms.gui.explorer.ExpansionState(child_name, child_hasKids, child_isExpand));
                        }
                    }
                    childNames.add(name);
                    childValues.add(children);
                }
            }

            // Remove all children of the node.
            final ExplorerTreeModel treeModel = (ExplorerTreeModel) getExplorerTree().getModel();
            // Always removes index 0 since each removal shifts the remaining children down.
            while (node.getChildCount() > 0)
                treeModel.removeNodeFromParent((ExplorerNode) node.getChildAt(0));

            // If the node has data, refresh and insert children.
            if (node.refreshHasData() && hasChildren) {
                // This will add any depth area nodes found beneath the parent node.
                ProjectTreeBuilder.addDepthAreaNodes(getExplorerTree(), node);

                // Re-expand any child nodes that were expanded as well as any
                // nodes under those nodes that were expanded
                for (int i = 0; i < node.getChildCount(); i++) {
                    final ExplorerNode child =
                            (ExplorerNode) node.getChildAt(i);
                    final String name = ((hms.NodeData) child.getUserObject()).getEntry().getName();
                    final int z = childNames.indexOf(name);
                    // Children new since the rebuild have no saved state and keep default
                    // expansion.
                    if (z >= 0) {
                        // First, find any node in this element that already had data...
                        HashMap extra_children = (HashMap) childValues.get(z);
                        for (int k = 0; k < child.getChildCount(); k++) {
                            final ExplorerNode c0 =
                                    (ExplorerNode) child.getChildAt(k);
                            if (c0.isHydraulicElement()) {
                                final String name2 = ((hms.NodeData) c0.getUserObject()).getEntry().getName();
                                // if the node had data...
                                if (c0.getHasData()) {
                                    // get expcansion state of child...
                                    hms.gui.explorer.ExpansionState estate =
                                            (hms.gui.explorer.ExpansionState) extra_children.get(name2);
                                    // if the child node has children...
                                    if ((estate != null) && (estate.hasChildren())) {
                                        ProjectTreeBuilder.addDepthAreaElementNodes(getExplorerTree(), c0, true, estate.isExpanded());
                                    }
                                }
                            }
                        }

                        // After this iteration, we now restore the orignal state of this node...
                        hms.gui.explorer.ExpansionState eState2;
                        eState2 = (hms.gui.explorer.ExpansionState) state.get(name);
                        if (eState2 != null) {
                            final javax.swing.tree.TreePath path2 = new javax.swing.tree.TreePath(child.getPath());
                            // Restored after grandchildren are added, so expanding shows the
                            // rebuilt content.
                            if(eState2.isExpanded())
                                getExplorerTree().expandPath(path2);
                            else
                                getExplorerTree().collapsePath(path2);
                        }
                    }
                }

                // Finally, expand or collapse this node depending on it's expanded state before...
                final javax.swing.tree.TreePath nodePath2 = new javax.swing.tree.TreePath(node.getPath());
                // Parent restored last; expanding earlier could be undone by child insertions.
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
