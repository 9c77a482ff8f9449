package hms.gui.basin;

/**
 * Writes the normal depth route's initial discharge text on the event thread.
 */
class InitDischargeUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String text;

    InitDischargeUpdater(ChannelReachPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.initialDischargeField.resetText(text);
    }
}
