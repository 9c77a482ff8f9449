package hms.gui.explorer;

import hms.Messages;

import java.util.Objects;

// Update tree explorer with the removed V3 ensemble node.
public class RemoveEnsembleV3NodeTask extends ExplorerTask {
	private final String ensembleName;

	public RemoveEnsembleV3NodeTask(String ensembleName) {
		this.ensembleName = ensembleName;
	}

	@Override
	public void run() {
		ExplorerTreeModel treeModel = (ExplorerTreeModel) Objects.requireNonNull(getResultsTree()).getModel();

		// Find ensemble root node.
		ExplorerNode ensembleFolderNode = getResultsTree().findRootChild(Messages.getText("PE3_Ensemble"));

		// Find ensemble node.
		ExplorerNode ensembleNode = getResultsTree().findEnsembleNode(ensembleName);

		if (ensembleNode != null) {
			// Remove ensemble.
			Objects.requireNonNull(getExplorer()).adjustLoadDepth(true);
			treeModel.removeNodeFromParent(ensembleNode);

			// Remove folder.
			if (ensembleFolderNode.getChildCount() == 0) {
				treeModel.removeNodeFromParent(ensembleFolderNode);
			}
			// Both removals sit inside one load-depth bracket.
			getExplorer().adjustLoadDepth(false);

			// Reset the explorer view for this selection count.
			if (getViewMode() == 2) {
				getExplorer().closeProject2();
			}
		}
	}
}
