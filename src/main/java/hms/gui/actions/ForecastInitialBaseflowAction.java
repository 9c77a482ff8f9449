/*
 * Opens the initial-baseflow dialog for the selected forecast, but only when a compute is selected
 * and its type is FORECAST; otherwise it returns without effect.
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

public class ForecastInitialBaseflowAction extends AbstractAction
{
	public ForecastInitialBaseflowAction()
	{
		super(Messages.getString("CO_ForecastInitialBaseflow_L")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent e)
	{
		ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
		if(spec == null)
		{
			return;
		}
		
		// The type check comes before the cast, because a spec of another type would make the cast
		// throw.
		if(spec.getComputeType().equals(ComputeType.FORECAST) == false)
		{
			return;
		}
		// The cast relies on a FORECAST compute spec being a Forecast instance.
		Forecast originalOutlet = (Forecast)spec;
		
		// Null is passed for the owner window, along with the forecast.
		Hms.hmsDialogManager().showForecastInitialBaseflowDialog((java.awt.Window)null,originalOutlet);
	}
}
