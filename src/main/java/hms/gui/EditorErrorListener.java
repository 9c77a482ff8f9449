/*
 * Keeps the frequency editor dialog's title in step with the analysis by calling updateTitle each
 * time the base listener reports a name-pair change.
 */
package hms.gui;

import hms.model.frequency.FrequencySpecificationListener;

import java.util.logging.Level;

/**
 * Refreshes the dialog title on notifications from the frequency analysis.
 */
class EditorErrorListener extends FrequencySpecificationListener {
	private FrequencyEditorDialog dialog;

	public EditorErrorListener(final FrequencyEditorDialog d,
	                           final hms.model.frequency.FrequencyAnalysis f) {
		super(f);
		this.dialog = d;
	}

	@Override
	public void detach() {
		super.detach();
		// With the dialog cleared, a later notification throws a NullPointerException, which
		// onNamePairChanged catches and logs instead of touching the released dialog.
		this.dialog = null;
	}

	@Override
	public void onNamePairChanged(final String message, final String details) {
		try {
			this.dialog.updateTitle();
		} catch(final NullPointerException npe) {
			FrequencyEditorDialog.LOG.log(Level.SEVERE, npe, npe::getMessage);
		}

	}
}
