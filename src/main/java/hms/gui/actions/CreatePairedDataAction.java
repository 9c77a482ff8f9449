/*
 * Action that builds a paired-data dialog owned by the main frame and starts it through
 * reinitialize.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.gui.PairedDataDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreatePairedDataAction extends AbstractAction
{
	public CreatePairedDataAction()
	{
		super(Messages.getString("CM_CreatePairedData")); //$NON-NLS-1$
	}
	
	public void actionPerformed(ActionEvent e)
	{
		PairedDataDialog dialog = new PairedDataDialog(Hms.hmsFrame());
		// The dialog is started by reinitialize rather than by a display or show call.
		dialog.reinitialize();
	}
}
