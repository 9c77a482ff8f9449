/*
 * Opens a time-series table of simulation-run results for the selected element names. It does
 * nothing when no compute is selected, when the compute is not RUN, or when no names are selected.
 * Otherwise it passes the compute's type and name, with empty basin and run names, to the dialog
 * manager.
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

public class RunTimeSeriesTableAction extends AbstractAction
{
	public RunTimeSeriesTableAction()
	{
		super(Messages.getString("RM_Run_TStable_L"),IconStore.getIcon("EX_TimeSeriesTable")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent e)
	{
		//Run is currently selected
		ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
		if(spec == null)
		{
			return;
		}
		if(!spec.getComputeType().equals(ComputeType.RUN))
		{
			return;
		}
		String[] names = ProjectDataRegistry.getSelectedNames();
		// A null or empty selection ends the action, so no table opens without elements.
		if(names == null || names.length < 1)
		{
			return;
		}
		List<String> selectedNames = Arrays.asList(names);
		
		// Example: names ["J1","J2"] give showTimeSeriesTable(RUN, spec name, "", "", [J1, J2]),
		// with both name slots left empty for runs.
		Hms.hmsDialogManager().showTimeSeriesTable(spec.getComputeType(), spec.getName(), "", "", selectedNames);
	}
}
