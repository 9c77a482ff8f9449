/*
 * Holds the gridded hybrid snow state for one grid cell. setParameters builds a GriddedHybridSnow
 * from the method's parameters, processInitialValues reads per-cell initial values from key/value
 * lines into ParameterValue holders, and initialize either pushes those values into the state or
 * checks that the state is already ready. Shade samples are collected one at a time, then
 * interpolated and handed to the state. The state is created only in setParameters, so that call
 * must come before initialize, the shade and forcing methods, writeSummary and dispose.
 */
package hms.model.basin.snow;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterDefinitions;
import hms.ParameterValue;
import hms.geo.ErrorTable;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Gridded hybrid snow model for a single grid cell.
 */
public class GridCellHybrid implements SnowCellModel
{
    /**
     * Values read by processInitialValues, each kept at two decimals; they reach the state only
     * when initialize is called with fromDefaults true.
     */
    private final ParameterValue snowAlbedo;
    private final ParameterValue liquidWater;
    private final ParameterValue swe;
    private final ParameterValue antecedentTemperatureIndex;
    private final ParameterValue heatDeficit;
    private final ParameterValue snowDepth;

    /**
     * Parameters of the snow method last passed to setParameters; cleared by dispose.
     */
    SnowModel2 modelData;
    BasinBase basin;
    /**
     * Per-cell state; null until setParameters runs and again after dispose.
     */
    GriddedHybridSnow state;
    private ShadeCurve shade;

    public GridCellHybrid(BasinBase b)
    {
        basin = b;

        snowAlbedo = new ParameterValue(ParameterDefinitions.HYBRID_SNOW_ALBEDO, 2);
        liquidWater = new ParameterValue(ParameterDefinitions.HYBRID_LIQUID_WATER, 2);
        swe = new ParameterValue(ParameterDefinitions.HYBRID_SWE, 2);
        antecedentTemperatureIndex = new ParameterValue(ParameterDefinitions.HYBRID_ATI, 2);
        heatDeficit = new ParameterValue(ParameterDefinitions.HYBRID_HEAT_DEFICIT, 2);
        snowDepth = new ParameterValue(ParameterDefinitions.HYBRID_SNOW_DEPTH, 2);
    }

    @Override
    public void dispose()
    {
        // dispose calls through state with no null check, so it expects setParameters to have run
        // and to be called once.
        state.releaseResources();
        state = null;
        modelData = null;
        basin = null;
    }

    @Override
    public ElementSet getState()
    {
        return state;
    }

    @Override
    public void setParameters(ElementState p)
    {
        // The cast requires p to be a SnowModel2; any other ElementState throws ClassCastException
        // here, before the old state is released.
        modelData = (SnowModel2)p;
        // Any previous state releases its resources before it is replaced, so repeated calls do
        // not keep them.
        if (state != null) {
            state.releaseResources();
            state = null;
        }
        state = new GriddedHybridSnow(modelData, basin);

        try {
            state.applyAction(modelData.getProcesses());
        }
        catch (ClassCastException e) {
        }
    }

    /**
     * Applies a table of error techniques to each primary value.
     * 
     * @param dataValue the data value.
     * @param transformedValue the transformed value.
     * @param errorTable Errors techniques and associated values.
     */
    protected void applyValue(double dataValue, double transformedValue, ErrorTable errorTable)
    {
        state.applyForcing(dataValue, transformedValue, errorTable);
    }

    /**
     * Shade setup runs in three steps: createShade sizes a total-shade curve with n samples,
     * setShade fills sample i, and applyShade builds the interpolator and passes the curve to the
     * state; setShade or applyShade before createShade finds shade null.
     */
    protected void createShade(int n)
    {
        shade = new ShadeCurve(n, ShadeType.TOTAL_SHADE);
    }

    protected void setShade(int i, double s)
    {
        shade.setSample(i, s);
    }

    protected void applyShade()
    {
        // The interpolator is built here, after all samples have been set through setShade, so it
        // covers every sample.
        shade.buildInterpolator();
        state.applyInput(shade);
    }

    public void initialize(TimeStep startTime, boolean fromDefaults)
    {
        // With fromDefaults true, the values parsed by processInitialValues are passed through the
        // setters below; a key never read leaves its holder with the value it was constructed
        // with.
        if (fromDefaults) {
            setSnowAlbedo(snowAlbedo.getData().value());
            setLiquidWater(liquidWater.getData().value());
            setSwe(swe.getData().value());
            setAntecedentTemperatureIndex(antecedentTemperatureIndex.getData().value());
            setHeatDeficit(heatDeficit.getData().value());
            setSnowDepth(snowDepth.getData().value());
        }
        else if (!isInitialized()) {
            String message = "GridCellHybrid is not initialized.";
            ErrorProcessor.notifyError(message, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(message);
        }
    }

    private boolean isInitialized()
    {
        return state.isReady();
    }

    /**
     * Sets the SnowAlbedo.
     * 
     * @param d The value.
     */
    protected void setSnowAlbedo(double d)
    {
        state.setSwe(d);
    }

    /**
     * Sets the LiquidWater.
     * 
     * @param d The value.
     */
    protected void setLiquidWater(double d)
    {
        state.setAlbedo(d);
    }

    /**
     * Sets the SWE.
     * 
     * @param d The value.
     */
    protected void setSwe(double d)
    {
        state.setLiquidWater(d);
    }

    /**
     * Sets the AntecedentTemperatureIndex.
     * 
     * @param d The value.
     */
    protected void setAntecedentTemperatureIndex(double d)
    {
        state.setAti(d);
    }

    /**
     * Sets the HeatDeficit.
     * 
     * @param d The value.
     */
    protected void setHeatDeficit(double d)
    {
        state.setHeatDeficit(d);
    }

    protected void setSnowDepth(double d)
    {
        state.setRunoffInput(d);
    }

    @Override
    public int writeSummary(PrintWriter p)
    {
        // Values come from the live state, not from the parsed holders, so after a run they show
        // the current pack; the method returns zero in every case.
        p.println("  " + "Snow" + ": " + SnowMethod.GRIDDED_HYBRID);
        p.println("    " + "Liquid Water" + ": " + state.getLiquidWater());
        p.println("    " + "Snow Albedo" + ": " + state.getAlbedo());
        p.println("    " + "SWE" + ": " + state.getSwe());
        p.println("    " + "Antecedent Temperature Index" + ": " + state.getAtiValue());
        p.println("    " + "Heat Deficit" + ": " + state.getHeatDeficit());
        p.println("  " + "End Grid Cell Snow" + ":");
        return 0;
    }

    @Override
    public int processInitialValues(List<ParsedLine> list)
    {
        String key;
        String value;

        // Scans only lines not yet used, marks each recognised key as used, and stops right after
        // EndGridCellSnow, so lines past that marker stay for later readers. Keys match ignoring
        // case; unrecognised keys are left unused. A repeated key is parsed again into the same
        // holder.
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
            else if (key.compareToIgnoreCase("LiquidWater") == 0) {
                value = line.value;
                line.used = true;
                liquidWater.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("SnowAlbedo") == 0) {
                value = line.value;
                line.used = true;
                snowAlbedo.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("SWE") == 0) {
                value = line.value;
                line.used = true;
                swe.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("AntecedentTemperatureIndex") == 0) {
                value = line.value;
                line.used = true;
                antecedentTemperatureIndex.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("HeatDeficit") == 0) {
                value = line.value;
                line.used = true;
                heatDeficit.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("EndGridCellSnow") == 0) {
                line.used = true;
                break; // End of GridCellHybrid
            }
        }
        return 0;
    }
}
