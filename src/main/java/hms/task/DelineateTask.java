package hms.task;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.basin.delineation.BasinDelineator;
import hms.Strings;
import hms.grid.GridDefinition;
import app.raster.io.RasterSource;
import hms.gui.dsspath.ProgressDialog;
import hms.map.MapMouseTool;
import hms.model.basin.BasinGisStore;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.layer.BasinExtent;
import hms.model.basin.layer.BasinInfo;

import java.awt.Frame;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.gdal.ogr.DataSource;

/**
 * Delineates the basin and imports the resulting elements. Returns 0 when the run completes and -1
 * when a pre-check fails or delineation throws. The popup for "no elements imported" is raised in
 * the outer finally, so it also appears after an exception or when the store has no data file.
 */
public class DelineateTask implements Callable {
    private static final Logger LOG = Logger.getLogger(DelineateTask.class.getName());
    private final Frame parentFrame;
    private final BasinModel3 basin;
    private final Map<String, Object> parameters;
    /**
     * Only ever set to true here, so every run removes the existing elements before delineating.
     */
    private boolean replaceExisting;

    public DelineateTask(Frame parentFrame, BasinModel3 basin) {
        this.parentFrame = parentFrame;
        this.basin = basin;
        this.parameters = new HashMap<>();
        this.replaceExisting = true;
    }

    /**
     * A null or empty map is ignored. Keys already present are overwritten by the new values.
     */
    public void addParameters(Map<String, Object> parameters) {
        if (parameters != null && parameters.size() > 0)
            this.parameters.putAll(parameters);
    }

    /** The form the delineation dialog calls on a new task. */
    public void setParameters(Map<String, Object> parameters) {
        addParameters(parameters);
    }

    /**
     * Both pre-checks acquire and release the model on their own, so they must run before the
     * model is acquired below and before the progress dialog is shown.
     */
    public Integer process() throws Exception {
        int newElements = 0;
        // Check that the projection is defined
        if (!checkBasinAvailable()) {
            return -1;
        }
        if (!validateElements()) {
            return -1;
        }
        // show a progress dialog
        ProgressDialog dialog = new ProgressDialog();
        dialog.setTitle(Messages.getText("Delineate_Process_Title") + " [" + basin.getNameSync() + "]");
        dialog.setMessage(Messages.getText("Delineate_Process_Message"));
        dialog.setLocationRelativeTo(parentFrame != null ? parentFrame : Hms.hmsFrame());
        dialog.setVisible(true);
        // Start to delineate elements
        BasinModel2 basinModel = basin.acquireModel();
        try {
            BasinExtent beModel = basinModel.getSpatialProperties();
            // The before-terrain event, model edit and suspended notifications are all undone in
            // the inner finally, so listeners see one batched change.
            beModel.fireBeforeTerrainChange();
            basinModel.beginModelEdit();
            basinModel.getElementRegistry().suspendNotifications();
            try {
                // Under replace existing model, the existing elements will be removed first
                if (this.replaceExisting) {
                    basinModel.deleteElements(basinModel.getElementRegistry().getElementNames());
                }
                beModel.fireBreakPointsChanged();
                // use the BasinDelineator to delineate elements
                BasinDelineator delineator = new BasinDelineator();
                delineator.setBasin(basinModel);
                Instant start = Instant.now();
                delineator.runDelineation();

                BasinGisStore disposition = basinModel.getMapProperties();
                if (disposition.hasDataFile()) {
                    // 1. read from stored source and import basin elements
                    disposition.clearLayer("subbasin2d");
                    // we have stored source, wrap that to a data source
                    DataSource sub = disposition.openLayerSource(false);
                    try {
                        newElements = BasinFileLocator.importBasinElements(basin, sub, this.parameters);
                    } finally {
                        // delete() frees the native GDAL data source. It has to come after the import
                        // has finished reading from it. A source that failed to open is null; the import
                        // throws for it, and that error is the one reported.
                        if (sub != null)
                            sub.delete();
                    }
                }
                Instant end = Instant.now();
                Duration interval = Duration.between(start, end);
                // For example, a run of 1 h 2 min 3.5 s is logged as "1:02:03.500".
                LOG.info(() -> String.format("Delineate elements time: %d:%02d:%02d.%03d%n", interval.toHours(),
                        interval.toMinutesPart(), interval.toSecondsPart(), interval.toMillisPart()));
            } finally {
                // The registry is sorted before notifications resume, so listeners only ever see
                // the hierarchical order.
                basinModel.getElementRegistry().sortHierarchically();
                basinModel.getElementRegistry().resumeNotifications();
                basinModel.endModelEdit();
                basinModel.getSpatialProperties().fireAfterTerrainChange();
            }
        } catch (Exception ex) {
            ErrorProcessor.notifyError(ex.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
            // The outer finally still runs after this return, releasing the model and closing the
            // dialog.
            return -1;
        } finally {
            basin.release();
            dialog.dispose();
            // newElements is still 0 after an exception, when there is no data file, or when the
            // import found nothing.
            if (newElements == 0) {
                ErrorProcessor.notifyError(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 46503, new Object[0]), ErrorLevel.ERROR, ErrorDestination.POPUP);
            }
            // Posted to the Swing event thread because process() may run on a background thread.
            SwingUtilities.invokeLater(() -> {
                Hms.hmsFrame().getMapPanel().setMouseTool(new MapMouseTool());
                Hms.hmsFrame().refresh();
            });
        }
        return 0;
    }

    /**
     * Returns false and shows an error naming the basin when its coordinate system is blank.
     */
    private boolean checkBasinAvailable() {
        BasinModel2 basinModel = basin.acquireModel();
        try {
            String projection = basinModel.getSpatialProperties().getCoordinateSystem();
            // check projection definition
            if (Strings.isBlank(projection)) {
                ErrorProcessor.notifyError(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 46502, new String[]{basin.getNameSync()}), ErrorLevel.ERROR, ErrorDestination.POPUP);
                return false;
            }
            return true;
        } finally {
            basin.release();
        }
    }

    /**
     * Every break point must fall on a raster cell with value exactly 1.0 in the grid named by
     * getBinaryStreamsFilePath. If the raster cannot be opened or read, the exception is only logged. The
     * break points flagged so far then decide the result, so none flagged means true.
     */
    private boolean validateElements() {
        BasinModel2 baseModel = basin.acquireModel();
        try {
            String subbasinDefinition = baseModel.getMapProperties().getBinaryStreamsFilePath();
            List<BasinInfo> breakPoints = baseModel.getSpatialProperties().copyBreakPoints();
            List<String> elementNames = new ArrayList<>();
            try (RasterSource source = RasterSource.open(subbasinDefinition)) {
                GridDefinition grid = source.getGrid();
                for (BasinInfo info : breakPoints) {
                    // each break point must fall on a cell with the value 1
                    if (source.valueAt(grid.indexOf(info.getX(), info.getY())) != 1.0F) {
                        elementNames.add(ErrorProcessor.getMessage(46504, new String[]{info.getName()}));
                    }
                }
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, ex, ex::getMessage);
            }
            if (elementNames.isEmpty()) {
                return true;
            }
            StringJoiner stringJoiner = new StringJoiner(System.lineSeparator());
            for (String name : elementNames) {
                stringJoiner.add("ERROR 46504: " + name);
            }
            ErrorProcessor.notifyError(stringJoiner.toString(), ErrorLevel.ERROR, ErrorDestination.POPUP);
        } finally {
            basin.release();
        }
        // Reached only when at least one break point was flagged.
        return false;
    }


    @Override
    public Object call() throws Exception {
        return process();
    }
}
