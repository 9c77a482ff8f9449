package hms.gui;

import hms.Hms;
import hms.gui.dsspath.ProgressDialog;
import hms.gui.results.export.SpatialResultsExporter;
import hms.gui.results.animation.ResultFileType;
import hms.model.data.ProjectDataRegistry;

import java.awt.Cursor;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.swing.SwingWorker;

import mil.army.usace.hec.vortex.ui.util.FileSaveUtil;

/**
 * Exports spatial results for a chosen time range on a SwingWorker thread. exportData reads the
 * start and end dates from the owning dialog's combos, builds the list of UTC output times and
 * hands them to SpatialResultsExporter, whose progress events drive the progress dialog. The
 * number of exported times is shared through exportCount with done(). done() runs after the
 * background work, closes both dialogs and shows where the output went.
 */
class ExportWorker extends SwingWorker<Object, Void> {

    final String path;
    final ProgressDialog progressDialog;
    final AtomicInteger exportCount;
    final ResultFileType options;

    ExportWorker(
        SpatialResultExportDialog owner,
        String path,
        ProgressDialog progressDialog,
        AtomicInteger exportCount,
        ResultFileType options
    ) {
        this.owner = owner;
        this.path = path;
        this.progressDialog = progressDialog;
        this.exportCount = exportCount;
        this.options = options;
    }

    final SpatialResultExportDialog owner;

    /**
     * Shows a wait cursor on the first application frame while exporting and restores the original
     * cursor in finally, even when the export fails.
     */
    protected Void exportData() {
        Cursor origCursor = Frame.getFrames()[0].getCursor();
        try {
            Frame.getFrames()[0].setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            int writeInterval = owner.timeSeries.getWriteInterval();

            List<ZonedDateTime> vector = new ArrayList<>();

            LocalDateTime curRec = LocalDateTime.parse(
                String.valueOf(owner.startCombo.getSelectedItem()), SpatialResultExportDialog.dateFormat);
            LocalDateTime endRec = LocalDateTime.parse(
                String.valueOf(owner.endCombo.getSelectedItem()), SpatialResultExportDialog.dateFormat);

            int numSteps;
            // Output times start one write interval (in minutes) after the start date, and the
            // count is the number of whole intervals, truncated. Start 00:00, end 06:00 and
            // interval 60 give 360/60 = 6 times, from 01:00 to 06:00. Equal dates still yield one
            // time, start plus one interval, and an end before the start gives none.
            if (curRec.isEqual(endRec)) {
                numSteps = 1;
            } else {
                Duration duration = Duration.between(curRec, endRec);
                numSteps = (int) ((duration.toMinutes()) / (long) writeInterval);
            }

            for (int i = 0; i < numSteps; i++) {
                // Each time is attached to zone Z, so the combo values are read as UTC.
                vector.add(ZonedDateTime.of(curRec.plusMinutes((long) (i + 1) * (long) writeInterval), ZoneId.of("Z")));
            }

            SpatialResultsExporter r = new SpatialResultsExporter(path, ProjectDataRegistry.getComputeSpec());

            r.addPropertyChangeListener((PropertyChangeEvent propertyChangeEvent) -> {
                if ("progress".equals(propertyChangeEvent.getPropertyName())) {
                    progressDialog.setProgress((Integer) propertyChangeEvent.getNewValue());
                }
            });

            r.export(owner.timeSeries, vector.toArray(ZonedDateTime[]::new));
            // Set only after a successful export; after a failure, done() sees whatever value
            // exportCount already held.
            exportCount.set(vector.size());

        } catch (Exception ex) {
            SpatialResultExportDialog.logger.log(Level.SEVERE, ex, ex::getMessage);
            return null;
        } finally {
            Frame.getFrames()[0].setCursor(origCursor);
            progressDialog.dispose();
        }

        return null;
    }

    @Override
    public void done() {
        progressDialog.dispose();
        owner.dispose();
        Path parent = Path.of(path);
        // For multi-file output with more than one time, the location shown is the directory
        // containing path rather than path itself.
        if (!options.isSingleFile() && exportCount.get() > 1) {
            parent = parent.getParent();
        }

        FileSaveUtil.showFileLocation(Hms.hmsFrame(), parent);
    }

    @Override
    protected Object doInBackground() throws Exception {
        return exportData();
    }
}
