package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.montecarlo.MonteCarloAnalysis;

/**
 * Opens the meteorologic model of the named uncertainty analysis for editing by selecting it in
 * the explorer; does nothing without a project, analysis or main window.
 */
class MonteCarloMetEditor implements Runnable {
    final String analysisName;

    MonteCarloMetEditor(HmsCommandHandler owner, String analysisName) {
        this.analysisName = analysisName;
    }

    @Override
    public void run() {
        Project project = Hms.hmsEngine().project();
        MonteCarloAnalysis analysis = (project == null) ? null : project.getMonteCarloManager().getAnalysis(analysisName);
        if (analysis != null && Hms.hmsFrame() != null && Hms.hmsFrame().getExplorer() != null) {
            Hms.hmsFrame().getExplorer().selectMetNode(analysis.getMetName());
        }
    }
}
