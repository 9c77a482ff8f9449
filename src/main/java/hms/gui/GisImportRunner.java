package hms.gui;

import hms.model.basin.BasinModel3;

import java.util.Optional;

/**
 * Settles the basin's coordinate system before a GIS feature import (CoordSystemDialog.resolveCoordSys): the basin
 * keeps the system it has; a basin without one takes the imported file's or one the user chooses. The import task
 * is then told the basin's system through onFinish (null when none was chosen: the task takes the file's) and runs.
 */
final class GisImportRunner {

    private GisImportRunner() {
    }

    static void run(BasinModel3 basin, String wkt, Optional<? extends FinishListener> task) {
        CoordSystemDialog.resolveCoordSys(basin, wkt, task.map(listener -> listener::onFinish));
    }
}
