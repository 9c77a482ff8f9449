/*
 * Action that builds a new grid-data dialog owned by the main frame and shows it each time it
 * fires.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.gui.NewGridDataDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreateGridDataAction extends AbstractAction
{
	public CreateGridDataAction()
	{
		super(Messages.getString("CM_CreateGridData")); //$NON-NLS-1$
	}
	
	public void actionPerformed(ActionEvent e)
	{
		NewGridDataDialog dialog = new NewGridDataDialog(Hms.hmsFrame());
		// This dialog is shown through showDialog, not the display method used by the other
		// new-item dialogs.
		dialog.showDialog();
		
	}
}
