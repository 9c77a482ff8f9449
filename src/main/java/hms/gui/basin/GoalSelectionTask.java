/*
 * Runnable for later execution that returns at once if the panel is disposed and otherwise sets
 * one message text as both the goal combo's selection and its original value.
 */
package hms.gui.basin;

import hms.Messages;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * Selects the trial goal captured when the task was queued; no goal selects minimize.
 */
class GoalSelectionTask implements Runnable {
    final OptimizationObjectivePanel panel;
    final GoalType type;

    GoalSelectionTask(OptimizationObjectivePanel panel, GoalType type) {
        this.panel = panel;
        this.type = type;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        // Calling equals on the MAXIMIZE constant keeps a null type from throwing and sends it to
        // the minimize branch.
        String item = GoalType.MAXIMIZE.equals(type)
                ? Messages.getMessage("OptimizationObjective_Goal_Max")
                : Messages.getMessage("OptimizationObjective_Goal_Min");
        panel.goalCombo.setSelectedItem(item);
        panel.goalCombo.setOriginalValue(item);
    }
}
