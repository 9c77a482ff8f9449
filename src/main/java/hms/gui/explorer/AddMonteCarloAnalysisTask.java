package hms.gui.explorer;

import hms.gui.results.DataDisplayInfo;

/**
 * Add a Monte Carlo analysis run in the Explorer Tree.
 */
public class AddMonteCarloAnalysisTask extends ExplorerTask {

    private String analysisName;

    public AddMonteCarloAnalysisTask(final String analysisRunName) {
        this.analysisName = analysisRunName;
    }

    @Override
    public void run() {
        // Get tree-model ref.
        final ExplorerTreeModel treeModel = (ExplorerTreeModel) getExplorerTree().getModel();

        final ExplorerNode rootNode = (ExplorerNode) treeModel.getRoot();
        // Captured before the folder insert so the later expandRow only fires when the tree
        // started with no rows.
        final boolean wasEmpty = (rootNode.getChildCount() == 0);

        // If this is the first analysis node, add the uncertainty folder.
        if (getExplorerTree().findNode(hms.Messages.get("PE3_Uncertainty")) == null) {
            final hms.model.project.ProjectEntry pe = new hms.model.project.ProjectEntry();
            pe.setName(hms.Messages.get("PE3_Uncertainty"));
            final hms.NodeData data = new hms.NodeData(hms.NodeType.UNDEFINED, pe);
            final ExplorerNode newNode = new ExplorerNode(data);
            treeModel.insertNodeInto(newNode, rootNode, getExplorerTree().indexOfNode(pe.getName()));
        }

        // Look for the position to insert the name after
        final ExplorerNode ensNode = getExplorerTree().findNode(hms.Messages.get("PE3_Uncertainty"));
        final int count = ensNode.getChildCount();
        int position = count;

        for (int i = 0; i < count; i++) {
            final ExplorerNode child = (ExplorerNode) ensNode.getChildAt(i);
            final hms.NodeData childData = (hms.NodeData) child.getUserObject();

            // Keeps uncertainty children sorted by the data name comparator; ties go after
            // existing entries.
            if (hms.model.data.DataUtil.getNameComparator().compare(analysisName, childData.getEntry().getName()) < 0) {
                position = i;
                break;
            }
        }

        // Create a node containing analysis-run name.
        final hms.model.project.ProjectEntry pe = new hms.model.project.ProjectEntry();
        pe.setName(analysisName);

        // add empty data info lines...
        final DataDisplayInfo ddi = new DataDisplayInfo(hms.model.project.ComputeType.MONTE_CARLO, analysisName, "", "", "", null);

        // Attaches placeholder display info with blank fields and the Monte Carlo compute type, so
        // the node can carry result info before any run.
        pe.setValue(ddi);

        final hms.NodeData children = new hms.NodeData(hms.NodeType.UNCERTAINTY_ANALYSIS, pe);
        final ExplorerNode newNode = new ExplorerNode(children);

        // Insert it in the position we found earlier.
        treeModel.insertNodeInto(newNode, ensNode, position);

        // If the tree was empty, expand the first row.
        if (wasEmpty)
            getExplorerTree().expandRow(0);
    }
}
