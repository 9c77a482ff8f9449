/*
 * Action labelled from a message key that asks the shared dialog manager to show the
 * create-forecast-alternative dialog.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreateForecastAltAction extends AbstractAction
{
	public CreateForecastAltAction()
	{
		super(Messages.getString("CO_CreateForecastAlt_L")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent arg0)
	{
		// Null is passed, so no owner window is given.
		Hms.hmsDialogManager().showCreateForecastAltDialog(null);
	}

}
