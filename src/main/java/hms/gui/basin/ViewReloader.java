package hms.gui.basin;

/**
 * Reloads the canopy panel's gage and grid choices and their selections, then its rows and enabled state, on the event thread.
 */
class ViewReloader implements Runnable {
    final CanopyPanel panel;

    ViewReloader(CanopyPanel panel) {
        this.panel = panel;

    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.refreshCropGageList();
        panel.setCropGageSelection(true);
        panel.refreshCropGridList();
        panel.setCropGridSelection(true);
        panel.updateVisibility(true);
        panel.updateEnabled(true);
    }
}
