package hms.gui.basin;

/**
 * Shows the subbasin's new name in the canopy panel on the event thread.
 */
class CaptionUpdater implements Runnable {
    final CanopyPanel panel;
    final String name;

    CaptionUpdater(CanopyPanel panel, String name) {
        this.panel = panel;
        this.name = name;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.basinLabel.setText(name);
    }
}
