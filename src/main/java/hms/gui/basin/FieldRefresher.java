package hms.gui.basin;

/**
 * Reloads the normal depth panel's cross-section choices, selection and enabled state on the event thread.
 */
class FieldRefresher implements Runnable {
    final ChannelReachPanel panel;

    FieldRefresher(ChannelReachPanel panel) {
        this.panel = panel;

    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.populateCrossSections();
        panel.updateCrossSectionSelection(true);
        panel.updateEnabledState(true);
    }
}
