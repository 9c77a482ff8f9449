package hms.model.montecarlo;

import hms.ParameterValue;
import hms.model.Parameter;

/**
 * Base class for observers of a {@link MonteCarloParameter}. Subclasses
 * override only the callbacks they care about; the default implementations
 * are no-ops.
 *
 * <p>A listener registers itself with the given parameter on construction
 * and unregisters through {@link #detach()}.</p>
 */
public class ParameterListener {
    private MonteCarloParameter owner;

    /**
     * A null parameter is allowed: the listener then stays unregistered and detach does nothing.
     */
    public ParameterListener(MonteCarloParameter param) {
        this.owner = param;
        if (this.owner != null) {
            this.owner.addListener(this);
        }
    }

    /**
     * Clearing the owner makes later detach calls no-ops, so the listener is removed at most once.
     */
    public void detach() {
        if (owner != null) {
            owner.removeListener(this);
            owner = null;
        }
    }

    public void onQualifierAdded(ParameterValue qualifier) {
        // override
    }

    public void onQualifierRemoved(ParameterValue qualifier) {
        // override
    }

    public void onPeriodChanged(SamplingMethodBase method) {
        // override
    }

    public void onNameChanged(String name) {
        // override
    }

    public void onValueChanged(Parameter<?> param) {
        // override
    }

    public void onTypeChanged(UncertaintyParameterType type) {
        // override
    }

    public void onLabelChanged(String label) {
        // override
    }

    public void onAddressChanged(ZoneSampleType type) {
        // override
    }
}
