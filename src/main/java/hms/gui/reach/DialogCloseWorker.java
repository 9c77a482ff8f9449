/*
 * Runs the dialog's cleanup and then its unregistration from the dialog manager, in that order, on
 * a SwingWorker background thread. Its result is always null.
 */
package hms.gui.reach;

import hms.Hms;

import javax.swing.SwingWorker;

class DialogCloseWorker extends SwingWorker<Object, Void> {

    final DialogCloseListener listener;

    DialogCloseWorker(DialogCloseListener listener) {
        super();
        this.listener = listener;
    }

    protected Void finishClose() {
        listener.dialog.cleanup();
        Hms.hmsDialogManager().unregister(listener.dialog);
        return null;
    }

    @Override
    protected Object doInBackground() throws Exception {
        return finishClose();
    }

}
