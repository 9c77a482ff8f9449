package hms.gui.basin;

/**
 * Writes the triangular channel's side slope and its label on the event thread.
 */
class TriangleSideTextUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String label;
    final String text;

    TriangleSideTextUpdater(ChannelReachPanel panel, String label, String text) {
        this.panel = panel;
        this.label = label;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.sideTwoLabel.setText(label);
        panel.sideTwoField.resetText(text);
    }
}
