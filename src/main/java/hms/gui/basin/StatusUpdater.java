package hms.gui.basin;

/**
 * Shows the reach's new name in the normal depth panel on the event thread.
 */
class StatusUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String status;

    StatusUpdater(ChannelReachPanel panel, String status) {
        this.panel = panel;
        this.status = status;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.descriptionLabel.setText(status);
    }
}
