/*
 * Renames an ensemble analysis found by id and, when the rename yields an analysis, stores the new
 * description on that result.
 */
package hms.task;

import hms.model.data.ProjectDataRegistry;
import hms.model.ensemble.EnsembleAnalysis;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Updates a Basin Ensemble.
 * 
 */
public class EnsembleValueTask implements Runnable {

	/**
	 * For logging.
	 */
	private static final Logger log = 
		Logger.getLogger(EnsembleValueTask.class.getName() );

	// PRIVATE MEMBERS.
	private final String ensembleId;
	/**
	 * Both start empty and are used exactly as set; the setters do no checks.
	 */
	private String name;
	private String value;

	/**
	 * Constructor.
	 */
	public EnsembleValueTask(String ensembleId) {

		this.ensembleId = ensembleId;
		this.name = "";
		this.value = "";

	}

	/**
	 * Sets the new Ensemble name.
	 */
	public void setName(String name) {

		this.name = name;

	}

	/**
	 * Sets a new value.
	 */
	public void setValue(String value) {

		this.value = value;

	}

	/**
	 * Runs the task.
	 */
	public void run() {

		try {

			EnsembleAnalysis analysis = 
				ProjectDataRegistry
					.getProject()
					.getEnsembleAnalysisManager()
					.findEnsemble(this.ensembleId);

			// The description is applied to the object renameAnalysis returns, not to the one
			// looked up.
			EnsembleAnalysis result = 
				ProjectDataRegistry
					.getProject()
					.getEnsembleAnalysisManager()
					.renameAnalysis(analysis, this.name);

			// A null result skips the description, leaving it unchanged.
			if(result != null) {

				result.setDescription(this.value);

			}

		} catch(Exception e) {

			// Exceptions from the lookup, rename or update are logged as warnings and not
			// rethrown.
			log.log(Level.WARNING, e, e::getMessage);

		}

	}

}
