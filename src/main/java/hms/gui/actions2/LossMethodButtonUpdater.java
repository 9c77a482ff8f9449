/*
 * Recomputes the enabled state of the thirteen loss method buttons and the loss save button. Every
 * one is switched off first. Then, if the window has a project, DataStore has a basin record and a
 * project is open, the record's basin model is acquired. It is asked once per LossMethod whether
 * the selected element names support it, then released. Each check stands alone, so any number of
 * buttons can end up enabled.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.loss.LossMethod;
import hms.model.data.DataStore;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps only the window; the selection and basin record are read from DataStore each time run()
 * executes, not captured at construction.
 */
class LossMethodButtonUpdater implements Runnable {
    final MainFrame window;

    LossMethodButtonUpdater(MainFrame window) {
        this.window = window;
    }

    @Override
    public void run() {
        // Disable the buttons shown in Loss Methods
        window.lossInitialConstantButton.setEnabled(false);
        window.lossDeficitConstantButton.setEnabled(false);
        window.lossExponentialButton.setEnabled(false);
        window.lossGreenAmptButton.setEnabled(false);
        window.lossLinearDeficitConstantButton.setEnabled(false);
        window.lossGriddedDeficitConstantButton.setEnabled(false);
        window.lossGriddedGreenAmptButton.setEnabled(false);
        window.lossGriddedScsButton.setEnabled(false);
        window.lossGriddedSoilMoistureButton.setEnabled(false);
        window.lossScsButton.setEnabled(false);
        window.lossSoilMoistureButton.setEnabled(false);
        window.lossSmithParlangeButton.setEnabled(false);
        window.lossLayeredGreenAmptButton.setEnabled(false);
        // The save button is reset along with the method buttons, so it also stays off when the
        // guard below fails.
        window.saveLossButton.setEnabled(false);

        // Needs a window project, a basin record and an open project together; if any is missing,
        // all fourteen buttons stay off.
        if ((window.getProject() != null) && (DataStore.getBasinRecord() != null) && MainToolbar.hasOpenProject()) {
            // The selected element names, wrapped as a List for the model's supports query.
            List names = Arrays.asList(DataStore.getSelectedNames());
            BasinModel3 record = DataStore.getBasinRecord();
            // The model is held from here until release() at the end of the block.
            BasinModel2 model = record.acquireModel();

            // The checks run in a fixed order but none depends on another, and gridded and
            // non-gridded variants each have their own button.
            if (model.supports(names, LossMethod.INITIAL_CONSTANT)) {
                window.lossInitialConstantButton.setEnabled(true);
            }

            if (model.supports(names, LossMethod.LINEAR_DEFICIT_CONSTANT)) {
                window.lossLinearDeficitConstantButton.setEnabled(true);
            }

            if (model.supports(names, LossMethod.DEFICIT_CONSTANT)) {
                window.lossDeficitConstantButton.setEnabled(true);
            }

            if (model.supports(names, LossMethod.EXPONENTIAL)) {
                window.lossExponentialButton.setEnabled(true);
            }

            if (model.supports(names, LossMethod.GREEN_AMPT)) {
                window.lossGreenAmptButton.setEnabled(true);
            }

            if (model.supports(names, LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
                window.lossGriddedDeficitConstantButton.setEnabled(true);
            }

            if (model.supports(names, LossMethod.GRIDDED_GREEN_AMPT)) {
                window.lossGriddedGreenAmptButton.setEnabled(true);
            }

            if (model.supports(names, LossMethod.GRIDDED_SCS_LOSS)) {
                window.lossGriddedScsButton.setEnabled(true);
            }

            if (model.supports(names, LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
                window.lossGriddedSoilMoistureButton.setEnabled(true);
            }

            if (model.supports(names, LossMethod.SCS_LOSS)) {
                window.lossScsButton.setEnabled(true);
            }

            if (model.supports(names, LossMethod.SOIL_MOISTURE_ACCOUNT)) {
                window.lossSoilMoistureButton.setEnabled(true);
            }

            if (model.supports(names, LossMethod.SMITH_PARLANGE)) {
                window.lossSmithParlangeButton.setEnabled(true);
            }

            if (model.supports(names, LossMethod.LAYERED_GREEN_AMPT)) {
                window.lossLayeredGreenAmptButton.setEnabled(true);
            }

            // Save availability comes from ErrorProcessor alone, not from any method check.
            if (ErrorProcessor.canProjectFilesBeSaved()) {
                window.saveLossButton.setEnabled(true);
            }

            // Hands the model back to the record it was acquired from.
            record.release();
        }
    }
}
