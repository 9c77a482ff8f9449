/*
 * Opens a time-series table of depth-area results for the selected element names. It does nothing
 * when no compute is selected, when the compute is not DEPTH_AREA, or when no names are selected;
 * otherwise it passes the compute's type and name, an empty basin name and the current run name to
 * the dialog manager.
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

public class DepthAreaTimeSeriesTableAction extends AbstractAction
{
	public DepthAreaTimeSeriesTableAction()
	{
		super(Messages.getString("RM_Daa_TStable_L"),IconStore.getIcon("EX_TimeSeriesTable")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void actionPerformed(ActionEvent e)
	{
		//Depth Area compute is currently selected
		ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
		if(spec == null)
		{
			return;
		}
		if(!spec.getComputeType().equals(ComputeType.DEPTH_AREA))
		{
			return;
		}
		String[] names = ProjectDataRegistry.getSelectedNames();
		// A null or empty selection ends the action, so no empty table is requested.
		if(names == null || names.length < 1)
		{
			return;
		}
		List<String> selectedNames = Arrays.asList(names);
		
		// The basin is always empty here; the run name becomes the registry's run name when that
		// is not null.
		String basinName = "";
		String runName = "";
		
		//at this point we know it is a Depth Area.
		if(spec.getComputeType().equals(ComputeType.DEPTH_AREA))
		{
			String run = ProjectDataRegistry.getRunName();
			if(run != null)
			{
				runName = run;
			}
		}
		
		// Example: run "R2" and names ["Reach-1"] give showTimeSeriesTable(DEPTH_AREA, spec name,
		// "", "R2", [Reach-1]).
		Hms.hmsDialogManager().showTimeSeriesTable(spec.getComputeType(), spec.getName(), basinName, runName, selectedNames);
	}
}
