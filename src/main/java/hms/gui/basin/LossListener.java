package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Shows or hides the reach editor's sediment row, and enables its controls, as the basin model
 * changes.
 */
class LossListener extends BasinListenerAdapter3 {
    final ElementReachPanel owner;
    private ElementReachPanel panel;

    LossListener(ElementReachPanel owner, ElementReachPanel panel, BasinModel2 basin) {
        super(basin);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    // The basin's sediment flag decides whether the sediment row is shown.
    @Override
    public void onFlagChanged(boolean flag) {
        try {
            panel.updateSedimentControls(false);
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        try {
            panel.updateEnabled(false);
        } catch (NullPointerException e) {
        }
    }
}
