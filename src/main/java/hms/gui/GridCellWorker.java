/*
 * A SwingWorker that runs GridCellWizard.createGridCells off the event thread. Afterwards, on the
 * event thread, it disposes the wizard's progress dialog and closes the wizard, whether the work
 * ended normally or by throwing.
 */
package hms.gui;

import javax.swing.SwingWorker;

class GridCellWorker extends SwingWorker {

    final GridCellWizard wizard;

    GridCellWorker(GridCellWizard wizard) {
        this.wizard = wizard;
    }

    // Runs on the worker thread, off the event dispatch thread.
    protected Void doWork() {
        wizard.createGridCells();
        return null;
    }

    @Override
    public void done() {
        wizard.progressDialog.dispose();
        wizard.closeWindow();
    }

    @Override
    protected Object doInBackground() throws Exception {
        return doWork();
    }
}
