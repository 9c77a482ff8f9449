package hms.gui.basin;

/**
 * Writes the circular channel's diameter and its label on the event thread.
 */
class DiameterTextUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String label;
    final String text;

    DiameterTextUpdater(ChannelReachPanel panel, String label, String text) {
        this.panel = panel;
        this.label = label;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.diameterLabel.setText(label);
        panel.diameterField.resetText(text);
    }
}
