package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.HmsParamBase;
import hms.R;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.basin.MetProvider;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one elevation band for the temperature index snow model. It owns five per-band
 * parameters (initial cold content, cold content ATI, liquid water content, melt rate ATI, SWE), a
 * cumulative interception value and a TemperatureIndexParameters set. Any value defined in that
 * set overrides the one from the period.
 */
public class AlternateModelOwner extends BasinSettings  implements BasinParameters {

    /**
     * Shared templates for the five per-band parameters. The constructor and createParameter build
     * each band's own ModelParameter from these, so a band never edits the template itself.
     */
    private static final ModelParameter initialColdContentDefault =
            new ModelParameter(SnowBandRefType.INITIAL_COLD_CONTENT,
                    new ParameterValue(
                            -10000.0,
                            0.0,
                            4,
                            UnitDimension.LENGTH_SHORT, "MM", "IN"));
    private static final ModelParameter coldContentAtiDefault =
            new ModelParameter(SnowBandRefType.COLD_CONTENT_ATI,
                    new ParameterValue(
                            -100.0,
                            45.0,
                            4,
                            UnitDimension.TEMPERATURE, "C", "F"));
    private static final ModelParameter liquidWaterContentDefault =
            new ModelParameter(SnowBandRefType.LIQUID_WATER_CONTENT,
                    new ParameterValue(
                            0.0,
                            10000.0,
                            4,
                            UnitDimension.LENGTH_SHORT, "MM", "IN"));
    private static final ModelParameter meltRateAtiDefault =
            new ModelParameter(SnowBandRefType.MELT_RATE_ATI,
                    new ParameterValue(
                            0.0,
                            1000.0,
                            4,
                            UnitDimension.OTHER_DIMENSION, "DEGC-DAY", "DEGF-DAY"));
    private static final ModelParameter sweDefault =
            new ModelParameter(SnowBandRefType.SWE,
                    new ParameterValue(
                            0.0,
                            20000.0,
                            4,
                            UnitDimension.LENGTH_SHORT, "MM", "IN"));

    /** global listing of all elevation band state parameter types */
    private static final List<Parameter<?>> parameters = new ArrayList<Parameter<?>>();

    static {
        // createParameter and hasParameter search this list in the order added, and the first type
        // name match wins. Every entry is a ModelParameter, so whenever hasParameter is true,
        // createParameter finds a match.
        parameters.add(initialColdContentDefault);
        parameters.add(coldContentAtiDefault);
        parameters.add(liquidWaterContentDefault);
        parameters.add(meltRateAtiDefault);
        parameters.add(sweDefault);
    }


    /**
     * Constructor
     * @param d the period this belongs to
     */

    public AlternateModelOwner(BandedTemperatureIndexSnow d) {
        super(d);
        // The element state is built after super(d), because it is handed this object, and
        // getBasin() below depends on the superclass being set up.
        elementState = new TemperatureIndexParameters(this);

        // All values of the band use the basin's decimal places.
        int fractionDigits = getBasin().getDecimalPlaces();

        cumulativeInterception = new ParameterValue(R.dp, fractionDigits);
        // Cumulative interception starts at zero rather than with no value.
        cumulativeInterception.setValue(new HecDouble(0.0, 0));


        // Each per-band parameter is built from its static default and then takes the basin's
        // decimal places.
        initialColdContent = new ModelParameter(
                initialColdContentDefault
        );
        initialColdContent.setDecimals(fractionDigits);

        coldContentAti = new ModelParameter(
                coldContentAtiDefault
        );
        coldContentAti.setDecimals(fractionDigits);

        liquidWaterContent = new ModelParameter(
                liquidWaterContentDefault
        );
        liquidWaterContent.setDecimals(fractionDigits);

        meltRateAti = new ModelParameter(
                meltRateAtiDefault
        );
        meltRateAti.setDecimals(fractionDigits);

        swe = new ModelParameter(
                sweDefault
        );
        swe.setDecimals(fractionDigits);

        // Each limits value is created empty and carries only its R key and the decimal places.
        initialColdContentLimits = new ParameterValue(R.dp, fractionDigits);
        coldContentAtiLimits = new ParameterValue(R.dl, fractionDigits);
        liquidWaterContentLimits = new ParameterValue(R.dm, fractionDigits);
        meltRateAtiLimits = new ParameterValue(R.di, fractionDigits);
        sweLimits = new ParameterValue(R.dr, fractionDigits);
        coldContentLimits = new ParameterValue(R.dj, fractionDigits);
    }

    /**
     * Copy constructor. Every field is built anew from the matching field of copyMe, and the
     * element state is tied to this new owner. Decimal places are not reset here, so the copy
     * keeps those of copyMe.
     */
    public AlternateModelOwner(AlternateModelOwner copyMe , BandedTemperatureIndexSnow dp) {
        super(copyMe, dp);
        elementState = new TemperatureIndexParameters(copyMe.elementState, this);

        cumulativeInterception = new ParameterValue( copyMe.cumulativeInterception);
        initialColdContent = new ModelParameter( copyMe.getInitialColdContentParam());
        coldContentAti = new ModelParameter( copyMe.getColdContentAtiParam());
        liquidWaterContent = new ModelParameter( copyMe.getLiquidWaterContentParam());
        meltRateAti = new ModelParameter( copyMe.getMeltRateAtiParam());
        swe = new ModelParameter( copyMe.getSweParam());

        initialColdContentLimits = new ParameterValue( copyMe.initialColdContentLimits);
        coldContentAtiLimits = new ParameterValue( copyMe.coldContentAtiLimits);
        liquidWaterContentLimits = new ParameterValue( copyMe.liquidWaterContentLimits);
        meltRateAtiLimits = new ParameterValue( copyMe.meltRateAtiLimits);
        sweLimits = new ParameterValue( copyMe.sweLimits);
        coldContentLimits = new ParameterValue( copyMe.coldContentLimits);
    }

    /** cumulative interception of this band */
    private final ParameterValue cumulativeInterception;

    /** parameter to hold initial cold content */
    private final ModelParameter initialColdContent;
    /** parameter to hold initial cold content limits */
    private final ParameterValue initialColdContentLimits;
    /** parameter to hold cold content limits */
    private final ParameterValue coldContentLimits;
    /** parameter to hold cold content ATI */
    private final ModelParameter coldContentAti;
    /** parameter to hold cold content ATI limits */
    private final ParameterValue coldContentAtiLimits;
    /** parameter to hold liquid water content */
    private final ModelParameter liquidWaterContent;
    /** parameter to hold melt rate ATI */
    private final ModelParameter meltRateAti;
    /** parameter to hold SWE */
    private final ModelParameter swe;
    /** parameter to hold liquid water content limits */
    private final ParameterValue liquidWaterContentLimits;
    /** parameter to hold melt rate ATI limits */
    private final ParameterValue meltRateAtiLimits;
    /** parameter to hold SWE limits */
    private final ParameterValue sweLimits;

    /** temperature index settings of this band */
    private final TemperatureIndexParameters elementState;

    /**
     * Dispose of this object when no longer being used.
     */
    @Override
    protected void dispose() {
        // The element state is closed before the superclass disposes of the band.
        elementState.close();
        super.dispose();
    }


    /**
     * Make a new element set for this elevation band.
     * @param cp the meteorologic provider being used
     * @return an element set configured for this band.
     */
    @Override
    public ElementSet createElementSet(MetProvider cp) {
        // This band is passed twice, once for each settings role the snow pack takes.
        return new TemperatureIndexSnowPack( getBasin(), this, this, cp );
    }

    /**
     * Returns the field itself, not a new object, so changes made through it skip notifyChanged.
     */
    public ParameterValue getCumulativeInterception() {
        return cumulativeInterception;
    }
    /**
     * Each public value getter wraps the parameter's values in a new ParameterValue. The
     * ModelParameter itself stays private.
     */
    public ParameterValue getInitialColdContentValue() {
        return new ParameterValue(getInitialColdContentParam().getParams());
    }
    private ModelParameter getInitialColdContentParam() {
        return initialColdContent;
    }
    public ParameterValue getColdContentAtiValue() {
        return new ParameterValue(getColdContentAtiParam().getParams());
    }
    private ModelParameter getColdContentAtiParam() {
        return coldContentAti;
    }
    public ParameterValue getLiquidWaterContentValue() {
        return new ParameterValue(getLiquidWaterContentParam().getParams());
    }
    private ModelParameter getLiquidWaterContentParam() {
        return liquidWaterContent;
    }
    public ParameterValue getMeltRateAtiValue() {
        return new ParameterValue(getMeltRateAtiParam().getParams());
    }
    private ModelParameter getMeltRateAtiParam() {
        return meltRateAti;
    }
    public ParameterValue getSweValue() {
        return new ParameterValue(getSweParam().getParams());
    }
    private ModelParameter getSweParam() {
        return swe;
    }

    public int setCumulativeInterception( HecDouble newValue ) {
        // Returns 0 without notifying when the value is unchanged, so reloading the same value
        // fires no change. Otherwise notifyChanged runs whatever status setValue returns.
        if ( FileUtil.sameValue( this.cumulativeInterception.getValue(), newValue) )  return 0;

        int ans = this.cumulativeInterception.setValue( newValue );
        notifyChanged();
        return ans;
    }

    /**
     * Text and number setters pass through to the inherited setTextValue and setNumberValue, which
     * handle checks and notification for the ModelParameter.
     */
    public int setInitialColdContentText(String v) {
        return setTextValue(initialColdContent, v);
    }

    public int setInitialColdContent(HecDouble newValue) {
        return setNumberValue(initialColdContent, newValue);
    }

    public int setColdContentAtiText(String v) {
        return setTextValue(coldContentAti, v);
    }

    public int setColdContentAti(HecDouble newValue) {
        return setNumberValue(coldContentAti, newValue);
    }

    public int setLiquidWaterContentText(String v) {
        return setTextValue(liquidWaterContent, v);
    }

    public int setLiquidWaterContent(HecDouble newValue) {
        return setNumberValue(liquidWaterContent, newValue);
    }

    public int setMeltRateAtiText(String v) {
        return setTextValue(meltRateAti, v);
    }

    public int setMeltRateAti(HecDouble newValue) {
        return setNumberValue(meltRateAti, newValue);
    }

    public int setSweText(String v) {
        return setTextValue(swe, v);
    }

    public int setSwe(HecDouble newValue) {
        return setNumberValue(swe, newValue);
    }

    //<editor-fold desc="Implement Observer Pattern with specific notifications">

    /** update any listening observers. */
    @Override
    protected void fireChange(Parameter<?> item) {
        // The generic notification runs first. Only items owned by a SnowBandRefType also get the
        // specific callback below.
        super.fireChange(item);
        // sort out which specific parameter changed, then notify the elevation band observers
        if (item.getOwner() instanceof SnowBandRefType) {
            // One copy of the value is made and handed to every observer in the loop.
            ParameterValue value = new ParameterValue((ParameterValue) item.getValue());
            SnowBandRefType pType = (SnowBandRefType) item.getOwner();
            for (SnowBandListener obs : getListenersCopy()) {
                try {
                    // A listener that is not an ElevationBandObserver fails this cast and is
                    // skipped by the catch below. A ClassCastException thrown from inside a
                    // callback is caught in the same way.
                    ElevationBandObserver snowObserver = (ElevationBandObserver) obs;
                    // SnowBandRefType constants other than these five send no specific callback.
                    switch (pType) {
                        case INITIAL_COLD_CONTENT:
                            snowObserver.onInitialColdContentChanged(value);
                            break;
                        case COLD_CONTENT_ATI:
                            snowObserver.onColdContentAtiChanged(value);
                            break;
                        case LIQUID_WATER_CONTENT:
                            snowObserver.onLiquidWaterContentChanged(value);
                            break;
                        case MELT_RATE_ATI:
                            snowObserver.onMeltRateAtiChanged(value);
                            break;
                        case SWE:
                            snowObserver.onSweChanged(value);
                            break;
                    }
                } catch (ClassCastException cce) {
                    // ignore, not an elevation band observer
                }
            }
        }
    }

    //</editor-fold>

    /** Update values with new number of digits to display. */
    @Override
    protected void updateIndex(int units) {
        // The same int is used as the element state's time step, as the cumulative interception
        // units and as the decimal places of the five per-band parameters.
        super.updateIndex(units);

        // delegate the state parameters
        elementState.setTimeStep(units);

        cumulativeInterception.convertUnits(units);

        initialColdContent.setDecimals(units);
        coldContentAti.setDecimals(units);
        liquidWaterContent.setDecimals(units);
        meltRateAti.setDecimals(units);
        swe.setDecimals(units);

    }

    /** Verify each parameter has a valid value, adding the errors found to the
     *  count of the superclass.
     */
    @Override
    protected int countErrors() {
        // Adds this band's error count to the superclass count. The message arguments are the band
        // name and the basin name. A NOTE or WARNING is reported but never counted; only ERROR
        // adds to the count.
        int count = super.countErrors();
        // check the module specific parameters

        // constants for use in error messages
        Object[] s = new Object[2];
        s[0] = this.getBandName();
        s[1] = getBasin().getName();

        // cumulative interception value
        ParameterValue cumulativeInterception = getCumulativeInterception(); // NOT the element state copy
        // An undefined cumulative interception is only a NOTE, since it may be left out. A defined
        // value with a bad status counts as an error.
        if (!cumulativeInterception.isDefined()) {
            getBasin().getErrorHandler().report(21056,
                    s, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        } else {
            if (cumulativeInterception.getStatus() != 0) {
                getBasin().getErrorHandler().report(21057,
                        s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
        }

        // cold content value
        ParameterValue initialColdContent = getInitialColdContentParam().getParams();
        // The five per-band parameters are required. Each one counts one error if it is undefined,
        // or one error if it is defined with a nonzero status, never both.
        if (!initialColdContent.isDefined()) {  // not optional
            getBasin().getErrorHandler().report(21058,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else {
            if (initialColdContent.getStatus() != 0) {
                getBasin().getErrorHandler().report(21059,
                        s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
        }

        // cold content ATI value
        ParameterValue coldContentAti = getColdContentAtiParam().getParams();
        if (!coldContentAti.isDefined()) {  // not optional
            getBasin().getErrorHandler().report(21060,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else {
            if (coldContentAti.getStatus() != 0) {
                getBasin().getErrorHandler().report(21061,
                        s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
        }
        // liquid content value
        ParameterValue liquidWaterContent = getLiquidWaterContentParam().getParams();
        if (!liquidWaterContent.isDefined()) {  // not optional
            getBasin().getErrorHandler().report(21062,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else {
            if (liquidWaterContent.getStatus() != 0) {
                getBasin().getErrorHandler().report(21063,
                        s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
        }
        // melt rate ati value
        ParameterValue meltRateAti = getMeltRateAtiParam().getParams();
        if (!meltRateAti.isDefined()) {  // not optional
            getBasin().getErrorHandler().report(21064,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else {
            if (meltRateAti.getStatus() != 0) {
                getBasin().getErrorHandler().report(21065,
                        s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
        }
        // SWE value
        ParameterValue swe = getSweParam().getParams();
        if (!swe.isDefined()) {  // not optional
            getBasin().getErrorHandler().report(21066,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else {
            if (swe.getStatus() != 0) {
                getBasin().getErrorHandler().report(21067,
                        s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
        }

        // optional element state values, checked only when defined
        ParameterValue treeLineElev = elementState.getTreeLineElev();
        // Element state values are optional. Each is checked only when defined, and a nonzero
        // status counts one error.
        if (treeLineElev.isDefined() &&
                treeLineElev.getStatus() != 0) {
            getBasin().getErrorHandler().report(21068,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        ParameterValue mrAtiDecayFactor = elementState.getMrAtiDecayFactor();
        if (mrAtiDecayFactor.isDefined() &&
                mrAtiDecayFactor.getStatus() != 0) {
            getBasin().getErrorHandler().report(21069,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        ParameterValue ccAtiDecayFactor = elementState.getCcAtiDecayFactor();
        if (ccAtiDecayFactor.isDefined() &&
                ccAtiDecayFactor.getStatus() != 0) {
            getBasin().getErrorHandler().report(21070,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        ParameterValue baseTemperature = elementState.getBaseTemperature();
        if (baseTemperature.isDefined() &&
                baseTemperature.getStatus() != 0) {
            getBasin().getErrorHandler().report(21071,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        ParameterValue dryMeltPrecipLimit = elementState.getDryMeltPrecipLimit();
        if (dryMeltPrecipLimit.isDefined() &&
                dryMeltPrecipLimit.getStatus() != 0) {
            getBasin().getErrorHandler().report(21072,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        ParameterValue wetMeltRate = elementState.getWetMeltRate();
        if (wetMeltRate.isDefined() &&
                wetMeltRate.getStatus() != 0) {
            getBasin().getErrorHandler().report(21073,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        ParameterValue ccAtiSnowLimit = elementState.getCcAtiSnowLimit();
        if (ccAtiSnowLimit.isDefined() &&
                ccAtiSnowLimit.getStatus() != 0) {
            getBasin().getErrorHandler().report(21074,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        ParameterValue pxTemperature = elementState.getPxTemperature();
        if (pxTemperature.isDefined() &&
                pxTemperature.getStatus() != 0) {
            getBasin().getErrorHandler().report(21075,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        ParameterValue liquidWaterCapacity = elementState.getLiquidWaterCapacity();
        if (liquidWaterCapacity.isDefined() &&
                liquidWaterCapacity.getStatus() != 0) {
            getBasin().getErrorHandler().report(21076,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        ParameterValue interceptionCapacity = elementState.getInterceptionCapacity();
        if (interceptionCapacity.isDefined() &&
                interceptionCapacity.getStatus() != 0) {
            getBasin().getErrorHandler().report(21077,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        ParameterValue groundMeltRate = elementState.getGroundMeltRate();
        if (groundMeltRate.isDefined() &&
                groundMeltRate.getStatus() != 0) {
            getBasin().getErrorHandler().report(21078,
                    s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        // warn when the base temperature is greater than the PX temperature
        ParameterValue pxTemperatureVal = elementState.getPxTemperature();
        ParameterValue baseTemperatureVal = elementState.getBaseTemperature();

        // The warning is raised only when both temperatures are defined on the band itself. Values
        // taken over from the period are not compared here, and the warning does not add to the
        // count.
        if (pxTemperatureVal.isDefined() && baseTemperatureVal.isDefined() &&
                baseTemperatureVal.isGreaterThan((HmsParamBase) pxTemperatureVal)) {
            getBasin().getErrorHandler().report(21080, s,
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return count;
    }

    /** output subclass related values. */
    @Override
    protected void writeBandInfo(PrintWriter out) {
        // rw is the number of digits passed to formatValue.
        final String s = ": ";
        final int rw = 2;

        out.println();
        // The band header is written before the superclass output, so that output falls inside
        // this band's block, which the End line closes.
        out.println("     Elevation Band" + s + this.getBandName());
        super.writeBandInfo(out);

        if (cumulativeInterception.isDefined()) {
            out.println("     Cumulative Interception" + s + cumulativeInterception.formatValue(rw));
        }
        getInitialColdContentParam().writeSummary(out);
        getColdContentAtiParam().writeSummary(out);
        getLiquidWaterContentParam().writeSummary(out);
        getMeltRateAtiParam().writeSummary(out);
        getSweParam().writeSummary(out);

        // The element state is written after the five per-band parameters.
        elementState.write(out);

        out.println("     End Elevation Band:");
    }


    /**
     * Set the band values from the parsed lines not yet used.
     */
    @Override
    protected void loadParameters(List<ParsedLine> uses) {
        int rw = 2;
        // One scratch value is reused for every fixed key. Each setValueFromString overwrites what
        // the last key left.
        ParameterValue value = new ParameterValue();
        for (ParsedLine p : uses) {
            // Lines already used by the superclass or an earlier pass are skipped, so a key is
            // applied at most once.
            if (p.used) continue;
            // Per-band parameter keys are tried first. A match marks the line used, so the fixed
            // key checks below are skipped for it.
            switch (SnowBandRefType.fromKey(p.key)) {
                case INITIAL_COLD_CONTENT:
                    setInitialColdContent(ModelParameter.parseHecDouble(p.value));
                    p.used = true;
                    break;
                case COLD_CONTENT_ATI:
                    setColdContentAti(ModelParameter.parseHecDouble(p.value));
                    p.used = true;
                    break;
                case LIQUID_WATER_CONTENT:
                    setLiquidWaterContent(ModelParameter.parseHecDouble(p.value));
                    p.used = true;
                    break;
                case MELT_RATE_ATI:
                    setMeltRateAti(ModelParameter.parseHecDouble(p.value));
                    p.used = true;
                    break;
                case SWE:
                    setSwe(ModelParameter.parseHecDouble(p.value));
                    p.used = true;
                    break;
                default:
                    break;
            }
            if (p.used) continue;
            // Fixed keys are matched ignoring case.
            if (p.key.equalsIgnoreCase("BandElevation")) {
                value.setFromString(p.value, rw);
                setElevation(value.getValue());
                p.used = true;
            } else if (p.key.compareToIgnoreCase("PercentOfSubbasin") == 0) {
                value.setFromString(p.value, rw);
                setPercent(value.getValue());
                p.used = true;
            } else if (p.key.compareToIgnoreCase("IndexPrecipitation") == 0) {
                value.setFromString(p.value, rw);
                setIndexPrecip(value.getValue());
                p.used = true;
            } else if (p.key.compareToIgnoreCase("CumulativeInterception") == 0) {
                value.setFromString(p.value, rw);
                setCumulativeInterception(value.getValue());
                p.used = true;
            } else if (p.key.compareToIgnoreCase("endelevationband") == 0) {
                p.used = true;
            }
        }

        // now set the model element state parameters.
        elementState.loadParameters(uses);
    }

    /**
     * @return the band's base temperature if defined, else the period's.
     */
    @Override
    public ParameterValue getBaseTemp() {
        // Every override getter below has the same rule: the band's own element state value is
        // used when defined, else the period's value. getBasin() must be a BandedTemperatureIndexSnow, or the
        // cast throws ClassCastException.
        if (elementState.getBaseTemperature().isDefined()) {
            return elementState.getBaseTemperature();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getBaseTemperature();
        }
    }

    /**
     * @return the band's PX temperature if defined, else the period's.
     */
    @Override
    public ParameterValue getRainTemp() {
        if (elementState.getPxTemperature().isDefined()) {
            return elementState.getPxTemperature();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getPxTemperature();
        }
    }

    /**
     * @return the band's wet melt method if defined, else the period's.
     */
    @Override
    public WetMeltMethod getWetMeltMethod() {
        // For enum settings, UNDEFINED marks "not set on this band".
        if (elementState.getWetMeltMethod() != WetMeltMethod.UNDEFINED) {
            return elementState.getWetMeltMethod();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getWetMeltMethod();
        }
    }

    /**
     * @return the band's dry melt precipitation limit if defined, else the period's.
     */
    @Override
    public ParameterValue getWetMeltLimit() {
        if (elementState.getDryMeltPrecipLimit().isDefined()) {
            return elementState.getDryMeltPrecipLimit();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getDryMeltPrecipLimit();
        }
    }

    /**
     * @return the band's wet melt rate if defined, else the period's.
     */
    @Override
    public ParameterValue getWetMeltRate() {
        if (elementState.getWetMeltRate().isDefined()) {
            return elementState.getWetMeltRate();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getWetMeltRate();
        }
    }

    /**
     * @return the band's cold content ATI snow limit if defined, else the period's.
     */
    @Override
    public ParameterValue getMeltLimit() {
        if (elementState.getCcAtiSnowLimit().isDefined()) {
            return elementState.getCcAtiSnowLimit();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getCcAtiSnowLimit();
        }
    }

    /**
     * @return the band's cold content ATI decay factor if defined, else the period's.
     */
    @Override
    public ParameterValue getHeatExchangeRate() {
        if (elementState.getCcAtiDecayFactor().isDefined()) {
            return elementState.getCcAtiDecayFactor();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getCcAtiDecayFactor();
        }
    }

    /**
     * @return the band's melt rate ATI decay factor if defined, else the period's.
     */
    @Override
    public ParameterValue getAtiDecay() {
        if (elementState.getMrAtiDecayFactor().isDefined()) {
            return elementState.getMrAtiDecayFactor();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getMrAtiDecayFactor();
        }
    }

    /**
     * @return the band's tree line elevation if defined, else the period's.
     */
    @Override
    public ParameterValue getFreezeThreshold() {
        if (elementState.getTreeLineElev().isDefined()) {
            return elementState.getTreeLineElev();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getTreeLineElev();
        }
    }

    /**
     * @return the band's interception capacity if defined, else the period's.
     */
    @Override
    public ParameterValue getColdTimeOffset() {
        if (elementState.getInterceptionCapacity().isDefined()) {
            return elementState.getInterceptionCapacity();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getInterceptionCapacity();
        }
    }

    /**
     * @return the band's liquid water capacity if defined, else the period's.
     */
    @Override
    public ParameterValue getRetentionPct() {
        if (elementState.getLiquidWaterCapacity().isDefined()) {
            return elementState.getLiquidWaterCapacity();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getLiquidWaterCapacity();
        }
    }

    /**
     * @return the band's ground melt method code if not zero, else the period's.
     */
    @Override
    public int getSublimationMethod() {
        // For the ground melt method code, 0 marks "not set on this band".
        if (elementState.getGroundMeltMethodCode() != 0) {
            return elementState.getGroundMeltMethodCode();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getGroundMeltMethodCode();
        }
    }

    /**
     * @return the band's ground melt rate if defined, else the period's.
     */
    @Override
    public ParameterValue getDryDefault() {
        if (elementState.getGroundMeltRate().isDefined()) {
            return elementState.getGroundMeltRate();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getGroundMeltRate();
        }
    }

    /**
     * @return the band's dry melt rate method if defined, else the period's.
     */
    @Override
    public SnowMethodType getDryMeltMethod() {
        if (elementState.getDryMeltRateMethod() != SnowMethodType.UNDEFINED) {
            return elementState.getDryMeltRateMethod();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getDryMeltRateMethod();
        }
    }

    /**
     * @return the band's dry melt rate if defined, else the period's.
     */
    @Override
    public ParameterValue getDryFixedRate() {
        if (elementState.getDryMeltRate().isDefined()) {
            return elementState.getDryMeltRate();
        } else {
            return ((BandedTemperatureIndexSnow) getBasin()).getDryMeltRate();
        }
    }

    /**
     * @return the band's series if named, else the period's, or null
     */
    @Override
    public DataObserver getInterceptSeries() {
        DataObserver s = null;
        // use series specific to this band, if defined
        String tn = elementState.getElevationEvaporationTableName();
        // If the band names a table, the period is never consulted, even when the band's lookup
        // returns null. Null is returned only when neither the band nor the period names one. A
        // null name and an empty name count the same.
        if (tn != null && tn.length() > 0) {
            s = elementState.getElevationEvaporationFunction(true);
        } else {
            // use series in this band's period, if defined
            tn = ((BandedTemperatureIndexSnow) getBasin()).getElevationEvaporationTableName();
            if (tn != null && tn.length() > 0) {
                s = ((BandedTemperatureIndexSnow) getBasin()).getTemperatureIndexParameters().getElevationEvaporationFunction(true);
            }
        }
        return s;
    }

    /**
     * @return the band's pattern if named, else the period's, or null
     */
    @Override
    public AnnualPatternData getSublimationSeries() {
        AnnualPatternData s = null;
        // use series specific to this band, if defined
        String tn = elementState.getGroundMeltPatternName();
        // The same rule as the series getters applies here. A nonempty band pattern name always
        // wins over the period's, and null comes back when neither names one.
        if (tn != null && tn.length() > 0) {
            s = elementState.getGroundMeltPatternFunction(true);
        } else {
            // use series in this band's period, if defined
            tn = ((BandedTemperatureIndexSnow) getBasin()).getGroundMeltPatternName();
            if (tn != null && tn.length() > 0) {
                s = ((BandedTemperatureIndexSnow) getBasin()).getTemperatureIndexParameters().getGroundMeltPatternFunction(true);
            }
        }
        return s;
    }

    /**
     * @return the band's pattern if named, else the period's, or null
     */
    @Override
    public AnnualPatternData getDryPatternSeries() {
        AnnualPatternData s = null;
        // use series specific to this band, if defined
        String tn = elementState.getDryMeltRatePatternName();
        if (tn != null && tn.length() > 0) {
            s = elementState.getDryMeltRatePatternFunction(true);
        } else {
            // use series in this band's period, if defined
            tn = ((BandedTemperatureIndexSnow) getBasin()).getDryMeltRatePatternName();
            if (tn != null && tn.length() > 0) {
                s = ((BandedTemperatureIndexSnow) getBasin()).getTemperatureIndexParameters().getDryMeltRatePatternFunction(true);
            }
        }
        return s;
    }


    /**
     * @return the band's pattern if named, else the period's, or null
     */
    @Override
    public AnnualPatternData getWetPatternSeries() {
        AnnualPatternData s = null;
        // use series specific to this band, if defined
        String tn = elementState.getWetMeltPattern();
        if (tn != null && tn.length() > 0) {
            s = elementState.getWetMeltPatternFunction(true);
        } else {
            // use series in this band's period, if defined
            tn = ((BandedTemperatureIndexSnow) getBasin()).getWetMeltPattern();
            if (tn != null && tn.length() > 0) {
                s = ((BandedTemperatureIndexSnow) getBasin()).getTemperatureIndexParameters().getWetMeltPatternFunction(true);
            }
        }
        return s;
    }

    /**
     * @return the band's series if named, else the period's, or null
     */
    @Override
    public DataObserver getAtiWetSeries() {
        DataObserver s = null;
        // use series specific to this band, if defined
        String tn = elementState.getMrAtiColdRateName();
        if (tn != null && tn.length() > 0) {
            s = elementState.getAtiColdRateFunction(true);
        } else {
            // use series in this band's period, if defined
            tn = ((BandedTemperatureIndexSnow) getBasin()).getMrAtiColdRateName();
            if (tn != null && tn.length() > 0) {
                s = ((BandedTemperatureIndexSnow) getBasin()).getTemperatureIndexParameters().getAtiColdRateFunction(true);
            }
        }
        return s;
    }

    /**
     * @return the band's series if named, else the period's, or null
     */
    @Override
    public DataObserver getAtiSeries() {
        DataObserver s = null;
        // use series specific to this band, if defined
        String tn = elementState.getMrAtiMeltRateName();
        if (tn != null && tn.length() > 0) {
            s = elementState.getAtiMeltRateFunction(true);
        } else {
            // use series in this band's period, if defined
            tn = ((BandedTemperatureIndexSnow) getBasin()).getMrAtiMeltRateName();
            if (tn != null && tn.length() > 0) {
                s = ((BandedTemperatureIndexSnow) getBasin()).getTemperatureIndexParameters().getAtiMeltRateFunction(true);
            }
        }
        return s;
    }

    /**
     * @return the band's series if named, else the period's, or null
     */
    @Override
    public DataObserver getProportionSeries() {
        DataObserver s = null;
        // use series specific to this band, if defined
        String tn = elementState.getPrecipEvaporationName();
        if (tn != null && tn.length() > 0) {
            s = elementState.getPrecipEvaporationFunction(true);
        } else {
            // use series in this band's period, if defined
            tn = ((BandedTemperatureIndexSnow) getBasin()).getPrecipEvaporationName();
            if (tn != null && tn.length() > 0) {
                s = ((BandedTemperatureIndexSnow) getBasin()).getTemperatureIndexParameters().getPrecipEvaporationFunction(true);
            }
        }
        return s;
    }

    /**
     * @return the band's series if named, else the period's, or null
     */
    @Override
    public DataObserver getPrecipSeries() {
        DataObserver s = null;
        // use series specific to this band, if defined
        String tn = elementState.getTemperatureEvaporationName();
        if (tn != null && tn.length() > 0) {
            s = elementState.getTemperatureEvaporationFunction(true);
        } else {
            // use series in this band's period, if defined
            tn = ((BandedTemperatureIndexSnow) getBasin()).getTemperatureEvaporationName();
            if (tn != null && tn.length() > 0) {
                s = ((BandedTemperatureIndexSnow) getBasin()).getTemperatureIndexParameters().getTemperatureEvaporationFunction(true);
            }
        }
        return s;
    }

    //<editor-fold desc="Override of Dialog Text Processing">

    /**
     * Sets the band number.  This also sets the band number for the labels of the ModelParameters.
     *
     * @param bandNum Number of the band.
     */
    @Override
    public void setBandNumber(int bandNum) {
        // The superclass is updated first. The label is read only after that.
        super.setBandNumber(bandNum);
        String bandName = getBandName();

        // Each parameter's index is set to the band number. computeValue and getPrecipValue match
        // on it to decide whether a parameter belongs to this band.
        ModelParameter p = this.getInitialColdContentParam();
        p.setIndex(bandNum);
        p.setLabel(bandName);

        p = this.getColdContentAtiParam();
        p.setIndex(bandNum);
        p.setLabel(bandName);

        p = this.getLiquidWaterContentParam();
        p.setIndex(bandNum);
        p.setLabel(bandName);

        p = this.getMeltRateAtiParam();
        p.setIndex(bandNum);
        p.setLabel(bandName);

        p = this.getSweParam();
        p.setIndex(bandNum);
        p.setLabel(bandName);
    }

    @Override
    public List<ModelParameter> getLinkedItems() {
        // The five per-band parameters are added to the list returned by the superclass, in the
        // same fixed order as in the two methods below.
        List<ModelParameter> ans = super.getLinkedItems();
        ans.add(getInitialColdContentParam());
        ans.add(getColdContentAtiParam());
        ans.add(getLiquidWaterContentParam());
        ans.add(getMeltRateAtiParam());
        ans.add(getSweParam());
        return ans;
    }

    @Override
    public List<Parameter<?>> getLinkedElements() {
        List<Parameter<?>> ans = super.getLinkedElements();
        ans.add(getInitialColdContentParam());
        ans.add(getColdContentAtiParam());
        ans.add(getLiquidWaterContentParam());
        ans.add(getMeltRateAtiParam());
        ans.add(getSweParam());
        return ans;
    }

    @Override
    public List<ModelParameter> getUpstreams() {
        List<ModelParameter> ans = super.getUpstreams();
        ans.add(getInitialColdContentParam());
        ans.add(getColdContentAtiParam());
        ans.add(getLiquidWaterContentParam());
        ans.add(getMeltRateAtiParam());
        ans.add(getSweParam());
        return ans;
    }

    /**
     * Pass the value up the object hierarchy, then also set it here if the parameter
     * belongs to this band.
     *
     * @param p    Parameter we are updating.
     * @param raw Value we are assigning to the parameter.
     * @return The number of parameters set.
     */
    @Override
    public int computeValue(Parameter<?> p, HecDouble raw) {
        // The superclass handles its own parameters first, and its count is kept. This band adds
        // one only when both the index and the owner type match.
        int ans = super.computeValue(p, raw);
        // need to keep count of items since this is an override
        if (p.getIndex() == getBandNumber() && p.getOwner() instanceof SnowBandRefType) {
            SnowBandRefType pType = (SnowBandRefType) p.getOwner();
            switch (pType) {
                case INITIAL_COLD_CONTENT:
                    setInitialColdContent(raw);
                    ans++;
                    break;
                case COLD_CONTENT_ATI:
                    setColdContentAti(raw);
                    ans++;
                    break;
                case LIQUID_WATER_CONTENT:
                    setLiquidWaterContent(raw);
                    ans++;
                    break;
                case MELT_RATE_ATI:
                    setMeltRateAti(raw);
                    ans++;
                    break;
                case SWE:
                    setSwe(raw);
                    ans++;
                    break;
                // A SnowBandRefType constant outside the five per-band types throws, even when its
                // index matches this band.
                default:
                    throw new IllegalArgumentException("parameter type = " + pType);
            }
        }
        return ans;
    }

    /**
     * Gets the value of the parameter if it belongs to this band.
     *
     * @param p Parameter asked for.
     * @return a parameter value
     */
    @Override
    public ParameterValue getPrecipValue(Parameter<?> p) {
        // An empty ParameterValue is returned when the parameter belongs to another band or
        // another owner type.
        ParameterValue ans = new ParameterValue();
        if (p.getIndex() == getBandNumber() && p.getOwner() instanceof SnowBandRefType) {
            SnowBandRefType pType = (SnowBandRefType) p.getOwner();
            switch (pType) {
                case INITIAL_COLD_CONTENT:
                    ans = getInitialColdContentValue();
                    break;
                case COLD_CONTENT_ATI:
                    ans = getColdContentAtiValue();
                    break;
                case LIQUID_WATER_CONTENT:
                    ans = getLiquidWaterContentValue();
                    break;
                case MELT_RATE_ATI:
                    ans = getMeltRateAtiValue();
                    break;
                case SWE:
                    ans = getSweValue();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + pType);
            }
        }
        return ans;
    }

    @Override
    public ParameterOwner transform(ModelParameter p) {
        ParameterOwner ans = null;
        // Any SnowBandRefType parameter maps to this band whatever its index. Every other
        // parameter gives null.
        if (p.getOwner() instanceof SnowBandRefType) ans = this;
        return ans;
    }

    /**
     * Returns a new ModelParameter built from the first template whose type name matches, ignoring
     * case, with the given index. Throws IllegalArgumentException when no template matches.
     */
    public static Parameter<?> createParameter(String typeName, int index) {
        for (Parameter<?> p : parameters) {
            if (p.getTypeName().equalsIgnoreCase(typeName) && p instanceof ModelParameter) {
                return new ModelParameter((ModelParameter) p, index);
            }
        }
        throw new IllegalArgumentException(typeName + " is not a valid TemperatureIndexElevationBand parameter");
    }

    /**
     * Matches the type name ignoring case against the same template list that createParameter
     * uses.
     */
    public static boolean hasParameter(String typeName) {
        for (Parameter<?> p : parameters) {
            if (p.getTypeName().equalsIgnoreCase(typeName)) return true;
        }
        return false;
    }

    //</editor-fold>

    /**
     * @return the temperature index settings of this band
     */
    public TemperatureIndexParameters getParameters() {
        // Returns the field itself, so callers share this band's settings.
        return elementState;
    }
}
