/*
 * Button handler that forwards each click to the owning run list dialog's editRun, ignoring the
 * event's details.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditRunListener implements ActionListener
{
	final RunListDialog dialog;

    EditRunListener(RunListDialog runListDialog)
    {
	    this.dialog = runListDialog;
    }

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.editRun();
	}
}
