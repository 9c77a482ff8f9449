/*
 * Calls saveWizardInput on the MaricopaMuskCungeWizard from a SwingWorker background thread, then
 * applyResultsToBasin on the event thread once that call finishes; the result is always null.
 */
package hms.gui;

import javax.swing.SwingWorker;

class MuskCungeWizardWorker extends SwingWorker {

    final MaricopaMuskCungeWizard owner;

    MuskCungeWizardWorker(MaricopaMuskCungeWizard dialog) {
        this.owner = dialog;
    }

    protected Void work() {
        this.owner.saveWizardInput();
        return null;
    }

    protected void done() {
        this.owner.applyResultsToBasin();
        return;
    }

    protected Object doInBackground() throws Exception {
        return this.work();
    }
}
