package hms.gui.basin;

/**
 * Writes the channel slope text on the event thread.
 */
class ChannelSlopeUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String text;

    ChannelSlopeUpdater(ChannelReachPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.slopeField.resetText(text);
    }
}
