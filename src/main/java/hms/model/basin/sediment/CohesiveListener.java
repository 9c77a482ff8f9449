/*
 * Receives change events from a KronePartheniadesPotential: one hook per parameter, called with
 * the new value, and onUpdate after an index change; every body is empty here.
 */
package hms.model.basin.sediment;

import hms.ParameterValue;

public class CohesiveListener extends SedimentMethodHolder {

    public CohesiveListener(KronePartheniadesPotential cohesive) {
        super(cohesive);
    }

    public void onShearThresholdChanged(ParameterValue value) {}
    public void onMassErosionThresholdChanged(ParameterValue value) {}
    public void onErosionRateChanged(ParameterValue value) {}
    public void onMassErosionRateChanged(ParameterValue value) {}

    public void onUpdate() {}

}
