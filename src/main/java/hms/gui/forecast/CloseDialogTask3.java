/*
 * Event-thread task queued by scheduleClose: if the dialog is still visible, it hides it, detaches
 * its observers and disposes it.
 */
package hms.gui.forecast;

class CloseDialogTask3 implements Runnable {
    final ZoneConfigDialog2 dialog;

    CloseDialogTask3(ZoneConfigDialog2 dialog) {
        this.dialog = dialog;
    }

    public void run() {
        // The visibility check means that a second queued close, arriving after the first has
        // hidden the dialog, does nothing.
        if (dialog.isVisible()) {
            dialog.setVisible(false);
            dialog.releaseListeners();
            dialog.dispose();
        }
    }
}
