package hms.gui.basin;

import hms.model.optimization.TrialProject;
import hms.model.project.ComputeListener;

/**
 * Shows changes made to an optimization trial elsewhere in its trial panel. After dispose the
 * callbacks are dropped.
 */
class TrialModelListener extends ComputeListener {
    final OptimizationTrialPanel owner;
    private OptimizationTrialPanel panel;

    TrialModelListener(OptimizationTrialPanel owner, TrialProject trial, OptimizationTrialPanel panel) {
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
