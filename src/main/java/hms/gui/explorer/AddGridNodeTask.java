/*
 * Adds or replaces a grid node in the project tree, under the section that matches the node's data
 * type, keeping that section's children in collator order. run() turns gridType into a localized
 * section label and looks the section up. It then removes any node of that type named oldName or
 * newName, noting whether either one was selected. Finally it builds a fresh GRID node and inserts
 * it at its sorted position. Every lookup and edit goes through getNodeManager() and its
 * ProjectTreeModel, so listeners see each removal and insertion as a model event.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.data.grid.DataType;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

/**
 * Adds a grid node to the tree. 
 *
 */
public class AddGridNodeTask extends ExplorerTask {

    /**
     * Name of a node that may already be in the tree; it is removed before the new node goes in,
     * so a rename does not leave the old entry behind.
     */
    private String oldName;
    /**
     * Name given to the inserted node; it also sets the node's sort position within its section.
     */
    private String newName;
    /**
     * Picks both the grid section and the nodes that findGridNode may match, so nodes of other
     * types with the same name are left alone.
     */
    private DataType gridType;

    /**
     * Construct an instance.
     * @param oldName The original name of the node if it exists in the tree.
     * @param newName The name of the new node to add.
     * @param gridType The type of grid of the node.
     */
    public AddGridNodeTask(String oldName, String newName, DataType gridType) {
        this.oldName = oldName;
        this.newName = newName;
        this.gridType = gridType;
    }

    /**
     * Must run where tree-model changes are allowed, since it removes and inserts nodes through
     * the model and may change the selection.
     */
    @Override
    public void run() {
        // Add new Grid node.
        ProjectTreeModel treeModel = (ProjectTreeModel)getNodeManager().getModel();
        // gridSection stays null if gridType matches none of the branches below.
        ProjectListTreeNode gridSection = null;
        // Each DataType maps to one message key, and findGridSection matches the section by that
        // localized label rather than by the type itself.
        if (gridType.equals(DataType.PRECIPITATION)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_Precip"));
        } else if (gridType.equals(DataType.TEMPERATURE)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_Temp"));
        } else if (gridType.equals(DataType.RADIATION)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_Radiation"));
        } else if (gridType.equals(DataType.CROP_COEFFICIENT)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_Crops"));
        } else if (gridType.equals(DataType.STORAGE_CAPACITY)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_StorageCapacity"));
        } else if (gridType.equals(DataType.PERCOLATION_RATE)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_PercRate"));
        } else if (gridType.equals(DataType.STORAGE_COEFFICIENT)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_StorageCoef"));
        } else if (gridType.equals(DataType.MOISTURE_DEFICIT)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_MoistureDef"));
        } else if (gridType.equals(DataType.IMPERVIOUS_AREA)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_Impervious"));
        } else if (gridType.equals(DataType.SCS_CURVE_NUMBER)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_ScsCurve"));
        } else if (gridType.equals(DataType.ELEVATION)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_Elev"));
        } else if (gridType.equals(DataType.COLD_CONTENT)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_Cold"));
        } else if (gridType.equals(DataType.COLD_CONTENT_ATI)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_ColdAti"));
        } else if (gridType.equals(DataType.MELT_RATE_ATI)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_MeltAti"));
        } else if (gridType.equals(DataType.LIQUID_WATER_CONTENT)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_LiquidWater"));
        } else if (gridType.equals(DataType.SNOW_WATER_EQUIVALENT)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_SnowWater"));
        } else if (gridType.equals(DataType.WATER_CONTENT)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_WaterContent"));
        } else if (gridType.equals(DataType.WATER_POTENTIAL)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_WaterPotential"));
        } else if (gridType.equals(DataType.AIR_PRESSURE)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_AirPressure"));
        } else if (gridType.equals(DataType.HUMIDITY)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_Humidity"));
        } else if (gridType.equals(DataType.WIND_SPEED)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_Windspeed"));
        } else if (gridType.equals(DataType.ENERGY)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_Energy"));
        } else if (gridType.equals(DataType.ALBEDO)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_Albedo"));
        } else if (gridType.equals(DataType.SNOW_DEPTH)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_SnowDepth"));
        } else if (gridType.equals(DataType.FLOW_LENGTH)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_FlowLength"));
        } else if (gridType.equals(DataType.SLOPE)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_Slope"));
        } else if (gridType.equals(DataType.ASPECT)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_Aspect"));
        } else if (gridType.equals(DataType.PRECIPITATION_FREQUENCY)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_PrecipFreq"));
        } else if (gridType.equals(DataType.PRECIPITATION_NORMAL)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_PrecipNorm"));
        } else if (gridType.equals(DataType.PRECIPITATION_STORM_DURATION)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_PrecipDuration"));
        } else if (gridType.equals(DataType.PRECIPITATION_STORM_TIME_TO_PEAK)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_PrecipTimeToPeak"));
        } else if (gridType.equals(DataType.ROUGHNESS)) {
            gridSection = getNodeManager().findGridSection(Messages.getText("PE1_Grid_Roughness"));
        }

        // Set when either removed node was on the selection path, so the selection can move to the
        // replacement node.
        boolean restoreSelection = false;
        // Lookup is by name and grid type, so a node with the same name in another grid section is
        // left alone.
        ProjectListTreeNode oldGridNode = getNodeManager().findGridNode(oldName, gridType);
        if (oldGridNode != null) {
            TreePath path = new TreePath(treeModel.getPathToRoot(oldGridNode));
            if (getNodeManager().isPathSelected(path)) {
                restoreSelection = true;
            }
            // Removing through the model, rather than through the node, fires the removal event
            // the tree view needs to refresh.
            treeModel.removeNodeFromParent(oldGridNode);
        }

        // Also clears a node already named newName, so inserting does not produce a duplicate
        // entry.
        ProjectListTreeNode newGridNode = getNodeManager().findGridNode(newName, gridType);
        if (newGridNode != null) {
            TreePath path = new TreePath(treeModel.getPathToRoot(newGridNode));
            if (getNodeManager().isPathSelected(path)) {
                restoreSelection = true;
            }
            treeModel.removeNodeFromParent(newGridNode);
        }

        // The loop finds the first child whose name sorts after newName. For children Alpha and
        // Gamma with newName Beta, Beta < Alpha is false and Beta < Gamma is true, so insert = 1.
        // If no child sorts after it, or the section is empty, insert stays at the child count and
        // the node is appended.
        int sz = gridSection.getChildCount();
        int insert = sz;
        for (int i = 0; i < sz; ++i) {
            ProjectListTreeNode n = (ProjectListTreeNode)gridSection.getChildAt(i);
            NodeData user = (NodeData)n.getUserObject();
            if (DataUtil.getCollator().compare(newName, user.getElement().getName()) < 0) {
                insert = i;
                break;
            }
        }

        // The entry keeps gridType as its value alongside the name, which ties the node to its
        // data type.
        ProjectEntry data = new ProjectEntry();
        data.setName(newName);
        data.setValue(gridType);
        NodeData nodeData = new NodeData(NodeType.GRID, data);
        ProjectListTreeNode newNode = new ProjectListTreeNode(nodeData);
        treeModel.insertNodeInto(newNode, gridSection, insert);
        // Selection and scrolling are touched only when getViewMode() returns 0. Even then,
        // the selection moves only if a removed node had been selected.
        if (getViewMode() == 0) {
            // The path is built after insertion, because getPathToRoot walks parents from the node
            // up and only reaches the root once the node is attached.
            TreePath path = new TreePath(treeModel.getPathToRoot(newNode));
            if (restoreSelection) {
                getNodeManager().setSelectionPath(path);
            }
            // Scrolling happens in view mode 0 even when nothing was selected before.
            getNodeManager().scrollPathToVisible(path);
        }
    }
}
