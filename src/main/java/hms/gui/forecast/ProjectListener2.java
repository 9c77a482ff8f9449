package hms.gui.forecast;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * This class closes the zone configuration dialog when a project is loaded.
 */
class ProjectListener2 extends ProjectObserver {

	protected ZoneConfigDialog owner;
	final ZoneConfigDialog owner2;

	public ProjectListener2(ZoneConfigDialog owner2, ZoneConfigDialog owner, ProjectManager engine) {
		super(engine);
		this.owner2 = owner2;
		this.owner = owner;
	}

	/**
	 * This method detaches this listener from the project manager.
	 */
	@Override
	public void detach() {
		super.detach();
		owner = null;
	}

	@Override
	public void onProjectClosing(Project loadedProject) {
		try {
			owner.closeWindow();
		} catch (NullPointerException npe) {

		}
	}
} // end ProjectListener2 class
