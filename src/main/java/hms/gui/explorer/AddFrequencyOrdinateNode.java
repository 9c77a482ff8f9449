/*
 * Adds a frequency ordinate child under the depth tree node of one frequency analysis. The child
 * is named with the first numbered label not already used by that analysis's ordinates in the
 * project model. The chosen name is stored both in the new node's entry and on the AnalysisPoint
 * given to the constructor. The node is appended as the last child rather than placed in sorted
 * order.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataStore;
import hms.model.frequency.AnalysisPoint;
import hms.model.project.ProjectEntry;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.tree.TreePath;

/**
 * This class fires the AddFrequencyOrdinateNode task.
 */
public class AddFrequencyOrdinateNode extends ExplorerTask {

    private final String analysisName;
    private final AnalysisPoint frequencyAnalysis;


    /**
     * Constructor.
     *
     * @param fa The AnalysisPoint reference.
     */
    public AddFrequencyOrdinateNode(AnalysisPoint fa) {
        analysisName = fa.getAnalysisName();
        frequencyAnalysis = fa;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {

        final AnalysisTreeNode root = Objects.requireNonNull(getDepthTree()).findFrequencyNode(analysisName);

        // With no frequency node for this analysis, nothing is added and the AnalysisPoint keeps
        // its ordinate name.
        if (root == null) {
            return;
        }

        // Setup.

        final DepthTreeModel depthTreeModel = (DepthTreeModel) getDepthTree().getModel();

        // Create the node data.

        final ProjectEntry entry = new ProjectEntry();

        List<String> names = DataStore.getProject().getFrequencyAnalysisManager().getAnalysis(analysisName)
                .getOrdinates().stream().map(AnalysisPoint::getOrdinateName).collect(Collectors.toList());
        String name = "";

        // Pick the first numbered ordinate name not already in use.

        for (int i = 0; i < root.getChildCount() + 1; i++) {
            // Candidates run from 1 to childCount + 1. With two children and the names numbered 1
            // and 2 taken, 3 is chosen; if every candidate is taken, the last one tried stays.
            name = Messages.get("PE2_FrequencyOrd").concat(" " + (i + 1));
            if (!names.contains(name)) {
                break;
            }
        }

        entry.setName(name);
        // Writing the name back onto the caller's AnalysisPoint keeps the model's ordinate label
        // equal to the tree node's label.
        frequencyAnalysis.setOrdinateName(name);
        final NodeData node = new NodeData(NodeType.FREQUENCY_ORDINATE, entry);

        // Add the node.

        final AnalysisTreeNode child = new AnalysisTreeNode(node);
        depthTreeModel.insertNodeInto(child, root, root.getChildCount());

        // Expand node.

        TreePath tp;
        // Expands the analysis node so the new last child is visible.
        tp = new TreePath(depthTreeModel.getPathToRoot(root));
        getDepthTree().expandPath(tp);
    }
}
