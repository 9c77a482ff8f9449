/*
 * Holds one elevation band's snow state for the cold content snowmelt approach: elevation, initial
 * cold content, cold content ATI, liquid water content, melt rate ATI and SWE. It also holds a
 * per-band set of temperature-index parameters. Values arrive from parsed property lines through
 * readProperties, which routes each unused line to the matching setter and then hands the full
 * list to the band's TemperatureIndexParams. Each setter ignores an unchanged value; otherwise it
 * stores the value and raises a change notification. applyBasin later copies all of this onto the
 * same-named band of a banded temperature-index subbasin.
 */
package hms.model.met.energybudget;

import hec.heclib.util.HecDouble;

import hms.R;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.AlternateModelOwner;
import hms.model.basin.snow.BandedTemperatureIndexSnow;
import hms.model.basin.snow.SnowBandRefType;
import hms.model.basin.snow.TemperatureIndexParameters;
import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Data and calculations for the Cold Content snowmelt method for the given elevation
 * band.
 *
 */
@Deprecated
public class ColdContentMethod extends SnowmeltBand
{
    /**
     * Template for each band variable: a SnowBandRefType key with a ParameterValue built from two
     * numbers, the integer 4, a unit dimension, and a metric and English unit name; constructors
     * build from these and then set decimal places.
     */
    private static final ModelParameter initialColdContentDefault = new ModelParameter(SnowBandRefType.INITIAL_COLD_CONTENT, new ParameterValue(-10000.0, 0.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
    private static final ModelParameter coldContentAtiDefault = new ModelParameter(SnowBandRefType.COLD_CONTENT_ATI, new ParameterValue(-100.0, 45.0, 4, UnitDimension.TEMPERATURE, "C", "F"));
    private static final ModelParameter liquidWaterContentDefault = new ModelParameter(SnowBandRefType.LIQUID_WATER_CONTENT, new ParameterValue(0.0, 10000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
    private static final ModelParameter meltRateAtiDefault = new ModelParameter(SnowBandRefType.MELT_RATE_ATI, new ParameterValue(0.0, 1000.0, 4, UnitDimension.OTHER_DIMENSION, "DEGC-DAY", "DEGF-DAY"));
    private static final ModelParameter sweDefault = new ModelParameter(SnowBandRefType.SWE, new ParameterValue(0.0, 20000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));

    /**
     * Shared by all instances and filled once, in the static block below, with the five defaults
     * in the same order as the per-band fields.
     */
    private static List<Parameter<?>> defaultVariables = new ArrayList<>();

    /**
     * Per-band temperature-index parameters; readProperties passes every property line to it, and
     * applyBasin writes it into the matching basin band.
     */
    private TemperatureIndexParams snowParameters;
    /**
     * Band elevation, kept apart from the five ModelParameter values and changed through
     * setElevation, which raises a band change rather than a variable change.
     */
    private ParameterValue elevation;
    private ModelParameter initialColdContentVar;
    private ModelParameter coldContentAtiVar;
    private ModelParameter liquidWaterVar;
    private ModelParameter meltRateAtiVar;
    private ModelParameter sweVar;

    /**
     * Unit-labelled values built from the R keys with the parent's decimal places and rebuilt by
     * the copy constructor.
     */
    private ParameterValue initialColdContentUnit;
    private ParameterValue coldContentAtiUnit;
    private ParameterValue liquidWaterUnit;
    private ParameterValue meltRateAtiUnit;
    private ParameterValue sweUnit;
    private ParameterValue depthUnit;

    static {
        defaultVariables.add(initialColdContentDefault);
        defaultVariables.add(coldContentAtiDefault);
        defaultVariables.add(liquidWaterContentDefault);
        defaultVariables.add(meltRateAtiDefault);
        defaultVariables.add(sweDefault);
    }

    /**
     * Builds a band with defaults; getParent() must already return the owning model once
     * super(parent) has run, since its unit system is read right away.
     */
    public ColdContentMethod(TemperatureIndexModel parent)
    {
        super(parent);

        snowParameters = new TemperatureIndexParams(this);

        // The parent's unit system is used as the decimal places for every value made here.
        int decimalPlaces = getParent().getUnitSystem();

        elevation = new ParameterValue(R.dp, decimalPlaces);
        // A new band starts at elevation 0.0.
        elevation.setValue(new HecDouble(0.0, 0));

        // Each variable is a new ModelParameter built from its static default and then given this
        // band's decimal places.
        initialColdContentVar = new ModelParameter(initialColdContentDefault);
        initialColdContentVar.setDecimalPlaces(decimalPlaces);

        coldContentAtiVar = new ModelParameter(coldContentAtiDefault);
        coldContentAtiVar.setDecimalPlaces(decimalPlaces);

        liquidWaterVar = new ModelParameter(liquidWaterContentDefault);
        liquidWaterVar.setDecimalPlaces(decimalPlaces);

        meltRateAtiVar = new ModelParameter(meltRateAtiDefault);
        meltRateAtiVar.setDecimalPlaces(decimalPlaces);

        sweVar = new ModelParameter(sweDefault);
        sweVar.setDecimalPlaces(decimalPlaces);

        initialColdContentUnit = new ParameterValue(R.dp, decimalPlaces);
        coldContentAtiUnit = new ParameterValue(R.dl, decimalPlaces);
        liquidWaterUnit = new ParameterValue(R.dm, decimalPlaces);
        meltRateAtiUnit = new ParameterValue(R.di, decimalPlaces);
        sweUnit = new ParameterValue(R.dr, decimalPlaces);
        depthUnit = new ParameterValue(R.dj, decimalPlaces);
    }

    /**
     * Copy constructor: the parameters, elevation, five variables and six unit values are each
     * rebuilt from the source band through their own constructors, with parent passed up as owner.
     */
    public ColdContentMethod(ColdContentMethod method, TemperatureIndexModel parent)
    {
        super(method, parent);

        snowParameters = new TemperatureIndexParams(method.snowParameters, this);

        elevation = new ParameterValue(method.elevation);

        initialColdContentVar = new ModelParameter(method.getInitialColdContentModel());
        coldContentAtiVar = new ModelParameter(method.getColdContentAtiModel());
        liquidWaterVar = new ModelParameter(method.getLiquidWaterModel());
        meltRateAtiVar = new ModelParameter(method.getMeltRateAtiModel());
        sweVar = new ModelParameter(method.getSweModel());

        initialColdContentUnit = new ParameterValue(method.initialColdContentUnit);
        coldContentAtiUnit = new ParameterValue(method.coldContentAtiUnit);
        liquidWaterUnit = new ParameterValue(method.liquidWaterUnit);
        meltRateAtiUnit = new ParameterValue(method.meltRateAtiUnit);
        sweUnit = new ParameterValue(method.sweUnit);
        depthUnit = new ParameterValue(method.depthUnit);
    }

    /**
     * Each public getter wraps the stored value in a new ParameterValue on every call; the private
     * Model accessors return the ModelParameter itself, for copying and precision changes.
     */
    public ParameterValue getInitialColdContent()
    {
        return new ParameterValue(getInitialColdContentModel().getValue());
    }

    private ModelParameter getInitialColdContentModel()
    {
        return initialColdContentVar;
    }

    public ParameterValue getColdContentAti()
    {
        return new ParameterValue(getColdContentAtiModel().getValue());
    }

    private ModelParameter getColdContentAtiModel()
    {
        return coldContentAtiVar;
    }

    public ParameterValue getLiquidWaterContent()
    {
        return new ParameterValue(getLiquidWaterModel().getValue());
    }

    private ModelParameter getLiquidWaterModel()
    {
        return liquidWaterVar;
    }

    public ParameterValue getMeltRateAti()
    {
        return new ParameterValue(getMeltRateAtiModel().getValue());
    }

    private ModelParameter getMeltRateAtiModel()
    {
        return meltRateAtiVar;
    }

    public ParameterValue getSwe()
    {
        return new ParameterValue(getSweModel().getValue());
    }

    private ModelParameter getSweModel()
    {
        return sweVar;
    }

    public ParameterValue getElevation()
    {
        return new ParameterValue(elevation);
    }

    /**
     * Returns 0 without notifying when the elevation is unchanged; otherwise stores it, raises
     * onBandChanged and returns the setValue error code.
     */
    public int setElevation(HecDouble newElevation)
    {
        if (elevation.getValue().equals(newElevation))
            return 0;

        int errCode = elevation.setValue(newElevation);
        onBandChanged();
        return errCode;
    }

    /**
     * Same pattern for all five band variables. An equal value returns 0 with no notification. A
     * different one is stored, onVariableChanged fires with the changed parameter whatever code
     * setValue returned, and that code is returned.
     */
    public int setInitialColdContent(HecDouble coldContent)
    {
        if (initialColdContentVar.getValue().getValue().equals(coldContent))
            return 0;

        int errCode = 0;

        errCode = initialColdContentVar.getValue().setValue(coldContent);
        onVariableChanged(initialColdContentVar);

        return errCode;
    }

    public int setColdContentAti(HecDouble coldContentAti)
    {
        if (coldContentAtiVar.getValue().getValue().equals(coldContentAti))
            return 0;

        int errCode = 0;

        errCode = coldContentAtiVar.getValue().setValue(coldContentAti);
        onVariableChanged(coldContentAtiVar);

        return errCode;
    }

    public int setLiquidWaterContent(HecDouble liquidWaterContent)
    {
        if (liquidWaterVar.getValue().getValue().equals(liquidWaterContent))
            return 0;

        int errCode = 0;

        errCode = liquidWaterVar.getValue().setValue(liquidWaterContent);
        onVariableChanged(liquidWaterVar);

        return errCode;
    }

    public int setMeltRateAti(HecDouble meltRateAti)
    {
        if (meltRateAtiVar.getValue().getValue().equals(meltRateAti))
            return 0;

        int errCode = 0;

        errCode = meltRateAtiVar.getValue().setValue(meltRateAti);
        onVariableChanged(meltRateAtiVar);

        return errCode;
    }

    public int setSwe(HecDouble swe)
    {
        if (sweVar.getValue().getValue().equals(swe))
            return 0;

        int errCode = 0;

        errCode = sweVar.getValue().setValue(swe);
        onVariableChanged(sweVar);

        return errCode;
    }

    /**
     * Parses the element properties and applies them to this instance.
     *
     * @param vLines list of element properties
     */
    @Override
    protected void readProperties(List<ParsedLine> vLines)
    {
        // One scratch value is reused to parse every numeric line that is not a SnowBandRefType
        // key.
        ParameterValue bcd = new ParameterValue();

        for(ParsedLine pl : vLines)
        {
            // Lines already consumed elsewhere are skipped, and each line handled here is flagged
            // used.
            if (pl.used)
                continue;

            // Band variables are matched first by their SnowBandRefType key; keys that map to any
            // other constant fall to default and then to the name checks below.
            switch (SnowBandRefType.forKey(pl.key))
            {
            case INITIAL_COLD_CONTENT:
                setInitialColdContent(ModelParameter.parseValue(pl.value));
                pl.used = true;
                break;
            case COLD_CONTENT_ATI:
                setColdContentAti(ModelParameter.parseValue(pl.value));
                pl.used = true;
                break;
            case LIQUID_WATER_CONTENT:
                setLiquidWaterContent(ModelParameter.parseValue(pl.value));
                pl.used = true;
                break;
            case MELT_RATE_ATI:
                setMeltRateAti(ModelParameter.parseValue(pl.value));
                pl.used = true;
                break;
            case SWE:
                setSwe(ModelParameter.parseValue(pl.value));
                pl.used = true;
                break;
            default:
                break;
            }

            // Skips the name checks for a line the switch already consumed.
            if (pl.used)
                continue;

            // Name checks ignore case, so "ELEVATION" and "elevation" both match. For example, a
            // PercentOfSubbasin line is parsed into bcd with the argument 2, and its value is
            // passed to setPercentOfSubbasin.
            if (pl.key.compareToIgnoreCase("elevation") == 0)
            {
                bcd.setFromString(pl.value, 2);
                setElevationBand(bcd.getValue());
                pl.used = true;
            }
            else if (pl.key.compareToIgnoreCase("PercentOfSubbasin") == 0)
            {
                bcd.setFromString(pl.value, 2);
                setPercentOfSubbasin(bcd.getValue());
                pl.used = true;
            }
            else if (pl.key.compareToIgnoreCase("IndexPrecipitation") == 0)
            {
                bcd.setFromString(pl.value, 2);
                setIndexPrecipitation(bcd.getValue());
                pl.used = true;
            }
            else if (pl.key.compareToIgnoreCase("CumulativeInterception") == 0)
            {
                bcd.setFromString(pl.value, 2);
                setElevation(bcd.getValue());
                pl.used = true;
            }
            else if (pl.key.compareToIgnoreCase("endelevationband") == 0)
            {
                // The band's closing marker carries no value and is only flagged used.
                pl.used = true;
            }
        }

        // Runs after the loop on the full list, with the lines taken by this band already flagged
        // used.
        snowParameters.applyProperties(vLines);
    }

    /**
     * Calls the superclass first, then updates the five band variables through their private
     * accessors.
     */
    @Override
    public void applyPrecision(int decimalPlaces)
    {
        super.applyPrecision(decimalPlaces);

        // All five band variables take the same precision and the current unit system.
        int unitsName = getUnitSystem();

        ModelParameter icc = getInitialColdContentModel();
        icc.setPrecision(decimalPlaces);
        icc.setUnitSystem(unitsName);

        ModelParameter cca = getColdContentAtiModel();
        cca.setPrecision(decimalPlaces);
        cca.setUnitSystem(unitsName);

        ModelParameter liq = getLiquidWaterModel();
        liq.setPrecision(decimalPlaces);
        liq.setUnitSystem(unitsName);

        ModelParameter mti = getMeltRateAtiModel();
        mti.setPrecision(decimalPlaces);
        mti.setUnitSystem(unitsName);

        ModelParameter swe = getSweModel();
        swe.setPrecision(decimalPlaces);
        swe.setUnitSystem(unitsName);
    }

    /**
     * Apply the band data to the subbasin.
     *
     * @param subbasin the subbasin
     */
    protected void applyBasin(Subbasin subbasin)
    {
        // Only basins of type BandedTemperatureIndexSnow receive band data. For them,
        // findOrAddBand is called with this element's name, and the band is given elevation,
        // percent of subbasin, index precipitation and the five band variables. Its
        // TemperatureIndexParameters then receive this band's snowParameters, with the subbasin
        // area and unit system.
        if (subbasin.getBasinType() instanceof BandedTemperatureIndexSnow)
        {
            BandedTemperatureIndexSnow banded = (BandedTemperatureIndexSnow)subbasin.getBasinType();
            AlternateModelOwner band = banded.findOrAddBand(getName());
            band.setElevation(getElevation().getValue());
            band.setPercent(getPercentOfSubbasin().getValue());
            band.setIndexPrecip(getIndexPrecipitation().getValue());
            band.setInitialColdContent(getInitialColdContent().getValue());
            band.setColdContentAti(getColdContentAti().getValue());
            band.setLiquidWaterContent(getLiquidWaterContent().getValue());
            band.setMeltRateAti(getMeltRateAti().getValue());
            band.setSwe(getSwe().getValue());

            TemperatureIndexParameters parameters = band.getParameters();
            snowParameters.applyParameters(parameters, subbasin.getArea(), getUnitSystem());
        }
    }
}
