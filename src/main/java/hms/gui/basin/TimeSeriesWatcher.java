package hms.gui.basin;

import hms.model.basin.canopy.CoefficientSubbasinLink;
import hms.model.basin.canopy.CropCoefficientCanopy;

/**
 * Selects the time-series crop coefficient's gage in the canopy panel when the gage changes.
 * After detach the callbacks are dropped.
 */
class TimeSeriesWatcher extends CoefficientSubbasinLink {
    final CanopyPanel owner;
    private CanopyPanel panel;

    TimeSeriesWatcher(CanopyPanel owner, CanopyPanel panel, CropCoefficientCanopy method) {
        super(method);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void setGageName(String gageName) {
        try {
            panel.setCropGageSelection(false);
        } catch (NullPointerException e) {
        } // detached
    }
}
