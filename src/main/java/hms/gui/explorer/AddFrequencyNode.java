package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

import java.util.Objects;

/**
 * This class fires the AddFrequencyNode task.
 */
public class AddFrequencyNode extends ExplorerTask {

    private final String name;
    /**
     * Resolved once per task instance, when the task is constructed.
     */
    private final String frequencyLabel = Messages.get("PE2_Frequency");

    /**
     * Constructor.
     *
     * @param n Node name.
     */
    public AddFrequencyNode(final String n) {
        name = n;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {

        // Setup.

        final DepthTreeModel depthTreeModel = (DepthTreeModel) Objects.requireNonNull(getDepthTree()).getModel();
        final AnalysisTreeNode root = (AnalysisTreeNode) depthTreeModel.getRoot();
        boolean exp = false;

        // If this is the first node being added - expand root.

        int childCount = root.getChildCount();
        // Read before the Frequency group insert, which alters the count.
        if (childCount == 0) {
            exp = true;
        }

        // Create the Frequency node if it doesn't exist.

        if (getDepthTree().findNodeByTitle(frequencyLabel) == null) {

            // Create the node data.

            final ProjectEntry gas = new ProjectEntry();
            gas.setName(frequencyLabel);

            // Groups are UNDEFINED; children are FREQUENCY_ANALYSIS.
            final NodeData nodeData1 = new NodeData(NodeType.UNDEFINED, gas);

            // Add the node.

            depthTreeModel.insertNodeInto(new AnalysisTreeNode(nodeData1), root, getDepthTree().getInsertIndex(gas.getName()));
        }

        // Add the Frequency node - maintain alphabetical order.

        final AnalysisTreeNode frequencyAnalysis = getDepthTree().findNodeByTitle(frequencyLabel);

        int index;
        // Defaults to appending at the end.
        index = frequencyAnalysis.getChildCount();

        for (int i = 0; i < frequencyAnalysis.getChildCount(); i++) {
            final AnalysisTreeNode obj = (AnalysisTreeNode) frequencyAnalysis.getChildAt(i);
            final NodeData data = (NodeData) obj.getUserObject();
            final String s1 = data.getEntry().getName();
            // The first strictly greater name marks the slot; duplicates go after their equal.
            if (DataUtil.getComparator().compare(name, s1) < 0) {
                index = i;
                break;
            }
        }

        // Create the node data.

        final ProjectEntry entry = new ProjectEntry();
        entry.setName(name);

        final NodeData node = new NodeData(NodeType.FREQUENCY_ANALYSIS, entry);

        // Add the node.

        depthTreeModel.insertNodeInto(new AnalysisTreeNode(node), frequencyAnalysis, index);

        // Expand root.

        if (exp) {
            // Row 0 is the root; this happens only when the tree started empty.
            getDepthTree().expandRow(0);
        }
    }
}
