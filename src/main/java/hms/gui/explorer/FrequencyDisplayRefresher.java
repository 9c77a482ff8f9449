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
 * Refresher for frequency analysis display nodes affected by renames.
 */
public class FrequencyDisplayRefresher extends ExplorerTask {

    private final String oldName;

    private final String newName;

    /**
     * Creates a frequency analysis display node refresher with the specified
     * node names.
     *
     * @param oldName the old name
     * @param newName the new name
     */
    public FrequencyDisplayRefresher(String oldName, String newName) {
        super();
        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * Remove-then-insert for frequency display nodes, attaching FREQUENCY_ANALYSIS display info to
     * the new node.
     */
    @Override
    public void run() {
        // Throws NullPointerException when no display tree exists.
        ExplorerTreeModel model =
                (ExplorerTreeModel) Objects.requireNonNull(getDisplayTree()).getModel();

        // Find the frequency folder
        ExplorerNode frequencyFolder =
                getDisplayTree().findDisplayFolder(Messages.getString("PE3_Frequency")); //$NON-NLS-1$

        // Remove the old and new frequency nodes, preserving whether
        // either is selected
        String oldName = this.oldName;
        String newName = this.newName;
        boolean selected = false;
        // The old node is removed first, so a rename onto the same name removes only one node.
        ExplorerNode oldNode = getDisplayTree().findFrequencyDisplay(oldName);
        if (oldNode != null) {
            TreePath oldPath = new TreePath(model.getPathToRoot(oldNode));
            if (getDisplayTree().isPathSelected(oldPath)) {
                selected = true;
            }
            model.removeNodeFromParent(oldNode);
        }
        ExplorerNode newNode = getDisplayTree().findFrequencyDisplay(newName);
        if (newNode != null) {
            TreePath newPath = new TreePath(model.getPathToRoot(newNode));
            if (getDisplayTree().isPathSelected(newPath)) {
                selected = true;
            }
            model.removeNodeFromParent(newNode);
        }

        // Find where to place the new node
        int newIndex = frequencyFolder.getChildCount();
        int childCount = frequencyFolder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            NodeData nodeData =
                    (NodeData) ((ExplorerNode) frequencyFolder.getChildAt(i))
                            .getUserObject();
            if (DataUtil.getComparator().compare(newName,
                    nodeData.getEntry().getName()) < 0) {
                newIndex = i;
                break;
            }
        }
        // Create the new frequency node and add it
        ProjectEntry entry = new ProjectEntry();
        entry.setName(newName);
        // Display info is keyed by the new name with empty qualifier strings.
        entry.setValue(new DataDisplayInfo(ComputeType.FREQUENCY_ANALYSIS,
                newName, "", "", "", null)); //$NON-NLS-1$ //$NON-NLS-2$
        NodeData nodeData = new NodeData(NodeType.FREQUENCY_ANALYSIS, entry);
        newNode = new ExplorerNode(nodeData);
        model.insertNodeInto(newNode, frequencyFolder, newIndex);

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
