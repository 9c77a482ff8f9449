/*
 * Hides a visible results window on the event thread, drops its table content reference,
 * unregisters the frame from the dialog manager and disposes the window.
 */
package hms.gui.results;

import hms.Hms;
import hms.gui.HelpAware;

class CloseTask implements Runnable {
    final ResultsFrame frame;
    final ResultsFrame window;

    CloseTask(ResultsFrame window, ResultsFrame frame) {
        this.window = window;
        this.frame = frame;
    }

    @Override
    public void run() {
        if (window.isVisible()) {
            window.setVisible(false);
            window.content = null;
            Hms.hmsDialogManager().removeDialog((HelpAware) frame);
            window.dispose();
        }
    }
}
