/*
 * Gate listener with four empty callbacks, which RadialGate calls with a new ParameterValue after
 * the trunnion height or one of its exponents changes.
 */
package hms.model.basin.hydraulics;

import hms.ParameterValue;

public class GateObserver
extends SpillwayGateListener {
    public GateObserver(SpillwayGate gate) {
        super(gate);
    }

    public void onTrunnionHeightChanged(ParameterValue parm) {
    }

    public void onTrunnionExponentChanged(ParameterValue parm) {
    }

    public void onOpeningExponentChanged(ParameterValue parm) {
    }

    public void onHeadExponentChanged(ParameterValue parm) {
    }
}
