/*
 * Calls collectRunInputs on the MaricopaClarkWizard from a SwingWorker background thread, then
 * applyCharacteristics on the event thread once the background call finishes; the result is always
 * null.
 */
package hms.gui;

import javax.swing.SwingWorker;

class ClarkWizardWorker
extends SwingWorker {

    final MaricopaClarkWizard wizard;
    
    ClarkWizardWorker(MaricopaClarkWizard wizard) {
        this.wizard = wizard;
    }

    protected Void work() {
        this.wizard.collectRunInputs();
        return null;
    }

    protected void done() {
        this.wizard.applyCharacteristics();
        return;
    }

    protected Object doInBackground() throws Exception {
        return this.work();
    }
}
