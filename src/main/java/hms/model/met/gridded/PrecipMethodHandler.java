package hms.model.met.gridded;

import hms.model.met.MetMethod;

/**
 * Handles updates for a {@link PrecipMethod}.
 */
public class PrecipMethodHandler extends MetMethod {

    /**
     * updateAll calls update on handlers of this kind after a method change.
     */
    public PrecipMethodHandler(PrecipMethod newMet) {
        super(newMet);
    }

    /**
     * Disposes of the listener.
     */
    @Override
    public void detach() {
        // No cleanup of its own beyond the parent's.
        super.detach();
    }

    /**
     * Updates the listener. Does nothing by default.
     */
    public void update() {
    }
}
