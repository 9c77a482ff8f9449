/*
 * Calls captureInputs on the KWaveWizard from a SwingWorker background thread, then
 * applyResultsToReaches on the event thread once that call finishes; the result is always null.
 */
package hms.gui;

import javax.swing.SwingWorker;

class KWaveWizardWorker extends SwingWorker {

    final KWaveWizard wizard;

    KWaveWizardWorker(KWaveWizard wizard) {
        this.wizard = wizard;
    }

    protected Void work() {
        this.wizard.captureInputs();
        return null;
    }

    protected void done() {
        this.wizard.applyResultsToReaches();
        return;
    }

    protected Object doInBackground() throws Exception {
        return this.work();
    }
}
