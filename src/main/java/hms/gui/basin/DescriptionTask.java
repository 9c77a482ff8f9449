/*
 * Writes a captured description into the optimization trial panel's description field when run,
 * unless the panel was disposed in the meantime.
 */
package hms.gui.basin;

/**
 * Writes the trial's description on the event thread.
 */
class DescriptionTask implements Runnable {
    final OptimizationTrialPanel panel;
    final String description;

    DescriptionTask(OptimizationTrialPanel panel, String description) {
        this.panel = panel;
        this.description = description;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.descriptionField.resetText(description);
    }
}
