package hms.gui.actions2;

import hms.Hms;
import hms.gui.dsspath.ProgressDialog;
import hms.map.MapPanel;
import hms.model.basin.BasinModel2;
import hms.model.data.ProjectDataRegistry;

import javax.swing.SwingWorker;

/**
 * Raw SwingWorker: doInBackground runs on a worker thread, and done runs afterwards on the event
 * dispatch thread.
 */
class BasinComputeWorker extends SwingWorker {

    // Fields
    final BasinModel2 basin;
    final ProgressDialog dialog;
    final ComputeGridCellsAction owner;

    BasinComputeWorker(ComputeGridCellsAction owner, BasinModel2 basin, ProgressDialog dialog) {
        this.owner = owner;
        this.basin = basin;
        this.dialog = dialog;
    }


    /**
     * Runs off the event thread. It returns null because done uses no result.
     */
    protected Void compute() {
        // Clear parameter records before the subbasin grid changes
        ProjectDataRegistry.clearParameters();

        // Compute new subbasin grid
        basin.refreshSubbasinGrid();

        return null;
    }

    // override that will run after doInBackground
    @Override
    public void done() {
        // Need to close out progress dialog
        dialog.dispose();

        // Now draw the defined grid
        MapPanel panel = Hms.hmsFrame().getMapPanel();
        panel.invalidateLayers();
        panel.refreshMap();
        panel.repaint();
    }

    // override must be implemented
    @Override
    protected Object doInBackground() throws Exception {
        // done follows on the event dispatch thread whether this returns or throws, so the
        // progress dialog is closed in both cases.
        return compute();
    }

} // end BasinComputeWorker
