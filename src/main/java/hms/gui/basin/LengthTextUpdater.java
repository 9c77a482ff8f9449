package hms.gui.basin;

/**
 * Writes the channel length text on the event thread.
 */
class LengthTextUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String text;

    LengthTextUpdater(ChannelReachPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.lengthField.resetText(text);
    }
}
