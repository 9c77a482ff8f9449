/*
 * Renames the project at the root of the project, compute and results trees by setting each root's
 * value to one new project node built from the name. It then reloads the branch panel if one
 * exists. Each model and root is cast to the explorer's own types, so a different model class
 * fails with ClassCastException.
 */
package hms.gui.explorer;

import javax.swing.tree.TreePath;

import hms.NodeData;
import hms.NodeType;
import hms.model.project.ProjectEntry;

/**
 * Updates the name of the root nodes of the
 * <br/> explorer trees and refreshes the filter panel.
 */
class ProjectNameUpdateTask implements Runnable {
	final String name;
	final ExplorerPanel explorer;

	ProjectNameUpdateTask(ExplorerPanel explorer, String name) {
		this.explorer = explorer;
		this.name = name;
	}

	@Override
	public void run() {
		ProjectEntry pe = new ProjectEntry();
		pe.setName(name);
		NodeData nd = new NodeData(NodeType.PROJECT, pe);
		ProjectTreeModel ptm = (ProjectTreeModel) explorer.getProjectTree().getModel();
		ProjectListTreeNode root = (ProjectListTreeNode) ptm.getRoot();
		// valueForPathChanged on the root path lets each model update its root and notify tree
		// listeners, as the Swing tree models do.
		ptm.valueForPathChanged(new TreePath(ptm.getPathToRoot(root)), nd);
		DepthTreeModel dtm = (DepthTreeModel) explorer.getComputeTree().getModel();
		AnalysisTreeNode droot = (AnalysisTreeNode) dtm.getRoot();
		dtm.valueForPathChanged(new TreePath(dtm.getPathToRoot(droot)), nd);
		ExplorerTreeModel etm = (ExplorerTreeModel) explorer.getResultsTree().getModel();
		ExplorerNode eroot = (ExplorerNode) etm.getRoot();
		etm.valueForPathChanged(new TreePath(etm.getPathToRoot(eroot)), nd);
		if (explorer.branchPanel != null) {
			explorer.branchPanel.reload();
		}
	}

}
