package hms.gui;

import javax.swing.SwingWorker;

/**
 * Computes the S-Graph subbasin rows off the event thread, then applies them on it.
 */
class ComputeWorker extends SwingWorker<Void, Void> {
    final SGraphWizard wizard;

    ComputeWorker(SGraphWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    protected Void doInBackground() {
        wizard.runBatch();
        return null;
    }

    @Override
    protected void done() {
        wizard.applyResults();
    }
}
