/*
 * Background worker that builds the grid from a GriddedPrecipComponent and writes it to the path
 * in the owning ExportDialog with a GeoTiffWriter. It skips the write if the shared cancel flag is
 * set once the grid is built. However the background work ends, done closes both the progress
 * dialog and the export dialog.
 */
package hms.gui.explorer;

import hms.gui.dsspath.ProgressDialog;
import hms.grid.FloatGrid;
import app.raster.io.GeoTiffWriter;
import hms.model.met.gridded.GriddedPrecipComponent;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingWorker;

class ExportWorker extends SwingWorker
{
    final GriddedPrecipComponent model;
    final AtomicBoolean cancelled;
    final ProgressDialog progressDialog;
    final ExportDialog owner;
    ExportWorker(ExportDialog owner, GriddedPrecipComponent model, AtomicBoolean cancelled, ProgressDialog progressDialog)
    {
        this.owner = owner;
        this.model = model;
        this.cancelled = cancelled;
        this.progressDialog = progressDialog;
    }

    protected Void exportInBackground()
    {

        FloatGrid grid = model.buildGriddedInfo();

        // Stop if the export was cancelled while the grid was built
        if (cancelled.get())
            return null;

        // Try-with-resources closes the writer even if write throws; the exception then ends the
        // background work, and done still runs.
        try (GeoTiffWriter writer = GeoTiffWriter.open(owner.pathField.getText()))
        {
            writer.write(grid);
        }
        return null;
    }

    @Override
    public void done()
    {
        // SwingWorker runs done on the event dispatch thread after the background work finishes,
        // so the dialogs are disposed on that thread.
        progressDialog.dispose();
        owner.dispose();
    }

    @Override
    protected Object doInBackground() throws Exception
    {
        return exportInBackground();
    }
}
