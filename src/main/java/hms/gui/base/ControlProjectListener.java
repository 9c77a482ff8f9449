/*
 * Listener that keeps the owner dialog's control-name list in step with project events. A selected
 * control adds its name. A rename removes the old name and adds the new one. A note change removes
 * the name.
 */
package hms.gui.base;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.project.Control;

class ControlProjectListener extends ProjectListenerAdapter {

	final ControlManagerDialog outerView;

	protected ControlManagerDialog view;

	public ControlProjectListener(final ControlManagerDialog outer, final ControlManagerDialog view, final Project project) {
		super(project);
		this.outerView = outer;
		this.view = view;
	}

	@Override
	public void onProjectClosing() {
		super.onProjectClosing();
		// The view is cleared once the project closes. The handlers below use it without a null
		// check.
		this.view = null;
	}

	@Override
	public void onItemSelected(final Control control) {
		this.view.addControlName(control.name());
	}

	@Override
	public void onPairChanged(final String oldName, final String newName) {
		this.view.removeControlName(oldName);
		this.view.addControlName(newName);
	}

	@Override
	public void onNoteChanged(final String name) {
		this.view.removeControlName(name);
	}
}
