/*
 * Registered by the parentless dialog constructor. It cancels the optimizer when a run is active
 * or the overall bar is short of its maximum, then closes the dialog.
 */
package hms.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoundedRangeModel;

class OptimizeCloseAdapterAlt
extends WindowAdapter {

    final OptimizeProgressDialog dialog;

    OptimizeCloseAdapterAlt(OptimizeProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        if (dialog.running) {
            // A null optimizer, left by releaseResources, raises NullPointerException here, which
            // is ignored.
            try {
                dialog.optimizer.cancel();
            } catch (NullPointerException npe) {
                // Do nothing. It's OK. Just shutting down.
            }
        } else {
            BoundedRangeModel progressModel = dialog.overallProgressBar.getModel();
            if (progressModel.getValue() < progressModel.getMaximum()) {
                try {
                    dialog.optimizer.cancel();
                } catch (NullPointerException npe) {
                    // Do nothing. It's OK. Just shutting down.
                }
            }
        }

        dialog.closeDialog();

    } // end windowClosing

}
