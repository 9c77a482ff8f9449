package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.project.RunProject;

/**
 * Opens the basin model of the named run for editing; does nothing without a project or run.
 */
class RunBasinEditor implements Runnable {
    final String runName;

    RunBasinEditor(HmsCommandHandler owner, String runName) {
        this.runName = runName;
    }

    @Override
    public void run() {
        Project project = Hms.hmsEngine().project();
        RunProject run = (project == null) ? null : project.getRunManager().getRun(runName);
        if (run != null) {
            Hms.hmsDialogManager().showBasinModel(null, project.getBasinProxy(run.getBasinName()));
        }
    }
}
