package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that opens the create-trial dialog.
 */
public class CreateTrialAction extends AbstractAction
{
	public CreateTrialAction()
	{
		super(Messages.getString("CO_CreateTrial_L")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent arg0)
	{
		// The null is cast to Window to pick that overload of the dialog call.
		Hms.hmsDialogManager().showCreateTrialDialog((java.awt.Window)null);
	}
}
