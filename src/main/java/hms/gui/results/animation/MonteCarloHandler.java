/*
 * Forwards every change the uncertainty-analysis store reports (an analysis added, removed,
 * renamed or replaced) to the toolbar as a deferred refresh of its result list; dispose stops the
 * forwarding through the base class's detach.
 */
package hms.gui.results.animation;

import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloListener;
import hms.model.montecarlo.MonteCarloStore;

/**
 * Keeps the toolbar's result list in step with the project's uncertainty analyses.
 */
class MonteCarloHandler extends MonteCarloListener {
    final AnimationToolbar panel;

    MonteCarloHandler(AnimationToolbar panel, MonteCarloStore manager) {
        super(manager);
        this.panel = panel;
    }

    void dispose() {
        detach();
    }

    /**
     * Unlike the run and trial handlers, no change here drops animation layers; each one only
     * schedules a refresh.
     */
    @Override
    public void componentAdded(MonteCarloAnalysis component) {
        panel.refreshLater();
    }

    @Override
    public void componentRemoved(String oldName) {
        panel.refreshLater();
    }

    @Override
    public void componentRenamed(MonteCarloAnalysis component, String oldName) {
        panel.refreshLater();
    }

    @Override
    public void componentReplaced(MonteCarloAnalysis component) {
        panel.refreshLater();
    }
}
