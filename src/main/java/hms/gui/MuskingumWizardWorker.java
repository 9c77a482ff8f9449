package hms.gui;

import javax.swing.SwingWorker;

/**
 * Runs the moisture deficit computation off the event thread and applies it to the basin on it.
 */
class MuskingumWizardWorker extends SwingWorker {

    final GreenAmptWizard wizard;

    MuskingumWizardWorker(GreenAmptWizard wizard) {
        this.wizard = wizard;
    }

    protected Void work() {
        this.wizard.generateModel();
        return null;
    }

    protected void done() {
        this.wizard.applyResultsToBasin();
        return;
    }

    protected Object doInBackground() throws Exception {
        return this.work();
    }
}
