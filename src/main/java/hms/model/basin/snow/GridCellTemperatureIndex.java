/*
 * Runs the temperature index snow pack for one grid cell. setParameters creates a
 * TemperatureIndexSnowPack either from the gridded method's defaults or from the elevation band
 * that matches the cell, processInitialValues reads per-cell initial values from key/value lines,
 * and initialize either copies those values into the pack or checks that it is already
 * initialized. The pack is created only in setParameters and disposed on the next setParameters or
 * on dispose, so that call must come first for the getters, setters, writeSummary and initialize.
 */
package hms.model.basin.snow;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterDefinitions;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Manages parameters and executing instance for the
 * temperature index snow model.
 *
 */
public class GridCellTemperatureIndex implements SnowCellModel
{
    private final BasinBase basin;
    private TemperatureIndexSnowPack state;
    /**
     * Holders for initial values read by processInitialValues, each at two decimals; they reach
     * the pack only through initialize with fromDefaults true.
     */
    private final ParameterValue liquidWater;
    private final ParameterValue coldContent;
    private final ParameterValue coldContentAti;
    private final ParameterValue interception;
    private final ParameterValue meltRateAti;
    private final ParameterValue swe;

    /*
     * BandedTemperatureIndexSnow or GriddedTemperatureIndexSnow
     */
    private BandedSnowBase modelData = null;

    public GridCellTemperatureIndex(BasinBase b)
    {
        basin = b;
        interception = new ParameterValue(ParameterDefinitions.INTERCEPTION, 2);
        coldContent = new ParameterValue(ParameterDefinitions.COLD_CONTENT, 2);
        coldContentAti = new ParameterValue(ParameterDefinitions.COLD_CONTENT_ATI, 2);
        liquidWater = new ParameterValue(ParameterDefinitions.LIQUID_WATER, 2);
        // Built from explicit bounds of 0 to 1000 and degree-day units rather than a
        // ParameterDefinitions entry; setPrecision then gives it two decimals like the other
        // holders.
        meltRateAti = new ParameterValue(SnowBandRefType.MELT_RATE_ATI, 0.0, 1000.0, 4,
                UnitDimension.OTHER_DIMENSION, "DEGC-DAY", "DEGF-DAY");
        meltRateAti.setPrecision(2);
        swe = new ParameterValue(ParameterDefinitions.SWE, 2);
    }

    @Override
    public void dispose()
    {
        // The null check lets dispose run before setParameters or more than once.
        if (state != null) {
            state.dispose();
            state = null;
        }
        modelData = null;
    }

    /* (non-Javadoc)
     * @see hms.model.basin.snow.SnowCellModel#getState()
     */
    @Override
    public ElementSet getState()
    {
        return state;
    }

    /**
     * 
     * @param p GriddedTemperatureIndexSnow or BandedTemperatureIndexSnow
     */
    @Override
    public void setParameters(ElementState p)
    {
        // Any earlier pack is disposed before a new one is built. If p is neither a gridded nor a
        // banded temperature index method, state stays null.
        if (state != null) {
            state.dispose();
            state = null;
        }
        if (p instanceof GriddedTemperatureIndexSnow) {
            initFromDefaults((GriddedTemperatureIndexSnow)p);
        }
        else if (p instanceof BandedTemperatureIndexSnow) {
            initFromTemperatureIndex((BandedTemperatureIndexSnow)p);
        }
    }

    private void initFromTemperatureIndex(BandedTemperatureIndexSnow p)
    {
        modelData = p;
        // The pack is first built against the band named first, and initializeState then
        // applyDefaults set its starting values; the band values copied below replace six of them.
        AlternateModelOwner band0 = p.findBand(p.bandNames().get(0));
        state = new TemperatureIndexSnowPack(modelData, band0, basin);
        state.initializeState();
        state.applyDefaults();

        double elev = getElevation();
        AlternateModelOwner band;
        // A valid elevation from the met model selects the band at that elevation; otherwise the
        // band from computeAggregateBand supplies the values.
        if (FileUtil.isValidNumber(elev)) {
            band = p.bandAt(elev);
        }
        else {
            band = p.computeAggregateBand();
        }

        state.setColdContent(band.getInitialColdContentValue().getDataValue().value());
        state.setColdContentAti(band.getColdContentAtiValue().getDataValue().value());
        state.setLiquidWater(band.getLiquidWaterContentValue().getDataValue().value());
        state.setMeltRateAti(band.getMeltRateAtiValue().getDataValue().value());
        state.setSwe(band.getSweValue().getDataValue().value());
        state.setInterception(band.getCumulativeInterception().getDataValue().value());
    }

    private void initFromDefaults(GriddedTemperatureIndexSnow p)
    {
        modelData = p;
        // For the gridded method the method object itself serves as the band, and the pack keeps
        // the values set by applyDefaults.
        state = new TemperatureIndexSnowPack(modelData, p, basin);
        state.initializeState();
        state.applyDefaults();
    }

    private double getElevation()
    {
        return basin.getMet().getElevation();
    }

    /* (non-Javadoc)
     * @see hms.model.basin.snow.SnowCellModel#writeSummary(java.io.PrintWriter)
     */
    @Override
    public int writeSummary(PrintWriter p)
    {
        // Interception, cold content, liquid water and SWE are multiplied by 25.4, the
        // inch-to-millimetre factor, so 0.5 prints as 12.7. Cold Content ATI goes from Fahrenheit
        // to Celsius, so 50 prints as (50 − 32) × 5 / 9 = 10. Melt Rate ATI is only scaled by 5/9,
        // with no 32 subtracted. The method returns zero in every case.
        p.println("  " + "Snow" + ": " + SnowMethod.TEMPERATURE_INDEX);
        p.println("    " + "Interception" + ": " + state.getInterception() * 25.4);
        p.println("    " + "Cold Content" + ": " + state.getColdContent() * 25.4);
        p.println("    " + "Cold Content ATI" + ": " + (state.getColdContentAti() - 32) * 5. / 9.);
        p.println("    " + "Liquid Water" + ": " + state.getLiquidWater() * 25.4);
        p.println("    " + "Melt Rate ATI" + ": " + state.getMeltRateAti() * 5. / 9.);
        p.println("    " + "SWE" + ": " + state.getSwe() * 25.4);
        p.println("  " + "End Grid Cell Snow" + ":");
        return 0;
    }

    /* (non-Javadoc)
     * @see hms.model.basin.snow.SnowCellModel#processInitialValues(java.util.List)
     */
    @Override
    public int processInitialValues(List<ParsedLine> list)
    {
        String key;
        String value;

        // Scans only lines not yet used, marks each recognised key as used, and stops right after
        // EndGridCellSnow, so lines past that marker stay for later readers. Keys match ignoring
        // case; unrecognised keys are left unused, and a repeated key is parsed again into the
        // same holder.
        for (ParsedLine line : list) {
            if (line.used) {
                continue;
            }
            key = line.key;

            // The Snow line names the method and carries no value for this cell, so it is only
            // consumed.
            if (key.compareToIgnoreCase("Snow") == 0) {
                line.used = true;
            }
            else if (key.compareToIgnoreCase("Interception") == 0) {
                value = line.value;
                line.used = true;
                interception.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("ColdContent") == 0) {
                value = line.value;
                line.used = true;
                coldContent.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("ColdContentATI") == 0) {
                value = line.value;
                line.used = true;
                coldContentAti.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("LiquidWater") == 0) {
                value = line.value;
                line.used = true;
                liquidWater.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("MeltRateATI") == 0) {
                value = line.value;
                line.used = true;
                meltRateAti.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("SWE") == 0) {
                value = line.value;
                line.used = true;
                swe.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("EndGridCellSnow") == 0) {
                line.used = true;
                break; // End of GridCellTemperatureIndex
            }
        }
        return 0;
    }

    /**
     * Sets the ColdContent.
     * 
     * @param d The cold content value.
     */
    protected void setColdContent(double d)
    {
        state.setColdContent(d);
    }

    /**
     * Sets the ColdContentATI.
     * 
     * @param d The cold content ATI value.
     */
    protected void setColdContentAti(double d)
    {
        state.setColdContentAti(d);
    }

    /**
     * Sets the Interception.
     * 
     * @param d The interception value.
     */
    protected void setInterception(double d)
    {
        state.setInterception(d);
    }

    /**
     * Sets the LiquidWater.
     * 
     * @param d The liquid water equivalent value.
     */
    protected void setLiquidWater(double d)
    {
        state.setLiquidWater(d);
    }

    /**
     * Sets the MeltRateATI.
     * 
     * @param d The melt rate ATI value.
     */
    protected void setMeltRateAti(double d)
    {
        state.setMeltRateAti(d);
    }

    /**
     * Sets the Swe.
     * 
     * @param d The snow water equivalent value.
     */
    protected void setSwe(double d)
    {
        state.setSwe(d);
    }


    public void initialize(TimeStep startTime, boolean fromDefaults)
    {
        // With fromDefaults true, the six parsed holders overwrite the pack's values; a key never
        // read leaves its holder with the value it was constructed with.
        if (fromDefaults) {
            setColdContent(coldContent.getDataValue().value());
            setColdContentAti(coldContentAti.getDataValue().value());
            setInterception(interception.getDataValue().value());
            setLiquidWater(liquidWater.getDataValue().value());
            setMeltRateAti(meltRateAti.getDataValue().value());
            setSwe(swe.getDataValue().value());
        }
        else if (!isInitialized()) {
            String message = "GridCellTemperatureIndex is not initialized";
            ErrorProcessor.notifyError(message, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(message);
        }
    }

    private boolean isInitialized()
    {
        return state.isInitialized();
    }

    /**
     * These getters read the live pack, so setParameters must have run first.
     */
    protected double getInterception()
    {
        return state.getInterception();
    }

    protected double getColdContent()
    {
        return state.getColdContent();
    }

    protected double getColdContentAti()
    {
        return state.getColdContentAti();
    }

    protected double getLiquidWater()
    {
        return state.getLiquidWater();
    }

    protected double getMeltRateAti()
    {
        return state.getMeltRateAti();
    }

    protected double getSwe()
    {
        return state.getSwe();
    }

}
