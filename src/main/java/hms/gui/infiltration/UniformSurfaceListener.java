/*
 * Forwards StorageBase change events to a UniformSurfaceComponents form. Each of the four
 * callbacks ignores its argument and calls the form's matching update method, which reads the
 * current value back from the model. The form therefore shows what the model holds after each
 * change.
 */
package hms.gui.infiltration;

import hms.ParameterValue;
import hms.model.basin.surface.InitMethod;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.SurfaceObserver;

class UniformSurfaceListener extends SurfaceObserver {
    final UniformSurfaceComponents owner;

    UniformSurfaceListener(UniformSurfaceComponents components, StorageBase storage) {
        super(storage);
        owner = components;
    }

    @Override
    public void onMethodChanged(InitMethod method) {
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
