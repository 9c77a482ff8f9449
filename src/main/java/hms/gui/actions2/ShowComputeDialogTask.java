package hms.gui.actions2;

import hms.Hms;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

/**
 * Runnable that displays the summary dialog for the current
 * compute when it is a run or a forecast.
 */

class ShowComputeDialogTask implements Runnable {

    // Fields
    final CalibrationSummaryAction listener;

    ShowComputeDialogTask(CalibrationSummaryAction listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
        if( spec == null ) {
            return;
        }
        // Only run and forecast computes get a summary; any other type opens nothing.
        if( spec.getType().equals(ComputeType.RUN)
            || spec.getType().equals(ComputeType.FORECAST) )
        {
            Hms.hmsDialogManager().showSummary(
                spec.getName(), spec.getType() );
        }

    }


} // end ShowComputeDialogTask runnable
