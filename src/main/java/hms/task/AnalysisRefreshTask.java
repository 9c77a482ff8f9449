/*
 * Looks up an ensemble analysis by id in the current project's manager and passes it, with this
 * task's class, to ProjectDataRegistry.setComputeSpec.
 */
package hms.task;

import hms.model.data.ProjectDataRegistry;
import hms.model.ensemble.EnsembleAnalysis;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Refreshes a Basin Ensemble.
 * 
 */
public class AnalysisRefreshTask implements Runnable {

	/**
	 * For logging.
	 */
	private static final Logger log = 
		Logger.getLogger(AnalysisRefreshTask.class.getName() );

	// PRIVATE MEMBERS.
	private final String ensembleId;

	/**
	 * Constructor.
	 */
	public AnalysisRefreshTask(String ensembleId) {

		this.ensembleId = ensembleId;

	}

	/**
	 * Runs the task.
	 */
	public void run() {

		try {

			EnsembleAnalysis ea =
				ProjectDataRegistry
					.getProject()
					.getEnsembleAnalysisManager()
					.findEnsemble(this.ensembleId);

			// The analysis is passed exactly as the lookup returned it.
			ProjectDataRegistry.setComputeSpec(
				ea,
				AnalysisRefreshTask.class);

		} catch(Exception e) {

			// Any exception from the lookup or the call is logged at WARNING and swallowed, so run
			// never reports failure to its caller.
			log.log(Level.WARNING, e, e::getMessage);

		}

	}

}
