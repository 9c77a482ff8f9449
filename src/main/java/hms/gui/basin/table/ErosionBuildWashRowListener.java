/*
 * Relays parameter changes from a BuildUpWashOff model into the matching setter of its
 * ErosionBuildWashRow, so a row follows edits made elsewhere. Each value is stored as its toString
 * text, the same form the row copied at construction. The gradation curve and the subbasin name
 * are not relayed here; GradationCurveListener and RowNameListener4 cover them.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.sediment.BuildUpWashOff;
import hms.model.basin.sediment.SedimentAdapter;

class ErosionBuildWashRowListener extends SedimentAdapter {

    final ErosionBuildWashRow owner;

    ErosionBuildWashRowListener(ErosionBuildWashRow erosionBuildWashRow, BuildUpWashOff buildUpWashOff) {
        super(buildUpWashOff);
        this.owner = erosionBuildWashRow;
    }

    @Override
    public void onMaximumSolidsChanged(ParameterValue parameterValue) {
        // Calling the setter rather than the field fires a property change, so the row's own
        // listeners learn of the external edit.
        owner.setMaximumSolids(parameterValue.toString());
    }

    @Override
    public void onHalfBuildUpTimeChanged(ParameterValue parameterValue) {
        owner.setHalfBuildUpTime(parameterValue.toString());
    }

    @Override
    public void onInitialTimeChanged(ParameterValue parameterValue) {
        owner.setInitialTime(parameterValue.toString());
    }

    @Override
    public void onWashOffCoefficientChanged(ParameterValue parameterValue) {
        owner.setWashOffCoefficient(parameterValue.toString());
    }

    @Override
    public void onCurbDensityChanged(ParameterValue parameterValue) {
        owner.setCurbDensity(parameterValue.toString());
    }

    @Override
    public void onSweepIntervalChanged(ParameterValue parameterValue) {
        owner.setSweepInterval(parameterValue.toString());
    }

    @Override
    public void onSweepPortionChanged(ParameterValue parameterValue) {
        // The model's sweep portion notification feeds the row's sweepPortion, which the row
        // compares against getSweepPercent.
        owner.setSweepPortion(parameterValue.toString());
    }

    @Override
    public void onSweepEfficiencyChanged(ParameterValue parameterValue) {
        owner.setSweepEfficiency(parameterValue.toString());
    }

    @Override
    public void onConcentrationExponentChanged(ParameterValue parameterValue) {
        // Unlike the row's setAttribute, this path does update the concentration exponent.
        owner.setConcentrationExponent(parameterValue.toString());
    }
}
