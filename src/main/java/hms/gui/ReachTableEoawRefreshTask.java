package hms.gui;

/**
 * Rebuilds the reach table dialog's rows from its tables on the event thread.
 */
class ReachTableEoawRefreshTask implements Runnable
{
    final ReachTableEoawDialog dialog;

    ReachTableEoawRefreshTask( ReachTableEoawDialog dialog )
    {
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        dialog.refreshTable( true );
        dialog.updateEditableColumns();
    }
}
