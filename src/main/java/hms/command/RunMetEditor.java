package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.project.RunProject;

/**
 * Opens the meteorologic model of the named run for editing by selecting it in the explorer;
 * does nothing without a project, run or main window.
 */
class RunMetEditor implements Runnable {
    final String runName;

    RunMetEditor(HmsCommandHandler owner, String runName) {
        this.runName = runName;
    }

    @Override
    public void run() {
        Project project = Hms.hmsEngine().project();
        RunProject run = (project == null) ? null : project.getRunManager().getRun(runName);
        if (run != null && Hms.hmsFrame() != null && Hms.hmsFrame().getExplorer() != null) {
            Hms.hmsFrame().getExplorer().selectMetNode(run.getMeteorologyName());
        }
    }
}
