/*
 * Button handler that forwards each click to the owning run list dialog's copyRun, ignoring the
 * event's details.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyRunListener implements ActionListener
{
	final RunListDialog dialog;

    CopyRunListener(RunListDialog runListDialog)
    {
	    this.dialog = runListDialog;
    }

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.copyRun();
	}
}
