package hms.gui.basin;

/**
 * Writes a time text into the analysis' start time field on the event thread.
 */
class DisplayUpdater implements Runnable {
    final DepthAreaPanel panel;
    final String time;

    DisplayUpdater(DepthAreaPanel panel, String time) {
        this.panel = panel;
        this.time = time;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.startTimeField.resetText(time);
    }
}
