package hms.gui.basin;

import hms.model.optimization.TrialProject;
import hms.model.project.ComputeListener;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * Shows changes made to an optimization trial elsewhere in its objective panel: the objective
 * listener follows the trial's current objective and the form is read again. After dispose the
 * callbacks are dropped.
 */
class TrialListener extends ComputeListener {
    final OptimizationObjectivePanel owner;
    private OptimizationObjectivePanel panel;

    TrialListener(OptimizationObjectivePanel owner, TrialProject trial, OptimizationObjectivePanel panel) {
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
            panel.reloadModelInfo();
            panel.reload();
            panel.updateEnabledState(false);
            // the location list (and the lists after it) follows the trial's basin
            OptimizationObjectivePanel shown = panel;
            SwingUtilities.invokeLater(() -> {
                if (!shown.disposed) {
                    shown.actionPerformed(new ActionEvent(shown, ActionEvent.ACTION_PERFORMED, "goal"));
                }
            });
        } catch (NullPointerException e) {
        } // disposed
    }
}
