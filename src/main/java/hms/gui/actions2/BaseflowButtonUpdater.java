/*
 * Recomputes which baseflow method buttons and the baseflow save button are enabled on the main
 * window. run() first turns all six off. It goes further only when the window has a project,
 * DataStore holds a basin record and a project is open. In that case it borrows the basin model
 * from the record and asks it which baseflow methods the selected element names support. It
 * enables the matching buttons, then releases the model.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.data.DataStore;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only the window; every other input is read from DataStore, MainToolbar and ErrorProcessor
 * at the moment run() executes.
 */
class BaseflowButtonUpdater implements Runnable {
    final MainFrame window;

    BaseflowButtonUpdater(MainFrame window) {
        this.window = window;
    }

    @Override
    public void run() {
        // Disable the buttons shown in Baseflow Methods
        window.baseflowBoundedRecessionButton.setEnabled(false);
        window.baseflowMonthlyConstantButton.setEnabled(false);
        window.baseflowLinearReservoirButton.setEnabled(false);
        window.baseflowNlBoussinesqButton.setEnabled(false);
        window.baseflowRecessionButton.setEnabled(false);
        window.saveBaseflowButton.setEnabled(false);

        // All three conditions must hold before the record is touched; if any fails, the buttons
        // keep the off state set just above.
        if ((window.getProject() != null) &&  (DataStore.getBasinRecord() != null) && MainToolbar.hasOpenProject()) {
            List names = Arrays. asList(DataStore.getSelectedNames());
            BasinModel3 record = DataStore.getBasinRecord();
            BasinModel2 model = record.acquireModel();

            if (model.supports(names, BaseflowMethod.BOUNDED_RECESSION)) {
                window.baseflowBoundedRecessionButton.setEnabled(true);
            }

            if (model.supports(names, BaseflowMethod.MONTHLY_CONSTANT)) {
                window.baseflowMonthlyConstantButton.setEnabled(true);
            }

            // One button stands for two methods, so it is enabled when either of them is
            // supported.
            if (model.supports(names, BaseflowMethod.LINEAR_RESERVOIR) ||
                    model.supports(names, BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
                window.baseflowLinearReservoirButton.setEnabled(true);
            }

            if (model.supports(names, BaseflowMethod.RECESSION)) {
                window.baseflowRecessionButton.setEnabled(true);
            }

            if (model.supports(names, BaseflowMethod.NL_BOUSSINESQ)) {
                window.baseflowNlBoussinesqButton.setEnabled(true);
            }

            // Saving depends only on ErrorProcessor, not on which baseflow methods are supported.
            if (ErrorProcessor.canProjectFilesBeSaved()) {
                window.saveBaseflowButton.setEnabled(true);
            }

            // Pairs with acquireModel above on the same record.
            record.release();
        }
    }
}
