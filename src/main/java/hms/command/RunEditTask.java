package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.project.RunProject;

import java.awt.Point;

/**
 * Opens the editor of the named run; does nothing without a project or run.
 */
class RunEditTask implements Runnable {
    final String runName;

    RunEditTask(HmsCommandHandler owner, String runName) {
        this.runName = runName;
    }

    @Override
    public void run() {
        Project project = Hms.hmsEngine().project();
        RunProject run = (project == null) ? null : project.getRunManager().getRun(runName);
        if (run != null) {
            Hms.hmsDialogManager().showRunEditor(run, (Point) null);
        }
    }
}
