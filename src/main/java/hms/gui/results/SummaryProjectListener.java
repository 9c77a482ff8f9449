package hms.gui.results;

import hec.heclib.util.HecTime;
import hms.model.montecarlo.SimulationListenerAdapter;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.Project2;

/** Refreshes the panel when the model is modified */
class SummaryProjectListener extends SimulationListenerAdapter {
	/**
	 * Set to null by detach; every handler below catches the resulting NullPointerException, so
	 * late events are ignored.
	 */
	private UncertStatSamplePanel render;

	/** Associate with the UncertStatSamplePanel and the Results Model */
	public SummaryProjectListener(UncertStatSamplePanel resultsController, MonteCarloAnalysis p_model,
			UncertStatSamplePanel p_render) {
		super(p_model);
		render = p_render;
	}

	/** Detaches the listener and releases the renderer */
	@Override
	public void detach() {
		super.detach();
		render = null;
	}

	/** Refresh Start Time */
	@Override
	public void onStartTimeChanged(HecTime t) {
		try {
			render.updateStartTime(t);
		} catch (NullPointerException e) {
			// The renderer is released once the listener is detached
		}
	}

	/** Refresh End Time */
	@Override
	public void onEndTimeChanged(HecTime t) {
		try {
			render.updateEndTime(t);
		} catch (NullPointerException e) {
			// The renderer is released once the listener is detached
		}
	}

	/** Refresh Basin Model Name */
	@Override
	public void onTitleChanged(String text) {
		try {
			render.updateBasinModel(text);
		} catch (NullPointerException e) {
			// The renderer is released once the listener is detached
		}
	}

	/** Refresh Met Model Name */
	@Override
	public void onMessageChanged(String text) {
		try {
			render.updateMetModel(text);
		} catch (NullPointerException e) {
			// The renderer is released once the listener is detached
		}
	}

	/** Refresh ALL */
	@Override
	public void onLastModifiedChanged(HecTime t) {
		try {
			render.updateHeader();
		} catch (NullPointerException e) {
			// The renderer is released once the listener is detached
		}
	}

	/** Refresh ALL */
	@Override
	public void onInputChanged() {
		try {
			render.updateHeader();
		} catch (NullPointerException e) {
			// The renderer is released once the listener is detached
		}
	}

	/** Clears the Last Execution information */
	@Override
	public void onLastExecutionChanged(HecTime t) {
		try {
			// A defined execution time changes nothing here; only a null or undefined time clears
			// the displayed execution.
			if (t == null || (!t.isDefined())) {
				render.updateExecutionStatus();
			}
		} catch (NullPointerException e) {
		}
	}

	/** Shows the execution on recompute, otherwise refreshes all */
	@Override
	public void onComputeEventFlag(Project2 theProject, boolean recompute) {
		// A recompute shows the execution details; any other compute change redraws everything.
		try {
			if (recompute) {
				render.updateExecutionStatus();
			} else {
				render.updateHeader();
			}
		} catch (NullPointerException e) {
		}
	}
}
