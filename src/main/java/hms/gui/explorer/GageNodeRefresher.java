package hms.gui.explorer;

import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.GageType;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

/**
 * Refresher for gage nodes affected by renames.
 * 
 */
public class GageNodeRefresher extends ExplorerTask {

    /**
     * Old gage name.
     */
    private String oldName;
    
    /**
     * New gage name.
     */
    private String newName;
    
    /**
     * Type of gage being renamed.
     */
    private GageType gage;
    
    /**
     * Create gage node refresher with the specified names and type.
     * 
     * @param oldName Source gage name
     * @param newName Target gage name
     * @param gage Gage type
     */
    public GageNodeRefresher(String oldName, String newName, GageType gage) {
        this.oldName = oldName;
        this.newName = newName;
        this.gage = gage;
    }
    
    /**
     * Removes the old and new gage nodes from the folder for this gage type, then inserts one
     * sorted node with its time window children rebuilt.
     */
    @Override
    public void run() {
        ProjectListTreeNode node = null;
        
        ProjectListTreeNode folder = getProjectTree().findGageFolder(gage);
        ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
        
        // Remove the old and new nodes, preserving whether one is selected
        boolean selected = false;
        // Lookups are scoped by gage type, so a same-named gage of another type is left alone.
        node = getProjectTree().findGageChild(oldName, gage);
        if (node != null) {
            TreePath path = new TreePath(model.getPathToRoot(node));
            if (getProjectTree().isPathSelected(path)) {
                selected = true;
            }
            model.removeNodeFromParent(node);
        }
        node = getProjectTree().findGageChild(newName, gage);
        if (node != null) {
            TreePath path = new TreePath(model.getPathToRoot(node));
            if (getProjectTree().isPathSelected(path)) {
                selected = true;
            }
            model.removeNodeFromParent(node);
        }
        
        // Find where to place the node
        int index = folder.getChildCount();
        int count = folder.getChildCount();
        for (int i = 0; i < count; i++) {
            NodeData nodeData = (NodeData) ((ProjectListTreeNode) folder
                    .getChildAt(i)).getUserObject();
            if (DataUtil.getComparator().compare(newName,
                    nodeData.getEntry().getName()) < 0) {
                index = i;
                break;
            }
        }
        // Create the new node and add it
        ProjectEntry entry = new ProjectEntry();
        entry.setName(newName);
        // Stores the gage type as the entry value, matching the type the lookups filter on.
        entry.setValue(gage);
        NodeData gageNodeData = new NodeData(NodeType.GAGE, entry);
        ProjectListTreeNode newGageNode = new ProjectListTreeNode(gageNodeData);
        model.insertNodeInto(newGageNode, folder, index);

        // Add the gage's time window nodes
        ProjectTreeBuilder.addTimeWindowNodes(
            ProjectDataRegistry.getGageData().getSeries(newName, gage),
            getProjectTree(), newGageNode);
        
        
        // Scroll to the new node
        if (getActiveTab() == 0) {
            TreePath path = new TreePath(model.getPathToRoot(newGageNode));
            if (selected) {
                getProjectTree().setSelectionPath(path);
            }
            getProjectTree().scrollPathToVisible(path);
        }
    }
}
