/*
 * Action that builds and shows a new-component dialog for NodeType.CONTROL, owned by the main
 * frame, each time it fires.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.gui.NewComponentDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreateControlAction extends AbstractAction
{
	public CreateControlAction()
	{
		super(Messages.getString("CM_CreateControl")); //$NON-NLS-1$
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// A fresh dialog is built on every firing rather than reused.
		NewComponentDialog dialog = new NewComponentDialog(Hms.hmsFrame(),NodeType.CONTROL);
		dialog.display();
	}
}
