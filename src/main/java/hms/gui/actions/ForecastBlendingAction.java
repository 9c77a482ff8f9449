/*
 * Opens the forecast-blending dialog for the selected compute, but only when that compute exists
 * and has type FORECAST; otherwise it returns without effect.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ForecastBlendingAction extends AbstractAction
{
	public ForecastBlendingAction()
	{
		super(Messages.getString("CO_ForecastBlending_L")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent arg0)
	{
		ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
		if(spec == null)
		{
			return;
		}
		
		// This type check guards the cast below; any other compute type would make the cast throw.
		if(spec.getComputeType().equals(ComputeType.FORECAST) == false)
		{
			return;
		}
		// The cast relies on a FORECAST compute spec being a Forecast instance.
		Forecast originalOutlet = (Forecast)spec;
		
		// Null is passed for the owner window, together with the forecast itself.
		Hms.hmsDialogManager().showForecastBlendingDialog((java.awt.Window)null,originalOutlet);
	}
}
