package hms.gui.results;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/** Rebuilds the panel when the display index changes */
class SummaryModelListener2 extends DisplayListener {
	/**
	 * Set to null by detach, after which index changes are ignored.
	 */
	private SummaryPanel render;

	/** Configures the listener for a Display Model */
	public SummaryModelListener2(SummaryPanel summaryPanel, ProgramSettings theModel,
			SummaryPanel p_renderer) {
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
			// A change of display index rebuilds the whole panel, not just a refresh.
			render.rebuild();
		} catch (NullPointerException e) {
			// The renderer is released once the listener is detached
		}
	}
}
