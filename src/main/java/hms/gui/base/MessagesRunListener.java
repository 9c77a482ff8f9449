/*
 * Button handler that forwards each click to the run list dialog's showMessages, which opens the
 * selected run's last log.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessagesRunListener implements ActionListener
{
	final RunListDialog dialog;

    MessagesRunListener(RunListDialog runListDialog)
    {
	    this.dialog = runListDialog;
    }

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.showMessages();
	}
}
