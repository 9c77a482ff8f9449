package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;

/**
 * Project Manager Listener.
 * When a new project is loaded, the summary table is closed
 */
class ProjectManagerListener2 extends ProjectObserver {
	
	final CalibrationSummaryPanel owner;
	
	ProjectManagerListener2(final CalibrationSummaryPanel owner, final ProjectManager engine) {
		super(engine);
		
		this.owner = owner;
	}
	
	@Override
	public void detach() { super.detach(); }
	
	@Override
	public void onProjectClosing(final Project project) {
		try {
			owner.close();
		} catch (final NullPointerException e) {
			CalibrationSummaryPanel.LOG.log(Level.SEVERE, e, e::getMessage);
		}
	}
	
}
