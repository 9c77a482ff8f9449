/*
 * Runnable that hides a visible summary table frame, clears its table panel, model, title source
 * and table data, removes the dialog from the dialog manager and disposes the frame; an already
 * hidden frame is left as is.
 */
package hms.gui.results;

import hms.Hms;
import hms.gui.HelpAware;

class FrameCloser implements Runnable {

    final SummaryTableFrame5 dialog;
    final SummaryTableFrame5 frame;

    FrameCloser(SummaryTableFrame5 frame, SummaryTableFrame5 dialog) {
        this.frame = frame;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (frame.isVisible()) {
            frame.setVisible(false);

            frame.tablePanel = null;

            frame.model = null;
            frame.titleSource = null;

            frame.tableData = null;

            Hms.hmsDialogManager().removeDialog((HelpAware) dialog);
            frame.dispose();
        }
    }
}
