/*
 * Off the event thread, releases the dialog's watchers, table, basins and proxy, then unregisters
 * the dialog from the application's dialog manager.
 */
package hms.gui.evapotranspiration;

import hms.Hms;

import javax.swing.SwingWorker;

class DialogCloseWorker extends SwingWorker {
final DialogCloseListener listener;

DialogCloseWorker(
        DialogCloseListener listener0
) {
    super();
    listener = listener0;
}

protected Void closeDialog() {
    listener.dialog.releaseResources();
    Hms.hmsDialogManager().unregister(listener.dialog);
    return null;
}

@Override
protected Object doInBackground() throws Exception {
    return closeDialog();
}

}
