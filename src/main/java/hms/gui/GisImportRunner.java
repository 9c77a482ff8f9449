package hms.gui;

import hms.geo.BasinFileLocator;
import hms.model.basin.BasinModel3;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Prepares a basin for a GIS feature import: the basin's feature data source is created in the
 * coordinate system of the imported file when it does not exist yet. The import task is then told
 * the outcome through onFinish, with a null message when the preparation succeeded, and runs.
 */
final class GisImportRunner {

    private static final Logger LOGGER = Logger.getLogger(GisImportRunner.class.getName());

    private GisImportRunner() {
    }

    static void run(BasinModel3 basin, String wkt, Optional<? extends FinishListener> task) {
        String message = null;
        try {
            if (!BasinFileLocator.dataSourceExists(basin)) {
                // The handle is only needed to create the file.
                BasinFileLocator.createDataSourceForBasin(basin, wkt).delete();
            }
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
            message = (e.getMessage() == null) ? e.toString() : e.getMessage();
        }
        final String outcome = message;
        task.ifPresent(listener -> listener.onFinish(outcome));
    }
}
