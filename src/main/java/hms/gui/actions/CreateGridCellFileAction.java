/*
 * Action with a grid-region icon that asks the dialog manager to show the create-grid-cell-file
 * dialog.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreateGridCellFileAction extends AbstractAction
{
	public CreateGridCellFileAction()
	{
		super(Messages.getString("GS_CreateGridCellFile"),IconStore.getIcon("EX_GridRegion")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent e)
	{
		// Unlike several create actions, this one passes the main frame as the owner.
		Hms.hmsDialogManager().showCreateGridCellFileDialog(Hms.hmsFrame());
	}
}
