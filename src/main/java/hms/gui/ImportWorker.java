package hms.gui;

import javax.swing.SwingWorker;

/**
 * Runs the temporal pattern import off the event thread, then moves the wizard to the complete card.
 */
class ImportWorker extends SwingWorker<Void, Void> {
    final TemporalPatternWizard wizard;

    ImportWorker(TemporalPatternWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    protected Void doInBackground() {
        wizard.runImport();
        return null;
    }

    @Override
    protected void done() {
        wizard.goNext();
    }
}
