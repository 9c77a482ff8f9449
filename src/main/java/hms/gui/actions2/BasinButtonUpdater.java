/*
 * Recomputes the enabled state of the three canopy method buttons and the basin save button. All
 * four are switched off first. Then, if the window has a project, DataStore holds a basin record
 * and a project is open, the record's model is acquired. It is asked once per CanopyMethod against
 * the selected element names, and then released.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.data.DataStore;

import java.util.Arrays;
import java.util.List;

class BasinButtonUpdater implements Runnable {
    final MainFrame window;

    BasinButtonUpdater(MainFrame window) {
        this.window = window;
    }

    @Override
    public void run() {
        // Disable the buttons shown in Basin Models
        window.basinSimpleButton.setEnabled(false);
        window.basinGriddedSimpleButton.setEnabled(false);
        window.basinDynamicButton.setEnabled(false);
        window.saveBasinButton.setEnabled(false);

        // If any condition fails, all four buttons stay disabled from the reset above.
        if ((window.getProject() != null) && (DataStore.getBasinRecord() != null)  &&
                MainToolbar.hasOpenProject()) {
            List names = Arrays.asList(DataStore.getSelectedNames());
            BasinModel3 record = DataStore.getBasinRecord();
            BasinModel2 model = record.acquireModel();

            if (model.supports(names, CanopyMethod.SIMPLE)) {
                window.basinSimpleButton.setEnabled(true);
            }

            if (model.supports(names, CanopyMethod.GRIDDED_SIMPLE)) {
                window.basinGriddedSimpleButton.setEnabled(true);
            }

            if (model.supports(names, CanopyMethod.DYNAMIC)) {
                window.basinDynamicButton.setEnabled(true);
            }

            // Saving depends only on ErrorProcessor, whichever canopy methods are supported.
            if (ErrorProcessor.canProjectFilesBeSaved()) {
                window.saveBasinButton.setEnabled(true);
            }

            record.release();
        }
    }
}
