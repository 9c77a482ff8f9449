package hms.gui.basin;

/**
 * Shows the subbasin area text in the editor on the event thread.
 */
class StatusTextUpdater implements Runnable {
    final BasinEditor panel;
    final String text;

    StatusTextUpdater(BasinEditor panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        // Skips the update when the editor was released before this task ran.
        if (panel.disposed) {
            return;
        }
        panel.areaField.resetText(text);
    }
}
