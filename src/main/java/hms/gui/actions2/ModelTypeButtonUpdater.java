/*
 * Recomputes the enabled state of the four subbasin surface method buttons and the subbasin save
 * button. After switching all five off, it goes on only when the window has a project, DataStore
 * holds a basin record and a project is open. It then acquires the basin model and enables each
 * button whose SurfaceMethod the model supports for the selected element names. Last, it releases
 * the model.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.data.DataStore;

import java.util.Arrays;
import java.util.List;

class ModelTypeButtonUpdater implements Runnable {
    final MainFrame window;

    ModelTypeButtonUpdater(MainFrame window) {
        this.window = window;
    }

    @Override
    public void run() {
        // Disable the buttons shown in SubbasinModels
        window.subbasinSimpleButton.setEnabled(false);
        window.subbasinDynamicButton.setEnabled(false);
        window.subbasinGriddedSimpleButton.setEnabled(false);
        window.subbasinGriddedDynamicButton.setEnabled(false);
        window.saveSubbasinButton.setEnabled(false);

        // If any condition fails, all five buttons stay off.
        if ((window.getProject() != null) && (DataStore.getBasinRecord() != null) && MainToolbar.hasOpenProject()) {
            List names = Arrays.asList(DataStore.getSelectedNames());
            BasinModel3 record = DataStore.getBasinRecord();
            BasinModel2 model = record.acquireModel();

            if (model.supports(names, SurfaceMethod.SIMPLE)) {
                window.subbasinSimpleButton.setEnabled(true);
            }

            if (model.supports(names, SurfaceMethod.DYNAMIC)) {
                window.subbasinDynamicButton.setEnabled(true);
            }

            if (model.supports(names, SurfaceMethod.GRIDDED_SIMPLE)) {
                window.subbasinGriddedSimpleButton.setEnabled(true);
            }

            if (model.supports(names, SurfaceMethod.GRIDDED_DYNAMIC)) {
                window.subbasinGriddedDynamicButton.setEnabled(true);
            }

            // Saving depends only on ErrorProcessor, not on which surface methods are supported.
            if (ErrorProcessor.canProjectFilesBeSaved()) {
                window.saveSubbasinButton.setEnabled(true);
            }

            // Returns the model acquired above to its record.
            record.release();
        }
    }
}
