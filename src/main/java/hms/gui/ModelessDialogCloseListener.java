/*
 * Handles the close request of a progress dialog built without an owner, with the same rule as
 * AnalysisDialogCloseListener2. It requests finish() while running or while the main bar is short
 * of its maximum, then always closes the dialog.
 */
package hms.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.BoundedRangeModel;

class ModelessDialogCloseListener extends WindowAdapter {

    final AnalysisProgressDialog2 dialog;

    ModelessDialogCloseListener(AnalysisProgressDialog2 dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        if (dialog.running) {
            // cancel the process
            try {
                // That constructor leaves progressListener null, so this finish() call ends in a
                // NullPointerException that is logged as a warning before closing goes on.
                dialog.progressListener.finish();
            } catch (NullPointerException exc) {
                AnalysisProgressDialog2.logger.log(Level.WARNING, exc, exc::getMessage);
            }
        } else {
            // cancel the process only if it is not complete
            BoundedRangeModel brm = dialog.progressBar.getModel();
            if (brm.getValue() < brm.getMaximum()) {
                try {
                    dialog.progressListener.finish();
                } catch (NullPointerException exc) {
                    AnalysisProgressDialog2.logger.log(Level.WARNING, exc, exc::getMessage);
                }
            }
        }

        // clean up dialog resources
        dialog.closeDialog();
    }
}
