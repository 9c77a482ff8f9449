package hms.gui.base;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

class ControlEngineListener extends ProjectObserver {

	final ControlManagerDialog outerView;

	protected ControlManagerDialog view;

	public ControlEngineListener(final ControlManagerDialog outer, final ControlManagerDialog view, final ProjectManager manager) {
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
			// Any NullPointerException from this call is swallowed, including the one thrown once
			// detach has cleared the view.
			this.view.closeWindow();
		} catch (final NullPointerException e) {
			// ok, expected view to be null
		}
	}

}
