/*
 * Writes a captured description into the depth-area panel's description field when run, unless the
 * panel was disposed in the meantime.
 */
package hms.gui.basin;

/**
 * Writes the analysis' description on the event thread.
 */
class DescriptionUpdater implements Runnable {
    final DepthAreaPanel panel;
    final String description;

    DescriptionUpdater(DepthAreaPanel panel, String description) {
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
