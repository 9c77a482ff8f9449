/*
 * Adds a gage node to the project explorer tree, creating the time-series folder under the root
 * and the folder for the gage's type beneath it when either is missing. run stops at once if the
 * node manager already finds a gage with this name and type. Otherwise it works down the tree: the
 * folder, then the type folder, then the gage placed in collator order among its siblings, then
 * time-window children built from the registry's series for that gage. If the root had no children
 * before the folder went in, the first row is expanded at the end.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.GageType;
import hms.model.project.ProjectEntry;

public class GageNodeAdder extends ExplorerTask {
    private String gageName;
    private GageType dataType;

    public GageNodeAdder(String gageName, GageType dataType) {
        this.gageName = gageName;
        this.dataType = dataType;
    }

    @Override
    public void run() {
        ProjectListTreeNode tsNode = null;

        ProjectListTreeNode attrNode = null;

        // This early return lets the task run more than once for the same gage without adding a
        // second node.
        if (getNodeManager().findGageNode(gageName, dataType) != null) return;
        ProjectTreeModel model = (ProjectTreeModel) getNodeManager().getModel();
        ProjectListTreeNode node = null;
        tsNode = getNodeManager().findNode(Messages.getText("PE1_TS"));
        boolean expandOnInsert = false;
        if (tsNode == null) {
            ProjectListTreeNode root = (ProjectListTreeNode) model.getRoot();
            // The flag is set only when the folder is about to become the root's first child, so
            // expanding row 0 at the end opens exactly that new folder.
            if (root.getChildCount() == 0) expandOnInsert = true;
            ProjectEntry childEntry = new ProjectEntry();
            childEntry.setName(Messages.getText("PE1_TS"));
            tsNode = new ProjectListTreeNode(new NodeData(NodeType.TIME_SERIES, childEntry));
            model.insertNodeInto(tsNode, root, getNodeManager().rootIndexOf(childEntry.getName()));
        }
        // The folder is looked up again after any insertion, and this result is the parent used
        // for the type folder below.
        tsNode = getNodeManager().findNode(Messages.getText("PE1_TS"));

        // Type folders are found by the GageType itself, while gage nodes are matched by name and
        // type.
        attrNode = getNodeManager().findNode(dataType);

        if (attrNode == null) {
            // Entry for the tree node
            ProjectEntry attrEntry = new ProjectEntry();
            // Each listed GageType picks its own message key for the folder label and its own
            // NodeType, so the folder's label and the node's kind always come from the same
            // branch.
            if (dataType.equals(GageType.FLOW_GAGE)) {
                attrEntry.setName(Messages.getText("PE1_Discharge"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_DISCHARGE_GAGE, attrEntry));
            } else if (dataType.equals(GageType.PRECIP_GAGE)) {
                attrEntry.setName(Messages.getText("PE1_Precip"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_PRECIP_GAGE, attrEntry));
            } else if (dataType.equals(GageType.TEMPERATURE_GAGE)) {
                attrEntry.setName(Messages.getText("PE1_Temp"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_TEMPERATURE_GAGE, attrEntry));
            } else if (dataType.equals(GageType.SWE_GAGE)) {
                attrEntry.setName(Messages.getText("PE1_Swe"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_SWE_GAGE, attrEntry));
            } else if (dataType.equals(GageType.RADIATION)) {
                attrEntry.setName(Messages.getText("PE1_Radiation"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_SOLAR_GAGE, attrEntry));
            } else if (dataType.equals(GageType.CROP_COEFFICIENT)) {
                attrEntry.setName(Messages.getText("PE1_Crop"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_CROP_GAGE, attrEntry));
            } else if (dataType.equals(GageType.STAGE_GAGE)) {
                attrEntry.setName(Messages.getText("PE1_Stage"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_STAGE_GAGE, attrEntry));
            } else if (dataType.equals(GageType.WINDSPEED)) {
                attrEntry.setName(Messages.getText("PE1_Wind"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_WINDSPEED_GAGE, attrEntry));
            } else if (dataType.equals(GageType.AIR_PRESSURE)) {
                attrEntry.setName(Messages.getText("PE1_AirPressure"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_AIR_PRESSURE_GAGE, attrEntry));
            } else if (dataType.equals(GageType.HUMIDITY)) {
                attrEntry.setName(Messages.getText("PE1_Humidity"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_HUMIDITY_GAGE, attrEntry));
            } else if (dataType.equals(GageType.SEDIMENT_LOAD)) {
                attrEntry.setName(Messages.getText("PE1_Sediment"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_SEDIMENT_GAGE, attrEntry));
            } else if (dataType.equals(GageType.CONCENTRATION)) {
                attrEntry.setName(Messages.getText("PE1_Concentration"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_CONCENTRATION_GAGE, attrEntry));
            } else if (dataType.equals(GageType.ALTITUDE)) {
                attrEntry.setName(Messages.getText("PE1_Altitude"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_ALTITUDE_GAGE, attrEntry));
            } else if (dataType.equals(GageType.PERCENT)) {
                attrEntry.setName(Messages.getText("PE1_Percent"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_PERCENT_GAGE, attrEntry));
            } else if (dataType.equals(GageType.ET_GAGE)) {
                attrEntry.setName(Messages.getText("PE1_Evapotrans"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_ET_GAGE, attrEntry));
            } else if (dataType.equals(GageType.SUNSHINE_HOURS)) {
                attrEntry.setName(Messages.getText("PE1_Sunshine"));
                attrNode = new ProjectListTreeNode(new NodeData(NodeType.TS_SUNSHINE_GAGE, attrEntry));
            }
            // The folder's position among its siblings comes from gageIndexOf on its label, not
            // from the GageType.
            model.insertNodeInto(attrNode, tsNode, getNodeManager().gageIndexOf(attrEntry.getName()));
        }

        int insertAt;
        // insertAt starts at the child count, so a name that sorts after every existing gage is
        // appended at the end.
        int count = attrNode.getChildCount();
        insertAt = count;
        // The scan relies on siblings already being in collator order and stops at the first child
        // whose name is equal to or sorts after gageName. For example, with children "A" and "C",
        // the name "B" compares greater than "A", then less than "C", giving insertAt 1.
        for (int i = 0; i < count; i++) {
            node = (ProjectListTreeNode) attrNode.getChildAt(i);
            NodeData data = (NodeData) node.getUserObject();

            if (DataUtil.getCollator().compare(gageName, data.getElement().getName()) == 0) {
                // An equal name ends the scan with -1, which is passed unchanged to insertNodeInto
                // below.
                insertAt = -1;
                break;
            } else if (DataUtil.getCollator().compare(gageName, data.getElement().getName()) < 0) {
                insertAt = i;
                break;
            }
        }

        // Entry for the tree node
        ProjectEntry entry = new ProjectEntry();
        entry.setName(gageName);
        // The entry carries both the gage name and its GageType, the same pair used for the
        // existence check at the start.
        entry.setValue(dataType);
        NodeData data = new NodeData(NodeType.GAGE, entry);
        node = new ProjectListTreeNode(data);
        model.insertNodeInto(node, attrNode, insertAt);

        // The new gage node gets its time-window children from the registry's series for this name
        // and type.
        ProjectTreeBuilder.addTimeWindowNodes(ProjectDataRegistry.getGageData().getSeries(gageName, dataType), getNodeManager(), node);

        // This runs last so that the folder and every node beneath it are already in the model
        // when row 0 is expanded.
        if (expandOnInsert) getNodeManager().expandRow(0);
    }
}
