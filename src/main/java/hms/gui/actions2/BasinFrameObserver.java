package hms.gui.actions2;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

/**
 * Closes the active map frame when a run starts on the basin it shows.
 */
class BasinFrameObserver extends BasinAdapter {
	// fields
	private ProjectSplitPane pane;

	// construction
	BasinFrameObserver(final BasinModel3 basinModel, final ProjectSplitPane pane) {
		super(basinModel);
		this.pane = pane;
	}

	@Override
	public void unregister() {
		// The pane is dropped after unregistering, so a late onRunStarted hits the catch below and
		// does nothing.
		super.unregister();
		this.pane = null;
	}

	// close the active frame; a basin still the current one (its models reset, as by File > Rename) is
	// no longer, as after the user's close (MapFrameListener), so choosing it again opens its map
	@Override
	public void onRunStarted() {
		// The close is queued, because run notifications may not come on the EDT.
		try {
			pane.closeActiveFrame(false);
			if (ProjectDataRegistry.getBasinRecord() == getBasin())
				ProjectDataRegistry.setBasinRecord((BasinModel3) null, BasinFrameObserver.class);
		} catch (NullPointerException e) {
			// ignore
		}
	}
}
