/*
 * Display-list error observer that routes notes, warnings and errors to a ProjectSplitPane's
 * message log and hands simulation models to it for tracking.
 */
package hms.gui.actions2;

import hms.ErrorDestination;
import hms.ErrorObserver;
import hms.HmsModelData;
import hms.model.data.ProjectDataRegistry;

class PaneErrorObserver extends ErrorObserver {
	// fields
	private ProjectSplitPane pane;

	// construction
	PaneErrorObserver(final ProjectSplitPane pane) {
		super(ErrorDestination.DISPLAYLIST);
		this.pane = pane;
	}

	@Override
	public void releaseReferences() {
		// After this, every call on pane throws NullPointerException, which each observe method's
		// catch swallows.
		this.pane = null;
		super.releaseReferences();
	}

	@Override
	public void observeNote(final String message) {
		try {
			// Notes and warnings depend on settings flags, while errors are always logged; a null
			// settings object also lands in the catch.
			if (ProjectDataRegistry.getSettings().isDisplayNoteInConsole()) pane.logNote(message);
		} catch (NullPointerException exception) {
			// do nothing and return
		}
	}

	@Override
	public void observeWarning(final String message) {
		try {
			if (ProjectDataRegistry.getSettings().isDisplayWarningInConsole()) pane.logWarning(message);
		} catch (NullPointerException exception) {
			// do nothing, just return
		}
	}

	@Override
	public void observeError(final String message) {
		try {
			pane.logError(message);
		} catch (NullPointerException exception) {
			// ignore
		}
	}

	@Override
	public void observeSimulationMessageProcessor(final HmsModelData simulationModel) {
		// make sure the simulation record is being watched
		final ProjectSplitPane currentPane = pane;
		if (simulationModel != null && currentPane != null) currentPane.trackSimulation(simulationModel);
	}
}
