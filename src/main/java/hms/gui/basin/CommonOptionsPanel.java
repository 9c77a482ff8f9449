package hms.gui.basin;

import hms.model.optimization.TrialProject;
import hms.model.project.ComputeListener;

/**
 * Shows changes made to an optimization trial elsewhere, its search method included, in the trial
 * search panel. After dispose the callbacks are dropped.
 */
class CommonOptionsPanel extends ComputeListener {
    final OptimizationTrialPanel2 owner;
    private OptimizationTrialPanel2 panel;

    CommonOptionsPanel(OptimizationTrialPanel2 owner, TrialProject trial, OptimizationTrialPanel2 panel) {
        super(trial);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onInputChanged() {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // disposed
    }
}
