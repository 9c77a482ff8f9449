package hms.gui;

import hms.ErrorObserver;

import java.util.logging.Level;

/**
 * Special-typed ErrorObserver; puts the associated dialog in the
 * failed state when an error is observed.
 */
class AnalysisErrorObserver extends ErrorObserver
{

    // the dialog we need to update on an error
    private AnalysisProgressDialog dialog;


    /**
     * Establishes which dialog we update on an error.
     *
     * @param dialog the associated dialog
     */
    public AnalysisErrorObserver(AnalysisProgressDialog dialog) {
        // The dialog creates this in startAnalysis and releases it in releaseObservers.
        this.dialog = dialog;
    }


    /**
     * Release the observer's references, including the
     * associated dialog.
     */
    @Override
    public void releaseReferences() {
        super.releaseReferences();
        // Cleared after the base release so later errors hit the caught NullPointerException
        // instead of a closed dialog.
        dialog = null;
    }



    /**
     * Marshal the error event through to the associated dialog
     *
     * @param message the error messages
     */
    @Override
    public void observeError(String message) {
        try {
            // The message is not shown here; any error only switches the dialog to the failed
            // state.
            dialog.onAnalysisFailed();
        } catch (NullPointerException npe) {
            // ignore, you may have closed the dialog
            AnalysisProgressDialog.LOGGER.log(Level.WARNING, npe, npe::getMessage);
        }
    }

}
