package hms.gui;

import hms.gui.dsspath.ProgressDialog;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

/**
 * Runs the HDF 2D area import of the wizard off the event thread, then closes the progress dialog.
 */
class ElementPanelBase extends SwingWorker<Void, Void> {

    private static final Logger logger = Logger.getLogger(ElementPanelBase.class.getName());

    final HdfImportWizard wizard;
    final ProgressDialog progressDialog;

    ElementPanelBase(HdfImportWizard wizard, ProgressDialog progressDialog) {
        this.wizard = wizard;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Void doInBackground() throws Exception {
        wizard.importHdfArea();
        return null;
    }

    /**
     * Closes the progress dialog whether or not the import succeeded; a thrown import is logged.
     */
    @Override
    protected void done() {
        progressDialog.dispose();
        try {
            get();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            logger.log(Level.SEVERE, ex.getCause(), () -> String.valueOf(ex.getCause().getMessage()));
        }
    }
}
