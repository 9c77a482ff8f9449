package hms.gui.results.animation;

import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.OptimizerAdapter;
import hms.model.optimization.TrialProject;

/**
 * Keeps the toolbar's result list in step with the project's optimization trials; a removed or
 * replaced trial also drops the animation layers that show it.
 */
class OptimizationHandler extends OptimizerAdapter {
    final AnimationToolbar panel;

    OptimizationHandler(AnimationToolbar panel, OptimizationCollection manager) {
        super(manager);
        this.panel = panel;
    }

    void dispose() {
        detach();
    }

    @Override
    public void addParameter(TrialProject param) {
        panel.refreshLater();
    }

    @Override
    public void removeParameter(TrialProject param) {
        panel.onSpecificationChanged(param);
        panel.refreshLater();
    }

    @Override
    public void setParameter(TrialProject value) {
        panel.onSpecificationChanged(value);
        panel.refreshLater();
    }
}
