package hms.gui.basin;

/**
 * Applies the terrain panel's enabled state, with the save permission captured when the task was queued; file name and units stay read-only.
 */
class EditingStateUpdater implements Runnable {
    final TerrainPanel panel;
    final boolean savePermitted;

    EditingStateUpdater(TerrainPanel panel, boolean savePermitted) {
        this.panel = panel;
        this.savePermitted = savePermitted;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.descriptionField.setEnabled(savePermitted);
        panel.descriptionButton.setEnabled(savePermitted);
        panel.filenameField.setEnabled(false);
        panel.verticalUnitsBox.setEnabled(false);
    }
}
