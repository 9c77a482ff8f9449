/*
 * SwingWorker that runs the PointSampler's writePoints off the event thread and, when that
 * finishes, disposes both the progress dialog and the import dialog.
 */
package hms.gui.base;

import hms.geo.PointSampler;
import hms.gui.dsspath.ProgressDialog;

import javax.swing.SwingWorker;

class ImportWorker extends SwingWorker<Void, Void> {

    final PointSampler importer;
    final ProgressDialog progressDialog;
    final ImportBasinDialog importDialog;

    ImportWorker(ImportBasinDialog importDialog, PointSampler importer, ProgressDialog progressDialog) {
        super();
        this.importDialog = importDialog;
        this.importer = importer;
        this.progressDialog = progressDialog;
    }

    protected Void runImport() {
        importer.writePoints();
        return null;
    }

    @Override
    public void done() {
        // done runs on the event thread after doInBackground returns, throws or is cancelled;
        // get() is never called, so an exception from writePoints does not surface here.
        progressDialog.dispose();
        importDialog.dispose();
    }

    @Override
    protected Void doInBackground() throws Exception {
        return runImport();
    }
}
