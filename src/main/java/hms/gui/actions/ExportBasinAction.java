package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.gui.ExportBasinDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExportBasinAction extends AbstractAction
{
	public ExportBasinAction()
	{
		super(Messages.getString("FI_ExportBasin_L")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent e)
	{
		// the open editors' edits reach the model before it is exported, as the managers' Copy does
		Hms.hmsFrame().getEditorPanel().applyEdits();
		ExportBasinDialog dialog = new ExportBasinDialog(Hms.hmsFrame());
		dialog.display();
		
	}

}
