package hms.gui.basin;

import hms.ParameterValue;
import hms.model.optimization.sampling.ConvergenceObserver;
import hms.model.optimization.sampling.MarkovChainSearch;

/**
 * Shows the Markov chain search's changed settings in the trial search panel: minimum iterations,
 * pool size, initial sample, convergence threshold and post-equilibrium sample. After dispose the
 * callbacks are dropped.
 */
class MarkovPanel extends ConvergenceObserver {
    final OptimizationTrialPanel2 owner;
    private OptimizationTrialPanel2 panel;

    MarkovPanel(OptimizationTrialPanel2 owner, MarkovChainSearch search, OptimizationTrialPanel2 panel) {
        super(search);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onMinimumIterations(ParameterValue value) {
        try {
            panel.refreshMinIterations();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onPopulationSize(ParameterValue value) {
        try {
            panel.refreshPoolSize();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onInitialSampleSize(ParameterValue value) {
        try {
            panel.refreshInitSample();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onConvergenceThreshold(ParameterValue value) {
        try {
            panel.refreshConvergence();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onPostEquilibriumSampleSize(ParameterValue value) {
        try {
            panel.refreshEqSample();
        } catch (NullPointerException e) {
        } // disposed
    }
}
