package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

import java.util.Objects;

import javax.swing.tree.TreePath;

/**
 * Refresher for ensemble nodes affected by renames.
 */
public class EnsembleNodeRefresher extends ExplorerTask {

    private final String oldName;

    private final String newName;

    /**
     * Creates an ensemble node refresher with the specified node names.
     *
     * @param oldName the old name
     * @param newName the new name
     */
    public EnsembleNodeRefresher(String oldName, String newName) {
        super();
        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * Remove-then-insert for ensemble nodes in the analysis tree, keeping the selection if either
     * removed node was selected.
     */
    @Override
    public void run() {
        // Fails fast with NullPointerException when there is no analysis tree, before any node is
        // touched.
        DepthTreeModel model =
                (DepthTreeModel) Objects.requireNonNull(getAnalysisTree()).getModel();

        // Find the ensemble folder
        AnalysisTreeNode ensembleFolder =
                getAnalysisTree().findAnalysisFolder(Messages.getString("PE2_Ensemble")); //$NON-NLS-1$

        // Remove the old and new ensemble nodes, preserving whether
        // either is selected
        String oldName = this.oldName;
        String newName = this.newName;
        boolean selected = false;
        // With equal old and new names, the second lookup finds nothing, since the node is already
        // gone.
        AnalysisTreeNode oldNode = getAnalysisTree().findEnsembleChild(oldName);
        if (oldNode != null) {
            TreePath oldPath = new TreePath(model.getPathToRoot(oldNode));
            if (getAnalysisTree().isPathSelected(oldPath)) {
                selected = true;
            }
            model.removeNodeFromParent(oldNode);
        }
        AnalysisTreeNode newNode = getAnalysisTree().findEnsembleChild(newName);
        if (newNode != null) {
            TreePath newPath = new TreePath(model.getPathToRoot(newNode));
            if (getAnalysisTree().isPathSelected(newPath)) {
                selected = true;
            }
            model.removeNodeFromParent(newNode);
        }

        // Find where to place the new node
        int newIndex = ensembleFolder.getChildCount();
        int childCount = ensembleFolder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            NodeData nodeData = (NodeData) ((AnalysisTreeNode) ensembleFolder
                    .getChildAt(i)).getUserObject();
            if (DataUtil.getComparator().compare(newName,
                    nodeData.getEntry().getName()) < 0) {
                newIndex = i;
                break;
            }
        }
        // Create the new ensemble node and add it
        ProjectEntry entry = new ProjectEntry();
        entry.setName(newName);
        NodeData nodeData = new NodeData(NodeType.ENSEMBLE_ANALYSIS, entry);
        newNode = new AnalysisTreeNode(nodeData);
        model.insertNodeInto(newNode, ensembleFolder, newIndex);

        // Scroll to the new node
        if (getActiveTab() == 1) {
            TreePath path = new TreePath(model.getPathToRoot(newNode));
            if (selected) {
                getAnalysisTree().setSelectionPath(path);
            }
            getAnalysisTree().scrollPathToVisible(path);
        }
    }
}
