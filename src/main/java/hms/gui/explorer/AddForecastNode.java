package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

/**
 * Adds a forecast node to the depth tree.
 */
public class AddForecastNode extends ExplorerTask {

    private String name;

    /**
     * Constructor.
     *
     * @param n Forecast name.
     */
    public AddForecastNode(String n) {
        name = n;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {

        // Setup.

        final DepthTreeModel depthTreeModel = (DepthTreeModel) getDepthTree().getModel();
        final AnalysisTreeNode root = (AnalysisTreeNode) depthTreeModel.getRoot();
        boolean exp = false;

        // If this is the first node being added - expand root.

        int childCount = root.getChildCount();
        // Sampled before the Forecast group is added to the root.
        if (childCount == 0) {
            exp = true;
        }

        // Create the Forecasts node if it doesn't exist.

        if (getDepthTree().findNodeByTitle(Messages.get("PE2_Forecast")) == null) {

            // Create the node data.

            final ProjectEntry gas = new ProjectEntry();
            gas.setName(Messages.get("PE2_Forecast"));

            // The group itself is UNDEFINED; forecast entries below it are FORECAST_ALTERNATIVE.
            final NodeData nodeData1 = new NodeData(NodeType.UNDEFINED, gas);

            // Add the node.

            depthTreeModel.insertNodeInto(new AnalysisTreeNode(nodeData1), root, getDepthTree().getInsertIndex(gas.getName()));
        }

        // Add the Forecast node - maintain alphabetical order.

        final AnalysisTreeNode forecastAnalysis = getDepthTree().findNodeByTitle(Messages.get("PE2_Forecast"));

        int index;
        // Defaults to the end of the group.
        index = forecastAnalysis.getChildCount();

        for (int i = 0; i < forecastAnalysis.getChildCount(); i++) {
            final AnalysisTreeNode obj = (AnalysisTreeNode) forecastAnalysis.getChildAt(i);
            final NodeData data = (NodeData) obj.getUserObject();
            final String s = data.getEntry().getName();
            // The first child that sorts after the new name gives the slot; equal names insert
            // after.
            if (DataUtil.getComparator().compare(name, s) < 0) {
                index = i;
                break;
            }
        }

        // Create the node data.

        final ProjectEntry entry = new ProjectEntry();
        entry.setName(name);

        final NodeData node = new NodeData(NodeType.FORECAST_ALTERNATIVE, entry);

        // Add the node.

        depthTreeModel.insertNodeInto(new AnalysisTreeNode(node), forecastAnalysis, index);

        // Expand root (must be the last step).

        if (exp) {
            // Row 0 is the root row.
            getDepthTree().expandRow(0);
        }
    }
}
