/*
 * Observer tied to a fixed-opening control; it receives gate parameters through applyParameters,
 * which does nothing here.
 */
package hms.model.basin.hydraulics;

import hms.ParameterValue;

public class GateFlowListener extends HydraulicObserver {
    public GateFlowListener(FixedOpeningGateControl control) {
        super(control);
    }

    public void applyParameters(ParameterValue parameters) {
    }
}
