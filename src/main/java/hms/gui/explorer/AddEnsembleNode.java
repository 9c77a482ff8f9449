package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

import java.util.Objects;

/**
 * Adds an ensemble analysis node to the depth tree.
 */
public class AddEnsembleNode extends ExplorerTask {

    private final String name;

    /**
     * Constructor.
     *
     * @param n Ensemble name.
     */
    public AddEnsembleNode(final String n) {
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
        // Checked before the Ensemble group is inserted, which would make the count non-zero.
        if (childCount == 0) {
            exp = true;
        }

        // Create the Ensemble node if it doesn't exist.

        if (getDepthTree().findNodeByTitle(Messages.get("PE2_Ensemble")) == null) {

            // Create the node data.

            final ProjectEntry gas = new ProjectEntry();
            gas.setName(Messages.get("PE2_Ensemble"));

            // The group node is typed UNDEFINED; only its children carry ENSEMBLE_ANALYSIS.
            final NodeData nodeData1 = new NodeData(NodeType.UNDEFINED, gas);

            // Add the node.

            depthTreeModel.insertNodeInto(new AnalysisTreeNode(nodeData1), root, getDepthTree().getInsertIndex(gas.getName()));
        }

        // Add the Ensemble node - maintain alphabetical order.

        final AnalysisTreeNode ensemble = getDepthTree().findNodeByTitle(Messages.get("PE2_Ensemble"));

        int index;
        // Defaults to appending after the last child.
        index = ensemble.getChildCount();

        for (int i = 0; i < ensemble.getChildCount(); i++) {
            final AnalysisTreeNode obj = (AnalysisTreeNode) ensemble.getChildAt(i);
            final NodeData data = (NodeData) obj.getUserObject();
            final String s = data.getEntry().getName();

            // Strictly less than zero, so equal names keep insertion order with the new one placed
            // after.
            if (DataUtil.getComparator().compare(name, s) < 0) {
                index = i;
                break;
            }
        }

        // Create the node data.

        final ProjectEntry entry = new ProjectEntry();
        entry.setName(name);

        final NodeData node = new NodeData(NodeType.ENSEMBLE_ANALYSIS, entry);

        // Add the node.

        depthTreeModel.insertNodeInto(new AnalysisTreeNode(node), ensemble, index);

        // Expand root (must be the last step).

        if (exp) {
            // Row 0 is the root; this runs only when the tree was empty.
            getDepthTree().expandRow(0);
        }
    }
}
