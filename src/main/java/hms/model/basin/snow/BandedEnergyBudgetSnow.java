/*
 * Runs the energy budget snow method over the named elevation bands of one subbasin, holding a
 * lapse rate, an index precipitation and the humidity method in use. loadData fills the parameters
 * and bands from parsed records. refresh reads the subbasin met's humidity method and gage limits,
 * and collectValues uses those stored values with a cached point location to fetch met inputs once
 * per step and push them into each child's SnowOutput, so refresh has to run before collectValues.
 * Bands live in one list that lookups search by name and that validate, setIndex and writeReport
 * walk in order, and getPackSublimation caches an area-weighted summary of them.
 */
package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.geo.GeometryUtil;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.basin.BasinElement;
import hms.model.data.DataUtil;
import hms.model.met.Atmosphere;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetModel;
import hms.model.met.PhaseType;
import hms.model.met.Psychrometrics;
import hms.model.met.SubbasinMet;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

/**
 * Energy budget snow method with elevation bands.
 */
public class BandedEnergyBudgetSnow extends SnowModel implements ElevationBandContainer {

    /**
     * Formatted text of each warning already shown. collectValues checks it before notifying, so a
     * given text for codes 22190 and 22195 is reported once per model instance, as nothing here
     * clears the set.
     */
    private final Set<String> warnedMessages = new HashSet<>();

    /**
     * Template for the lapse rate, in DEG C/1000 M or DEG F/1000 FT; each instance copies it with
     * the subbasin's precision, and createParameter copies it by name.
     */
    private static final ModelParameter defaultLapseRate = new ModelParameter(
            BandParameterKind.LAPSE_RATE,
            new ParameterValue(-30.0, 30.0, 4, UnitDimension.OTHER_DIMENSION, "DEG C/1000 M", "DEG F/1000 FT"));

    /**
     * Template for index precipitation, a short length in MM or IN, copied the same ways as the
     * lapse rate template.
     */
    private static final ModelParameter defaultIndexPrecip = new ModelParameter(
            BandParameterKind.INDEX_PRECIP,
            new ParameterValue(1.0, 20000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));

    /**
     * Holds both templates, filled once by the static block; createParameter searches this list
     * last, after the energy budget and band parameter names.
     */
    private static final List<Parameter<?>> parameterDefaults = new ArrayList<>();

    static {
        parameterDefaults.add(BandedEnergyBudgetSnow.defaultLapseRate);
        parameterDefaults.add(BandedEnergyBudgetSnow.defaultIndexPrecip);
    }

    private ModelParameter lapseRate;
    private ModelParameter indexPrecip;
    private HumidityMeasureType method;
    /**
     * Point built by the first getCachedLocation call and reused for every later call, whatever
     * elevation those calls pass.
     */
    private Element2 cachedLocation;

    private List<EnergyBudgetElevationBand> bands;
    /**
     * Area-weighted summary of all bands, built once by getPackSublimation; neither dispose nor
     * adding or removing bands resets it, so later band changes do not show in it.
     */
    private EnergyBudgetElevationBand aggregateBand;

    /**
     * Set by refresh from the humidity gage minimum and maximum for dew point and relative
     * humidity, and to 0 for any other method; collectValues uses the lower one as the z of its
     * location and hands the upper one to each output.
     */
    private double lowerLimit;
    private double upperLimit;

    public BandedEnergyBudgetSnow(Subbasin parent) {
        super(parent);

        // The loading flag stays on while both parameters are created and is cleared at the end,
        // the same bracketing loadData uses.
        setLoading(true);
        int tolerance = parent.getPrecision();
        // Each parameter is a copy of the static template, so instances never share a
        // ModelParameter; the tolerance is the subbasin's precision.
        this.lapseRate = new ModelParameter(BandedEnergyBudgetSnow.defaultLapseRate, tolerance);
        this.indexPrecip = new ModelParameter(BandedEnergyBudgetSnow.defaultIndexPrecip, tolerance);
        // Dew point stands until refresh replaces it with the subbasin met's humidity method.
        this.method = HumidityMeasureType.DEW_POINT;
        this.bands = new java.util.ArrayList<>();

        setLoading(false);

    }

    /**
     * Copies the other model's parameters and humidity method, and gives this model its own copy
     * of each band, in the same order. The cached location and aggregate band start null and the
     * humidity limits start at 0, so refresh must run before collectValues.
     */
    public BandedEnergyBudgetSnow(BandedEnergyBudgetSnow bebs, Subbasin parent) {
        super(bebs, parent);

        this.lapseRate = new ModelParameter(bebs.getLapseRateParam());
        this.indexPrecip = new ModelParameter(bebs.getIndexPrecipParam());
        this.method = bebs.getHumidityMethod();
        this.bands = new java.util.ArrayList<>();

        int count = bebs.bands.size();
        for (int i = 0; i < count; i++) {
            EnergyBudgetElevationBand bandFromOther = bebs.bands.get(i);
            // Each copied band is parented to this model rather than to bebs.
            EnergyBudgetElevationBand newBand = new EnergyBudgetElevationBand(bandFromOther, this);
            this.bands.add(newBand);
        }
    }

    /**
     * Bands are disposed before the list is cleared so each band can release its own state; the
     * cached aggregate band is not cleared here.
     */
    @Override
    public void dispose() {
        for (EnergyBudgetElevationBand band : bands) {
            band.dispose();
        }
        bands.clear();

        super.dispose();
    }

    @Override
    public SnowMethod getElementType() {
        return SnowMethod.ENERGY_BUDGET;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Always not default, is always banded
     * 
     * @return false
     */
    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Label is in the form "Band n" where n is one greater than the number of bands
     * 
     * @return the label for a new band
     */
    @Override
    public synchronized String getLabel() {
        List<EnergyBudgetElevationBand> local = this.getBandList();
        return "Band " + (local.size() + 1);
    }

    /**
     * Get the elevation band (band name), will create and new one if not found.
     * 
     * @return The named elevation band
     * @param bandName -
     *            Name of the band
     */
    public synchronized EnergyBudgetElevationBand getOrCreateBand(String bandName) {

        // Searches by name with DataUtil's equality and returns the first match; a band is added
        // only when none matches.
        List<EnergyBudgetElevationBand> local = this.getBandList();

        int count = local.size();
        for (int i = 0; i < count; i++) {
            EnergyBudgetElevationBand fiBand = local.get(i);
            if (DataUtil.getInstance().equals(fiBand.getName(), bandName)) {
                return fiBand;
            }
        }

        // not found, create and add one

        EnergyBudgetElevationBand result = new EnergyBudgetElevationBand(this);
        // The new band's number is the list size plus one, so with three bands present it becomes
        // band 4; listeners are then told the name that was asked for.
        result.setBandNumber(count + 1);
        local.add(result);
        fireBandAdded(bandName);
        return result;
    }

    /**
     * Same search as getOrCreateBand, but returns null instead of adding when no band matches.
     */
    public synchronized EnergyBudgetElevationBand findBand(String bandName) {

        List<EnergyBudgetElevationBand> local = this.getBandList();

        int count = local.size();
        for (int i = 0; i < count; i++) {
            EnergyBudgetElevationBand fiBand = local.get(i);
            if (DataUtil.getInstance().equals(fiBand.getName(), bandName)) {
                return fiBand;
            }
        }

        // not found, return null
        return null;
    }

    /**
     * Sets up a vector with the bandnames
     * 
     * @return Band names in a vector
     */
    public synchronized java.util.List<String> getPackTemperature() {
        List<EnergyBudgetElevationBand> local = this.getBandList();

        // Stays null when there are no bands, so callers get null rather than an empty list;
        // otherwise the names follow list order.
        java.util.List<String> elem = null;
        if (local != null) { // will check if at least one band exists
            if (local == null || local.size() != 0) {
                // make a vector of band names

                elem = new java.util.Vector<>();
                for (int i = 0; i < local.size(); i++) {
                    EnergyBudgetElevationBand nnBand = local.get(i);
                    elem.add(nnBand.getName());
                }
            }
        }
        return elem;
    }

    /**
     * Gets the elevation bands
     * 
     * @return a copy of the list of bands
     */
    @Override
    public synchronized List<BasinSettings> getBands() {
        // The new list holds the same band objects, so callers can reorder or shrink it without
        // touching this model's list, while changes made to a band itself still apply.
        return new ArrayList<>(bands);
    }

    /**
     * Returns the live list; getOrCreateBand and removeBand change it through this reference.
     */
    private synchronized List<EnergyBudgetElevationBand> getBandList() {
        return bands;
    }

    @Override
    public synchronized void removeBand(String bandName) {

        // Only the first band with a matching name is removed and announced; with no match nothing
        // changes and no event fires. The removed band is not disposed here.
        EnergyBudgetElevationBand removeBand = null;
        List<EnergyBudgetElevationBand> local = this.getBandList();
        int count = local.size();
        for (int i = 0; i < count; i++) {
            EnergyBudgetElevationBand fiBand = local.get(i);
            if (DataUtil.getInstance().equals(fiBand.getName(), bandName)) {
                removeBand = fiBand;
                break;
            }
        }

        if (removeBand != null) {
            local.remove(removeBand);
            fireBandRemoved(bandName);

        }
    }

    /**
     * Creates, once, one band holding the area-weighted averages of all bands
     */
    EnergyBudgetElevationBand getPackSublimation() {

        // Once built, the summary is returned without locking or recomputing.
        if (aggregateBand != null) {
            return aggregateBand;
        }

        synchronized (this) {

            // Each sum is weighted by the band's area percent. With bands at 60% and 40% holding
            // 100 and 50 of SWE, sumSwe is 6000 + 2000 = 8000 and sumWts is 100, so the summary's
            // SWE is 80.
            double sumWts = 0;
            double sumAlbedo = 0;
            double sumCumulative = 0;
            double sumPackTemp = 0;
            double sumLiquidWater = 0;
            double sumSurfaceTemp = 0;
            double sumSwe = 0;

            List<EnergyBudgetElevationBand> local = this.getBandList();

            for (EnergyBudgetElevationBand nnBand : local) {

                double wt = nnBand.getAreaPercent().getDoubleValue();
                sumWts += wt;
                sumAlbedo += nnBand.getAlbedo().getDoubleValue() * wt;
                sumCumulative += nnBand.getSnowDepth().getDoubleValue() * wt;
                sumLiquidWater += nnBand.getLiquidWater().getDoubleValue() * wt;
                sumPackTemp += nnBand.getPackTemperature().getDoubleValue() * wt;
                sumSurfaceTemp += nnBand.getSurfaceTemperature().getDoubleValue() * wt;
                sumSwe += nnBand.getSwe().getDoubleValue() * wt;
            }
            aggregateBand = new EnergyBudgetElevationBand(this);

            // When no band has weight, or there are no bands, the division is skipped and the
            // summary keeps the values a new band starts with.
            if (sumWts != 0) {
                aggregateBand.setAlbedo(new HecDouble(sumAlbedo / sumWts));
                aggregateBand.setSnowDepth(new HecDouble(sumCumulative / sumWts));
                aggregateBand.setLiquidWater(new HecDouble(sumLiquidWater / sumWts));
                aggregateBand.setPackTemperature(new HecDouble(sumPackTemp / sumWts));
                aggregateBand.setSurfaceTemperature(new HecDouble(sumSurfaceTemp / sumWts));
                aggregateBand.setSwe(new HecDouble(sumSwe / sumWts));

            }

            return aggregateBand;
        }
    }

    /**
     * Returns the first band whose inclusive range holds the elevation, so with bands 0–1000 and
     * 1000–2000 an elevation of 1000 goes to the first; no match throws ModelException2.
     */
    EnergyBudgetElevationBand findBandForElevation(double realElevation) {

        List<EnergyBudgetElevationBand> local = this.getBandList();

        for (EnergyBudgetElevationBand nnBand : local) {
            if (nnBand.getLowerBound() <= realElevation && realElevation <= nnBand.getUpperBound()) {
                return nnBand;
            }
        }
        throw new ModelException2();
    }

    @Override
    public int validate() {
        // Adds to the superclass's count one error for an empty band list, each band's own errors,
        // and one more when the area percents miss 100.
        int errorCount = super.validate();

        List<EnergyBudgetElevationBand> local = this.getBandList();
        int bandCount = local.size();
        Object[] params;
        if (bandCount == 0) {
            params = new Object[1];
            params[0] = getName();
            reportError(22153, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        // Bands without an area percent add nothing; with no bands the total is 0, so an empty
        // list reports both 22153 and 22174.
        double total = 0;
        for (int i = 0; i < bandCount; i++) {
            EnergyBudgetElevationBand curr = local.get(i);
            errorCount += curr.countErrors();
            if (curr.getAreaPercent().hasValue()) {
                total += curr.getAreaPercent().getDoubleValue();
            }
        }

        // The tolerance is .001: 40 + 35 + 24.9 gives 99.9, off by 0.1, and is reported, while 40
        // + 35 + 25 passes.
        if (Math.abs(total - 100.) > .001) { // percentages need to add up to 100%

            params = new Object[1];
            params[0] = getName();
            reportError(22174, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        return errorCount;
    }

    @Override
    public void refresh() {
        super.refresh();

        // Both the humidity method and the gage are read from the met entry found under this
        // element's name.
        MetModel met = getMetModel();
        // The humidity measure of the subbasin's met component.
        HumidityMeasureType humidity = met.getSubbasinMet(getName()).getHumidityMethod();
        setMethod(humidity);
        SubbasinMet specificMet = met.getSubbasinMet(getName());

        switch (humidity) {
        case DEW_POINT:
        case RELATIVE_HUMIDITY:
            // The humidity gage's two heights: the lower one is the z of the met location, the
            // upper one the height of the humidity measurement.
            lowerLimit = specificMet.getGage().getMinimum();
            upperLimit = specificMet.getGage().getMaximum();
            break;
        // For any other humidity method both limits are zero.
        default:
            lowerLimit = 0.;
            upperLimit = 0.;
            break;
        }

    }

    private double getUpperLimit() {
        return upperLimit;
    }

    private double getLowerLimit() {
        return lowerLimit;
    }

    /**
     * Does nothing.
     */
    @Override
    public void applyWithFlag(TimeStep run, boolean isUpdate) {
    }

    private void setMethod(HumidityMeasureType humidity) {
        method = humidity;
    }

    private HumidityMeasureType getHumidityMethod() {
        return method;
    }

    @Override
    public int collectValues(List<BasinElement> children, TimeStep compute) {

        MetModel metModel = getMetModel();
        SubbasinMet subbasinMet = metModel.getSubbasinMet(getSubbasin().getName());

        double humidity = 0.0;
        HumidityMeasureType columnHeader = this.getHumidityMethod();
        switch (columnHeader) {
        case DEW_POINT:
        case RELATIVE_HUMIDITY:
            // Only for dew point and relative humidity does the lower limit become the elevation
            // of the location; otherwise it is 0. The location is cached, so this value counts
            // only on the first call.
            humidity = this.getLowerLimit();
            break;
        default:
            break;
        }

        // Only the time and the element name are filled in; every error and warning in this method
        // passes the same array.
        Object params[] = new Object[21];
        params[0] = compute.getTime();
        params[1] = getName();
        Element2 elem = this.getCachedLocation(humidity);

        double baseTemperature = metModel.getAirTemperature(elem, compute);
        // The met model marks a missing value with -Float.MAX_VALUE; each required input is
        // checked for it, and the method returns -1 at the first one missing, before any output is
        // touched.
        if (baseTemperature == -Float.MAX_VALUE) {
            ErrorProcessor.notifyError(22185, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        // Height of the air temperature measurement (SnowOutput.setBasePressure): the met model
        // holds no temperature sensor height, so the station's wind measurement height stands.
        double airPressure = subbasinMet.getWindSpeed().getDefaultValue();

        // Checked the same way as the temperature; this value is passed as the second argument to
        // Atmosphere.computeVaporPressure.
        double dewPoint = metModel.getAirPressure(elem, compute);
        if (dewPoint == -Float.MAX_VALUE) {
            ErrorProcessor.notifyError(22184, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        // Starting values used as they stand when the humidity method is neither dew point nor
        // relative humidity: 50 goes into computeVaporPressure and 10 becomes each output's upper
        // humidity limit.
        double relativeHumidity = 50.;
        double localHumidity = 10.;
        switch (columnHeader) {
        case DEW_POINT:

            // set up initial conditions.

            double dewPointBudget = baseTemperature;

            // saturation vapor pressure at the base temperature
            double svp = Psychrometrics.vaporPressure(dewPointBudget, PhaseType.ICE_SNOW);

            double airPressureBudget = metModel.getDewPoint(elem, compute);
            if (airPressureBudget == -Float.MAX_VALUE) {
                ErrorProcessor.notifyError(22188, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }

            double vaporPressure = Psychrometrics.vaporPressure(airPressureBudget, PhaseType.ICE_SNOW);
            // Relative humidity is the ratio of the vapor pressure at the dew point read from the
            // met model to the saturation value at the base temperature, both over ice and snow,
            // times 100; vapor pressures of 4 and 5 give 80.
            relativeHumidity = 100. * (vaporPressure / svp);
            localHumidity = this.getUpperLimit();
            break;

        case RELATIVE_HUMIDITY:

            relativeHumidity = metModel.getRelativeHumidity(elem, compute);
            if (relativeHumidity == -Float.MAX_VALUE) {
                ErrorProcessor.notifyError(22189, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }

            // Values below 1 are raised to 1, so 0.4 becomes 1; the warning is shown only if its
            // formatted text has not been seen before.
            if (relativeHumidity < 1) {
                String resultEntry = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 22190, params);

                if (!warnedMessages.contains(resultEntry)) {
                    ErrorProcessor.notifyError(22190, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    warnedMessages.add(resultEntry);
                }

                relativeHumidity = 1;
            }

            localHumidity = this.getUpperLimit();
            break;
        default:
            break;
        }

        // Computed once from the base readings and shared by every child below.
        double airVaporPressure = Atmosphere.computeVaporPressure(baseTemperature, dewPoint, relativeHumidity, PhaseType.ICE_SNOW);

        double windSpeed = metModel.getWindSpeed(elem, compute);
        // Height of the wind measurement (SnowOutput.setBaseWindSpeed).
        double locationWindSpeed = subbasinMet.getWindSpeed().getDefaultValue();
        double shortWave = metModel.getShortwave(elem, compute);
        if (shortWave == -Float.MAX_VALUE) {
            ErrorProcessor.notifyError(22186, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        double longWave = metModel.longwaveValue(elem, compute);
        if (longWave == -Float.MAX_VALUE) {
            ErrorProcessor.notifyError(22187, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        // Each child's element set is cast to SnowOutput without a check. The wind, radiation and
        // vapor pressure values are the same for all children, while temperature and pressure come
        // from the child's own state.
        for (BasinElement element : children) {

            SnowOutput output = (SnowOutput) element.getElementSet();
            // following used for each element.
            output.setWindSpeed(windSpeed);
            output.setShortwaveRadiation(shortWave);
            output.setLongwaveRadiation(longWave);

            Element2 band = element.getState();
            double localTemperature = metModel.getAirTemperature(band, compute);
            element.getMet().setAirTemperature(localTemperature);

            double localDewPoint = metModel.getAirPressure(band, compute);
            // A pressure below 1 or above 125 is replaced by 101.3 before it reaches the output
            // and the relative humidity, with the same one-time warning scheme as above.
            if (localDewPoint < 1 || localDewPoint > 125) {
                String resultEntry = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 22195, params);

                if (!warnedMessages.contains(resultEntry)) {
                    ErrorProcessor.notifyError(22195, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    warnedMessages.add(resultEntry);
                }
                localDewPoint = 101.3;
            }
            output.setAirPressure(localDewPoint);

            // this will be set up for each band for each element

            output.setRelativeHumidity(
                    Atmosphere.computeRelativeHumidity(localTemperature, localDewPoint, airVaporPressure, PhaseType.ICE_SNOW));

            // The upper humidity limit, base pressure and base wind speed are the same for every
            // child; base pressure and base wind speed both come from the station's default wind
            // speed value.
            output.setUpperHumidityLimit(localHumidity);
            output.setBasePressure(airPressure);
            output.setBaseWindSpeed(locationWindSpeed);

        }

        // 0 means every child was filled, while -1 above means a required input was missing.
        return 0;

    }

    /**
     * The first call fixes the location's elevation and later calls ignore avgMetValue, so a first
     * call with 1500 and a later one with 2000 both return a point at z 1500.
     */
    public Element2 getCachedLocation(double avgMetValue) {
        if (cachedLocation == null) {
            cachedLocation = createLocation(hms.model.BasinElement.fromBasin(getSubbasin()), avgMetValue);
        }
        return cachedLocation;
    }

    private Element2 createLocation(Element2 state, double avgMetValue) {
        // x and y come from the subbasin's element, z from avgMetValue.
        Coordinate nnCoord = new Coordinate(state.getX(), state.getY(), avgMetValue);
        GeometryFactory nnFactory = new GeometryFactory();
        Point nnPoint = nnFactory.createPoint(nnCoord);
        // The location keeps the subbasin's identifier, coordinate system (x and y are in it) and
        // geographic position; an Element2 carries no elevation units.
        return hms.model.BasinElement.builder()
                .withIdentifier(state.getIdentifier())
                .withGeometry(nnPoint)
                .withDssFileName(state.getWkt())
                .withLongitude(state.getLongitude())
                .withLatitude(state.getLatitude())
                .withGridCell(false)
                .build();
    }

    @Override
    public synchronized void setIndex(int precision) {
        // The new precision reaches the superclass, both parameters and every band, so all of them
        // share it.
        super.setIndex(precision);
        lapseRate.setPrecision(precision);
        indexPrecip.setPrecision(precision);
        List<EnergyBudgetElevationBand> local = this.getBandList();
        for (int i = 0, curCnt = local.size(); i < curCnt; i++) {
            EnergyBudgetElevationBand bend = local.get(i);
            bend.updateIndex(precision);
        }
    }

    @Override
    public synchronized void writeReport(java.io.PrintWriter outBuf) {

        // Writes in a fixed order: superclass fields, lapse rate, index precipitation, each band
        // in list order, a blank line, the energy budget parameters and the closing End Snow line.
        super.writeReport(outBuf);
        this.getLapseRateParam().writeTo(outBuf);
        this.getIndexPrecipParam().writeTo(outBuf);

        List<EnergyBudgetElevationBand> local = this.getBandList();
        for (int i = 0, curCnt = local.size(); i < curCnt; i++) {
            EnergyBudgetElevationBand band = local.get(i);
            band.writeBandInfo(outBuf);

        }

        outBuf.println();
        this.getEnergyBudget().printParams(outBuf);

        outBuf.println("     End Snow:");

    }

    @Override
    public void loadData(List<hms.util.ParsedLine> records) {

        // Records already marked used are skipped, and keys match ignoring case. Lines between an
        // elevationband record and its endelevationband are gathered and handed to that band at
        // the end marker. lapserate and elevationband are matched before the block check, so they
        // are taken even inside a block, while indexprecipitation counts only outside one. The
        // whole list, used flags included, then goes to the energy budget.
        EnergyBudgetElevationBand curBand = null;
        List<hms.util.ParsedLine> curBandCache = new Vector<>();

        boolean inBand = false;

        hms.ParameterValue valueParser = new hms.ParameterValue();
        this.setLoading(true);

        for (hms.util.ParsedLine it : records) {
            if (it.used) {
                continue;
            }

            if (it.key.compareToIgnoreCase("lapserate") == 0) {
                valueParser.parse(it.value, 2);
                this.setLapseRate(valueParser.getValue());
                it.used = true;
            } else if (it.key.compareToIgnoreCase("elevationband") == 0) {
                curBand = this.getOrCreateBand(it.value);
                // collect the band's records until its end marker
                curBandCache.clear();
                it.used = true;
                inBand = true;
            } else if (it.key.compareToIgnoreCase("endelevationband") == 0) {
                it.used = true;
                // With no open band, an end marker is only marked used.
                if (curBand != null) {
                    curBand.loadParameters(curBandCache);
                }
                inBand = false;
            } else if (inBand) {
                curBandCache.add(it);
            } else if (it.key.compareToIgnoreCase("indexprecipitation") == 0) {
                valueParser.parse(it.value, 2);
                this.setIndexPrecip(valueParser.getValue());
                it.used = true;
            }
        }

        // pass through
        this.getEnergyBudget().applyRecords(records);
        // The loading flag is cleared only after the energy budget has applied the records.
        this.setLoading(false);
    }

    private ModelParameter getLapseRateParam() {
        return lapseRate;
    }

    public synchronized hms.ParameterValue getShadingCoefficient() {
        // Returns a copy of the lapse rate value, so callers cannot change the stored parameter
        // through it; getValueOf answers LAPSE_RATE with it.
        return new hms.ParameterValue(this.getLapseRateParam().getParameterValue());
    }

    public synchronized int setLapseRate(HecDouble lClass) {
        return storeParameterValue(this.getLapseRateParam(), lClass);
    }

    private ModelParameter getIndexPrecipParam() {
        return indexPrecip;
    }

    /**
     * @return a copy of the index precipitation value
     */
    @Override
    public synchronized ParameterValue getIndexPrecipData() {

        return new ParameterValue(this.getIndexPrecipParam().getParameterValue());

    }

    /**
     * Returns the same copy as getIndexPrecipData.
     */
    public synchronized ParameterValue getIndexPrecip() {
        return getIndexPrecipData();
    }

    public synchronized int setIndexPrecipFromText(String text) {
        return setParameterFromText(this.getIndexPrecipParam(), text);
    }

    public synchronized int setIndexPrecip(HecDouble indexPrecip) {
        return storeParameterValue(this.getIndexPrecipParam(), indexPrecip);
    }

    @Override
    public List<Parameter<?>> getParameters() {
        // Appends the lapse rate to the list the superclass returns.
        final List<Parameter<?>> targets = super.getParameters();

        targets.add(this.getLapseRateParam());

        return targets;
    }

    @Override
    public int setNumericValue(Parameter<?> parameter, HecDouble value) {
        // The superclass handles the parameter first. For band kinds the matching setter runs and
        // one more change is counted whatever the setter returns; any other band kind throws.
        int changes = super.setNumericValue(parameter, value);
        if (parameter.getKind() instanceof BandParameterKind) {
            BandParameterKind type = (BandParameterKind) parameter.getKind();
            switch (type) {
            case LAPSE_RATE:
                setLapseRate(value);
                ++changes;
                break;
            case INDEX_PRECIP:
                setIndexPrecip(value);
                ++changes;
                break;
            default:
                throw new IllegalArgumentException("parameter type = " + type);
            }
        }

        return changes;
    }

    @Override
    public ParameterValue getValueOf(Parameter<?> parameter) {
        // Band kinds get copies of this model's values, band met parameters go to the band whose
        // number equals the parameter's index, and albedo kinds go to the superclass. Anything
        // else, including a band met parameter with no matching band, yields an empty
        // ParameterValue.
        if (parameter.getKind() instanceof BandParameterKind) {
            BandParameterKind type = (BandParameterKind) parameter.getKind();
            switch (type) {
            case LAPSE_RATE:
                return getShadingCoefficient();
            case INDEX_PRECIP:
                return getIndexPrecipData();
            default:
                throw new IllegalArgumentException("parameter type = " + type);
            }
        } else if (parameter.getKind() instanceof BandMetParameter) {
            final int tsID = parameter.getIndex();
            for (BasinSettings nnContext : getBands()) {
                if (nnContext.getBandNumber() == tsID) {
                    return nnContext.getPrecipValue(parameter);
                }
            }

        }

        if (parameter.getKind() instanceof AlbedoKind) {
            return super.getValueOf(parameter);
        }

        return new ParameterValue();
    }

    public static Parameter<?> createParameter(String name, int tsID) {
        // Looks the name up in a fixed order: energy budget parameters, band parameters, then this
        // class's templates matched ignoring case and copied with tsID; an unknown name throws.
        if (EnergyBudget.isParameterName(name)) {
            return EnergyBudget.findParameterCopy(name, tsID);
        }
        if (EnergyBudgetElevationBand.isParameterName(name)) {
            return EnergyBudgetElevationBand.createParameter(name, tsID);
        }

        for (Parameter<?> param : parameterDefaults) {
            if (param.getName().equalsIgnoreCase(name)) {
                if (param instanceof ModelParameter) {
                    return new ModelParameter((ModelParameter) param, tsID);
                }
            }
        }

        throw new IllegalArgumentException(name + " is not a valid BandedEnergyBudgetSnow parameter");
    }

    private List<BandParameters> getCumulativeLwass() {
        // Picks the BandParameters among a copy of the listeners, so listeners added or removed
        // meanwhile do not disturb the walk.
        List<BandParameters> lwass = new ArrayList<>();
        for (EnergyBudgetHelper helper : getListenersCopy()) {
            if (helper instanceof BandParameters) {
                lwass.add((BandParameters) helper);
            }
        }
        return lwass;
    }

    @Override
    protected void applyParameter(Parameter<?> parameter) {
        // For band kinds, one copy of the new value is made and passed to every BandParameters
        // listener; notifyChanged runs for every parameter, band kind or not.
        if (parameter.getKind() instanceof BandParameterKind) {
            ParameterValue nv = new ParameterValue((ParameterValue) parameter.getValue());
            BandParameterKind type = (BandParameterKind) parameter.getKind();
            for (BandParameters nnBParam : getCumulativeLwass()) {
                switch (type) {
                case LAPSE_RATE:
                    nnBParam.setLapseRateData(nv);
                    break;
                case INDEX_PRECIP:
                    nnBParam.setIndexPrecipData(nv);
                    break;
                default:
                    break;
                }
            }

        }
        notifyChanged();
    }

    @Override
    public BasinSettings getBand(String id) {
        // Goes through getOrCreateBand, so an unknown name adds a band and fires the added event.
        return this.getOrCreateBand(id);
    }

}
