package hms.gui.basin;

/**
 * Writes the trapezoid channel's bottom width and its label on the event thread.
 */
class BottomWidthTextUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String label;
    final String text;

    BottomWidthTextUpdater(ChannelReachPanel panel, String label, String text) {
        this.panel = panel;
        this.label = label;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.bottomWidthLabel.setText(label);
        panel.bottomWidthField.resetText(text);
    }
}
