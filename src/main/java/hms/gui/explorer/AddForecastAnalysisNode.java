package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.DataUtil;
import hms.model.project.ComputeType;
import hms.model.project.ProjectEntry;

/**
 * Adds a forecast node to the explorer tree.
 */
public class AddForecastAnalysisNode extends ExplorerTask {

    private String name;

    /**
     * Constructor.
     *
     * @param n Forecast name.
     */
    public AddForecastAnalysisNode(String n) {
        name = n;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {

        // Setup.

        final ExplorerTreeModel explorerTreeModel = (ExplorerTreeModel) getExplorerTree().getModel();
        final ExplorerNode root = (ExplorerNode) explorerTreeModel.getRoot();
        boolean exp = false;

        // If this is the first forecast being added - expand root.

        int childCount = root.getChildCount();
        if (childCount == 0) {
            // Captured before the group node is inserted.
            exp = true;
        }

        // Create the Forecasts node if this is the first forecast node.

        if (getExplorerTree().findNode(Messages.get("PE3_Forecasts")) == null) {

            // Create the node.

            final ProjectEntry gas3 = new ProjectEntry();
            gas3.setName(Messages.get("PE3_Forecasts"));

            final NodeData nodeData2 = new NodeData(NodeType.UNDEFINED, gas3);

            // Add the node.

            explorerTreeModel.insertNodeInto(new ExplorerNode(nodeData2), root, getExplorerTree().getInsertIndex(gas3.getName()));
        }

        // Add the Forecast Analysis node - maintain alphabetical order.

        final ExplorerNode forecastAnalysis = getExplorerTree().findNode(Messages.get("PE3_Forecasts"));

        int index;
        // Appends by default.
        index = forecastAnalysis.getChildCount();

        for (int i = 0; i < forecastAnalysis.getChildCount(); i++) {
            final ExplorerNode obj = (ExplorerNode) forecastAnalysis.getChildAt(i);
            final NodeData data = (NodeData) obj.getUserObject();
            // Children are ordered by the display info name rather than the entry name, because
            // alternative nodes have entry names such as "F (alt)" while their display name stays
            // "F".
            final DataDisplayInfo ddi = (DataDisplayInfo) data.getEntry().getValue();
            final String s1 = ddi.getComputeName();
            if (DataUtil.getComparator().compare(name, s1) < 0) {
                index = i;
                break;
            }
        }

        // Create the node data.

        final ProjectEntry entry = new ProjectEntry();
        entry.setName(name);
        // The empty alternative field marks the plain forecast node before any alternative is
        // added.
        entry.setValue(new DataDisplayInfo(ComputeType.FORECAST, name, "", "", "", null));

        final NodeData node = new NodeData(NodeType.FORECAST_ALTERNATIVE, entry);

        // Add the node.

        explorerTreeModel.insertNodeInto(new ExplorerNode(node), forecastAnalysis, index);

        // Expand root (must be the last step).

        if (exp) {
            // Done last so the expansion shows the inserted nodes.
            getExplorerTree().expandRow(0);
        }
    }
}
