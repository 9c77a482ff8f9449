/*
 * Task that, when the explorer mode is 1, brings the depth-area analysis node with the given name
 * into view in the compute tree. If that analysis is already selected it is only scrolled to.
 * Otherwise the tree is searched, and the node found is selected and scrolled to. A name with no
 * match changes nothing.
 */
package hms.gui.explorer;

import hms.NodeData;
import hms.model.data.DataUtil;

import java.util.Objects;

import javax.swing.tree.TreePath;

public class SelectDepthAreaNodeAction extends ExplorerTask {
    private final String nodeName;

    /**
     * Creates a new SelectDepthAreaNodeAction object.
     *
     * @param node name of the node to select
     */
    public SelectDepthAreaNodeAction(String node) {
        nodeName = node;
    }

    @Override
    public void run() {
        if (getExplorerMode() == 1) {
            // requireNonNull throws NullPointerException at once when there is no compute tree,
            // before any selection is read.
            TreePath selPath = Objects.requireNonNull(getComputeTree()).getSelectionPath();
            if (selPath != null) {
                // The cast assumes tree nodes are AnalysisTreeNode; any other node class throws
                // ClassCastException.
                AnalysisTreeNode curSel = (AnalysisTreeNode) selPath
                    .getLastPathComponent();
                if (curSel.isDepthAreaAnalysis()) {
                    boolean isAnalysisSel = false;
                    String text = ((NodeData) curSel.getUserObject())
                        .getItem()
                        .getName();
                    // Names are compared with the shared collator that also orders explorer nodes,
                    // not with String.equals.
                    if (DataUtil.getCollator()
                        .equals(text, nodeName)) {
                        isAnalysisSel = true;
                    }
                    if (isAnalysisSel) {
                        getComputeTree()
                            .scrollPathToVisible(selPath);
                        // Returning here keeps the current selection and skips the tree search.
                        return;
                    }
                }
            }
            AnalysisTreeNode node = getComputeTree()
                .findDepthAreaNode(nodeName);
            if (node != null) {
                // The model is cast to DepthTreeModel to build a TreePath running from the root to
                // the found node.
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
