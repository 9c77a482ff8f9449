package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * Observes piping breach parameter changes.
 */
public class PipingBreachObserver extends OblaviaInputHandler {
    /**
     * Constructor.
     *
     * @param owner
     */
    public PipingBreachObserver(PipingBreach owner) {
        // Both hooks are no-ops, so subclasses override only the ones they need.
        super(owner);
    }

    /**
     * This is called from applyTo when PIPING_COEFF changes, and it receives a copy of the value.
     */
    public void pipeCoefficientChanged(ParameterValue value) {
        // do nothing
    }

    public void pipeElevationChanged(ParameterValue value) {
        // do nothing
    }
}
