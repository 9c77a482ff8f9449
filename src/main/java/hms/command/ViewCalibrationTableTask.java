/*
 * When run with a non-null project, opens the compute dialog for the named compute with the
 * forecast compute type.
 */
package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.project.ComputeType;

class ViewCalibrationTableTask implements Runnable {
    final Project project;
    final String name;
    final ForecastCommandHandler owner;

    ViewCalibrationTableTask(ForecastCommandHandler owner, Project project, String name) {
        this.owner = owner;
        this.project = project;
        this.name = name;
    }

    @Override
    public void run() {
        if (project != null) {
            Hms.hmsDialogManager().showComputeDialog(name, ComputeType.FORECAST);
        }
    }
}
