/*
 * Relays changes of a canopy element to the canopy panel. Method changes rebuild the panel's
 * watchers and refresh its selections, and an initial storage change refreshes its storage field.
 * detach drops the panel, so a later callback throws a NullPointerException that the empty catch
 * absorbs.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.canopy.CanopyElement;
import hms.model.basin.canopy.CanopyListener;
import hms.model.basin.canopy.CropCoefficientMethod;
import hms.model.basin.canopy.InterceptionCapacityMethod;

/**
 * Follows the canopy's crop coefficient and storage methods and its initial storage in the
 * canopy panel. After detach the callbacks are dropped.
 */
class CanopyWatcher extends CanopyListener {
    final CanopyPanel owner;
    private CanopyPanel panel;

    CanopyWatcher(CanopyPanel owner, CanopyPanel panel, CanopyElement canopy) {
        super(canopy);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void cropCoefficientChanged(CropCoefficientMethod method) {
        // The panel first rebuilds its watchers for the new method, then resets the method, gage
        // and grid selections.
        try {
            panel.refreshCropWatchers();
            panel.setCropMethodSelection(false);
            panel.setCropGageSelection(false);
            panel.setCropGridSelection(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void interceptionChanged(InterceptionCapacityMethod method) {
        try {
            panel.refreshFixedStorageWatcher();
            panel.setStorageMethodSelection(false);
            // After the storage selection is reset, the fixed storage field is refreshed for the
            // new method.
            panel.updateFixedStorageField();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void initialStorageChanged(ParameterValue value) {
        try {
            panel.updateCanopyField();
        } catch (NullPointerException e) {
        } // detached
    }
}
