package hms.gui.explorer;

import javax.swing.tree.TreePath;

/**
 * Add a parameter node to the given uncertainty analysis in the explorer tree.
 */
public class AddUncertaintyParameterTask extends ExplorerTask {

    private String parameterName;

    public AddUncertaintyParameterTask(final String analysisNodeName) {
        // The stored name is the analysis node to attach to, not the parameter label, which is
        // generated in run.
        this.parameterName = analysisNodeName;
    }

    @Override
    public void run() {
        // Locate the analysis node.
        final hms.gui.explorer.AnalysisTreeNode node = analysisTree().findUncertaintyNode(parameterName);

        // If the analysis run exists, add the parameter-run to it.
        if (node != null) {
            final DepthTreeModel treeModel = (DepthTreeModel) analysisTree().getModel();

            // Create a node containing parameter name.
            final hms.model.project.ProjectEntry pe = new hms.model.project.ProjectEntry();

            // Label is the message text plus a 1-based ordinal: with 2 existing parameters the new
            // one is numbered 3. Numbers can repeat if children were removed earlier.
            pe.setName(hms.Messages.get("PE2_UncertaintyParam").concat(" " + Integer.toString(node.getChildCount() + 1)));

            final hms.NodeData children = new hms.NodeData(hms.NodeType.UNCERTAINTY_PARAMETER, pe);
            final hms.gui.explorer.AnalysisTreeNode newNode = new hms.gui.explorer.AnalysisTreeNode(children);

            // Append it to the analysis node.
            treeModel.insertNodeInto(newNode, node, node.getChildCount());

            // Expand the path to the analysis node.
            final TreePath treePath = new TreePath(treeModel.getPathToRoot(node));
            // Expands the analysis node, not the new parameter, so the added child becomes
            // visible.
            analysisTree().expandPath(treePath);
        }
    }
}
