/*
 * Copies energy-budget values delivered through the visit callbacks into the matching
 * SnowPropertiesModel fields, each through its setter so a property change event fires. Parameter
 * values are stored by toString and methods by display name, the same text forms
 * SnowPropertiesModel's constructor reads, so its changed checks compare like with like. The
 * mapping is fixed by the calls; for example visitState sets the rain threshold and visitBalance
 * the soil depth.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.snow.AlbedoDecayMethod;
import hms.model.basin.snow.AlbedoMethod;
import hms.model.basin.snow.BasinListener;
import hms.model.basin.snow.EnergyBudget;

class ParamSyncListener extends BasinListener {
    final SnowPropertiesModel owner;

    ParamSyncListener(SnowPropertiesModel model, EnergyBudget budget) {
        super(budget);
        owner = model;
    }

    @Override
    public void visitState(ParameterValue value) {
        owner.setRainThresholdTemperature(value.toString());
    }

    @Override
    public void visitFlux(ParameterValue value) {
        owner.setSnowThresholdTemperature(value.toString());
    }

    @Override
    public void visitAlbedoMethod(AlbedoMethod value) {
        owner.setAlbedoMethod(value.getDisplayName());
    }

    @Override
    public void visitStorage(ParameterValue value) {
        owner.setNewSnowAlbedo(value.toString());
    }

    @Override
    public void visitDepth(ParameterValue value) {
        owner.setMinSnowAlbedo(value.toString());
    }

    @Override
    public void visitRate(ParameterValue value) {
        owner.setAlbedoRefreshDepth(value.toString());
    }

    @Override
    public void visitAlbedoDecayMethod(AlbedoDecayMethod value) {
        // The setter also blanks whichever of the pattern name or the constant the new method
        // leaves unused.
        owner.setAlbedoDecayCoeffMethod(value.getDisplayName());
    }

    @Override
    public void visitName(String value) {
        // The pattern name arrives as plain text; the setter turns null or ComboBox.EMPTY_VALUE
        // into "".
        owner.setAlbedoDecayCoeffPatternName(value);
    }

    @Override
    public void visitLoss(ParameterValue value) {
        owner.setAlbedoDecayCoeffConstant(value.toString());
    }

    @Override
    public void visitGain(ParameterValue value) {
        owner.setSnowThermalCond(value.toString());
    }

    @Override
    public void visitInflow(ParameterValue value) {
        owner.setCapillaryRetentionFraction(value.toString());
    }

    @Override
    public void visitOutflow(ParameterValue value) {
        owner.setSnowHydraulicCond(value.toString());
    }

    @Override
    public void visitBalance(ParameterValue value) {
        owner.setSoilDepth(value.toString());
    }
}
