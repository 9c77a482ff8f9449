package hms.gui.results;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/** Schedules a refresh of the panel when the display index changes */
class TimeSeriesModelListener extends DisplayListener {

	/**
	 * Set to null by detach, after which index changes are ignored.
	 */
	private ParentFrame content;

	/** Configures the listener for a Display Model */
	public TimeSeriesModelListener(ParentFrame resultsPanel, ProgramSettings theModel,
			ParentFrame panel) {
		super(theModel);
		content = panel;
	}

	/** Detaches the listener and releases the panel */
	@Override
	public void detach() {
		super.detach();
		content = null;
	}

	/** Handles changes to the display index */
	@Override
	public void onIndexChanged(int theIndex) {
		try {
			// Only schedules a refresh; the panel is not redrawn inside this call.
			content.scheduleRefresh();
		} catch (NullPointerException e) {
			// The panel is released once the listener is detached
		}
	}

}
