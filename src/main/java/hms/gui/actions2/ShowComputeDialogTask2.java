package hms.gui.actions2;

import hms.Hms;
import hms.model.data.DataStore;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.util.Arrays;
import java.util.List;

/**
 * A runnable class used to show the proper compute dialog for a summary action.
 */
class ShowComputeDialogTask2 implements Runnable {
    final SummaryAction owner;

    /**
     * @param owner the summary action that scheduled this task.
     */
    ShowComputeDialogTask2(SummaryAction owner) {
        this.owner = owner;
    }

    /**
     * Displays the compute dialog for the current compute and the selected names.
     */
    public void run() {
        // Nothing is shown when there is no current compute.
        ComputeSpecification spec = DataStore.getComputeSpec();
        if (spec == null)
            return;

        String[] selected = DataStore.getSelectedNames();
        // A null or empty selection also shows nothing.
        if (selected == null || selected.length < 1)
            return;

        List selectedFrames = Arrays.asList(selected);
        // Names default to empty, never null, for the dialog manager.
        String basinName = "";

        // Only a forecast passes the basin name.
        if (spec.getType().equals(ComputeType.FORECAST)) {
            String tempName = DataStore.getBasinName();
            if (tempName != null)
                basinName = tempName;
        }

        String runName = "";

        // Only a depth-area analysis passes the run name.
        if (spec.getType().equals(ComputeType.DEPTH_AREA)) {
            String tempName = DataStore.getRunName();
            if (tempName != null)
                runName = tempName;
        }

        Hms.hmsDialogManager().showSummaryTable(spec.getType(), spec.getName(), basinName, runName, selectedFrames);
    }
}
