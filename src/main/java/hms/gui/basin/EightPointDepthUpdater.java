package hms.gui.basin;

/**
 * Writes the eight-point channel's right overbank Manning's n on the event thread.
 */
class EightPointDepthUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String text;

    EightPointDepthUpdater(ChannelReachPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.rightField.resetText(text);
    }
}
