package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

import java.util.Objects;

import javax.swing.tree.TreePath;

/**
 * Refresher for frequency analysis nodes affected by renames.
 */
public class FrequencyNodeRefresher extends ExplorerTask {

    private final String oldName;

    private final String newName;

    /**
     * Creates a frequency analysis node refresher with the specified node names.
     *
     * @param oldName the old name
     * @param newName the new name
     */
    public FrequencyNodeRefresher(String oldName, String newName) {
        super();
        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * Remove-then-insert for frequency analysis nodes in the analysis tree.
     */
    @Override
    public void run() {
        // Throws NullPointerException when no analysis tree exists, before any change.
        DepthTreeModel model =
                (DepthTreeModel) Objects.requireNonNull(getAnalysisTree()).getModel();

        // Find the frequency folder
        AnalysisTreeNode frequencyFolder =
                getAnalysisTree().findAnalysisFolder(Messages.getString("PE2_Frequency")); //$NON-NLS-1$

        // Remove the old and new frequency nodes, preserving whether
        // either is selected
        String oldName = this.oldName;
        String newName = this.newName;
        boolean selected = false;
        // Either node may be missing; the selection state is OR-ed across both.
        AnalysisTreeNode oldNode = getAnalysisTree().findFrequencyChild(oldName);
        if (oldNode != null) {
            TreePath oldPath = new TreePath(model.getPathToRoot(oldNode));
            if (getAnalysisTree().isPathSelected(oldPath)) {
                selected = true;
            }
            model.removeNodeFromParent(oldNode);
        }
        AnalysisTreeNode newNode = getAnalysisTree().findFrequencyChild(newName);
        if (newNode != null) {
            TreePath newPath = new TreePath(model.getPathToRoot(newNode));
            if (getAnalysisTree().isPathSelected(newPath)) {
                selected = true;
            }
            model.removeNodeFromParent(newNode);
        }

        // Find where to place the new node
        int newIndex = frequencyFolder.getChildCount();
        int childCount = frequencyFolder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            NodeData nodeData = (NodeData) ((AnalysisTreeNode) frequencyFolder
                    .getChildAt(i)).getUserObject();
            // Inserts before the first child whose name sorts after the new name.
            if (DataUtil.getComparator().compare(newName,
                    nodeData.getEntry().getName()) < 0) {
                newIndex = i;
                break;
            }
        }
        // Create the new frequency node and add it
        ProjectEntry entry = new ProjectEntry();
        entry.setName(newName);
        NodeData nodeData = new NodeData(NodeType.FREQUENCY_ANALYSIS, entry);
        newNode = new AnalysisTreeNode(nodeData);
        model.insertNodeInto(newNode, frequencyFolder, newIndex);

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
