package hms.gui.basin;

import hms.ParameterValue;
import hms.model.optimization.DifferentialEvolutionSearch;
import hms.model.optimization.ParameterObserver;

/**
 * Shows the differential evolution search's changed minimum iterations, population size and seed
 * in the trial search panel. After dispose the callbacks are dropped.
 */
class DifferentialEvolutionPanel extends ParameterObserver {
    final OptimizationTrialPanel2 owner;
    private OptimizationTrialPanel2 panel;

    DifferentialEvolutionPanel(OptimizationTrialPanel2 owner, DifferentialEvolutionSearch search,
            OptimizationTrialPanel2 panel) {
        super(search);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onInitialize(ParameterValue value) {
        try {
            panel.refreshMinIter();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onFinish(ParameterValue value) {
        try {
            panel.refreshPopulationSize();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onSeed(long seed) {
        try {
            panel.refreshSeed();
        } catch (NullPointerException e) {
        } // disposed
    }
}
