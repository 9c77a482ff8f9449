/*
 * Holds one component's Satterlund coefficients, the emissivity c and the temperature coefficient
 * k, and computes its longwave radiation series. The gage names and the vapor pressure type are
 * read from the owning component. collectData registers the needed gages with a data source, and
 * countErrors checks that those gages and parameters are set and valid. Changes to parameters and
 * gages are pushed to every SatterlundObserver listener. prepareRun fills the data series step by
 * step from the owner's temperature method and gage data. A worker is created in each constructor
 * and released in dispose.
 */
package hms.model.met.radiation.longwave;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.Atmosphere;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetGageType;
import hms.model.met.MetListener;
import hms.model.met.PhaseType;
import hms.model.met.Psychrometrics;
import hms.model.met.gage.AbstractGageMet;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Net Long-wave Radiation per unit area using the Satterlund equation.
 * <p><code>
 * Rnl = sigma * T ^ 4 * emiss
 * </code></p><br>
 * Where:
 * <p><code>
 * sigma = 5.6703728287E-8 <br>
 * T = air temperature converted to kelvin<br>
 * emiss = c * [ 1.0 - exp( -pow( ea, (T / N) ) ) ]<br>
 * c = the emissivity coefficient (1.08 if not set)<br>
 * ea = vapor pressure from the dew point, the relative humidity or the daily minimum temperature, using the saturation vapor pressure water curve<br>
 * N = the temperature coefficient (2016 if not set)<br>
 * </code></p>
 */
public class SatterlundRadiation extends AbstractLongwaveMethod {


    private static final ModelParameter emissivityDefault = new ModelParameter(RadiationParameter.EMISSIVITY_COEFF,
        new ParameterValue(1.0, 1.5, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final ModelParameter temperatureDefault = new ModelParameter(RadiationParameter.TEMPERATURE_COEFF,
        new ParameterValue(2000., 2050., 0, UnitDimension.NON_DIMENSIONAL, "", ""));

    private final ModelParameter emissivityParam;
    private final ModelParameter temperatureParam;

    /**
     * Holds the two shared default parameters, emissivity first and then the temperature
     * coefficient.
     */
    private static final List<Parameter<?>> defaultParameters;

    static {
        defaultParameters = new ArrayList<>();
        defaultParameters.add(emissivityDefault);
        defaultParameters.add(temperatureDefault);
    }

// region Object
    private SatterlundWorker worker;
    public SatterlundRadiation(MetComponent met, int count) {
        super(met,count);
        emissivityParam = new ModelParameter(emissivityDefault, count);
        // New instances start with c = 1.08 and k = 2016, the same fallbacks prepareRun uses when
        // a parameter has no value.
        emissivityParam.getParams().setValue(new HecDouble(1.08, 2));
        temperatureParam = new ModelParameter(temperatureDefault, count);
        temperatureParam.getParams().setValue(new HecDouble(2016., 1));

        worker = new SatterlundWorker(met, this);
    }

    public SatterlundRadiation(SatterlundRadiation other, MetComponent met) {
        super(other, met);
        // Both parameters are built from the source instance's parameters, and a new worker is
        // bound to the new owner.
        emissivityParam = new ModelParameter(other.getEmissivityParam());
        temperatureParam = new ModelParameter(other.getTemperatureParam());

        worker = new SatterlundWorker(met, this);
    }

    @Override
    public void dispose() {
        // The null check lets dispose be called more than once; the worker is released before the
        // base class is disposed.
        if (worker != null) {
            worker.release();
            worker = null;
        }
        super.dispose();
    }
// endregion

// region Simulation Methods
    @Override
    public LongwaveMethod getType() {
        return LongwaveMethod.SATTERLUND;
    }
// endregion

// region Properties & Parameters
    public Set<MetGageType> getObservationTypes() {
        // Air temperature is always required. Dew point adds the dew point gage type, relative
        // humidity adds the humidity type, and daily minimum temperature adds nothing.
        Set<MetGageType> gageTypes = new HashSet<>();
        gageTypes.add(MetGageType.AIR_TEMPERATURE);

        switch (getVaporPressureType()) {
            case DEW_POINT:
                gageTypes.add(MetGageType.DEW_POINT_TEMPERATURE);
                break;
            case RELATIVE_HUMIDITY:
                gageTypes.add(MetGageType.HUMIDITY);
                break;
            default:
                break;
        }
        return gageTypes;
    }
    /**
     * <code>	<p>The numeric coefficient (c) which rides on top of Satterlund's equation:<br>
     * <pre>
     * Rni = emiss * sig * Tabs ^ 4<br>
     * emiss = c * [ 1. - exp ( - ea ^ ( Tabs /k) ) ]</pre></p>
     * <p> If an Emissivity Coefficient is not set, the following is used:<br>
     * <pre> emiss = 1.08 * [ 1. - exp ( - ea ^ ( Tabs / k) ) ]</pre></p></code>
     */
    private ModelParameter getEmissivityParam() {
        return emissivityParam;
    }
    public ParameterValue getEmissivityData() {
        lock.lock();
        try {
            // Returns a copy made under the lock, so the caller never holds the internal parameter
            // value.
            return new ParameterValue(getEmissivityParam().getParams());
        } finally {
            lock.unlock();
        }
    }
    public int setEmissivityFromName(String name) {

        return setParameter(getEmissivityParam(), name);
    }
    public int setEmissivityValue(HecDouble val) {

        return setParameterValue(getEmissivityParam(), val);
    }

    /**
     * <code>	<p>The heuristic coefficient (k) which rides on the exponent of Satterlund's equation:<br>
     * <pre>
     * Rni = emiss * sig * Tabs ^ 4<br>
     * emiss = c * [ 1. - exp ( - ea ^ ( Tabs /k) ) ]</pre></p>
     * <p> If a Temperature Coefficient is not set, k = 2016 is used.</p></code>
     */
    private ModelParameter getTemperatureParam() {
        return temperatureParam;
    }
    public ParameterValue getTemperatureData() {
        lock.lock();
        try {
            // Returns a copy made under the lock, as getEmissivityData does.
            return new ParameterValue(getTemperatureParam().getParams());
        } finally {
            lock.unlock();
        }
    }
    public int setTemperatureFromName(String name) {

        return setParameter(getTemperatureParam(), name);
    }
    public int setTemperatureValue(HecDouble val) {

        return setParameterValue(getTemperatureParam(), val);
    }
    /**
     * <code>Returns the humidity measure used for the vapor pressure, as set on the gage
     * settings of the parent component.</code>
     */
    public HumidityMeasureType getVaporPressureType() {
        return getOwner().getHumidityMethod();
    }

    /**
     * <code>Does nothing; the vapor pressure type is taken from the parent component.</code>
     *
     * @param vaporPressureType ignored
     */
    public void setVaporPressureType(HumidityMeasureType vaporPressureType) {

    }
// endregion

// region Timeseries Gages
    @Override
    public void collectData(DataSource2 ds) {

        super.collectData(ds);

        // The temperature gage is registered only when its name is non-null and non-empty.
        String timeSeriesName = getTemperatureGageName();
        if (timeSeriesName != null && timeSeriesName.length() > 0) {
            ds.addItem(new GageReference(ds, timeSeriesName, GageType.TEMPERATURE_GAGE));
        }

        if (getVaporPressureType().equals(HumidityMeasureType.RELATIVE_HUMIDITY)) {
            timeSeriesName = getHumidityGageName();
            if (timeSeriesName != null && timeSeriesName.length() > 0) {
                ds.addItem(new GageReference(ds, timeSeriesName, GageType.HUMIDITY));
            }
        } else if (getVaporPressureType().equals(HumidityMeasureType.DEW_POINT)) {
            timeSeriesName = getDewPointGageName();
            String temperatureGageName = getTemperatureGageName();
            // The dew point gage is registered as a temperature gage, and only when its name
            // differs from the air temperature gage name, so one gage is not added twice.
            if (temperatureGageName != null && timeSeriesName != null &&
                    !temperatureGageName.equals(timeSeriesName) && timeSeriesName.length() > 0) {
                ds.addItem(new GageReference(ds, timeSeriesName, GageType.TEMPERATURE_GAGE));
            }
        }
    }

// endregion

// region Input and Output - Load and Save
    @Override
    public int countErrors() {
        // Each missing gage name or unfound gage adds 1. A found gage adds its getIndex value when
        // that value is positive. For example, a found temperature gage with index 2 plus an empty
        // dew point name gives 3.
        int errorCount = 0;

        String ts = getTemperatureGageName();
        if (ts == null || ts.length() == 0) {
            report(22300, new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount += 1;
        } else {
            DataEntry gage = ProjectDataRegistry.getGageData().findGage(ts, GageType.TEMPERATURE_GAGE);
            if (gage == null) {
                report(22301, new Object[]{ts}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            } else {
                int w = gage.getIndex();
                if (w > 0) {
                    report(22302,
                        new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount += w;
                }
            }
        }

        if (getVaporPressureType().equals(HumidityMeasureType.DEW_POINT)) {
            ts = getDewPointGageName();
            if (ts == null || ts.length() == 0) {
                report(22309,
                    new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount += 1;
            } else {
                DataEntry gage = ProjectDataRegistry.getGageData().findGage(ts, GageType.TEMPERATURE_GAGE);
                if (gage == null) {
                    report(22310, new Object[]{ts}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++errorCount;
                } else {
                    int w = gage.getIndex();
                    if (w > 0) {
                        report(22302,
                            new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        errorCount += w;
                    }
                }
            }
        } else if (getVaporPressureType().equals(HumidityMeasureType.RELATIVE_HUMIDITY)) {
            ts = getHumidityGageName();
            if (ts == null || ts.length() == 0) {
                report(22303,
                    new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount += 1;
            } else {
                DataEntry gage = ProjectDataRegistry.getGageData().findGage(ts, GageType.HUMIDITY);
                if (gage == null) {
                    report(22304, new Object[]{ts}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++errorCount;
                } else {
                    int w = gage.getIndex();
                    if (w > 0) {
                        report(22302,
                            new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        errorCount += w;
                    }
                }
            }
        }

        Object[] msgArgs = new Object[]{getName()};
        ParameterValue param = getEmissivityParam().getParams();

        // A coefficient with no value only produces a warning, because prepareRun falls back to
        // 1.08. A value that fails validation counts as an error.
        if (!param.hasValue()) {
            report(22305, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        } else if (param.validate() != 0) {
            report(22306, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        param = getTemperatureParam().getParams();
        // The temperature coefficient follows the same rule, falling back to 2016.
        if (!param.hasValue()) {
            report(22307, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        } else if (param.validate() != 0) {
            report(22308, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        return errorCount;
    }
    @Deprecated
    private String getTemperatureGageName() {
        return getOwner().getTemperatureGageName();
    }
    @Deprecated
    private String getDewPointGageName() {
        return getOwner().getDewPointGageName();
    }
    @Deprecated
    private String getHumidityGageName() {
        return getOwner().getHumidityGageName();
    }
    /**
     * Loads the component information from the list of ParsedLines.
     *
     * <pre>
     * EmissivityCoefficient:      %s
     * TemperatureCoefficient:     %s
     * HumidityGageName:           %s
     * AirTemperatureGageName:     %s
     * VaporPressureType:          %s
     * EndLongwaveRadiation:
     * </pre>
     *
     * @param lines The lines to parse.
     */
    @Override
    public void readProperties(List<ParsedLine> lines) {

        // The loaded flag is cleared while parsing and set again at the end.
        setLoaded(false);
        boolean vpSet = false;//true once the vapor pressure type is read
        boolean emSet = false;//true once the emissivity coefficient is read
        // One ParameterValue is reused to parse both coefficients, each with an argument of 2,
        // before its value is passed to the matching setter.
        ParameterValue vpCo = new ParameterValue();
        for (ParsedLine line : lines) {
            if (line.used) {
                continue;
            }
            if (line.key.equalsIgnoreCase("EmissivityCoefficient")) {
                vpCo.parseValue(line.value, 2);
                setEmissivityValue( vpCo.toHecDouble());
                emSet = true;
                line.used = true;
                continue;
            } else if (line.key.equalsIgnoreCase("TemperatureCoefficient")) {
                vpCo.parseValue(line.value, 2);
                setTemperatureValue( vpCo.toHecDouble());
                line.used = true;
                continue;
            } else if (line.key.equalsIgnoreCase("VaporPressureType")) {
                // setVaporPressureType does nothing, so this line only records that the key was
                // present, through vpSet.
                setVaporPressureType(HumidityMeasureType.fromString(line.value));
                vpSet = true;
                line.used = true;
                continue;
            } else if (line.key.equalsIgnoreCase("EndLongwaveRadiation")) {
                line.used = true;
                break;
            } else if (line.key.equalsIgnoreCase("AirTemperatureGageName")) {
                line.used = true;
                continue;
            } else if (line.key.equalsIgnoreCase("HumidityGageName")) {
                line.used = true;
            }
        }
        // When the file has no VaporPressureType line, the emissivity is set from the parent
        // component's default, unless an EmissivityCoefficient was read above.
        if(!vpSet && !emSet){
            setEmissivityValue( new HecDouble(1.08, 2));
        }
        setLoaded(true);
    }
    /**
     * Prints summary information of the component to the log file.
     *
     * @param fileWriter out stream
     * @return 0
     */
    @Override
    public synchronized int writeSummary(PrintWriter fileWriter) {

        // Writes the base summary, then c, then k, then the vapor pressure type, then the end
        // marker, in that order; it always returns 0.
        super.writeSummary(fileWriter);
        getEmissivityParam().writeSummary(fileWriter);
        getTemperatureParam().writeSummary(fileWriter);

        fileWriter.println("     Vapor Pressure Type: " + getVaporPressureType());

        fileWriter.println("     End Longwave Radiation: ");
        return 0;
    }
// endregion

// region Internal Data Members and Data Access
    @Override
    public int applyParameterValue(Parameter<?> param, HecDouble value) {
        // The count from the base class is kept, and 1 is added for each Satterlund coefficient
        // applied. Parameters owned by another type pass through unchanged, and UNDEFINED throws.
        int mods = super.applyParameterValue(param, value);
        if (param.getOwner() instanceof RadiationParameter rp) {
            switch (rp) {
                case EMISSIVITY_COEFF:
                    setEmissivityValue(value);
                    ++mods;
                    break;
                case TEMPERATURE_COEFF:
                    setTemperatureValue(value);
                    ++mods;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + rp);
            }
        }
        return mods;
    }

    private List<SatterlundObserver> getChildRadiations() {
        // Builds a new list on each call by filtering the current listeners down to
        // SatterlundObserver instances.
        List<SatterlundObserver> buChildren = new ArrayList<>();
        for (MetListener item : getListeners()) {
            if (item instanceof SatterlundObserver) {
                buChildren.add((SatterlundObserver) item);
            }
        }
        return buChildren;
    }

    @Override
    protected void valueChanged(Parameter<?> parameter) {
        // The new value is copied once and the same copy is passed to every child. A change owned
        // by UNDEFINED notifies no child. The cast requires the parameter's owner to be a
        // RadiationParameter.
        markModified();
        ParameterValue pv = new ParameterValue((ParameterValue) parameter.getValue());
        RadiationParameter type = (RadiationParameter) parameter.getOwner();
        for (SatterlundObserver child : getChildRadiations()) {
            switch (type) {
                case EMISSIVITY_COEFF:
                    child.setEmissivity(pv);
                    break;
                case TEMPERATURE_COEFF:
                    child.setTemperatureCoefficient(pv);
                    break;
                default:
            }
        }
    }

    private void applyDewPointGage(String name) {
        // Marks the component modified even when there are no observers, then forwards the gage
        // name to each observer.
        markModified();
        for (SatterlundObserver child : getChildRadiations()) {
            child.setDewPointGage(name);
        }
    }

    final void applyAirTemperatureGage(String name) {
        markModified();
        for (SatterlundObserver child : getChildRadiations()) {
            child.setAirTemperatureGage(name);
        }
    }

    final void applyHumidityGage(String name) {
        markModified();
        for (SatterlundObserver child : getChildRadiations()) {
            child.setHumidityGage(name);
        }
    }
// endregion

// region Internal Business Logic
    @Override
    public void prepareRun(Project2 project) {

        // The loop starts at the project's first step and stops before the end time, so no value
        // is computed for the end time itself. Each step appends one value to the data series,
        // which is completed once after the loop.
        TemperatureTimeSeriesMethod tempMethod = getOwner().getTemperatureMethod();
        AbstractGageMet gageMet = getOwner().getGageMet();
        LocalDateTime end = project.getEndTime().getLocalDateTime();
        for (TimeStep step = TimeStep.start(project); step.getTime().isBefore(end); step = step.next()) {

            double temp = tempMethod.getAirTemperature(step);
            // This initial value is kept when the humidity type matches none of the three cases
            // below.
            double dewpt = -3.4028234663852886E38;
            switch (getVaporPressureType()) {
                case DEW_POINT:
                    double dew = gageMet.getDewPointAt(step);
                    dewpt = Psychrometrics.vaporPressure(dew, PhaseType.WATER);
                    break;
                case RELATIVE_HUMIDITY:
                    double rh = gageMet.getHumidityAt(step);
                    // Relative humidity scales the saturation vapor pressure at air temperature.
                    // For example, rh 50 and a saturation pressure of 2.34 give 1.17.
                    dewpt = rh * Psychrometrics.vaporPressure(temp, PhaseType.WATER) / 100.0;
                    break;
                case DAILY_MIN_TEMPERATURE:
                    dew = tempMethod.getMinimumTemperature(step);
                    dewpt = Psychrometrics.vaporPressure(dew, PhaseType.WATER);
                    break;
                default:
                    break;
            }

            temp = Atmosphere.toKelvin(temp);
            double emiss = 1.08;
            // The coefficients are read again on every step. Each falls back to its default when
            // it has no value.
            ParameterValue emissParm = getEmissivityParam().getParams() ;
            if (emissParm.hasValue()) {
                emiss = emissParm.getHecValue().value();
            }
            double k = 2016.;
            ParameterValue tempParm = getTemperatureParam().getParams();
            if (tempParm.hasValue()) {
                k = tempParm.getHecValue().value();
            }
            // For example, with T = 283.15 K, ea = 1.2, k = 2016 and c = 1.08: T/k = 0.14045,
            // ea^0.14045 = 1.02594, 1 - exp(-1.02594) = 0.64154, and emissivity = 0.69286. Then
            // sigma·T^4 = 364.48, giving about 252.5.
            double result = (emiss * (1.0 - Math.exp(-Math.pow(dewpt, temp / k)))) * 5.6703728287E-8 * Math.pow(temp, 4);
            // The result is stored as the current longwave value and also placed in the series
            // after this step.
            setLongwaveValue(result);
            getDataSeries().setValueAfter(step, result);
        }
        getDataSeries().complete();
    }

    @Override
    public Collection getDependencies() {
        // Dependencies are the gage types from getObservationTypes, so they follow the owner's
        // humidity method.
        return getObservationTypes();
    }
// endregion
}
