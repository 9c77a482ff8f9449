/*
 * Recomputes the enabled state of the eight transform method buttons and the transform save
 * button. All nine are switched off first. Then, only if the window has a project, DataStore has a
 * basin record and a project is open, the basin model is acquired from the record. It is asked
 * once per TransformMethod against the selected element names, and released at the end.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps only the window; selection and basin state are read from DataStore when run() executes,
 * not captured at construction.
 */
class RoutingButtonUpdater implements Runnable {
    final MainFrame window;

    RoutingButtonUpdater(MainFrame window) {
        this.window = window;
    }

    @Override
    public void run() {
        // Disable the buttons shown in Transform Methods
        window.transformClarkButton.setEnabled(false);
        window.transformKinematicWaveButton.setEnabled(false);
        window.transformTwoDDiffusionButton.setEnabled(false);
        window.transformModClarkButton.setEnabled(false);
        window.transformSnyderButton.setEnabled(false);
        window.transformScsButton.setEnabled(false);
        window.transformSGraphButton.setEnabled(false);
        window.transformTabularButton.setEnabled(false);
        // The save button is reset too, so a failed guard leaves every button in this group off.
        window.saveTransformButton.setEnabled(false);

        if ((window.getProject() != null) && (DataStore.getBasinRecord() != null) && MainToolbar.hasOpenProject()) {
            // Selected element names as a List, the form the model's supports check takes.
            List names = Arrays.asList(DataStore.getSelectedNames());
            BasinModel3 record = DataStore.getBasinRecord();
            BasinModel2 model = record.acquireModel();

            // Each method gets its own check, so several transform buttons can be enabled at once,
            // and none excludes another.
            if (model.supports(names, TransformMethod.CLARK)) {
                window.transformClarkButton.setEnabled(true);
            }

            if (model.supports(names, TransformMethod.KINEMATIC_WAVE)) {
                window.transformKinematicWaveButton.setEnabled(true);
            }

            if (model.supports(names, TransformMethod.TWO_D_DIFFUSION_WAVE)) {
                window.transformTwoDDiffusionButton.setEnabled(true);
            }

            if (model.supports(names, TransformMethod.MOD_CLARK)) {
                window.transformModClarkButton.setEnabled(true);
            }

            if (model.supports(names, TransformMethod.SNYDER)) {
                window.transformSnyderButton.setEnabled(true);
            }

            if (model.supports(names, TransformMethod.SCS_TRANSFORM)) {
                window.transformScsButton.setEnabled(true);
            }

            if (model.supports(names, TransformMethod.S_GRAPH_TRANSFORM)) {
                window.transformSGraphButton.setEnabled(true);
            }

            if (model.supports(names, TransformMethod.TABULAR_TRANSFORM)) {
                window.transformTabularButton.setEnabled(true);
            }

            // Saving depends only on ErrorProcessor, not on which transform methods are supported.
            if (ErrorProcessor.canProjectFilesBeSaved()) {
                window.saveTransformButton.setEnabled(true);
            }

            // Returns the model acquired above to its record.
            record.release();
        }
    }
}
