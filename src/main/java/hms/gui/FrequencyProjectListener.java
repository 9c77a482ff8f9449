/*
 * Closes the frequency editor dialog, without prompting, when the observed project manager reports
 * that a project is closing. The close is queued on the event thread. If detach has cleared the
 * dialog before the queued task runs, the call throws a NullPointerException, which is caught and
 * logged.
 */
package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Closes the dialog when the project changes.
 */

class FrequencyProjectListener extends ProjectObserver {
	private FrequencyEditorDialog dialog;

	public FrequencyProjectListener(final FrequencyEditorDialog d, final ProjectManager m) {
		super(m);
		this.dialog = d;
	}

	@Override
	public void detach() {
		super.detach();
		this.dialog = null;
	}

	@Override
	public void onProjectClosing(final Project p) {
		SwingUtilities.invokeLater(() -> {
			try {
				FrequencyProjectListener.this.dialog.closeDialog(false);
			} catch(final NullPointerException npe) {
				FrequencyEditorDialog.LOG.log(Level.SEVERE, npe, npe::getMessage);
			}
		});
	}
}
