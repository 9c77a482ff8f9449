package hms.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.BoundedRangeModel;

/**
 * Handle close requests for an {@link AnalysisProgressDialog} that
 * has an owner frame.  Closing the window stops an unfinished
 * analysis and then closes the dialog.
 */
class AnalysisDialogWindowListener extends WindowAdapter
{

    /**
     * The dialog we're listening for
     */
    final AnalysisProgressDialog dialog;


    /**
     * Establishes which dialog we're acting on
     */
    AnalysisDialogWindowListener(AnalysisProgressDialog dialog) {
        // Keeps a direct reference so windowClosing can read the dialog's package-private state.
        super();
        this.dialog = dialog;
    }

    /**
     * Interrupt normal dialog close processing and cancel the
     * Analysis if it is still running or incomplete.  The
     * dialog's closing operation is set to do nothing, which
     * makes this the handler.
     *
     * @param e Event as close of dialog occurs.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        // Cancel is requested while running, and also afterwards when the overall bar is not full,
        // which covers a run still stopping.
        if (dialog.analyzing) {
            // closing while Analysis is running - stop it
            try {
                // observer is null once released, so the NullPointerException is expected after
                // finish and only logged.
                dialog.observer.finish();
            } catch (NullPointerException npe) {
                AnalysisProgressDialog.LOGGER.log(Level.WARNING, npe, npe::getMessage);
            }
        } else {
            // Analysis may be in stopping state
            BoundedRangeModel dModel = dialog.overallProgressBar.getModel();
            if (dModel.getValue() < dModel.getMaximum()) {
                // it's not done - force a cleanup operation
                try {
                    dialog.observer.finish();
                } catch (NullPointerException npe) {
                    AnalysisProgressDialog.LOGGER.log(Level.WARNING, npe, npe::getMessage);
                }
            }
        }
        // The dialog always closes, whether or not a cancel was sent.
        dialog.closeDialog();
    }

}
