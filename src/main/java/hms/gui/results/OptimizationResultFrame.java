package hms.gui.results;

import hms.model.optimization.TrialProject;

/**
 * The stand-alone frame with a trial's convergence graph, opened when results are shown in
 * separate windows.
 */
public class OptimizationResultFrame extends ConvergenceGraphFrame {

	public OptimizationResultFrame(final TrialProject model) {
		super(model);
	}

	/** Builds the contents and shows the frame on the event thread. */
	public void buildUi() {
		createContent();
	}

	/** The name of the trial whose results are shown. */
	public String getModelName() {
		return getProjectKey();
	}
}
