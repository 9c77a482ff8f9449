package hms.gui.results;

import hms.model.optimization.TrialProject;

/**
 * A frame containing a TrialProject convergence graph.
 */
public class ConvergenceGraphFrame extends BaseGraphFrame {
	/**
	 * Constructor.
	 * 
	 * @param model
	 *            TrialProject
	 */
	public ConvergenceGraphFrame(final TrialProject model) {
		super(model);
	}

	/** {@inheritDoc} */
	@Override
	protected BaseObjFunGraphPanel createGraphPanel() {
		return new ConvergenceGraph(this, model);
	}
}
