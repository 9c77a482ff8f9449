/*
 * Action labelled from a message key that asks the dialog manager to show the
 * create-frequency-analysis dialog.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreateFrequencyAnalysisAction extends AbstractAction
{
	public CreateFrequencyAnalysisAction()
	{
		super(Messages.getString("CO_CreateFrequencyAnalysis_L")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent arg0)
	{
		// Null is passed as the argument, so no owner window is given.
		Hms.hmsDialogManager().showCreateFrequencyAnalysisDialog(null);

	}
}
