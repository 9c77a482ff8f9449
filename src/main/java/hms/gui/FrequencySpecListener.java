/*
 * Watches compute specification changes and, on the event thread, closes the owning frequency
 * editor dialog without prompting when the changed specification is null, is not a frequency
 * analysis, or has a name the data collator ranks as different from the edited analysis. A name
 * the collator compares as equal keeps the dialog open. After unregister clears owner, or after
 * the dialog's analysis is released, a queued check throws a NullPointerException, which is caught
 * and logged.
 */
package hms.gui;

import hms.model.data.DataChangeListener;
import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Closes the dialog when a compute specification change no longer matches
 * the edited frequency analysis.
 */
class FrequencySpecListener extends DataChangeListener {
	private FrequencyEditorDialog owner;
	/**
	 * Read only for the analysis name in the comparison; the dialog passes itself as both d and o.
	 */
	final FrequencyEditorDialog dialog;

	public FrequencySpecListener(final FrequencyEditorDialog d, final FrequencyEditorDialog o) {
		super();
		this.dialog = d;
		this.owner = o;
	}

	@Override
	public void unregister() {
		super.unregister();
		this.owner = null;
	}

	@Override
	public void onComputeSpecification(final ComputeSpecification c, final Class<?> cls) {
		SwingUtilities.invokeLater(() -> {
			try {
				// The null test comes first, so getType and getName are only called on a
				// specification that exists.
				if(c == null) FrequencySpecListener.this.owner.closeDialog(false);
				else if(!c.getType()
				          .equals(ComputeType.FREQUENCY_ANALYSIS))
					FrequencySpecListener.this.owner.closeDialog(false);
				else if(DataUtil.getCollator()
				                .compare(c.getName(), dialog.analysis.getName()) != 0)
					FrequencySpecListener.this.owner.closeDialog(false);
			} catch(final NullPointerException npe) {
				FrequencyEditorDialog.LOG.log(Level.SEVERE, npe, npe::getMessage);
			}
		});
	}
}
