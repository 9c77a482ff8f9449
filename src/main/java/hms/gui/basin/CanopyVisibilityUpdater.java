package hms.gui.basin;

/**
 * Shows the canopy panel's rows for the selected storage and crop methods on the event thread.
 */
class CanopyVisibilityUpdater implements Runnable {
    final CanopyPanel panel;
    final String storageChoice;
    final String cropChoice;

    CanopyVisibilityUpdater(CanopyPanel panel, String storageChoice, String cropChoice) {
        this.panel = panel;
        this.storageChoice = storageChoice;
        this.cropChoice = cropChoice;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.updateVisibility(true);
    }
}
