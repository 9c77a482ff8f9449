/*
 * Action labelled from a message key that asks the dialog manager to show the
 * create-ensemble-analysis dialog.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreateEnsembleAnalysisAction extends AbstractAction
{
	public CreateEnsembleAnalysisAction()
	{
		super(Messages.getString("CO_CreateEnsembleAnalysis_L")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent arg0)
	{
		// Null is passed as the only argument, with no owner window given.
		Hms.hmsDialogManager().showCreateEnsembleAnalysisDialog(null);

	}
}
