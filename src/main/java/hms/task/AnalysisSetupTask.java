package hms.task;

import hms.model.data.ProjectDataRegistry;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.project.ComputeBase;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sets up a Basin Ensemble.
 * 
 */
public class AnalysisSetupTask implements Runnable {

	/**
	 * For logging.
	 */
	private static final Logger log = 
		Logger.getLogger(AnalysisSetupTask.class.getName() );

	// PRIVATE MEMBERS.
	private final String ensembleId;
	private String name;
	private List<String> subbasins;

	/**
	 * Constructor.
	 */
	public AnalysisSetupTask(String ensembleId) {

		this.ensembleId = ensembleId;
		this.name = "";
		this.subbasins = new ArrayList<String>();

	}

	/**
	 * Sets the run type name.
	 */
	public void setName(String name) {

		this.name = name;

	}

	/**
	 * Sets a new list of subbasins for the ensemble.
	 */
	public void setSubbasins(List<String> subbasins) {

		this.subbasins = subbasins;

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
					.ensureEnsemble(this.ensembleId);

			// The ensemble is made when it does not exist yet; an invalid name gives null (the
			// manager reports it).
			if(analysis != null) {

				analysis.setRunType(this.name);

				analysis.setMemberNames(this.subbasins);

				// The basin and met names are taken from the first member only, so an empty
				// subbasin list throws here and is merely logged.
				ComputeBase td =
					(ComputeBase)analysis.getMembers().get(0);

				analysis.setBasin(td.getBasinName() );

				analysis.setMetName(td.getMetName() );

			}

		} catch(Exception e) {

			log.log(Level.WARNING, e, e::getMessage);

		}

	}

}
