package hms.gui.explorer;

/**
 * Add an uncertainty analysis node to the explorer tree.
 */
public class AddUncertaintyAnalysisTask extends ExplorerTask {

    private String analysisName;

    public AddUncertaintyAnalysisTask(final String analysisName) {
        this.analysisName = analysisName;
    }

    @Override
    public void run() {
        // Get tree-model ref.
        final DepthTreeModel treeModel = (DepthTreeModel) analysisTree().getModel();

        final hms.gui.explorer.AnalysisTreeNode rootNode = (hms.gui.explorer.AnalysisTreeNode) treeModel.getRoot();
        // Captured before any insert, so a folder node added below doesn't count; expansion only
        // happens on the tree's first population.
        final boolean wasEmpty = (rootNode.getChildCount() == 0);

        // If the uncertainty folder node doesn't exist, add it.
        if (analysisTree().findNode(hms.Messages.get("PE2_Uncertainty")) == null) {
            final hms.model.project.ProjectEntry pe = new hms.model.project.ProjectEntry();
            pe.setName(hms.Messages.get("PE2_Uncertainty"));
            final hms.NodeData data = new hms.NodeData(hms.NodeType.UNDEFINED, pe);
            final hms.gui.explorer.AnalysisTreeNode newNode = new hms.gui.explorer.AnalysisTreeNode(data);
            // The folder goes in at the index the tree reports for its name, keeping top-level
            // folders ordered.
            treeModel.insertNodeInto(newNode, rootNode, analysisTree().indexOfNode(pe.getName()));
        }

        // Look for the position to insert the name after
        final hms.gui.explorer.AnalysisTreeNode ensNode = analysisTree().findNode(hms.Messages.get("PE2_Uncertainty"));
        // Defaults to appending; a name that sorts after every existing child, or an empty folder,
        // lands at the end.
        final int count = ensNode.getChildCount();
        int position = count;

        for (int i = 0; i < count; i++) {
            final hms.gui.explorer.AnalysisTreeNode child =
                    (hms.gui.explorer.AnalysisTreeNode) ensNode.getChildAt(i);
            final hms.NodeData childData = (hms.NodeData) child.getUserObject();

            // Inserts before the first child whose name sorts after this one, so children stay
            // ordered by the data name comparator. Equal names go after existing ones.
            if (hms.model.data.DataUtil.getNameComparator().compare(analysisName, childData.getEntry().getName()) < 0) {
                position = i;
                break;
            }
        }

        // Create a node containing analysis-run name.
        final hms.model.project.ProjectEntry pe = new hms.model.project.ProjectEntry();
        pe.setName(analysisName);

        final hms.NodeData children = new hms.NodeData(hms.NodeType.UNCERTAINTY_ANALYSIS, pe);
        final hms.gui.explorer.AnalysisTreeNode newNode = new hms.gui.explorer.AnalysisTreeNode(children);

        // Insert it in the position we found earlier.
        treeModel.insertNodeInto(newNode, ensNode, position);

        // If the tree was empty, expand the first row.
        if (wasEmpty)
            analysisTree().expandRow(0);
    }
}
