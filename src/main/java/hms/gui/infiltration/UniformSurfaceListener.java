package hms.gui.infiltration;

import hms.ParameterValue;
import hms.model.basin.surface.InitialMethod;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.SurfaceListenerAdapter;

/**
 * Forwards each model change to the matching update method of its owner; the event value is
 * ignored and the owner rereads the model.
 */
class UniformSurfaceListener extends SurfaceListenerAdapter {
    final UniformSurfaceComponents owner;

    UniformSurfaceListener(UniformSurfaceComponents components, StorageBase storage) {
        super(storage);
        owner = components;
    }

    @Override
    public void onMethodChanged(InitialMethod method) {
        owner.updateInitialMethod();
    }

    @Override
    public void onPercentChanged(ParameterValue value) {
        owner.updatePercent();
    }

    @Override
    public void onDepthChanged(ParameterValue value) {
        owner.updateDepth();
    }

    @Override
    public void onMaxChanged(ParameterValue value) {
        owner.updateMax();
    }
}
