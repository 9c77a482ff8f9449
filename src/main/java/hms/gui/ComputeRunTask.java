/*
 * Marks the dialog manager busy, reads the current compute specification and sends one pooled task
 * to the event bus. The task depends on the spec's type and on whether the panel's combo selection
 * starts with the computation-point prefix. RUN and FORECAST specs each have a basin variant and a
 * computation-point variant, while TRIAL, DEPTH_AREA and MONTE_CARLO specs start nothing here. The
 * silent flag goes to the keep-open, overwrite or flag setter of whichever task is created.
 */
package hms.gui;

import hms.Hms;
import hms.gui.choice.ComputationPointFilterComboBox;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.util.EventBus;
import hms.task.ForecastBatchTask;
import hms.task.ShowForecastDialogTask;
import hms.task.ShowRunDialogTask;
import hms.task.ShowRunDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ComputeRunTask implements Runnable {

	final ComputeSpecificationPanel dialog;
	final boolean silent;

	ComputeRunTask(final ComputeSpecificationPanel dialog, final boolean silent) {
		this.dialog = dialog;
		this.silent = silent;
	}

	public void run() {
		// If setBusy throws, the run ends before any spec is read or any task is submitted.
		try {
			Hms.hmsDialogManager().setBusy(true);
		} catch (final Exception e) {
			return;
		}
		final ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
		if (spec != null) {
			Hms.hmsDialogManager().prepareCompute(false);
	
			// Stays true for a plain selection and becomes false only when the selection carries
			// the computation-point prefix.
			boolean currentBasin = true;
	
			// String.valueOf turns an empty selection into the text "null", so startsWith below
			// cannot fail on null.
			String basinStr = String.valueOf(this.dialog.specificationCombo
					.getSelectedItem());
			if (basinStr.startsWith(ComputationPointFilterComboBox.COMPUTATION_POINT_PREFIX)) {
				currentBasin = false;
				// Drops the leading four characters so that basinStr holds the text after them,
				// which the point-specific tasks receive.
				basinStr = basinStr.substring(4);
			}
			if (spec.getType().equals(ComputeType.RUN)) {
				if (currentBasin) {
					// Current basin: a one-element list holding the spec name is shown through
					// ShowRunDialogs, with silent controlling keep-open.
					final List<String> basinNames = new ArrayList<>();
					basinNames.add(spec.getName());
					final ShowRunDialogs t = new ShowRunDialogs(basinNames);
					t.setKeepOpen(this.silent);
					EventBus.submitPooled(t);
				} else {
					final ShowRunDialogTask t = new ShowRunDialogTask(spec.getName(), basinStr);
					t.setOverwrite(this.silent);
					EventBus.submitPooled(t);
				}
			} else if (spec.getType().equals(ComputeType.TRIAL) || spec.getType().equals(ComputeType.DEPTH_AREA)) {
			} else if (spec.getType().equals(ComputeType.FORECAST)) {
				// Only the computation-point branch below uses this basin name; the basin branch
				// reads the registry again when it fills the map.
				String basin = ProjectDataRegistry.getBasinName();
				if (currentBasin) {
					basinStr = spec.getName();
					
					// One entry maps the spec name to the registry's basin name, so the batch task
					// gets exactly one forecast.
					Map<String,String> specNamesAndPoints = new HashMap<>();
					specNamesAndPoints.put(basinStr, ProjectDataRegistry.getBasinName());
					
					ForecastBatchTask t = new ForecastBatchTask(specNamesAndPoints);
					t.setFlag(this.silent);
					EventBus.submitPooled(t);
				} else {
					
					final ShowForecastDialogTask t = new ShowForecastDialogTask(spec.getName(), basin, basinStr);
					t.setOverwrite(this.silent);
					EventBus.submitPooled(t);
				}
			} else if (spec.getType().equals(ComputeType.MONTE_CARLO)) {
			}
		}
	}
	

}
