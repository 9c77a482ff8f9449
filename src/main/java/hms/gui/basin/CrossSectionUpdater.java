package hms.gui.basin;

/**
 * Selects the eight-point channel's cross-section table on the event thread.
 */
class CrossSectionUpdater implements Runnable {
    final ChannelReachPanel panel;
    final String name;

    CrossSectionUpdater(ChannelReachPanel panel, String name) {
        this.panel = panel;
        this.name = name;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.updateCrossSectionSelection(true);
    }
}
