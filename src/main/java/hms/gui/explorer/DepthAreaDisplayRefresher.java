package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.DataUtil;
import hms.model.project.ComputeType;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

/**
 * Refresher for depth area display nodes affected by renames.
 * 
 */
public class DepthAreaDisplayRefresher extends ExplorerTask {

    /**
     * Old name of renamed node.
     */
    private String oldName;

    /**
     * New name of renamed node.
     */
    private String newName;

    /**
     * Create a depth area display node refresher with the specified name changes.
     * 
     * @param oldName Old name
     * @param newName New name
     */
    public DepthAreaDisplayRefresher(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * Same as the depth area node refresher, but for the display tree, whose nodes also carry a
     * DataDisplayInfo value.
     */
    @Override
    public void run() {
        ExplorerTreeModel model = (ExplorerTreeModel) getDisplayTree().getModel();

        // Find the depth area display folder
        ExplorerNode depthAreaFolder = getDisplayTree().findDisplayFolder(Messages
                .getString("PE3_DepthArea")); //$NON-NLS-1$

        // Remove the old and new depth area nodes, preserving whether either
        // is selected
        String oldName = this.oldName;
        String newName = this.newName;
        boolean selected = false;
        // Both nodes are removed before the insertion index is computed, so the sort scan skips
        // them.
        ExplorerNode oldNode = getDisplayTree().findDepthAreaDisplay(oldName);
        if (oldNode != null) {
            TreePath oldPath = new TreePath(model.getPathToRoot(oldNode));
            if (getDisplayTree().isPathSelected(oldPath)) {
                selected = true;
            }
            model.removeNodeFromParent(oldNode);
        }
        ExplorerNode newNode = getDisplayTree().findDepthAreaDisplay(newName);
        if (newNode != null) {
            TreePath newPath = new TreePath(model.getPathToRoot(newNode));
            if (getDisplayTree().isPathSelected(newPath)) {
                selected = true;
            }
            model.removeNodeFromParent(newNode);
        }

        // Find where to place the new node
        int newIndex = depthAreaFolder.getChildCount();
        int childCount = depthAreaFolder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            NodeData nodeData = (NodeData) ((ExplorerNode) depthAreaFolder
                    .getChildAt(i)).getUserObject();
            if (DataUtil.getComparator().compare(newName,
                    nodeData.getEntry().getName()) < 0) {
                newIndex = i;
                break;
            }
        }
        // Create the new depth area node and add it
        ProjectEntry entry = new ProjectEntry();
        entry.setName(newName);
        // The display info is keyed by the new name with empty qualifiers and a null last
        // argument.
        entry.setValue(new DataDisplayInfo(ComputeType.DEPTH_AREA, newName, "", //$NON-NLS-1$
                "", "", null)); //$NON-NLS-1$ //$NON-NLS-2$
        NodeData nodeData = new NodeData(NodeType.DEPTH_AREA_ANALYSIS, entry);
        newNode = new ExplorerNode(nodeData);
        model.insertNodeInto(newNode, depthAreaFolder, newIndex);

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
