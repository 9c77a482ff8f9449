/*
 * Button handler that forwards each click to the owning run list dialog's deleteRun, ignoring the
 * event's details.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteRunListener implements ActionListener
{
	final RunListDialog dialog;

    DeleteRunListener(RunListDialog runListDialog)
    {
	    this.dialog = runListDialog;
    }

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.deleteRun();
	}
}
