package hms.gui.basin;

/**
 * Writes the trapezoid channel's side slope and its label on the event thread.
 */
class SideOneTextUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String label;
    final String text;

    SideOneTextUpdater(ChannelReachPanel panel, String label, String text) {
        this.panel = panel;
        this.label = label;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.sideOneLabel.setText(label);
        panel.sideOneField.resetText(text);
    }
}
