package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.canopy.CapacityHandler;
import hms.model.basin.canopy.InterceptionModel;

/**
 * Shows the fixed interception storage's changed capacity in the canopy panel. After detach the
 * callbacks are dropped.
 */
class FixedStorageWatcher extends CapacityHandler {
    final CanopyPanel owner;
    private CanopyPanel panel;

    FixedStorageWatcher(CanopyPanel owner, CanopyPanel panel, InterceptionModel storage) {
        super(storage);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void setCapacity(ParameterValue capacity) {
        try {
            panel.updateFixedStorageField();
        } catch (NullPointerException e) {
        } // detached
    }
}
