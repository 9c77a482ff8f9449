package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

/**
 * Refresher for forecast nodes affected by renames.
 * 
 */
public class ForecastNodeRefresher extends ExplorerTask {

    /**
     * Old name of renamed node.
     */
    private String oldName;

    /**
     * New name of renamed node.
     */
    private String newName;

    /**
     * Create a forecast node refresher with the specified name changes.
     * 
     * @param oldName Old name
     * @param newName New name
     */
    public ForecastNodeRefresher(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * Remove-then-insert for forecast nodes in the analysis tree's forecast folder.
     */
    @Override
    public void run() {
        DepthTreeModel model = (DepthTreeModel) getAnalysisTree().getModel();

        // Find the forecast folder
        AnalysisTreeNode forecastFolder = getAnalysisTree().findAnalysisFolder(Messages
                .getString("PE2_Forecast")); //$NON-NLS-1$

        // Remove the old and new forecast nodes, preserving whether either
        // is selected
        String oldName = this.oldName;
        String newName = this.newName;
        boolean selected = false;
        // The old node is removed first, so equal names lead to a single removal.
        AnalysisTreeNode oldNode = getAnalysisTree().findForecastChild(oldName);
        if (oldNode != null) {
            TreePath oldPath = new TreePath(model.getPathToRoot(oldNode));
            if (getAnalysisTree().isPathSelected(oldPath)) {
                selected = true;
            }
            model.removeNodeFromParent(oldNode);
        }
        AnalysisTreeNode newNode = getAnalysisTree().findForecastChild(newName);
        if (newNode != null) {
            TreePath newPath = new TreePath(model.getPathToRoot(newNode));
            if (getAnalysisTree().isPathSelected(newPath)) {
                selected = true;
            }
            model.removeNodeFromParent(newNode);
        }

        // Find where to place the new node
        int newIndex = forecastFolder.getChildCount();
        int childCount = forecastFolder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            NodeData nodeData = (NodeData) ((AnalysisTreeNode) forecastFolder
                    .getChildAt(i)).getUserObject();
            // Ordering follows the shared comparator used across explorer folders.
            if (DataUtil.getComparator().compare(newName,
                    nodeData.getEntry().getName()) < 0) {
                newIndex = i;
                break;
            }
        }
        // Create the new forecast node and add it
        ProjectEntry entry = new ProjectEntry();
        entry.setName(newName);
        NodeData nodeData = new NodeData(NodeType.FORECAST_ALTERNATIVE, entry);
        newNode = new AnalysisTreeNode(nodeData);
        model.insertNodeInto(newNode, forecastFolder, newIndex);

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
