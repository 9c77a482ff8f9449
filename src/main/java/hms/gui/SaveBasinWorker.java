package hms.gui;

import hms.Hms;
import hms.gui.dsspath.ProgressDialog;
import hms.model.basin.BasinModel2;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

/**
 * Gives the basin model its new coordinate system off the event thread, marks the model modified
 * so the project save writes it, then closes the progress dialog and enables the main window
 * again.
 */
class SaveBasinWorker extends SwingWorker<Void, Void> {

    private static final Logger LOG = Logger.getLogger(SaveBasinWorker.class.getName());

    private final BasinModel2 model;
    private final String wkt;
    private final ProgressDialog progressDialog;

    SaveBasinWorker(CoordSystemDialog dialog, BasinModel2 model, String wkt, ProgressDialog progressDialog) {
        this.model = model;
        this.wkt = wkt;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Void doInBackground() {
        model.getSpatialProperties().setCoordinateSystem(wkt);
        model.setModified(true);
        return null;
    }

    @Override
    protected void done() {
        try {
            get();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            LOG.log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            progressDialog.dispose();
            Hms.hmsFrame().setEnabled(true);
        }
    }
}
