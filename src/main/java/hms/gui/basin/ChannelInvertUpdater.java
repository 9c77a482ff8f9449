package hms.gui.basin;

/**
 * Writes the channel invert text on the event thread.
 */
class ChannelInvertUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String text;

    ChannelInvertUpdater(ChannelReachPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.invertField.resetText(text);
    }
}
