/*
 * On the event thread, hides the dialog, releases its listeners and basin, tells the dialog
 * manager it closed, then disposes it.
 */
package hms.gui;

import hms.Hms;

class CloseDialogTask implements Runnable
{
    final SpecialSelectDialog d;

    CloseDialogTask(SpecialSelectDialog d)
    {
        this.d = d;
    }

    @Override
    public void run()
    {
        d.setVisible(false);
        d.releaseResources();
        // close dialog
        Hms.hmsDialogManager().dialogClosed();
        d.dispose();
    }
}
