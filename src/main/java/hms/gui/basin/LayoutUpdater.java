package hms.gui.basin;

/**
 * Lays an editor's rows out again on the event thread: the channel reach panel or the parameter
 * form, whichever queued it.
 */
class LayoutUpdater implements Runnable {

    final BasePanel panel;

    LayoutUpdater(ChannelReachPanel panel) {
        this.panel = panel;
    }

    LayoutUpdater(ParameterForm panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        // Skips the rebuild when the panel was released before this task ran.
        if (panel.disposed) {
            return;
        }
        if (panel instanceof ChannelReachPanel reachPanel) {
            reachPanel.updateLayout(true);
        } else if (panel instanceof ParameterForm form) {
            form.layoutComponents(true);
        }
    }
}
