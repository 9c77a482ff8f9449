package hms.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.BoundedRangeModel;

/**
 * Handle close requests for the {@link AnalysisProgressDialog}.
 * At the heart of this listener is the assumption that if you use
 * the [x] to close the dialog you're telling the application
 * you're done with an Analysis event and you are done <em>right now</em>
 */
class AnalysisDialogCloseListener extends WindowAdapter
{

    /**
     * The dialog we're listening for
     */
    final AnalysisProgressDialog dialog;


    /**
     * Establishes which dialog we're acting on
     */
    AnalysisDialogCloseListener(AnalysisProgressDialog dialog) {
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
        // A running analysis is cancelled; an idle one is cancelled too unless the overall bar
        // reached its maximum.
        if (dialog.analyzing) {
            // closing while Analysis is running - stop it
            try {
                // observer is null after release, so the NullPointerException here only means
                // there is nothing left to cancel.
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
        // Closing happens unconditionally; the [x] never leaves the dialog open.
        dialog.closeDialog();
    }

}
