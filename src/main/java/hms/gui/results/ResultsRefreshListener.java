package hms.gui.results;

import hec.heclib.util.HecTime;
import hms.model.optimization.OptimizationProjectAdapter;
import hms.model.optimization.TrialProject;
import hms.model.project.Project2;

/**
 * Forwards project events to the results graph until finish() drops the graph reference; from then
 * on every handler does nothing.
 */
class ResultsRefreshListener extends OptimizationProjectAdapter {
	// Graph view to refresh; cleared by finish()
	private ResultsModel graphView;

	
	final ResultsModel owner;

	/* ==========================================================
	 * Constructors
	 */
	
	/**
	 * Create a new listener to notify the graph of changes to the model. 
	 * 
	 * @param owner The enclosing ResultsModel.
	 * @param p A TrialProject to get events from. 
	 * @param graphView The graph view to be refreshed. 
	 */
	public ResultsRefreshListener(ResultsModel owner, TrialProject p, ResultsModel graphView) {
		super(p);
		this.owner = owner;
		this.graphView = graphView;
	}
	
	/**
	 * Action to take when this object is no longer needed. Releases the reference
	 * to the graph view.
	 */
	@Override
	public void finish() {
		super.finish();
		graphView = null;
	}
	
	/* ==========================================================
	 * Model Listener
	 */
	
	/** 
	 * This project's Simulation time has changed. 
	 * @param hmsTime The new time for this project.
	 */
	@Override
	public void onLastModifiedChanged(HecTime hmsTime) {
		// After finish() the null graphView is absorbed by this catch rather than by a null check.
		// The catch also covers NullPointerExceptions thrown inside the called method.
		try {
			graphView.refreshGraph();
		}
		catch (NullPointerException e) {
			// Listener already finished, do nothing
		}
	}
	
	/** 
	 * Notification that the graph needs to be refreshed.
	 */
	@Override
	public void onInputChanged() {
		try {
			graphView.refreshGraph();
		}
		catch (NullPointerException e) {
			// Listener already finished, do nothing
		}
	}
	
	/**
	 * This project's Simulation end time has changed.
	 * @param endHecTime The end time for this project. May be undefined.
	 */
	@Override
	public void onLastExecutionChanged(HecTime endHecTime) {
		try {
			// Only a null or undefined end time acts here; a defined end time changes nothing.
			if (endHecTime == null || !endHecTime.isDefined()) {
				graphView.handleUndefinedEndTime();
			}
		}
		catch (NullPointerException e) {
			// Listener already finished, do nothing
		}
	}
		
	/** 
	 * This project's computation sequence has finished. 
	 * @param p The project running the computation.
	 * @param initialized Flag passed with the notification; not used here.
	 */
	@Override
	public void onComputeEventFlag(Project2 p, boolean initialized) {
		try {
			// State is read from getProject(), not from p, and the initialized flag is ignored.
			// Results are marked current before they are refreshed.
			if (getProject().isUpToDate()) {
				graphView.markResultsCurrent();
				graphView.refreshResults();
			}
			else {
				graphView.markResultsExpired();
			}
		}
		catch (NullPointerException e) {
			// Listener already finished, do nothing
		}
    }
}
