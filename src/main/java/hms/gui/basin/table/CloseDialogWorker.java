/*
 * Background worker that closes an editor frame: it calls refreshAll on the frame, then releases
 * the frame from the dialog manager given by Hms.hmsDialogManager(), yielding null.
 */
package hms.gui.basin.table;

import hms.Hms;

import javax.swing.SwingWorker;

class CloseDialogWorker extends SwingWorker {
    final CloseAdapter adapter;

    CloseDialogWorker(CloseAdapter closeAdapter) {
        adapter = closeAdapter;
    }

    protected Void closeDialog() {
        adapter.owner.refreshAll();
        Hms.hmsDialogManager().release(adapter.owner);

        return null;
    }

    @Override
    protected Object doInBackground() throws Exception {
        return closeDialog();
    }
}
