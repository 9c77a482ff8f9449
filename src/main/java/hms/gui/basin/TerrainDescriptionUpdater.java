/*
 * Runnable that, when it runs, resets the terrain panel's description field with the captured
 * text, unless the panel was disposed first.
 */
package hms.gui.basin;

/**
 * Writes the terrain's description on the event thread.
 */
class TerrainDescriptionUpdater implements Runnable {
    final TerrainPanel panel;
    final String text;

    TerrainDescriptionUpdater(TerrainPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.descriptionField.resetText(text);
    }
}
