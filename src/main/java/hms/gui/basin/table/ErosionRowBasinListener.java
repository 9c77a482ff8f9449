package hms.gui.basin.table;

import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.erosion.ErosionListener;
import hms.model.basin.erosion.FireFactorType;

/**
 * Copies model-side erosion changes into the row through its setters, so the table shows them and
 * fires change events; the gradation curve is handled by ErosionRowTableListener.
 */
class ErosionRowBasinListener extends ErosionListener {

    final ErosionRow owner;

    ErosionRowBasinListener(ErosionRow owner, AbstractErosion erosion) {
        super(erosion);
        this.owner = owner;
    }

    @Override
    public void flowRateThresholdChanged(ParameterValue flowRateThreshold) {
        owner.setFlowRateThreshold(flowRateThreshold.toString());
    }

    @Override
    public void transpositionFactorChanged(ParameterValue transpositionFactor) {
        owner.setTranspositionFactor(transpositionFactor.toString());
    }

    @Override
    public void reliefRatioChanged(ParameterValue value) {
        owner.setReliefRatio(value.toString());
    }

    @Override
    public void fireFactorChanged(ParameterValue fireFactor) {
        owner.setFireFactor(fireFactor.toString());
    }

    @Override
    public void fireFactorTypeChanged(FireFactorType newMethodValue) {
        owner.setFireFactorType(newMethodValue.toString());
    }

    /**
     * Goes through setBurnDate, so a date on the same day as the row's is dropped and the time is
     * reset to 12:00.
     */
    @Override
    public void burnDateChanged(HecTime date) {
        owner.setBurnDate(date.toString());
    }

    @Override
    public void burnPercentChanged(ParameterValue percent) {
        owner.setBurnPercent(percent.toString());
    }

    @Override
    public void concentrationExponentChanged(ParameterValue exponent) {
        owner.setConcentrationExponent(exponent.toString());
    }
}
