package hms.gui;

import javax.swing.SwingUtilities;

/**
 * Closes the dialog after the configured delay. It waits on its own thread and hands the close to
 * the event thread, so the UI stays free for the length of the sleep.
 */
class DelayedDialogClose implements Runnable {

    final OptimizeDoneUpdater updater;

    DelayedDialogClose(OptimizeDoneUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        try {
            // If interrupted, the dialog still closes at once.
            Thread.sleep(updater.dialog.closeDelayMillis);
        } catch (InterruptedException ie) {
            // Do nothing
        }

        SwingUtilities.invokeLater(updater.dialog::closeDialog);
    }
}
