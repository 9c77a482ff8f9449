package hms.load.migrate;

import hms.gui.dsspath.ProgressDialog2;

import javax.swing.SwingWorker;

/**
 * A {@code SwingWorker} that initializes and initiates the conversion of
 * the DSS-6 files to DSS-7.
 */
class MigrationWorker extends SwingWorker<Void, Void> {

    final MigrationBatch batch;
    final ProgressDialog2 progressDialog;

    MigrationWorker(MigrationBatch batch, ProgressDialog2 progressDialog) {
        this.batch = batch;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Void doInBackground() {
        batch.migrateAll();
        return null;
    }

    @Override
    protected void done() {
        // done runs on the event thread, including after an exception in doInBackground, so the
        // dialog is always marked complete.
        progressDialog.setComplete(true);
    }
}
