/*
 * Adds or replaces a paired-data table node in the project tree, under the section for its table
 * type, keeping each section in collator order. run() maps tableType to a localized section label,
 * then removes any node of that type named oldName or newName and notes whether either one was
 * selected. It then inserts a PAIRED_DATA_TABLE node at its sorted position. All edits go through
 * the ProjectTreeModel from getNodeManager().
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

/**
 * Adds a paired data node to the tree. 
 *
 */
public class AddPairedDataTask extends ExplorerTask {

    /**
     * Name of a node to remove before inserting, so a rename replaces the old entry.
     */
    private final String oldName;
    /**
     * Name of the inserted node; it also decides the node's position among its siblings.
     */
    private final String newName;
    /**
     * Chooses the section and limits the node lookups to that table type.
     */
    private final PairedDataType tableType;

    /**
     * Construct an instance.
     * @param oldName The original name of the node if it exists in the tree.
     * @param newName The name of the new node to add.
     * @param tableType The type of table of the node.
     */
    public AddPairedDataTask(String oldName, String newName, PairedDataType tableType) {
        this.oldName = oldName;
        this.newName = newName;
        this.tableType = tableType;
    }

    @Override
    public void run() {
        ProjectTreeModel treeModel = (ProjectTreeModel)getNodeManager().getModel();
        // dataSection stays null if tableType matches none of the branches below.
        ProjectListTreeNode dataSection = null;
        // Each PairedDataType maps to one message key, and findPairedDataSection finds the section
        // by that label text.
        if (tableType.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_StorDis"));
        } else if (tableType.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_ElevStor"));
        } else if (tableType.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_ElevArea"));
        } else if (tableType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_ElevDis"));
        } else if (tableType.equals(PairedDataType.UHG_TABLE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_Hydrographs"));
        } else if (tableType.equals(PairedDataType.PERCENT_TABLE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_PercentGraph"));
        } else if (tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_Xsect"));
        } else if (tableType.equals(PairedDataType.INFLOW_LAG_TABLE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_InflowLag"));
        } else if (tableType.equals(PairedDataType.OUTFLOW_K_TABLE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_OutflowK"));
        } else if (tableType.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_InfDiv"));
        } else if (tableType.equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_ElevWidth"));
        } else if (tableType.equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_ElevPerimeter"));
        } else if (tableType.equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_DiamPercent"));
        } else if (tableType.equals(PairedDataType.AREA_REDUCTION_FACTOR)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_AreaReduce"));
        } else if (tableType.equals(PairedDataType.DURATION_PRECIP)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_DurationPrecip"));
        } else if (tableType.equals(PairedDataType.ATI_MELTRATE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_AtiMelt"));
        } else if (tableType.equals(PairedDataType.ATI_COLDRATE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_AtiCold"));
        } else if (tableType.equals(PairedDataType.PERCENT_PATTERN)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_PercentPattn"));
        } else if (tableType.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_ParameterPattn"));
        } else if (tableType.equals(PairedDataType.STORAGE_PATTERN)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_StoragePattern"));
        } else if (tableType.equals(PairedDataType.ELEVATION_PATTERN)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_ElevationPattern"));
        } else if (tableType.equals(PairedDataType.DAILY_ELEVATION_PATTERN)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_DailyElevationPattern"));
        } else if (tableType.equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_Probability"));
        } else if (tableType.equals(PairedDataType.PARAMETER_VALUE)) {
            dataSection = getNodeManager().findPairedDataSection(Messages.getText("PE1_ParameterValue"));
        }

        boolean restoreSelection = false;
        // The match uses both name and table type, so a table of another type with the same name
        // stays in the tree.
        ProjectListTreeNode oldDataNode = getNodeManager().findPairedDataNode(oldName, tableType);
        if (oldDataNode != null) {
            TreePath path = new TreePath(treeModel.getPathToRoot(oldDataNode));
            if (getNodeManager().isPathSelected(path)) {
                restoreSelection = true;
            }
            treeModel.removeNodeFromParent(oldDataNode);
        }

        // Removes a node already named newName, so the insert below never leaves two entries with
        // that name.
        ProjectListTreeNode newDataNode = getNodeManager().findPairedDataNode(newName, tableType);
        if (newDataNode != null) {
            TreePath path = new TreePath(treeModel.getPathToRoot(newDataNode));
            if (getNodeManager().isPathSelected(path)) {
                restoreSelection = true;
            }
            treeModel.removeNodeFromParent(newDataNode);
        }

        // Scans for the first child that sorts after newName. For children Inflow and Storage with
        // newName Outflow, insert becomes 1, placing it between them. If no child sorts after it,
        // insert keeps the child count and the node goes last.
        int sz = dataSection.getChildCount();
        int insert = sz;
        for (int i = 0; i < sz; ++i) {
            ProjectListTreeNode n = (ProjectListTreeNode)dataSection.getChildAt(i);
            NodeData user = (NodeData)n.getUserObject();
            if (DataUtil.getCollator().compare(newName, user.getElement().getName()) < 0) {
                insert = i;
                break;
            }
        }

        // tableType is kept as the entry's value, which ties the node to its table type.
        ProjectEntry data = new ProjectEntry();
        data.setName(newName);
        data.setValue(tableType);
        NodeData nodeData = new NodeData(NodeType.PAIRED_DATA_TABLE, data);
        ProjectListTreeNode newNode = new ProjectListTreeNode(nodeData);
        treeModel.insertNodeInto(newNode, dataSection, insert);
        // Selection and scrolling happen only when getViewMode() returns 0. The selection is
        // set only if a removed node had been selected.
        if (getViewMode() == 0) {
            // Built after insertNodeInto, so the path runs from the root to the new node.
            TreePath path = new TreePath(treeModel.getPathToRoot(newNode));
            if (restoreSelection) {
                getNodeManager().setSelectionPath(path);
            }
            getNodeManager().scrollPathToVisible(path);
        }
    }
}
