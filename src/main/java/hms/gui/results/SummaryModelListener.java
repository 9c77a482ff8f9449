package hms.gui.results;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/** Refreshes the display when the display index changes */
class SummaryModelListener extends DisplayListener {
	/**
	 * Set to null by detach, after which index changes are ignored.
	 */
	private UncertStatSamplePanel render;

	/** Configures the listener for a Display Model */
	public SummaryModelListener(UncertStatSamplePanel resultsController, ProgramSettings theModel,
			UncertStatSamplePanel p_renderer) {
		super(theModel);
		render = p_renderer;
	}

	/** Detaches the listener and releases the renderer */
	@Override
	public void detach() {
		super.detach();
		render = null;
	}

	/** Handles changes to the display index */
	@Override
	public void onIndexChanged(int theIndex) {
		try {
			render.updateTable();
		} catch (NullPointerException e) {
			// The renderer is released once the listener is detached
		}
	}
}
