package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.DataUtil;
import hms.model.project.ComputeType;
import hms.model.project.ProjectEntry;

import java.util.Objects;

import javax.swing.tree.TreePath;

/**
 * Refresher for ensemble display nodes affected by renames.
 */
public class EnsembleDisplayRefresher extends ExplorerTask {

    private final String oldName;

    private final String newName;

    /**
     * Creates an ensemble display node refresher with the specified node names.
     *
     * @param oldName the old name
     * @param newName the new name
     */
    public EnsembleDisplayRefresher(String oldName, String newName) {
        super();
        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * Remove-then-insert for ensemble nodes in the display tree; the new node carries
     * ENSEMBLE_ANALYSIS display info.
     */
    @Override
    public void run() {
        // Throws NullPointerException when no display tree exists, before any change.
        ExplorerTreeModel model =
                (ExplorerTreeModel) Objects.requireNonNull(getDisplayTree()).getModel();

        // Find the ensemble folder
        ExplorerNode ensembleFolder =
                getDisplayTree().findDisplayFolder(Messages.getString("PE3_Ensemble")); //$NON-NLS-1$

        // Remove the old and new ensemble nodes, preserving whether
        // either is selected
        String oldName = this.oldName;
        String newName = this.newName;
        boolean selected = false;
        // Selection on either the old or the new node carries over to the replacement.
        ExplorerNode oldNode = getDisplayTree().findEnsembleDisplay(oldName);
        if (oldNode != null) {
            TreePath oldPath = new TreePath(model.getPathToRoot(oldNode));
            if (getDisplayTree().isPathSelected(oldPath)) {
                selected = true;
            }
            model.removeNodeFromParent(oldNode);
        }
        ExplorerNode newNode = getDisplayTree().findEnsembleDisplay(newName);
        if (newNode != null) {
            TreePath newPath = new TreePath(model.getPathToRoot(newNode));
            if (getDisplayTree().isPathSelected(newPath)) {
                selected = true;
            }
            model.removeNodeFromParent(newNode);
        }

        // Find where to place the new node
        int newIndex = ensembleFolder.getChildCount();
        int childCount = ensembleFolder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            NodeData nodeData =
                    (NodeData) ((ExplorerNode) ensembleFolder.getChildAt(i))
                            .getUserObject();
            if (DataUtil.getComparator().compare(newName,
                    nodeData.getEntry().getName()) < 0) {
                newIndex = i;
                break;
            }
        }
        // Create the new ensemble node and add it
        ProjectEntry entry = new ProjectEntry();
        entry.setName(newName);
        // Display info is keyed by the new name with empty qualifier strings.
        entry.setValue(new DataDisplayInfo(ComputeType.ENSEMBLE_ANALYSIS,
                newName, "", "", "", null)); //$NON-NLS-1$ //$NON-NLS-2$
        NodeData nodeData = new NodeData(NodeType.ENSEMBLE_ANALYSIS, entry);
        newNode = new ExplorerNode(nodeData);
        model.insertNodeInto(newNode, ensembleFolder, newIndex);

        // Scroll to the new node
        if (getActiveTab() == 2) {
            TreePath path = new TreePath(model.getPathToRoot(newNode));
            if (selected) {
                getDisplayTree().setSelectionPath(path);
            }
            getDisplayTree().scrollPathToVisible(path);
        }
    }
}
