package hms.gui.basin;

/**
 * Writes the channel Manning's n text on the event thread.
 */
class ChannelManningUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String text;

    ChannelManningUpdater(ChannelReachPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.manningField.resetText(text);
    }
}
