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
 * Adds an ensemble analysis node to the explorer tree.
 */
public class AddEnsembleAnalysisNode extends ExplorerTask {

    private final String name;

    /**
     * Constructor.
     *
     * @param n Ensemble name.
     */
    public AddEnsembleAnalysisNode(final String n) {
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
        // Taken before the group insert so that it reflects the tree as it was.
        if (childCount == 0) {
            exp = true;
        }

        // Create the Ensemble node if this is the first ensemble analysis node.

        if (getExplorerTree().findNode(Messages.get("PE3_Ensemble")) == null) {

            // Create the node.

            final ProjectEntry gas3 = new ProjectEntry();
            // The same localized title is used by findNode below; a mismatch leaves ensemble null.
            gas3.setName(Messages.get("PE3_Ensemble"));

            final NodeData nodeData2 = new NodeData(NodeType.UNDEFINED, gas3);

            // Add the node.

            explorerTreeModel.insertNodeInto(new ExplorerNode(nodeData2), root, getExplorerTree().getInsertIndex(gas3.getName()));
        }

        // Add the Ensemble Analysis node - maintain alphabetical order.

        final ExplorerNode ensemble = getExplorerTree().findNode(Messages.get("PE3_Ensemble"));

        int index;
        // Appends by default; the loop moves the index before the first larger name.
        index = ensemble.getChildCount();

        for (int i = 0; i < ensemble.getChildCount(); i++) {
            final ExplorerNode obj = (ExplorerNode) ensemble.getChildAt(i);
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
        // Display info holds the analysis name with empty secondary fields and null as the last
        // argument.
        entry.setValue(new DataDisplayInfo(ComputeType.ENSEMBLE_ANALYSIS, name, "", "", "", null));

        final NodeData node = new NodeData(NodeType.ENSEMBLE_ANALYSIS, entry);

        // Add the node.

        explorerTreeModel.insertNodeInto(new ExplorerNode(node), ensemble, index);

        // Expand root (must be the last step).

        if (exp) {
            // Kept last so the root is expanded only once it already has children to show.
            getExplorerTree().expandRow(0);
        }
    }
}
