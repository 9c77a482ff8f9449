package hms.gui;

import javax.swing.SwingWorker;

/**
 * Runs the Muskingum computation off the event thread and reports completion on it.
 */
class MuskingumWizardWorker extends SwingWorker {

    final MuskingumWizard wizard;

    MuskingumWizardWorker(MuskingumWizard wizard) {
        this.wizard = wizard;
    }

    protected Void work() {
        this.wizard.runMuskingum();
        return null;
    }

    protected void done() {
        this.wizard.onMuskingumDone();
        return;
    }

    protected Object doInBackground() throws Exception {
        return this.work();
    }
}
