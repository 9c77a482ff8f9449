/*
 * Declares what a baseflow parameter set exposes: five recession values, whether it is defined, a
 * tri-state option, index lookups by name, key, units, display or description, and an active
 * switch.
 */
package hms.model.basin.recession;

import hms.ParameterValue;
import hms.TriState;

public interface BaseflowParameters {

    ParameterValue getInitialBaseflow();
    ParameterValue getInitialFlowRatio();
    ParameterValue getThresholdFlow();
    ParameterValue getThresholdFlowToPeakRatio();
    ParameterValue getRecessionFactor();

    boolean isDefined();

    void setOptions(TriState useFlowOption);

    int indexOfName(String s);
    int indexOfKey(String s);
    int indexOfUnits(String s);
    int indexOfDisplay(String s);
    int indexOfDescription(String s);

    void setActive(boolean b);
}  // public interface BaseflowParameters
