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

    /**
     * Reloads once the change is done: a change made by the panel's own apply (each of its fields
     * set in turn) is read whole, not with the fields still to be set as they were.
     */
    @Override
    public void onInputChanged() {
        javax.swing.SwingUtilities.invokeLater(() -> {
            try {
                panel.reload();
            } catch (NullPointerException e) {
            } // disposed
        });
    }
}
