package hms.gui.explorer;

// Reset and disposes of available resources occupied by the explorer panel.
class ResetExplorerTask implements Runnable {
	final ExplorerPanel owner;

	ResetExplorerTask(ExplorerPanel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// The project reference is dropped first. After that, each panel is disposed and its field
		// nulled, so running this task again skips resources that are already released.
		owner.project = null;

		if (owner.basinPanelBase != null) {
			owner.basinPanelBase.dispose();
			owner.basinPanelBase = null;
		}

		if (owner.basinPanelMet != null) {
			owner.basinPanelMet.dispose();
			owner.basinPanelMet = null;
		}

		if (owner.panelHandler != null) {
			owner.panelHandler.dispose();
			owner.panelHandler = null;
		}

		if (owner.basinPanelReach != null) {
			owner.basinPanelReach.dispose();
			owner.basinPanelReach = null;
		}

		if (owner.nodeEditor != null) {
			owner.nodeEditor.dispose();
			owner.nodeEditor = null;
		}

		if (owner.basinPanel != null) {
			owner.basinPanel.dispose();
			owner.basinPanel = null;
		}

		if (owner.basinPanelSource != null) {
			owner.basinPanelSource.dispose();
			owner.basinPanelSource = null;
		}

		if (owner.elementEditor != null) {
			owner.elementEditor.dispose();
			owner.elementEditor = null;
		}

		if (owner.basinNodeHandler != null) {
			owner.basinNodeHandler.dispose();
			owner.basinNodeHandler = null;
		}

		if (owner.basinDataHandler != null) {
			owner.basinDataHandler.dispose();
			owner.basinDataHandler = null;
		}

		if (owner.basinPanelCanopy != null) {
			owner.basinPanelCanopy.dispose();
			owner.basinPanelCanopy = null;
		}

		if (owner.componentEditor != null) {
			owner.componentEditor.dispose();
			owner.componentEditor = null;
		}

		if (owner.basinPanelLoss != null) {
			owner.basinPanelLoss.dispose();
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
			// This runs only when the tabs exist. The project is closed before the tabs are
			// removed and the tree models are detached.
			owner.closeProject2();

			owner.mainTabs.removeAll();

			owner.projectTree.setModel(null);
			owner.computeTree.setModel(null);
			owner.resultsTree.setModel(null);
		}
	}
}
