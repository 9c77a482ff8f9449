package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

/**
 * This class fires the AddDepthAreaNode task.
 */
public class AddDepthAreaNode extends ExplorerTask {

    private String name;

    /**
     * Constructor.
     *
     * @param n Node name.
     */
    public AddDepthAreaNode(String n) {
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

        // If this is the first area being added - expand root.

        int childCount = root.getChildCount();
        // Recorded before the Depth Area group is added, because that insert makes the root
        // non-empty.
        if (childCount == 0) {
            exp = true;
        }

        // Create the Depth Area node (if it doesn't exist).

        if (getDepthTree().findNodeByTitle(Messages.get("PE2_DepthArea")) == null) {

            // Create the node data.

            final ProjectEntry depthEntry = new ProjectEntry();
            // The group is found again by this localized title, so the name used here and in the
            // lookups must match.
            depthEntry.setName(Messages.get("PE2_DepthArea"));
            final NodeData nodeData = new NodeData(NodeType.DA_ANALYSES, depthEntry);

            // Add the node.

            depthTreeModel.insertNodeInto(new AnalysisTreeNode(nodeData), root, getDepthTree().getInsertIndex(depthEntry.getName()));
        }

        // Add the DA node - maintain alphabetical order.

        final AnalysisTreeNode depthArea = getDepthTree().findNodeByTitle(Messages.get("PE2_DepthArea"));

        int index;
        // Defaults to the end when the new name sorts after every existing child.
        index = depthArea.getChildCount();

        for (int i = 0; i < depthArea.getChildCount(); i++) {
            final AnalysisTreeNode obj = (AnalysisTreeNode) depthArea.getChildAt(i);
            final NodeData data = (NodeData) obj.getUserObject();
            final String s1 = data.getEntry().getName();
            // Ties with an existing name fall through, so a duplicate name goes after its equal.
            if (DataUtil.getComparator().compare(name, s1) < 0) {
                index = i;
                break;
            }
        }

        // Create the node data.

        final ProjectEntry entry = new ProjectEntry();
        entry.setName(name);

        // This local is never read.
        Object da = null;

        final NodeData node = new NodeData(NodeType.DEPTH_AREA_ANALYSIS, entry);

        // Add the node.

        depthTreeModel.insertNodeInto(new AnalysisTreeNode(node), depthArea, index);

        // Expand root.

        if (exp) {
            // Row 0 is the root row; expanding it after the inserts shows the new group.
            getDepthTree().expandRow(0);
        }
    }
}
