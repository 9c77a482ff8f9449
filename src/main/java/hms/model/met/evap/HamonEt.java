/*
 * Computes Hamon evapotranspiration for one subbasin with HamonEquation.hourlyEt, from air
 * temperature, a coefficient, and the subbasin's latitude and longitude. A HamonHelper owned by
 * each instance holds the air temperature gage name and supplies MetParameters per time step.
 * onProjectChanged fills the whole ET series from the met model's temperature method.
 * computeForUnit computes a single step and also records that step's temperature in an air
 * temperature series created on first use. Coefficient edits go through setParameter, valueChanged
 * forwards them to HamonEquationListener listeners, and the series window, output unit system and
 * index are mirrored onto the air temperature series.
 */
package hms.model.met.evap;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.UnitDimension;
import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.DssRecord;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.DataUtil;
import hms.model.data.UnitConversion;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponentType;
import hms.model.met.MetGageType;
import hms.model.met.MetListener;
import hms.model.met.MetParameters;
import hms.model.met.SubbasinMet;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.TimeStep;
import hms.model.project.Project2;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Models evapotranspiration through the Hamon method.
 */
public class HamonEt extends EtMethod {

    /**
     * Shared template for the coefficient parameter, with its unit labels for the two unit
     * systems; each instance builds its own parameter from it.
     */
    private final static ModelParameter coefficientParameter = new ModelParameter(HamonParameter.COEFFICIENT,
                                                                                  new ParameterValue(0.01, 1.0, 4,
                                                                                                     UnitDimension.OTHER_DIMENSION,
                                                                                                     "mm/g/m\u00B3",
                                                                                                     "in/g/m\u00B3"));

    /**
     * Static list, filled once in the static block and shared by every instance.
     */
    private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();

    static {
        PARAMETERS.add(coefficientParameter);
    }

    /**
     * Per-instance coefficient built from the template, so edits on one subbasin do not reach
     * another.
     */
    private final ModelParameter coefficientValueParameter;
    /**
     * Null until getAirTemperatureSeries first creates it.
     */
    private SimulationTimeSeries airTemperatureSeries;


    /**
     * The last evapotranspiration computation.
     */
    private double lastEvapotranspiration;

    /**
     * Released and set to null by dispose. After that, getHelper returns null, so the gage name
     * methods and computeForUnit must not be called.
     */
    private HamonHelper helper;

    /**
     * Creates a new instance.
     *
     * @param index   the method index.
     * @param subbasinMet      the meteorologic element that owns this method.
     */
    public HamonEt(int index, SubbasinMet subbasinMet) {
        super(index, subbasinMet);
        this.coefficientValueParameter = new ModelParameter(coefficientParameter, 2);
        // A new instance starts at 0.1651, the same value used as the fallback when the
        // coefficient is invalid during computation.
        coefficientValueParameter.getValue().setValue(new HecDouble(0.1651, 4));
        coefficientValueParameter.setIndex(index);
        // The helper is bound to this subbasin met and to this method.
        helper = new HamonHelper(subbasinMet, this);

    }

    /**
     * Copy constructor.
     * @param other the object to be copied.
     * @param met the meteorologic element that owns the copy.
     */
    public HamonEt(HamonEt other, SubbasinMet met) {
        super(other, met);
        // The copy builds a fresh helper bound to met instead of sharing the helper of other; the
        // coefficient parameter is copied from other.
        this.helper = new HamonHelper(met, this);
        this.coefficientValueParameter = new ModelParameter(other.getCoefficientParameter());
    }

    @Override
    public void dispose() {

        // Calls after the first find helper null and do nothing.
        if (helper != null) {
            helper.release();
            helper = null;
        }
    }

    @Override
    public EtType getType() {
        return EtType.HAMON;
    }

    @Override
    public Set<MetGageType> getSourceMethods() {
        // A new set is built on each call, holding only the air temperature gage type.
        Set<MetGageType> set = new HashSet<>();
        set.add(MetGageType.AIR_TEMPERATURE);
        return set;
    }

    @Override
    public void collectData(DataSource2 source) {
        super.collectData(source);
        String name = getAirTemperatureGageName();

        // Only a non-empty name is registered, and it is registered as a temperature gage.
        if (name != null && name.length() > 0) {
            source.addGage(new GageReference(source, name, GageType.TEMPERATURE_GAGE));
        }
    }

    @Deprecated
    public synchronized String getAirTemperatureGageName() {
        return getHelper().getGageName();
    }

    @Deprecated
    public synchronized void setAirTemperatureGageName(String gageName) {
        getHelper().setGageName(gageName);
    }

    /**
     * Validates evapotranspiration parameters.
     *
     * @return number of errors found.
     */
    @Override
    public int validate() {
        // Each failed check adds one and reports its own code, so the result ranges from 0 to 3.
        int result = 0;
        ParameterValue qc = getCoefficientValue();

        if (!qc.isValid()) {
            ++result;
            reportError(23753, new Object[] {getMethodName()}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
        }
        else if (qc.getErrorCode() != 0) {
            ++result;
            reportError(23754, new Object[] {getMethodName()}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
        }
        // Longitude must be set and lie in [-180, 180]; for example, 200 is reported as 23756.
        CoordinateValue longitude = this.getBasin().getLongitude();

        if (!longitude.isSet()) {
            reportError(23755,
                        new Object[] {getBasin().getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            result++;
        }
        else {
            double l = longitude.getValue();

            if (l < -180.0 || l > 180.0) {
                reportError(23756, new Object[] {getBasin().getName()},
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result++;
            }
        }
        // Latitude must be set and lie in [-90, 90]; for example, -95 is reported as 23758.
        CoordinateValue latitude = this.getBasin().getLatitude();

        if (!latitude.isSet()) {
            reportError(23757,
                        new Object[] {getBasin().getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            result++;
        }
        else {
            double l = latitude.getValue();

            if (l < -90.0 || l > 90.0) {
                reportError(23758, new Object[] {getBasin().getName()},
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result++;
            }
        }
        return result;
    }

    /**
     * @exception UnsupportedOperationException always.
     */
    @Override
    public int computeLegacy() {
        throw new UnsupportedOperationException("HamonEt.compute()");
    }

    @Override
    public void onProjectChanged(Project2 project) {
        int count = 0;
        TemperatureTimeSeriesMethod airTemperatureSource = getMetModel().getTemperatureMethod();
        MetParameters met = new MetParameters();
        // 0.1651 is used when the stored coefficient is invalid; otherwise the base-unit value is
        // used.
        double coefficient = 0.1651;
        if (getCoefficientValue().isValid()) {
            coefficient = getCoefficientValue().getBaseValue().value();
        }
        // Coordinates are read without checking isSet; validate is where unset values are
        // reported.
        double latitude = getBasin().getLatitude().getValue();
        double longitude = getBasin().getLongitude().getValue();
        LocalDateTime end = project.getEndTime().getLocalDateTime();
        TimeStep ts = TimeStep.startingAt(project);

        // The comparison is strict, so a step at exactly the end time is not computed.
        while (ts.getDateTime().isBefore(end)) {
            met.setMeanTemperature(airTemperatureSource.getAirTemperature(ts));
            met.setModel(ts);
            double result = HamonEquation.hourlyEt(met, coefficient, latitude, longitude);

            // Invalid results are still stored. They are counted, and a single warning 23759 with
            // the count and met model name is raised after the loop.
            if (!FileUtil.isValidValue(result)) {
                ++count;
            }
            getSeriesSource().setValueAfter(ts, result);
            ts = ts.next();
        }

        if (count > 0) {
            reportError(23759,
                        new Object[] {Integer.toString(count), getMetModel().getName()}, ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
        }
        getSeriesSource().refreshBuffer();
    }

    @Override
    public int computeForUnit(TimeStep ts) {

        // The helper provides the met parameters for this step, including the mean temperature.
        MetParameters met = getMetForTime(ts);

        double latitude = getBasin().getLatitude().getValue();
        double longitude = getBasin().getLongitude().getValue();

        double coefficient = 0.1651;

        if (getCoefficientValue().isValid()) {
            coefficient = getCoefficientValue().getBaseValue().value();
        }
        double result = HamonEquation.hourlyEt(met, coefficient, latitude, longitude);
        setUnitValue(ts, result);
        // The stored "last evapotranspiration" is the computed result; the met record value is
        // written to the air temperature series.
        setLastEvapotranspiration(result);
        getAirTemperatureSeries().setValueAfter(ts, met.getMeanTemperature());
        // Always reports success.
        return 0;
    }

    /**
     * @param value the lastEvapotranspiration to set
     */
    private void setLastEvapotranspiration(double value) {
        this.lastEvapotranspiration = value;
    }

    @Override
    public void pushSeriesData() {
        super.pushSeriesData();
        // The air temperature series follows the ET series' output unit system and results
        // manager.
        getAirTemperatureSeries().setOutputUnitSystem(getOutputUnitSystem());
        getAirTemperatureSeries().applyOutputUnitSystem(getOutputUnitSystem());
        getAirTemperatureSeries().setResultsManager(getProject().getSpecification().getResultsManager());
    }

    @Override
    public void onUnitChanged(TimeStep currentTime) {
    }

    @Override
    public void readProperties(List<ParsedLine> props) {
        // The dirty flag is cleared while reading and set to true afterwards, whether or not any
        // line matched.
        setDirty(false);

        for (ParsedLine e : props) {
            if (e.used) {
                continue;
            }
            if (e.key.equalsIgnoreCase("HamonCoefficient")) {
                ParameterValue value = new ParameterValue();
                // Parsed with precision 2 and applied through setCoefficient, so the change goes
                // through setParameter.
                value.parseValue(e.value, 2);
                setCoefficient(value.getValue());
                e.used = true;
            }
            else if (e.key.equalsIgnoreCase("AirTemperatureGageName")) {
                setAirTemperatureGageName(e.value);
                e.used = true;
            }
            else if (e.key.equalsIgnoreCase("EndEt")) {
                // "EndEt" stops reading and leaves any later lines unread.
                e.used = true;
                break;
            }
        }
        setDirty(true);
    }

    @Override
    public synchronized int writeSummary(PrintWriter stream) {

        stream.println();
        // Prints the type, the coefficient parameter's own summary, and a closing line; the result
        // is always 0.
        stream.println("     Begin Et: " + getType().toString());
        getCoefficientParameter().writeSummary(stream);
        stream.println("     End Et:");
        return 0;
    }

    private MetParameters getMetForTime(TimeStep ts) {
        return getHelper().getMetForTime(ts);
    }

    private HamonHelper getHelper() {
        return helper;
    }

    /**
     * Resets the parameters of this method.
     *
     * @param coefficient unused.
     */
    private void resetCoefficient(String coefficient) {
        resetListeners();
    }

    @Override
    protected void valueChanged(Parameter<?> parameter) {

        // Listeners receive a copy of the new value, not the parameter's own object.
        ParameterValue value = new ParameterValue((ParameterValue) parameter.getValue());

        // A key that is not a HamonParameter throws ClassCastException here.
        HamonParameter key = (HamonParameter) parameter.getKey();

        // Only COEFFICIENT changes update the listeners; other keys leave them untouched.
        // resetListeners runs after the loop in every case.
        for (HamonEquationListener l : getListenersOfType()) {

            switch (key) {

                case COEFFICIENT:
                    l.setCoefficient(value);

                    break;

                default:
                    break;
            }
        }
        resetListeners();
    }

    @Override
    public MetComponentType getCategory() {
        return MetComponentType.HAMON_EVAPOTRANSPIRATION;
    }

    @Override
    public void setTimeStep(int unitSystem) {
        super.setTimeStep(unitSystem);
        // The same argument is forwarded to the air temperature series' setIndex.
        getAirTemperatureSeries().setIndex(unitSystem);
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries(String name) {
        List<HmsTimeSeries> result = super.getTimeSeries(name);
        HmsTimeSeries ts = getAirTemperatureSeries().getSeries();

        // The air temperature series is appended, with its series type set, only if it has data.
        if (ts != null) {
            ts.setSeriesType(SeriesType.forKind(SeriesKind.AIR_TEMPERATURE));
            result.add(ts);
        }
        return result;
    }

    @Override
    public List<SeriesType> getDataTypes() {
        List<SeriesType> result = super.getDataTypes();
        // Adds the air temperature type to the base types, matching the extra series that
        // getTimeSeries returns.
        result.add(SeriesType.forKind(SeriesKind.AIR_TEMPERATURE));
        return result;
    }

    @Override
    public void setSeriesValue(String type, String id, String value) {
        super.setSeriesValue(type, id, value);
        // The air temperature series gets the same location as the ET series, with the air
        // temperature data type.
        getAirTemperatureSeries().setLocation(type, id, DataUtil.getTemperatureAir(), value);
    }

    @Override
    public void setSeriesWindow(LocalDateTime start, LocalDateTime end, int unitSystem) {
        super.setSeriesWindow(start, end, unitSystem);
        // Keeps the air temperature series on the same time window as the ET series.
        getAirTemperatureSeries().setTimeWindow(start, end, unitSystem);
    }

    private SimulationTimeSeries getAirTemperatureSeries() {

        if (airTemperatureSeries == null) {
            // Created as a period-average DSS record that converts between DEG C and DEG F; the
            // record kind is set to air temperature.
            airTemperatureSeries = new DssRecord(DssDataType.PER_AVER,
                                                               2, new UnitConversion("DEG C", "DEG F", true));
            airTemperatureSeries.setRecordType(SeriesKind.AIR_TEMPERATURE);
        }
        return airTemperatureSeries;
    }

    private ModelParameter getCoefficientParameter() {
        return coefficientValueParameter;
    }

    public ParameterValue getCoefficientValue() {
        return getCoefficientParameter().getValue();
    }

    public synchronized int setCoefficientText(String value) {
        return setParameter(getCoefficientParameter(), value);
    }

    public synchronized int setCoefficient(HecDouble value) {
        return setParameter(getCoefficientParameter(), value);
    }

    @Override
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        // After the base handling, a HamonParameter COEFFICIENT key is applied through
        // setCoefficient and adds one to the result. Any other HamonParameter key throws
        // IllegalArgumentException, and keys that are not HamonParameter get only the base
        // handling.
        int result = super.setParameterValue(parameter, value);
        Object key = parameter.getKey();
        if (key instanceof HamonParameter) {

            HamonParameter k = (HamonParameter) key;

            switch (k) {
                case COEFFICIENT:
                    setCoefficient(value);
                    result++;
                    break;

                default:
                    throw new IllegalArgumentException("parameter type = " + k);
            }
        }
        return result;
    }

    private List<HamonEquationListener> getListenersOfType() {
        // Returns a new list holding only the listeners that implement HamonEquationListener.
        List<HamonEquationListener> result = new ArrayList<>();

        for (MetListener l : getListeners()) {

            if (l instanceof HamonEquationListener) {
                result.add((HamonEquationListener) l);
            }
        }
        return result;
    }

    @Override
    public synchronized void setIndex(int i) {
        super.setIndex(i);
        // The index is also set on the coefficient value, so the two stay in step.
        getCoefficientValue().setIndex(i);
    }
}
