package hms.gui.basin;

/**
 * Writes the normal depth route's index flow text on the event thread.
 */
class ChannelIndexFlowUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String text;

    ChannelIndexFlowUpdater(ChannelReachPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.indexFlowField.resetText(text);
    }
}
