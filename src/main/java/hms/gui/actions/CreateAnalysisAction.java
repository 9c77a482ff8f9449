/*
 * Menu action whose label comes from a message key; firing it asks the shared dialog manager to
 * show the create-analysis dialog.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreateAnalysisAction extends AbstractAction
{
	public CreateAnalysisAction()
	{
		super(Messages.getString("CO_CreateAnalysis_L")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent arg0)
	{
		// The cast gives null the type Window, so no owner window is passed.
		Hms.hmsDialogManager().showCreateAnalysisDialog((java.awt.Window)null);

	}

}
