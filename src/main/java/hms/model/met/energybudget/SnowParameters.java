/*
 * Holds the eight snow-process parameters for the gridded method. Each parameter is a
 * ModelParameter copied from a static template and given the unit system of the owning
 * GriddedSnow17Met or GriddedHybrid. Values arrive by two routes. Package-private String setters
 * take default text through setValueText. applyInputs maps parsed lines to parameters by
 * HybridSnowParameterType name and calls private HecDouble setters. Getters return new
 * ParameterValue objects. Every successful change calls onParameterAdded, which is empty.
 */
package hms.model.met.energybudget;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.snow.HybridSnowParameterType;
import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SnowParameters {
    /**
     * Each template pairs a HybridSnowParameterType with a ParameterValue that carries a unit
     * dimension plus a metric and an English unit label. The fields below start from these
     * templates.
     */
    private static final ModelParameter liquidWaterCapacityDefault = new ModelParameter(HybridSnowParameterType.LIQUID_WATER_CAPACITY,
            new ParameterValue(0.001, 10, 3, UnitDimension.NON_DIMENSIONAL, "%", "%"));
    private static final ModelParameter meltFactorDefault = new ModelParameter(HybridSnowParameterType.MELT_FACTOR,
            new ParameterValue(0.001, 2.4, 3, UnitDimension.OTHER_DIMENSION, "MM/DEG C-6HR", "IN/DEG F-6HR"));
    private static final ModelParameter maxNegativeMeltFactorDefault = new ModelParameter(HybridSnowParameterType.MAX_NEGATIVE_MELT_FACTOR,
            new ParameterValue(0.001, 2.4, 3, UnitDimension.OTHER_DIMENSION, "MM/DEG C-6HR", "IN/DEG F-6HR"));
    private static final ModelParameter windFunctionDefault = new ModelParameter(HybridSnowParameterType.WIND_FUNCTION,
            new ParameterValue(0.001, 1, 3, UnitDimension.OTHER_DIMENSION, "MM/MB-6HR", "IN/INHG-6HR"));
    private static final ModelParameter atiDecayFactorDefault = new ModelParameter(HybridSnowParameterType.ATI_DECAY_FACTOR,
            new ParameterValue(0.001, 1.0, 3, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final ModelParameter rainThresholdTempDefault = new ModelParameter(HybridSnowParameterType.RAIN_THRESHOLD_TEMP,
            new ParameterValue(-50.0, 45.0, 2, UnitDimension.TEMPERATURE, "C", "F"));
    private static final ModelParameter snowThresholdTempDefault = new ModelParameter(HybridSnowParameterType.SNOW_THRESHOLD_TEMP,
            new ParameterValue(-50.0, 45.0, 2, UnitDimension.TEMPERATURE, "C", "F"));
    private static final ModelParameter baseTemperatureDefault = new ModelParameter(HybridSnowParameterType.BASE_TEMPERATURE,
            new ParameterValue(-100.0, 45.0, 4, UnitDimension.TEMPERATURE, "C", "F"));

    private static final List<Parameter<?>> parameterList = new ArrayList<>();

    static {
        parameterList.add(liquidWaterCapacityDefault);
        parameterList.add(meltFactorDefault);
        parameterList.add(maxNegativeMeltFactorDefault);
        parameterList.add(windFunctionDefault);
        parameterList.add(atiDecayFactorDefault);
        parameterList.add(rainThresholdTempDefault);
        parameterList.add(snowThresholdTempDefault);
        parameterList.add(baseTemperatureDefault);
    }

    /**
     * At most one of these two references is set, depending on the constructor argument's type.
     * For any other parent, both stay null and the unit system stays 0.
     */
    private GriddedSnow17Met snowModel;
    private GriddedHybrid stateModel;
    private ModelParameter liquidWaterCapacity;
    private ModelParameter meltFactor;
    private ModelParameter maxNegativeMeltFactor;
    private ModelParameter windFunction;
    private ModelParameter atiDecayFactor;
    private ModelParameter rainThresholdTemp;
    private ModelParameter snowThresholdTemp;
    private ModelParameter baseTemperature;

    /**
     * The parent gives the unit system: getUnitSystem() for GriddedSnow17Met and for
     * GriddedHybrid. Any other parent leaves it at 0.
     */
    public SnowParameters(Object parent) {
        int size = 0;
        if (parent instanceof GriddedSnow17Met) {
            snowModel = (GriddedSnow17Met)parent;
            size = snowModel.getUnitSystem();
        } else if (parent instanceof GriddedHybrid) {
            stateModel = (GriddedHybrid)parent;
            size = stateModel.getUnitSystem();
        }

        // Every field starts from its template through ModelParameter's copy constructor and then
        // receives the parent's unit system.
        liquidWaterCapacity = new ModelParameter(liquidWaterCapacityDefault); liquidWaterCapacity.setUnitSystem(size);
        meltFactor = new ModelParameter(meltFactorDefault); meltFactor.setUnitSystem(size);
        maxNegativeMeltFactor = new ModelParameter(maxNegativeMeltFactorDefault); maxNegativeMeltFactor.setUnitSystem(size);
        windFunction = new ModelParameter(windFunctionDefault); windFunction.setUnitSystem(size);
        atiDecayFactor = new ModelParameter(atiDecayFactorDefault); atiDecayFactor.setUnitSystem(size);
        rainThresholdTemp = new ModelParameter(rainThresholdTempDefault); rainThresholdTemp.setUnitSystem(size);
        snowThresholdTemp = new ModelParameter(snowThresholdTempDefault); snowThresholdTemp.setUnitSystem(size);
        baseTemperature = new ModelParameter(baseTemperatureDefault); baseTemperature.setUnitSystem(size);
    }

    private ModelParameter getLiquidWaterCapacityParam() { return liquidWaterCapacity; }
    /**
     * Builds a new ParameterValue from the stored one, so callers get a separate object rather
     * than the field's own ParameterValue.
     */
    public synchronized ParameterValue getLiquidWaterCapacity() { return new ParameterValue(getLiquidWaterCapacityParam().getParameterValue()); }
    /**
     * Returns 0 whether setValueText accepts the text or returns false. It returns -3 only when
     * setValueText throws NumberFormatException, and onParameterAdded runs only after accepted
     * text. The same pattern repeats for the other seven parameters.
     */
    synchronized int setLiquidWaterCapacity(String text) {
        try {
            if(!liquidWaterCapacity.setValueText(text)) return 0;
        } catch(NumberFormatException ex) {
            return -3;
        }

        onParameterAdded(liquidWaterCapacity);
        return 0;
    }
    /**
     * Used by applyInputs. A value that equals the current one returns 0 without touching
     * anything. Otherwise it returns the code from ParameterValue.setValue and calls
     * onParameterAdded even if that code reports a problem.
     */
    private synchronized int setLiquidWaterCapacity(HecDouble value) {
        if (getLiquidWaterCapacityParam().getParameterValue().getValue().equals(value)) return 0;
        int rc = 0;
        rc = getLiquidWaterCapacityParam().getParameterValue().setValue(value);

        onParameterAdded(liquidWaterCapacity);
        return rc;
    }

    private ModelParameter getMeltFactorParam() { return meltFactor; }
    public synchronized ParameterValue getMeltFactor() { return new ParameterValue(getMeltFactorParam().getParameterValue()); }
    synchronized int setMeltFactor(String text) {
        try {
            if(!meltFactor.setValueText(text)) return 0;
        } catch(NumberFormatException ex) {
            return -3;
        }

        onParameterAdded(meltFactor);
        return 0;
    }
    private synchronized int setMeltFactor(HecDouble value) {
        if (getMeltFactorParam().getParameterValue().getValue().equals(value)) return 0;
        int rc = 0;
        rc = getMeltFactorParam().getParameterValue().setValue(value);

        onParameterAdded(meltFactor);
        return rc;
    }

    private ModelParameter getMaxNegativeMeltFactorParam() { return maxNegativeMeltFactor; }
    public synchronized ParameterValue getMaxNegativeMeltFactor() { return new ParameterValue(getMaxNegativeMeltFactorParam().getParameterValue()); }
    synchronized int setMaxNegativeMeltFactor(String text) {
        try {
            if(!maxNegativeMeltFactor.setValueText(text)) return 0;
        } catch(NumberFormatException ex) {
            return -3;
        }

        onParameterAdded(maxNegativeMeltFactor);
        return 0;
    }
    private synchronized int setMaxNegativeMeltFactor(HecDouble value) {
        if (getMaxNegativeMeltFactorParam().getParameterValue().getValue().equals(value)) return 0;
        int rc = 0;
        rc = getMaxNegativeMeltFactorParam().getParameterValue().setValue(value);

        onParameterAdded(maxNegativeMeltFactor);
        return rc;
    }

    private ModelParameter getWindFunctionParam() { return windFunction; }
    public synchronized ParameterValue getWindFunction() { return new ParameterValue(getWindFunctionParam().getParameterValue()); }
    synchronized int setWindFunction(String text) {
        try {
            if(!windFunction.setValueText(text)) return 0;
        } catch(NumberFormatException ex) {
            return -3;
        }

        onParameterAdded(windFunction);
        return 0;
    }
    private synchronized int setWindFunction(HecDouble value) {
        if (getWindFunctionParam().getParameterValue().getValue().equals(value)) return 0;
        int rc = 0;
        rc = getWindFunctionParam().getParameterValue().setValue(value);

        onParameterAdded(windFunction);
        return rc;
    }

    private ModelParameter getAtiDecayFactorParam() { return atiDecayFactor; }
    public synchronized ParameterValue getAtiDecayFactor() { return new ParameterValue(getAtiDecayFactorParam().getParameterValue()); }
    synchronized int setAtiDecayFactor(String text) {
        try {
            if(!atiDecayFactor.setValueText(text)) return 0;
        } catch(NumberFormatException ex) {
            return -3;
        }

        onParameterAdded(atiDecayFactor);
        return 0;
    }
    private synchronized int setAtiDecayFactor(HecDouble value) {
        if (getAtiDecayFactorParam().getParameterValue().getValue().equals(value)) return 0;
        int rc = 0;
        rc = getAtiDecayFactorParam().getParameterValue().setValue(value);

        onParameterAdded(atiDecayFactor);
        return rc;
    }

    /**
     * From here on, the rain, snow and base temperature accessors synchronize only on their
     * ...Param getters, while their public getters and both setters are not synchronized.
     */
    private synchronized ModelParameter getRainThresholdTempParam() { return rainThresholdTemp; }
    public ParameterValue getRainThresholdTemp() { return new ParameterValue(getRainThresholdTempParam().getParameterValue()); }
    int setRainThresholdTemp(String text) {
        try {
            if(!rainThresholdTemp.setValueText(text)) return 0;
        } catch(NumberFormatException ex) {
            return -3;
        }

        onParameterAdded(rainThresholdTemp);
        return 0;
    }
    private int setRainThresholdTemp(HecDouble value) {
        if (getRainThresholdTempParam().getParameterValue().getValue().equals(value)) return 0;
        int rc = 0;
        rc = getRainThresholdTempParam().getParameterValue().setValue(value);

        onParameterAdded(rainThresholdTemp);
        return rc;
    }

    private synchronized ModelParameter getSnowThresholdTempParam() { return snowThresholdTemp; }
    public ParameterValue getSnowThresholdTemp() { return new ParameterValue(getSnowThresholdTempParam().getParameterValue()); }
    int setSnowThresholdTemp(String text) {
        try {
            if(!snowThresholdTemp.setValueText(text)) return 0;
        } catch(NumberFormatException ex) {
            return -3;
        }

        onParameterAdded(snowThresholdTemp);
        return 0;
    }
    private int setSnowThresholdTemp(HecDouble value) {
        if (getSnowThresholdTempParam().getParameterValue().getValue().equals(value)) return 0;
        int rc = 0;
        rc = getSnowThresholdTempParam().getParameterValue().setValue(value);

        onParameterAdded(snowThresholdTemp);
        return rc;
    }

    private synchronized ModelParameter getBaseTemperatureParam() { return baseTemperature; }
    /**
     * Unlike the other seven getters this one is package-private, and GriddedSnow17Met reaches it
     * from the same package.
     */
    ParameterValue getBaseTemperature() { return new ParameterValue(getBaseTemperatureParam().getParameterValue()); }
    int setBaseTemperature(String text) {
        try {
            if(!baseTemperature.setValueText(text)) return 0;
        } catch(NumberFormatException ex) {
            return -3;
        }

        onParameterAdded(baseTemperature);
        return 0;
    }
    private int setBaseTemperature(HecDouble value) {
        if (getBaseTemperatureParam().getParameterValue().getValue().equals(value)) return 0;
        int rc = 0;
        rc = getBaseTemperatureParam().getParameterValue().setValue(value);

        onParameterAdded(baseTemperature);
        return rc;
    }

    /**
     * Lines already consumed by GriddedSnow17Met.setData are skipped. For the rest, the key is
     * resolved by HybridSnowParameterType.fromName, and a matching line is parsed with
     * ModelParameter.parseValue and marked used even if the setter rejects the value. Setter
     * return codes are ignored.
     */
    void applyInputs(List<ParsedLine> list) {
        for (ParsedLine line : list)
        {
            if (line.used)
                continue;

            switch (HybridSnowParameterType.fromName(line.key))
            {
                case LIQUID_WATER_CAPACITY:
                {
                    setLiquidWaterCapacity(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                }
                case MELT_FACTOR:
                {
                    setMeltFactor(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                }
                case MAX_NEGATIVE_MELT_FACTOR:
                {
                    setMaxNegativeMeltFactor(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                }
                case WIND_FUNCTION:
                {
                    setWindFunction(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                }
                case ATI_DECAY_FACTOR:
                {
                    setAtiDecayFactor(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                }
                case RAIN_THRESHOLD_TEMP:
                {
                    setRainThresholdTemp(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                }
                case SNOW_THRESHOLD_TEMP:
                {
                    setSnowThresholdTemp(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                }
                case BASE_TEMPERATURE:
                {
                    setBaseTemperature(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                }
            }

            // A key matching no parameter stays unused unless it is "End" in any case; only that
            // marker is consumed here.
            if (!line.used) {
                if (line.key.compareToIgnoreCase("End") == 0) {
                    line.used = true;
                }
            }
        }
    }

    /**
     * Called after every successful change, but it has no body, so changes trigger nothing
     * further.
     */
    private void onParameterAdded(Parameter<?> parameter) {

    }
}
