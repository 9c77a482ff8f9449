/*
 * Opens a summary table of forecast results for the selected element names. It does nothing when
 * no compute is selected, when the compute is not FORECAST, or when no names are selected.
 * Otherwise it passes the compute's type and name, the current basin name and an empty run name.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;

public class ForecastSummaryTableAction extends AbstractAction
{
	public ForecastSummaryTableAction()
	{
		super(Messages.getString("RM_For_SumTable_L"),IconStore.getIcon("EX_SummaryTable")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void actionPerformed(ActionEvent e)
	{
		//Forecast is currently selected
		ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
		if(spec == null)
		{
			return;
		}
		if(!spec.getComputeType().equals(ComputeType.FORECAST))
		{
			return;
		}
		String[] names = ProjectDataRegistry.getSelectedNames();
		// A null or empty selection ends the action before any table is requested.
		if(names == null || names.length < 1)
		{
			return;
		}
		List<String> selectedNames = Arrays.asList(names);
		
		// The basin name stays empty when the registry returns null.
		String basinName = "";
		
		//at this point we know it is a forecast.
		if(spec.getComputeType().equals(ComputeType.FORECAST))
		{
			String basin = ProjectDataRegistry.getBasinName();
			if(basin != null)
			{
				basinName = basin;
			}
		}

		// Example: basin "B2" and names ["J1","J2"] give showSummaryTable(FORECAST, spec name,
		// "B2", "", [J1, J2]).
		Hms.hmsDialogManager().showSummaryTable(spec.getComputeType(), spec.getName(), basinName, "", selectedNames);
	}
}
