/*
 * Action that builds and shows a new-component dialog for NodeType.MET, owned by the main frame,
 * each time it fires.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.gui.NewComponentDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreateMeteorologyAction extends AbstractAction 
{
	public CreateMeteorologyAction()
	{
		super(Messages.getString("CM_CreateMeteorology")); //$NON-NLS-1$
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// A fresh dialog is built per firing, given the main frame and NodeType.MET.
		NewComponentDialog dialog = new NewComponentDialog(Hms.hmsFrame(),NodeType.MET);
		dialog.display();
	}
}
