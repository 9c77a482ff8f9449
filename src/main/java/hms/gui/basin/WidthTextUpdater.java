package hms.gui.basin;

/**
 * Writes the rectangular channel's width and its label on the event thread.
 */
class WidthTextUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String label;
    final String text;

    WidthTextUpdater(ChannelReachPanel panel, String label, String text) {
        this.panel = panel;
        this.label = label;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.widthLabel.setText(label);
        panel.widthField.resetText(text);
    }
}
