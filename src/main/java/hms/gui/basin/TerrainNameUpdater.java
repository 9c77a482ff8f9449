package hms.gui.basin;

/**
 * Shows the terrain's new name on the event thread.
 */
class TerrainNameUpdater implements Runnable {
    final TerrainPanel panel;
    final String name;

    TerrainNameUpdater(TerrainPanel panel, String name) {
        this.panel = panel;
        this.name = name;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.nameLabel.setText(name);
    }
}
