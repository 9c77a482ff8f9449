/*
 * Runs NormalDepthWizard.startComputation on a SwingWorker background thread, then applyResults on
 * the event thread after that call finishes; the background result is always null.
 */
package hms.gui;

import javax.swing.SwingWorker;

class BasinWorker
extends SwingWorker {

    final NormalDepthWizard owner;

    BasinWorker(NormalDepthWizard ndw) {
        this.owner = ndw;
    }

    protected Void work() {
        this.owner.startComputation();
        return null;
    }

    protected void done() {
        this.owner.applyResults();
        return;
    }

    protected Object doInBackground() throws Exception {
        return this.work();
    }
}
