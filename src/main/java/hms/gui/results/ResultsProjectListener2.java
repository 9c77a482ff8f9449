/*
 * Closes an EnsembleGraphPanel when the project manager reports that any project is closing,
 * whichever project it is, and logs any NullPointerException raised meanwhile.
 */
package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;

import java.util.logging.Level;

class ResultsProjectListener2 extends hms.model.ProjectObserver {
	final EnsembleGraphPanel owner;

	ResultsProjectListener2(EnsembleGraphPanel panel, ProjectManager newLM) {
		super(newLM);
		owner = panel;			
	}

	@Override
	public void onProjectClosing(Project loadedNode) {
		try {
			owner.closeWindow();
		} catch (NullPointerException e) {
			EnsembleGraphPanel.LOGGER.log(Level.WARNING, e, e::getMessage);
		}
	}
	
}
