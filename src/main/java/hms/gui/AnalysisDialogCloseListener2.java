/*
 * Handles the window-close request for a progress dialog built with an owner frame. It asks the
 * dialog's progress listener to finish while the analysis may still be going, then always closes
 * the dialog.
 */
package hms.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.BoundedRangeModel;

class AnalysisDialogCloseListener2 extends WindowAdapter {

    final AnalysisProgressDialog2 dialog;

    AnalysisDialogCloseListener2(AnalysisProgressDialog2 dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // While running, finish() is always requested. Afterwards it is requested only if the main
        // bar is below its maximum: e.g. 40 of 100 after a cancel requests it, 100 after a success
        // does not.
        if (dialog.running) {
            // cancel the process
            try {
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
