package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that opens the create-terrain dialog, owned by the main frame.
 */
public class CreateTerrainAction extends AbstractAction
{
	public CreateTerrainAction()
	{
		super(Messages.getString("CM_CreateTerrain")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent arg0)
	{
		Hms.hmsDialogManager().showCreateTerrainDialog(Hms.hmsFrame());
	}
	
}
