package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that opens the create-run dialog.
 */
public class CreateRunAction extends AbstractAction
{	
	public CreateRunAction()
	{
		super(Messages.getString("CO_CreateRun_L")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent e)
	{
		// The null is cast to Window to pick that overload of the dialog call.
		Hms.hmsDialogManager().showCreateRunDialog((java.awt.Window)null);
	}
}
