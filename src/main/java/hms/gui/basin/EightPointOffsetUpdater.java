package hms.gui.basin;

/**
 * Writes the eight-point channel's left overbank Manning's n on the event thread.
 */
class EightPointOffsetUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String text;

    EightPointOffsetUpdater(ChannelReachPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.leftField.resetText(text);
    }
}
