/*
 * Runs centroid sampling for one basin on a SwingWorker background thread and closes the progress
 * dialog when the work finishes.
 */
package hms.gui.actions2;

import hms.basin.network.CentroidSampler;
import hms.gui.dsspath.ProgressDialog;
import hms.model.basin.BasinModel2;

import javax.swing.SwingWorker;

class BasinProcessWorker extends SwingWorker<Void, Void> {

    final CentroidSampler processor;
    final BasinModel2 basin;
    final ProgressDialog progressDialog;
    final ComputeLatLonAction owner;

    BasinProcessWorker(ComputeLatLonAction owner, CentroidSampler processor, BasinModel2 basin, ProgressDialog progressDialog) {
        this.owner = owner;
        this.processor = processor;
        this.basin = basin;
        this.progressDialog = progressDialog;
    }

    protected Void runTask() {
        processor.sampleCentroids(this.basin);
        return null;
    }

    @Override
    public void done() {
        // done runs on the event dispatch thread after doInBackground ends, whether normally or by
        // exception, so the dialog is disposed in both cases.
        progressDialog.dispose();
    }

    @Override
    protected Void doInBackground() throws Exception {
        return runTask();
    }
}
