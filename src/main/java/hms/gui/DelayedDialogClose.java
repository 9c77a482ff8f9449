package hms.gui;

/**
 * Closes the dialog after the configured delay. It runs on the event thread, so the UI freezes for
 * the length of the sleep.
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

        updater.dialog.closeDialog();
    }
}
