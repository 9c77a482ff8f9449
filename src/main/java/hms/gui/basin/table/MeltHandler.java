/*
 * Mirrors a temperature-index parameter set into a SnowmeltEditorModel row. The ParameterListener
 * base is built on the parameters, and each hook turns one new value into row text and hands it to
 * one setter. Numeric values go in through toString, method choices through their display string,
 * and pattern and table names unchanged.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.snow.GroundMeltMethod;
import hms.model.basin.snow.ParameterListener;
import hms.model.basin.snow.SnowMethodType;
import hms.model.basin.snow.TemperatureIndexParameters;
import hms.model.basin.snow.WetMeltMethod;

/**
 * Copies temperature-index melt parameter changes into the gridded temperature index snow row as
 * display text. Parameters the row does not show (interception capacity, tree line and the
 * evaporation tables) are not copied.
 */
class MeltHandler extends ParameterListener {
    /**
     * The row every hook writes to; apart from this reference the listener holds no state of its
     * own.
     */
    final SnowmeltEditorModel owner;

    MeltHandler(SnowmeltEditorModel owner, TemperatureIndexParameters parameters) {
        super(parameters);
        this.owner = owner;
    }

    @Override
    public void pxTemperatureChanged(ParameterValue value) {
        owner.setRainVsSnowTemperature(value.toString());
    }

    @Override
    public void baseTemperatureChanged(ParameterValue value) {
        owner.setBaseTemperature(value.toString());
    }

    @Override
    public void mrAtiDecayFactorChanged(ParameterValue value) {
        // The mrAti decay factor lands in the row's MrAtiDecayFactor cell, kept apart from the
        // ccAti decay factor handled further down.
        owner.setMrAtiDecayFactor(value.toString());
    }

    @Override
    public void wetMeltRateChanged(ParameterValue value) {
        // The wet melt rate is shown in the row's rain melt rate cell.
        owner.setRainMeltRate(value.toString());
    }

    @Override
    public void dryMeltPrecipLimitChanged(ParameterValue value) {
        owner.setDryMeltRainRateLimit(value.toString());
    }

    @Override
    public void dryMeltRateChanged(ParameterValue value) {
        owner.setDryMeltRateConstant(value.toString());
    }

    @Override
    public void ccAtiSnowLimitChanged(ParameterValue value) {
        owner.setCcAtiSnowRateLimit(value.toString());
    }

    @Override
    public void ccAtiDecayFactorChanged(ParameterValue value) {
        owner.setCcAtiDecayFactor(value.toString());
    }

    @Override
    public void liquidWaterCapacityChanged(ParameterValue value) {
        owner.setLiquidWaterHoldCapacity(value.toString());
    }

    @Override
    public void groundMeltRateChanged(ParameterValue value) {
        owner.setGroundMeltConstant(value.toString());
    }

    @Override
    public void wetMeltMethodChanged(WetMeltMethod method) {
        owner.setWetMeltMethod(method.getDisplayString());
    }

    @Override
    public void dryMeltRateMethodChanged(SnowMethodType method) {
        owner.setDryMeltMethod(method.getDisplayString());
    }

    @Override
    public void groundMeltMethodChanged(int methodCode) {
        // The model reports the ground melt method only as an integer code, so
        // GroundMeltMethod.fromIndex turns it back into a method before its display string is
        // taken.
        owner.setGroundMeltMethod(GroundMeltMethod.fromIndex(methodCode).getDisplayString());
    }

    @Override
    public void wetMeltPatternChanged(String patternName) {
        // Pattern names are passed as they arrive, so a null or empty name reaches the row's
        // setter unchanged.
        owner.setWetMeltRatePatternName(patternName);
    }

    @Override
    public void dryMeltRatePatternChanged(String patternName) {
        owner.setDryMeltRatePatternName(patternName);
    }

    @Override
    public void groundMeltPatternChanged(String patternName) {
        owner.setGroundMeltPatternName(patternName);
    }

    @Override
    public void mrAtiMeltRateChanged(String tableName) {
        // Both mrAti table hooks forward the table's name, not its values.
        owner.setMrAtiMeltRateTableName(tableName);
    }

    @Override
    public void mrAtiColdRateChanged(String tableName) {
        owner.setMrAtiColdRateTableName(tableName);
    }
}
