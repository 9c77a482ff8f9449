/*
 * Background task behind the import progress dialog's cancel button: it raises the AtomicBoolean
 * shared with the running PointSampler and disposes the progress dialog, which ends the modal wait
 * in ImportBasinDialog.importFile.
 */
package hms.gui.base;

import hms.gui.dsspath.ProgressDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingWorker;

class CancelImportWorker extends SwingWorker<Void, Void> {

    final AtomicBoolean cancelFlag;
    final ProgressDialog progressDialog;
    final ImportBasinDialog importDialog;

    CancelImportWorker(ImportBasinDialog owner, AtomicBoolean cancelFlag, ProgressDialog progressDialog) {
        super();
        this.importDialog = owner;
        this.cancelFlag = cancelFlag;
        this.progressDialog = progressDialog;
    }

    protected Void markCancelled() {
        cancelFlag.set(true);
        progressDialog.dispose();
        return null;
    }

    @Override
    protected Void doInBackground() throws Exception {
        // Runs on the worker thread, not the event thread.
        return markCancelled();
    }
}
