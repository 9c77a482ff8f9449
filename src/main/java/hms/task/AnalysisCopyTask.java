package hms.task;

import hms.model.data.ProjectDataRegistry;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleManager;

import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies a Ensemble Analysis.
 * 
 */
public class AnalysisCopyTask implements Callable {

	/**
	 * For logging.
	 */
	private static final Logger log = 
		Logger.getLogger(AnalysisRefreshTask.class.getName() );

	// PRIVATE MEMBERS.
	private final String ensembleId;
	private final String analysisName;
	private String value;

	/**
	 * Constructor.
	 */
	public AnalysisCopyTask(
		final String ensembleId,
		final String name) {

		this.ensembleId = ensembleId;

		this.analysisName = name;

		this.value = null;

	}

	/**
	 * Sets a new value.
	 */
	public void setValue(String value) {

		this.value = value;

	}

	/**
	 * Runs the task.
	 * 
	 * @return <code>0</code> on success or error code.
	 */
	public Integer compute() throws Exception {

		try {

			// Nothing is returned to the caller other than the status code, and the logger is
			// named after AnalysisRefreshTask.
			EnsembleManager m = 
				ProjectDataRegistry
					.getProject()
					.getEnsembleAnalysisManager();

			// The copy is looked up by the new name, so the description is set on the copy, not on
			// the source analysis.
			if(m.cloneEnsemble(m.findEnsemble(this.ensembleId), this.analysisName) != null) {

				// A null value means no description is applied; an empty string would overwrite
				// the copy's description.
				if(this.value != null) {

					EnsembleAnalysis copy = m.findAnalysis(this.analysisName);

					copy.setDescription(this.value);

				}

				return new Integer(0);

			} else {
				
				return new Integer(-1);

			}

		} catch(Exception e) {

			log.log(Level.WARNING, e, e::getMessage);

			return new Integer(-1);

		}

	}

	/**
	 * Calls a compute of this task.
	 *
	 * @return an Integer value.
	 */
	public Object call() throws Exception {

		return this.compute();

	}

}
