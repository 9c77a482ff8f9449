package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.montecarlo.MonteCarloAnalysis;

/**
 * Opens the basin model of the named uncertainty analysis for editing; does nothing without a
 * project or analysis.
 */
class MonteCarloBasinEditor implements Runnable {
    final String analysisName;

    MonteCarloBasinEditor(HmsCommandHandler owner, String analysisName) {
        this.analysisName = analysisName;
    }

    @Override
    public void run() {
        Project project = Hms.hmsEngine().project();
        MonteCarloAnalysis analysis = (project == null) ? null : project.getMonteCarloManager().getAnalysis(analysisName);
        if (analysis != null) {
            Hms.hmsDialogManager().showBasinModel(null, project.getBasinProxy(analysis.getBasinName()));
        }
    }
}
