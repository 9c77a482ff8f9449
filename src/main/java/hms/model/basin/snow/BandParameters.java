/*
 * Listener tied to a BandedEnergyBudgetSnow, which hands it copies of lapse rate and index
 * precipitation values through applyParameter.
 */
package hms.model.basin.snow;

import hms.ParameterValue;

public class BandParameters extends BasinListenerAdapter {

    public BandParameters(BandedEnergyBudgetSnow _modelRoot) {
        super(_modelRoot);
    }

    public void setIndexPrecipData(ParameterValue nv) {

    }

    public void setLapseRateData(ParameterValue nv) {

    }

}
