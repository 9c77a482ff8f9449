/*
 * Runs the wizard's runImport off the event thread, then finishImport on the event thread after
 * runImport finishes, so the processing card keeps repainting during the import.
 */
package hms.gui;

import javax.swing.SwingWorker;

class MuskingumImportWorker extends SwingWorker {

    final MaricopaMuskingumWizard wizard;

    MuskingumImportWorker(MaricopaMuskingumWizard wizard) {
        this.wizard = wizard;
    }

    protected Void work() {
        this.wizard.runImport();
        return null;
    }

    protected void done() {
        this.wizard.finishImport();
    }

    protected Object doInBackground() throws Exception {
        return this.work();
    }
}
