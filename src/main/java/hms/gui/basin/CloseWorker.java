/*
 * Worker started when the window closes. Its background step calls the dialog's closeDialog, which
 * queues hiding and disposal on the event thread.
 */
package hms.gui.basin;

import javax.swing.SwingWorker;

class CloseWorker extends SwingWorker
{

    final CloseListener owner;

    CloseWorker(CloseListener closeListener)
    {
        this.owner = closeListener;
    }

    protected Void closeDialog() {
        owner.owner.closeDialog();
        return null;
    }

    @Override
    protected Object doInBackground() throws Exception {
        return closeDialog();
    }
}
