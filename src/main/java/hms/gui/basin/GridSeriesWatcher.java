package hms.gui.basin;

import hms.model.basin.canopy.CropCoefficientObserver;
import hms.model.basin.canopy.VariableGridCanopy;

/**
 * Selects the gridded crop coefficient's grid in the canopy panel when the grid changes. After
 * detach the callbacks are dropped.
 */
class GridSeriesWatcher extends CropCoefficientObserver {
    final CanopyPanel owner;
    private CanopyPanel panel;

    GridSeriesWatcher(CanopyPanel owner, CanopyPanel panel, VariableGridCanopy method) {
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
    public void onCropCoefficientGridChanged(String change) {
        try {
            panel.setCropGridSelection(false);
        } catch (NullPointerException e) {
        } // detached
    }
}
