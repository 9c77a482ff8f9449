package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that opens the create-uncertainty-analysis dialog with no owner window.
 */
public class CreateUncertaintyAnalysisAction extends AbstractAction
{
	public CreateUncertaintyAnalysisAction()
	{
		super(Messages.getString("CO_CreateUncertaintyAnalysis_L")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent arg0)
	{
		Hms.hmsDialogManager().showCreateUncertaintyAnalysisDialog(null);

	}
}
