/*
 * Forwards error reports to the progress dialog, switching it to its failure state; the message
 * text itself is neither shown nor used.
 */
package hms.gui;

import hms.ErrorObserver;

import java.util.logging.Level;

class AnalysisErrorListener extends ErrorObserver {

    final AnalysisProgressDialog2 dialog;

    AnalysisErrorListener(AnalysisProgressDialog2 dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void observeError(String message) {
        try {
            dialog.showFailure();
        } catch (NullPointerException ex) {
            AnalysisProgressDialog2.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
