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
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Energy budget snow model for a single grid cell.
 */
public class GridCellEnergyBudget implements SnowCellModel
{
    /**
     * Initial values parsed from text by processInitialValues, held here and copied into the state
     * only when initialize is called with fromDefaults true.
     */
    private final ParameterValue liquidWater;
    private final ParameterValue packEnergy;
    private final ParameterValue packTemperature;
    private final ParameterValue snowAlbedo;
    private final ParameterValue snowDepth;
    private final ParameterValue swe;
    private final ParameterValue surfaceTemperature;

    // BandedEnergyBudgetSnow or GriddedEnergyBudgetSnow
    SnowModel modelData = null;
    BasinBase basin;
    /**
     * Created by setParameters; every accessor, setter and dispose dereferences it, so
     * setParameters must run first.
     */
    SnowOutput state;
    /**
     * Null until createShade is called; setShade and applyShade require createShade first.
     */
    private ShadeCurve shade;

    /**
     * Creates a new instance of GridCellEnergyBudget.
     */
    public GridCellEnergyBudget(BasinBase b)
    {
        basin = b;

        liquidWater = new ParameterValue(ParameterDefinitions.LIQUID_WATER, 2);
        packEnergy = new ParameterValue(ParameterDefinitions.PACK_ENERGY, 2);
        packTemperature = new ParameterValue(ParameterDefinitions.TEMPERATURE, 2);
        snowAlbedo = new ParameterValue(ParameterDefinitions.SNOW_ALBEDO, 2);
        snowDepth = new ParameterValue(ParameterDefinitions.SNOW_DEPTH, 2);
        swe = new ParameterValue(ParameterDefinitions.SWE, 2);
        surfaceTemperature = new ParameterValue(ParameterDefinitions.TEMPERATURE, 2);
    }

    @Override
    public void dispose()
    {
        // Assumes setParameters created a state; dispose before that throws a
        // NullPointerException.
        state.release();
        state = null;
        modelData = null;
        basin = null;
    }

    @Override
    public ElementSet getState()
    {
        return state;
    }

    /**
     * Applies a table of error techniques to each primary value.
     * 
     * @param dataValue the data value.
     * @param errorTable Errors techniques and associated values.
     */
    void applyValue(double dataValue, ErrorTable errorTable)
    {
        state.applyBandState(dataValue, errorTable);
    }

    void createShade(int n)
    {
        shade = new ShadeCurve(n, ShadeType.TOTAL_SHADE);
    }

    void setShade(int i, double s)
    {
        shade.setSample(i, s);
    }

    void applyShade()
    {
        // Clears the vector before handing it to the state, so setShade values go through the
        // clear first.
        shade.buildInterpolator();
        state.applyState(shade);
    }

    /**
     * With fromDefaults true, pushes the values read by processInitialValues into the state;
     * otherwise requires the state to be initialized already and reports and throws if not.
     */
    public void initialize(TimeStep startTime, boolean fromDefaults)
    {
        if (fromDefaults) {
            setLiquidWater(liquidWater.getData().value());
            setPackEnergy(packEnergy.getData().value());
            setPackTemperature(packTemperature.getData().value());
            setSnowAlbedo(snowAlbedo.getData().value());
            setSnowDepth(snowDepth.getData().value());
            setSwe(swe.getData().value());
            setSurfaceTemperature(surfaceTemperature.getData().value());
        }
        else if (!isInitialized()) {
            String message = "GridCellEnergyBudget is not initialized.";
            ErrorProcessor.notifyError(message, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(message);
        }
    }

    private boolean isInitialized()
    {
        return state.isInitialized();
    }

    @Override
    public int processInitialValues(List<ParsedLine> list)
    {
        String key;
        String value;

        // Lines already marked used are skipped, so several cell models can read one shared list
        // in turn.
        for (ParsedLine line : list) {
            if (line.used) {
                continue;
            }
            key = line.key;

            // The opening Snow line is consumed but holds no value for this cell.
            if (key.compareToIgnoreCase("Snow") == 0) {
                line.used = true;
            }
            else if (key.compareToIgnoreCase("LiquidWater") == 0) {
                value = line.value;
                line.used = true;
                liquidWater.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("PackEnergy") == 0) {
                value = line.value;
                line.used = true;
                packEnergy.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("PackTemperature") == 0) {
                value = line.value;
                line.used = true;
                packTemperature.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("SnowAlbedo") == 0) {
                value = line.value;
                line.used = true;
                snowAlbedo.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase(("SnowDepth")) == 0) {
                value = line.value;
                line.used = true;
                snowDepth.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("SWE") == 0) {
                value = line.value;
                line.used = true;
                swe.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("SurfaceTemperature") == 0) {
                value = line.value;
                line.used = true;
                surfaceTemperature.setFromText(value, 2);
            }
            else if (key.compareToIgnoreCase("EndGridCellSnow") == 0) {
                line.used = true;
                break; // End of GridCellEnergyBudget
            }
        }
        // Always returns 0; unknown keys are left unused rather than reported.
        return 0;
    }

    @Override
    public int writeSummary(PrintWriter p)
    {
        // Values are printed as the state holds them, with no unit conversion.
        p.println("  " + "Snow" + ": " + SnowMethod.ENERGY_BUDGET);
        p.println("    " + "Liquid Water" + ": " + state.getLiquidWater());
        p.println("    " + "Pack Energy" + ": " + state.getPackEnergy());
        p.println("    " + "Pack Temperature" + ": " + state.getPackTemperature());
        p.println("    " + "Snow Albedo" + ": " + state.getSnowAlbedo());
        p.println("    " + "Snow Depth" + ": " + state.getSnowDepth());
        p.println("    " + "SWE" + ": " + state.getSnowWaterEquivalent());
        p.println("    " + "Surface Temperature" + ": " + state.getSurfaceTemperature2());
        p.println("  " + "End Grid Cell Snow" + ":");
        return 0;
    }

    /**
     * 
     * @param p BandedEnergyBudgetSnow or GriddedEnergyBudgetSnow
     */
    @Override
    public void setParameters(ElementState p)
    {
        // Disposes any earlier state first, so calling setParameters again does not keep two live
        // states.
        if (state != null) {
            state.release();
            state = null;
        }
        // Any other parameter type leaves state null, and later calls that use state will then
        // throw.
        if (p instanceof GriddedEnergyBudgetSnow) {
            initFromDefaults((GriddedEnergyBudgetSnow)p);
        }
        else if (p instanceof BandedEnergyBudgetSnow) {
            initEnergyBudget((BandedEnergyBudgetSnow)p);
        }
    }

    private void initEnergyBudget(BandedEnergyBudgetSnow p)
    {
        modelData = p;
        // The first pack temperature entry, cast to a band name, picks the band used to build the
        // state before the cell's own band is known.
        EnergyBudgetElevationBand band0 = p.findBand(p.getPackTemperature().get(0));
        state = new SnowOutput(modelData, band0, basin);
        // Series are initialized and outputs computed before the state variables below are set, so
        // these set values are not overwritten by that setup.
        state.start();
        state.resetState();

        // A valid met elevation selects the matching band; otherwise a fallback band from the
        // parameter object is used.
        double elev = getElevation();
        EnergyBudgetElevationBand band;
        if (FileUtil.isValidNumber(elev)) {
            band = p.findBandForElevation(elev);
        }
        else {
            band = p.getPackSublimation();
        }

        state.setSnowAlbedoState(band.getAlbedo().getData().value());
        state.setSnowDepthState(band.getSnowDepth().getData().value());
        state.setLiquidWaterState(band.getLiquidWater().getData().value());
        state.setPackTempState(band.getPackTemperature().getData().value());
        state.setSurfaceTempState(band.getSurfaceTemperature().getData().value());
        state.setSwePackState(band.getSwe().getData().value());
    }

    private void initFromDefaults(GriddedEnergyBudgetSnow p)
    {
        modelData = p;
        // The owner itself is passed as the band, so it must also implement BandInterface or this
        // cast throws ClassCastException.
        state = new SnowOutput(modelData, (BandInterface)modelData, basin);
        state.start();
        state.resetState();

        // Only when the owner uses defaults are the states reset: everything zero except albedo,
        // which starts at 0.2.
        if (p.isUseDefaultInitialValues()) {
            state.setPackEnergyState(0);
            state.setPackTempState(0);
            state.setSnowDepthState(0);
            state.setSnowAlbedoState(0.2);
            state.setLiquidWaterState(0);
            state.setSwePackState(0);
            state.setSurfaceTempState(0);
        }
    }

    private double getElevation()
    {
        // find the elevation from the met model
        return basin.getMet().getElevation();
    }

    /**
     * Gets the SnowAlbedo for this simple snowpack model.
     * 
     * @return Current value of the albedo state variable.
     */
    public double getSnowAlbedo()
    {
        return state.getSnowAlbedo();
    }

    /**
     * Gets the LiquidWater for this simple snowpack model.
     * 
     * @return Current value of the liquid water state variable.
     */
    protected double getLiquidWater()
    {
        return state.getLiquidWater();
    }

    /**
     * Gets the SnowDepth for this simple snowpack model.
     * 
     * @return Current value of the snow depth state variable.
     */
    protected double getSnowDepth()
    {
        return state.getSnowDepth();
    }

    /**
     * Gets the Swe for this simple snowpack model.
     * 
     * @return Current value of the SWE state variable.
     */
    public double getSwe()
    {
        return state.getSnowWaterEquivalent();
    }

    /**
     * Gets the PackEnergy for this simple snowpack model.
     * 
     * @return Current value of the pack energy state variable.
     */
    protected double getPackEnergy()
    {
        return state.getPackEnergy();
    }

    /**
     * Sets the SnowAlbedo.
     * 
     * @param d The snow albedo value.
     */
    protected void setSnowAlbedo(double d)
    {
        state.setSnowAlbedoState(d);
    }

    /**
     * Sets the LiquidWater.
     * 
     * @param d The liquid water value.
     */
    protected void setLiquidWater(double d)
    {
        state.setLiquidWaterState(d);
    }

    /**
     * Sets the PackEnergy.
     * 
     * @param d the pack energy value.
     */
    protected void setPackEnergy(double d)
    {
        state.setPackEnergyState(d);
    }

    /**
     * Sets the PackTemperature.
     * 
     * @param d the pack temperature value.
     */
    protected void setPackTemperature(double d)
    {
        state.setPackTempState(d);
    }

    /**
     * Sets the SnowDepth.
     * 
     * @param d The snow depth value.
     */
    protected void setSnowDepth(double d)
    {
        state.setSnowDepthState(d);
    }

    /**
     * Sets the Swe.
     * 
     * @param d The SWE value.
     */
    protected void setSwe(double d)
    {
        state.setSwePackState(d);
    }

    /**
     * Sets the SurfaceTemperature.
     * 
     * @param d The Surface temperature value.
     */
    protected void setSurfaceTemperature(double d)
    {
        state.setSurfaceTempState(d);
    }
}
