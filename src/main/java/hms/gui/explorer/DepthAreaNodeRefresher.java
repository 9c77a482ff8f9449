package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

/**
 * Refresher for depth area nodes affected by renames.
 * 
 */
public class DepthAreaNodeRefresher extends ExplorerTask {

    /**
     * Old name of renamed node.
     */
    private String oldName;

    /**
     * New name of renamed node.
     */
    private String newName;

    /**
     * Create a depth area node refresher with the specified name changes.
     * 
     * @param oldName Old name
     * @param newName New name
     */
    public DepthAreaNodeRefresher(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * Same remove-then-insert steps as the control refresher, applied to the depth area folder of
     * the analysis tree.
     */
    @Override
    public void run() {
        DepthTreeModel model = (DepthTreeModel) getAnalysisTree().getModel();

        // Find the depth area folder
        AnalysisTreeNode depthAreaFolder = getAnalysisTree().findAnalysisFolder(Messages
                .getString("PE2_DepthArea")); //$NON-NLS-1$

        // Remove the old and new depth area nodes, preserving whether either
        // is selected
        String oldName = this.oldName;
        String newName = this.newName;
        boolean selected = false;
        // Either name may be absent; selection is kept if either removed node was selected.
        AnalysisTreeNode oldNode = getAnalysisTree().findDepthAreaChild(oldName);
        if (oldNode != null) {
            TreePath oldPath = new TreePath(model.getPathToRoot(oldNode));
            if (getAnalysisTree().isPathSelected(oldPath)) {
                selected = true;
            }
            model.removeNodeFromParent(oldNode);
        }
        AnalysisTreeNode newNode = getAnalysisTree().findDepthAreaChild(newName);
        if (newNode != null) {
            TreePath newPath = new TreePath(model.getPathToRoot(newNode));
            if (getAnalysisTree().isPathSelected(newPath)) {
                selected = true;
            }
            model.removeNodeFromParent(newNode);
        }

        // Find where to place the new node
        int newIndex = depthAreaFolder.getChildCount();
        int childCount = depthAreaFolder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            NodeData nodeData = (NodeData) ((AnalysisTreeNode) depthAreaFolder
                    .getChildAt(i)).getUserObject();
            // Uses the shared comparator so placement matches the order the folder was built in.
            if (DataUtil.getComparator().compare(newName,
                    nodeData.getEntry().getName()) < 0) {
                newIndex = i;
                break;
            }
        }
        // Create the new depth area node and add it
        ProjectEntry entry = new ProjectEntry();
        entry.setName(newName);
        NodeData nodeData = new NodeData(NodeType.DEPTH_AREA_ANALYSIS, entry);
        newNode = new AnalysisTreeNode(nodeData);
        model.insertNodeInto(newNode, depthAreaFolder, newIndex);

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
