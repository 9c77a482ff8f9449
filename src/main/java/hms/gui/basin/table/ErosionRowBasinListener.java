/*
 * Passes the sediment callbacks of an erosion method on to the ErosionRow setters as text. The
 * pairing follows the code, not the callback names. onFinish feeds the flow rate threshold,
 * onStepEnd the transposition factor, onStepStart the relief ratio, onAfterStep the fire factor,
 * onBeforeStep the burn percent and onValue the concentration exponent.
 */
package hms.gui.basin.table;

import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.sediment.DispersionMethod;
import hms.model.basin.sediment.SedimentStepAdapter;

class ErosionRowBasinListener extends SedimentStepAdapter {

    final ErosionRow owner;

    ErosionRowBasinListener(ErosionRow owner, AbstractErosion erosion) {
        super(erosion);
        this.owner = owner;
    }

    @Override
    public void onFinish(ParameterValue flowRateThreshold) {
        owner.setFlowRateThreshold(flowRateThreshold.toString());
    }

    @Override
    public void onStepEnd(ParameterValue transpositionFactor) {
        owner.setTranspositionFactor(transpositionFactor.toString());
    }

    @Override
    public void onStepStart(ParameterValue value) {
        owner.setReliefRatio(value.toString());
    }

    @Override
    public void onAfterStep(ParameterValue fireFactor) {
        owner.setFireFactor(fireFactor.toString());
    }

    @Override
    public void onEvent(DispersionMethod newMethodValue) {
        // Because it goes through setFireFactorType, a new method can also blank the fire factor
        // or burn percent.
        owner.setFireFactorType(newMethodValue.toString());
    }

    @Override
    public void onTimeUpdate(HecTime date) {
        // setBurnDate drops a date that falls on the stored day.
        owner.setBurnDate(date.toString());
    }

    @Override
    public void onBeforeStep(ParameterValue percent) {
        owner.setBurnPercent(percent.toString());
    }

    @Override
    public void onValue(ParameterValue exponent) {
        owner.setConcentrationExponent(exponent.toString());
    }
}
