/*
 * Receives one callback per pump setting change, each carrying the new value. Every method here
 * does nothing, so a subclass overrides only the events it needs; AbstractPump calls them after a
 * change.
 */
package hms.model.basin.hydraulics;

import hms.ParameterValue;

public class PumpListener extends StructureObserver {
    public PumpListener(AbstractPump observable) {
        super(observable);
    }

    public void onIntakeElevationChanged(ParameterValue parameterValue) {}

    public void onDischargeElevationChanged(ParameterValue parameterValue) {}

    public void onSwitchOnElevationChanged(ParameterValue parameterValue) {}

    public void onSwitchOffElevationChanged(ParameterValue parameterValue) {}

    public void onMinimumRunTimeChanged(ParameterValue parameterValue) {}

    public void onMinimumRestTimeChanged(ParameterValue parameterValue) {}

    public void onNumberOfPumpsChanged(ParameterValue parameterValue) {}
}
