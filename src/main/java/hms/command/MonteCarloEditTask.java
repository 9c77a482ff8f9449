package hms.command;

import hms.Hms;

/**
 * Opens the editor of the named uncertainty analysis by selecting it in the explorer; does
 * nothing without the main window.
 */
class MonteCarloEditTask implements Runnable {
    final String analysisName;

    MonteCarloEditTask(HmsCommandHandler owner, String analysisName) {
        this.analysisName = analysisName;
    }

    @Override
    public void run() {
        if (Hms.hmsFrame() != null && Hms.hmsFrame().getExplorer() != null) {
            Hms.hmsFrame().getExplorer().selectUncertaintyNode(analysisName);
        }
    }
}
