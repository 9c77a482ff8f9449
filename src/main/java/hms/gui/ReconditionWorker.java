/*
 * Runs the wizard's reconditioning on a SwingWorker background thread; done runs on the event
 * thread, logs any failure and closes the wizard whether the work succeeded, failed or was
 * interrupted.
 */
package hms.gui;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

/**
 * Runs the terrain reconditioning off the event dispatch thread, then closes the wizard.
 */
class ReconditionWorker extends SwingWorker<Void, Void> {

    private static final Logger LOGGER = Logger.getLogger(ReconditionWorker.class.getName());

    final TerrainReconditionerWizard wizard;

    ReconditionWorker(TerrainReconditionerWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    protected Void doInBackground() {
        wizard.runReconditioning();
        return null;
    }

    @Override
    public void done() {
        // get rethrows an exception from runReconditioning wrapped in ExecutionException, so it is
        // logged here instead of being lost.
        try {
            get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
        wizard.closeWindow();
    }
}
