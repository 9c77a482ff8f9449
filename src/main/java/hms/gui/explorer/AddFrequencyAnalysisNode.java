package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.DataUtil;
import hms.model.project.ComputeType;
import hms.model.project.ProjectEntry;

import java.util.Objects;

/**
 * Adds a frequency analysis node to the explorer tree.
 */
public class AddFrequencyAnalysisNode extends ExplorerTask {

    private final String name;

    /**
     * Constructor.
     *
     * @param n The Frequency Analysis node name.
     */
    public AddFrequencyAnalysisNode(String n) {
        name = n;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {

        // Setup.

        final ExplorerTreeModel explorerTreeModel = (ExplorerTreeModel) Objects.requireNonNull(getExplorerTree()).getModel();
        final ExplorerNode root = (ExplorerNode) explorerTreeModel.getRoot();
        boolean exp = false;

        // If this is the first node being added - expand root.

        int childCount = root.getChildCount();
        // Recorded before the Frequency group is inserted.
        if (childCount == 0) {
            exp = true;
        }

        // Create the Frequency node if this is the first frequency analysis node.

        if (getExplorerTree().findNode(Messages.get("PE3_Frequency")) == null) {

            // Create the node.

            final ProjectEntry gas = new ProjectEntry();
            // Must match the title passed to findNode below or frequencyAnalysis is null.
            gas.setName(Messages.get("PE3_Frequency"));

            final NodeData nodeData = new NodeData(NodeType.UNDEFINED, gas);

            // Add the node.

            explorerTreeModel.insertNodeInto(new ExplorerNode(nodeData), root, getExplorerTree().getInsertIndex(gas.getName()));
        }

        // Add the Frequency Analysis node - maintain alphabetical order.

        final ExplorerNode frequencyAnalysis = getExplorerTree().findNode(Messages.get("PE3_Frequency"));

        int index;
        // Appends unless a later name is found.
        index = frequencyAnalysis.getChildCount();

        for (int i = 0; i < frequencyAnalysis.getChildCount(); i++) {
            final ExplorerNode obj = (ExplorerNode) frequencyAnalysis.getChildAt(i);
            final NodeData data = (NodeData) obj.getUserObject();
            final String s1 = data.getEntry().getName();
            if (DataUtil.getComparator().compare(name, s1) < 0) {
                index = i;
                break;
            }
        }

        // Create the node data.

        final ProjectEntry entry = new ProjectEntry();
        entry.setName(name);
        // Display info names the analysis, leaving the other fields empty.
        entry.setValue(new DataDisplayInfo(ComputeType.FREQUENCY_ANALYSIS, name, "", "", "", null));

        final NodeData node = new NodeData(NodeType.FREQUENCY_ANALYSIS, entry);

        // Add the node.

        explorerTreeModel.insertNodeInto(new ExplorerNode(node), frequencyAnalysis, index);

        // Expand root (must be the last step).

        if (exp) {
            // Kept last so the expanded root already shows its new children.
            getExplorerTree().expandRow(0);
        }
    }
}
