/*
 * Task that, when the explorer mode is 1, shows the uncertainty analysis node with the given name
 * in the compute tree. The current selection is checked first and sets a flag. If it already names
 * that analysis, the tree only scrolls to it. Otherwise findUncertaintyNode is searched, and a
 * match is selected and scrolled to. An unmatched name changes nothing.
 */
package hms.gui.explorer;

import hms.NodeData;
import hms.model.data.DataUtil;

import javax.swing.tree.TreePath;

public class SelectUncertaintyNodeAction extends ExplorerTask {
    private String nodeName;

    /**
     * Creates a new SelectUncertaintyNodeAction object.
     *
     * @param node name of the node to select
     */
    public SelectUncertaintyNodeAction(String node) {
        nodeName = node;
    }

    @Override
    public void run() {
        if (getExplorerMode() == 1) {
            TreePath selPath = getComputeTree().getSelectionPath();
            // The flag stays false when nothing is selected or the selection is a different node
            // type, which sends control to the search branch.
            boolean isAnalysisSel = false;
            if (selPath != null) {
                // The cast assumes tree nodes are AnalysisTreeNode; another class throws
                // ClassCastException.
                AnalysisTreeNode curSel = (AnalysisTreeNode) selPath
                    .getLastPathComponent();
                if (curSel.isUncertaintyAnalysis()) {
                    String text = ((NodeData) curSel.getUserObject())
                        .getItem()
                        .getName();
                    // Equality comes from the shared collator, the same one that sorts explorer
                    // nodes.
                    if (DataUtil.getCollator()
                        .equals(text, nodeName)) {
                        isAnalysisSel = true;
                    }
                }
            }
            // selPath is non-null whenever this flag is true, since the flag is only set inside
            // the null check.
            if (isAnalysisSel) {
                getComputeTree()
                    .scrollPathToVisible(selPath);
            } else {
                AnalysisTreeNode node = getComputeTree()
                    .findUncertaintyNode(nodeName);
                if (node != null) {
                    // DepthTreeModel's getPathToRoot supplies the root-to-node array that builds
                    // the new selection path.
                    DepthTreeModel tm = (DepthTreeModel) getComputeTree()
                        .getModel();
                    TreePath newSel = new TreePath(tm.getPathToRoot(node));
                    getComputeTree()
                        .setSelectionPath(newSel);
                    getComputeTree()
                        .scrollPathToVisible(newSel);
                }
            }
        }
    }
}
