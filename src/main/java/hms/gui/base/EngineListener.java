package hms.gui.base;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/** Observer of the engine for properly monitoring changes. */
class EngineListener extends ProjectObserver {
	final ForecastManagerWindow outer;
	protected ForecastManagerWindow view;


	/**
	 * Sole constructor.
	 * @param listWindow Window which contains the list that is associated with this listener.
	 */
	public EngineListener(ForecastManagerWindow outer, ForecastManagerWindow listWindow, ProjectManager manager) {
		super(manager);
		this.outer = outer;
		view = listWindow;
	}


	@Override
	public void detach() {
		// The view is dropped after detaching, so a late callback hits null and is ignored.
		super.detach();
		view = null;
	}


	@Override
	public void onProjectClosing(Project model) {
		try {
			// Loading a project closes this window.
			view.closeWindow();
		}
		catch (NullPointerException e) {
		}
	}
}
