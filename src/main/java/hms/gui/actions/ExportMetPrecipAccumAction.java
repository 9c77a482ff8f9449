/*
 * Opens the precipitation export dialog for the selected meteorologic model, centred on the main
 * frame. The model is read from the registry record once, and the record is released in finally,
 * so it is given back even if building or showing the dialog throws.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExportMetPrecipAccumAction extends AbstractAction
{
	public ExportMetPrecipAccumAction()
	{
		super(Messages.getString("PE1_Popup_MetPrecip_ExportAccum")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent e)
	{
		MetProxy metProxy = ProjectDataRegistry.getMetRecord();
		// The model is passed straight to the export dialog, and the proxy is released only after
		// setVisible returns.
		MetModel metModel = metProxy.getModel();
		try
		{
			java.awt.Dialog dialog = new hms.gui.explorer.ExportDialog(metModel);
			dialog.setLocationRelativeTo(Hms.hmsFrame());
			dialog.setVisible(true);
		}
		finally
		{
			metProxy.release();
		}
	}
}
