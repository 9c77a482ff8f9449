package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.DataUtil;
import hms.model.project.ComputeType;
import hms.model.project.ProjectEntry;

/**
 * This class fires the AddDepthAreaAnalysisNode task.
 */
public class AddDepthAreaAnalysisNode extends ExplorerTask {

    private String name;

    /**
     * Constructor.
     *
     * @param n Node name.
     */
    public AddDepthAreaAnalysisNode(String n) {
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

        // If this is the first area being added - expand root.

        int childCount = root.getChildCount();
        // Measured before the group node is inserted, since that insert changes the count.
        if (childCount == 0) {
            exp = true;
        }

        // Create the Depth Area node (if it doesn't exist).

        if (getExplorerTree().findNode(Messages.get("PE3_DepthArea")) == null) {

            // Create the node.

            final ProjectEntry gas2 = new ProjectEntry();
            // Must match the title passed to findNode below, or depthAnalyses is null.
            gas2.setName(Messages.get("PE3_DepthArea"));
            final NodeData nodeData3 = new NodeData(NodeType.DA_ANALYSES, gas2);

            // Add the node.

            explorerTreeModel.insertNodeInto(new ExplorerNode(nodeData3), root, getExplorerTree().getInsertIndex(gas2.getName()));
        }

        // Add the Depth Area Analysis node - maintain alphabetical order.

        final ExplorerNode depthAnalyses = getExplorerTree().findNode(Messages.get("PE3_DepthArea"));

        int index;
        // Defaults to the end when the name sorts after all existing analyses.
        index = depthAnalyses.getChildCount();

        for (int i = 0; i < depthAnalyses.getChildCount(); i++) {
            final ExplorerNode obj = (ExplorerNode) depthAnalyses.getChildAt(i);
            final NodeData data = (NodeData) obj.getUserObject();
            final String s = data.getEntry().getName();
            if (DataUtil.getComparator().compare(name, s) < 0) {
                index = i;
                break;
            }
        }

        // Create the node data.

        final ProjectEntry entry = new ProjectEntry();
        entry.setName(name);
        // The display info carries the analysis name; the three empty strings and null mean no
        // further detail.
        entry.setValue(new DataDisplayInfo(ComputeType.DEPTH_AREA, name, "", "", "", null));

        final NodeData node = new NodeData(NodeType.DEPTH_AREA_ANALYSIS, entry);

        // Add the node.

        explorerTreeModel.insertNodeInto(new ExplorerNode(node), depthAnalyses, index);

        // Expand root (must be the last step).

        if (exp) {
            // Expanding before the inserts would open a root that still has no visible children.
            getExplorerTree().expandRow(0);
        }
    }
}
