/*
 * Removes the ensemble with the given id from the current project's ensemble analysis manager when
 * run.
 */
package hms.task;

import hms.model.data.ProjectDataRegistry;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Removes Ensemble Analysis.
 * 
 */
public class AnalysisRemoveTask implements Runnable {

	/**
	 * For logging.
	 */
	private static final Logger log =
		Logger.getLogger(AnalysisRemoveTask.class.getName() );

	// PRIVATE MEMBERS.
	private final String ensembleId;

	/**
	 * Constructor.
	 */
	public AnalysisRemoveTask(String ensembleId) {

		this.ensembleId = ensembleId;

	}

	/**
	 * Runs the task.
	 */
	public void run() {

		try {

			ProjectDataRegistry
				.getProject()
				.getEnsembleAnalysisManager()
				.removeEnsemble(this.ensembleId);

		} catch(Exception e) {

			// Any exception from the lookup or the removal is logged as a warning and swallowed;
			// run gives its caller no outcome.
			log.log(Level.WARNING, e, e::getMessage);

		}

	}

}
