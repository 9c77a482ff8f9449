/*
 * Action that builds a new time-series dialog owned by the main frame and displays it each time it
 * fires.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.gui.NewTimeSeriesDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreateGageAction extends AbstractAction
{
	public CreateGageAction()
	{
		super(Messages.getString("CM_CreateGage")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent e)
	{
		// A new dialog instance is created per firing, so no state carries over between uses.
		NewTimeSeriesDialog dialog = new NewTimeSeriesDialog(Hms.hmsFrame());
		dialog.display();		
	}
}
