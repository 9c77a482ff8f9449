package hms.model.basin.canopy;

import hms.ParameterValue;

/**
 * This class is used to listen to events that a dynamic canopy notifies.
 */
public class CanopyListener extends BasinChild {

    public CanopyListener(CanopyElement owner) {
        super(owner);
    }

    /**
     * Every callback is empty, so a subclass overrides only the events it needs.
     */
    public void cropCoefficientChanged(final CropCoefficientMethod method) {
    }

    public void interceptionChanged(final InterceptionCapacityMethod method) {
    }

    public void initialStorageChanged(ParameterValue value) {
    }

}
