/*
 * Reselects the first graph table row, if any, after an unselect clears the selection.
 */
package hms.gui.forecast;

class SelectFirstRowTask implements Runnable
{
    final GraphDialog dialog;

    SelectFirstRowTask(GraphDialog dialog)
    {
	this.dialog = dialog;
    }

    public void run()
    {
	if (dialog.graphTable.getRowCount() > 0)
	{
	    dialog.graphTable.getSelectionModel().addSelectionInterval(0, 0);
	}
    }
}
