/*
 * Gate listener that only passes its gate to the base constructor.
 */
package hms.model.basin.hydraulics;

public class DefaultHydraulicsElement
extends SpillwayGateListener {
    public DefaultHydraulicsElement(SpillwayGate gate) {
        super(gate);
    }
}
