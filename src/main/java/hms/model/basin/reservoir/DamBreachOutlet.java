/*
 * Reservoir observer bound to a basin element through the superclass constructor; every change
 * callback it overrides has an empty body, so notifications cause no effect.
 */
package hms.model.basin.reservoir;

import hms.ParameterValue;
import hms.model.basin.sediment.ErosionMethodBase;

public class DamBreachOutlet extends ReservoirObserver {

    public DamBreachOutlet(BasinElement element) {
        super(element);
    }

    public void onValueChanged(ParameterValue parameter) {
    }

    public void onEnabledChanged(boolean arg) {
    }

    public void onNameChanged(final String name) {
    }

    public void onMethodChanged(final ErosionMethodBase erosionMethod) {
    }
}
