package hms.gui.basin;

/**
 * Applies the normal depth panel's enabled state on the event thread.
 */
class SaveStateUpdater2 implements Runnable {
    final ChannelReachPanel panel;
    final boolean permission;

    SaveStateUpdater2(ChannelReachPanel panel, boolean permission) {
        this.panel = panel;
        this.permission = permission;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.updateEnabledState(true);
    }
}
