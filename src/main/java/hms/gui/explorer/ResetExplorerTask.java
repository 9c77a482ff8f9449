/*
 * Releases what the explorer panel holds for the open project. It clears the project reference,
 * detaches each handler or panel that is set, and clears the entry and node maps. If tabs exist,
 * it closes the open view, empties the tabs and removes the models from all three trees.
 */
package hms.gui.explorer;

// Reset and disposes of available resources occupied by the explorer panel.
class ResetExplorerTask implements Runnable {
	final ExplorerPanel owner;

	ResetExplorerTask(ExplorerPanel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.project = null;

		// Each field is detached and then set to null, and the null check before it lets a second
		// reset, or one before setup, skip fields that are not set.
		if (owner.basinPanelBase != null) {
			owner.basinPanelBase.detach();
			owner.basinPanelBase = null;
		}

		if (owner.basinPanelMet != null) {
			owner.basinPanelMet.detach();
			owner.basinPanelMet = null;
		}

		if (owner.depthAreaHandler != null) {
			owner.depthAreaHandler.detach();
			owner.depthAreaHandler = null;
		}

		if (owner.basinPanelReach != null) {
			owner.basinPanelReach.detach();
			owner.basinPanelReach = null;
		}

		if (owner.forecastHandler != null) {
			owner.forecastHandler.detach();
			owner.forecastHandler = null;
		}

		if (owner.basinPanel != null) {
			owner.basinPanel.detach();
			owner.basinPanel = null;
		}

		if (owner.basinPanelSource != null) {
			owner.basinPanelSource.detach();
			owner.basinPanelSource = null;
		}

		if (owner.ensembleHandler != null) {
			owner.ensembleHandler.detach();
			owner.ensembleHandler = null;
		}

		if (owner.basinNodeHandler != null) {
			// This handler is released with unregister, not detach.
			owner.basinNodeHandler.unregister();
			owner.basinNodeHandler = null;
		}

		if (owner.basinDataHandler != null) {
			owner.basinDataHandler.detach();
			owner.basinDataHandler = null;
		}

		if (owner.basinPanelCanopy != null) {
			owner.basinPanelCanopy.detach();
			owner.basinPanelCanopy = null;
		}

		if (owner.pairedDataHandler != null) {
			owner.pairedDataHandler.detach();
			owner.pairedDataHandler = null;
		}

		if (owner.basinPanelLoss != null) {
			owner.basinPanelLoss.detach();
			owner.basinPanelLoss = null;
		}

		// Clear maps.
		owner.clearBasinEntries();
		owner.clearMetEntries();
		owner.clearOptimizationNodes();
		owner.clearMonteCarloNodes();
		owner.clearFrequencyNodes();
		owner.clearProjectEntries();

		// Clear tabs and trees.
		if (owner.mainTabs != null) {
			// The open view is closed before the tabs are emptied and the tree models dropped.
			owner.closeProject2();

			owner.mainTabs.removeAll();

			owner.projectTree.setModel(null);
			owner.computeTree.setModel(null);
			owner.resultsTree.setModel(null);
		}
	}
}
