/*
 * Relays notifications from the SurfaceObserver base for one StorageBase to the owning
 * InitialStorageItem. Each value is turned into a string and passed through the item's setters, so
 * the row fires its own property changes.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.InitMethod;
import hms.model.basin.surface.SurfaceObserver;

class InitialStorageListener extends SurfaceObserver {
    final InitialStorageItem owner;

    InitialStorageListener(InitialStorageItem owner, StorageBase storage) {
        super(storage);
        this.owner = owner;
    }

    @Override
    public void onInitMethodChanged(InitMethod method) {
        // Passes the method's key, the same form that isMethodChanged compares against.
        owner.setStorageMethod(method.getKey());
    }

    @Override
    public void onPercentChanged(ParameterValue value) {
        owner.setStoragePercent(value.toString());
    }

    @Override
    public void onDepthChanged(ParameterValue value) {
        owner.setStorageDepth(value.toString());
    }

    @Override
    public void onCapacityChanged(ParameterValue value) {
        owner.setMaximumStorage(value.toString());
    }
}
