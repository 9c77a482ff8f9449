package hms.gui.base;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Closes the paired data manager when another project is loaded.
 */
class EngineChangeListener extends ProjectObserver {

	final PairedDataManager outerView;

	protected PairedDataManager view;

	public EngineChangeListener(final PairedDataManager outer, final PairedDataManager view, final ProjectManager manager) {
		super(manager);
		this.outerView = outer;
		this.view = view;
	}

	/**
	 * Clearing view here means a later onProjectClosing finds null.
	 */
	@Override
	public void detach() {
		super.detach();
		this.view = null;
	}

	@Override
	public void onProjectClosing(final Project project) {
		try {
			this.view.closeWindow();
		} catch (final NullPointerException e) {
			// ok, expected view to be null
		}
	}

}
