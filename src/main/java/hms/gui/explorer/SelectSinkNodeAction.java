/*
 * Task that, when the explorer mode is 1, brings the forecast node whose name matches the given
 * one into view in the compute tree. A forecast node already selected with that name is only
 * scrolled to. Otherwise findForecastNode locates the node, which is then selected and scrolled
 * to; no match leaves the tree unchanged.
 */
package hms.gui.explorer;

import hms.NodeData;
import hms.model.data.DataUtil;

import javax.swing.tree.TreePath;

public class SelectSinkNodeAction extends ExplorerTask {
    private String nodeName;

    /**
     * Creates a new SelectSinkNodeAction object.
     *
     * @param node name of the node to select
     */
    public SelectSinkNodeAction(String node) {
        nodeName = node;
    }

    @Override
    public void run() {
        if (getExplorerMode() == 1) {
            TreePath selPath = getComputeTree().getSelectionPath();
            if (selPath != null) {
                // The cast assumes the selected node is an AnalysisTreeNode, otherwise
                // ClassCastException is thrown.
                AnalysisTreeNode curSel = (AnalysisTreeNode) selPath
                    .getLastPathComponent();
                // Only a selected forecast node can short-circuit the search; any other selection
                // falls through to findForecastNode.
                if (curSel.isForecast()) {
                    boolean isAnalysisSel = false;
                    String text = ((NodeData) curSel.getUserObject())
                        .getItem()
                        .getName();
                    // The shared collator decides name equality, matching how explorer nodes are
                    // sorted.
                    if (DataUtil.getCollator()
                        .equals(text, nodeName)) {
                        isAnalysisSel = true;
                    }
                    if (isAnalysisSel) {
                        getComputeTree()
                            .scrollPathToVisible(selPath);
                        // Leaves the selection as it is and skips the search.
                        return;
                    }
                }
            }
            AnalysisTreeNode node = getComputeTree()
                .findForecastNode(nodeName);
            if (node != null) {
                // The model cast to DepthTreeModel supplies the root-to-node path used for both
                // selecting and scrolling.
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
