package hms.gui.basin;

/**
 * Writes the terrain's file name on the event thread.
 */
class TerrainFilenameUpdater implements Runnable {
    final TerrainPanel panel;
    final String text;

    TerrainFilenameUpdater(TerrainPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.filenameField.resetText(text);
    }
}
