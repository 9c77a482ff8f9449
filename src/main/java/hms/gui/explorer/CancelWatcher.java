/*
 * Background worker that sets the export's shared cancel flag to true and disposes the progress
 * dialog. ExportDialog starts one from the progress dialog's Cancel button, and ExportWorker
 * checks the same flag after building its grid.
 */
package hms.gui.explorer;

import hms.gui.dsspath.ProgressDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingWorker;

class CancelWatcher extends SwingWorker
{
    final AtomicBoolean cancelled;
    final ProgressDialog progressDialog;
    final ExportDialog owner;
    CancelWatcher(ExportDialog owner, AtomicBoolean cancelled, ProgressDialog progressDialog)
    {
        this.owner = owner;
        this.cancelled = cancelled;
        this.progressDialog = progressDialog;
    }

    protected Void cancel()
    {
        // The flag is an AtomicBoolean because this worker's thread and the export worker's thread
        // both touch it.
        cancelled.set(true);
        progressDialog.dispose();
        return null;
    }

    @Override
    protected Object doInBackground() throws Exception
    {
        return cancel();
    }
}
