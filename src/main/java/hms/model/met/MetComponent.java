/*
 * Holds the meteorologic data of one named basin element: air temperature, atmospheric pressure,
 * dew point, wind speed, cloud cover, and shortwave and longwave radiation components. Each
 * component is built by a method object's factory call, which receives this component, and each is
 * guarded by its own ReentrantLock. Many operations fan out to the components in a fixed order and
 * skip the null ones. During a compute, the component index is moved with setIndex or setIndexOf,
 * and steps are passed on with addData or updateRadiation. fillValues then gathers, into one
 * reused MetParameters, the values the radiation methods depend on at each step, and either fails
 * or substitutes a default when a value is missing. Listeners are notified from a snapshot of
 * their list. release tears down the listeners and detaches the MetModel; after that, methods that
 * go through getMetModel cannot be used.
 */
package hms.model.met;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.model.BasinElement;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinElement2;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.data.DataUtil;
import hms.model.data.GridType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.met.cloudcover.CloudCoverModel;
import hms.model.met.cloudcover.CloudCoverRecord;
import hms.model.met.gage.AbstractGageMet;
import hms.model.met.temperature.LapseRateMode;
import hms.model.met.gage.ElementBase;
import hms.model.met.pressure.AtmosphericPressureMethod;
import hms.model.met.pressure.AtmosphericPressureMethod2;
import hms.model.met.radiation.longwave.AbstractLongwaveMethod;
import hms.model.met.radiation.longwave.LongwaveRadiationMethod;
import hms.model.met.radiation.shortwave.ShortwaveComponent;
import hms.model.met.radiation.shortwave.ShortwaveRadiationMethod;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.met.windspeed.AbstractWindSpeedController;
import hms.model.met.windspeed.WindSpeedControllerBase;
import hms.model.project.Project2;
import hms.model.project.ProjectModelSource;
import hms.util.FileUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Equality, hashing and ordering all depend on the name only. equals and compareTo compare names
 * through the collator from DataUtil, and hashCode uses the name string's own hash. No component
 * data takes part in any of them.
 */
public class MetComponent implements MessageLog, Comparable {

    /**
     * Receives the warnings logged when a radiation component is missing during addData or
     * setIndex, and when getMetTime finds no MetModel.
     */
    private static final Logger logger = Logger.getLogger(MetComponent.class.getName());

    private String name;
    /**
     * Source of the default method objects, the unit system, the missing-data policy, the compute
     * run and error reporting. release sets it to null. After that, report, getBasin, getProject,
     * getUnitSystem and a fillValues call for a new step throw NullPointerException, while
     * getMetTime logs a warning and returns null.
     */
    private MetModel metModel;
    /**
     * Cached once getBasin finds a non-null element. It is volatile so that the unsynchronized
     * read at the start of getBasin sees a value written inside the synchronized block by another
     * thread.
     */
    private volatile BasinElement2 basin;
    /**
     * Built lazily from the basin by getHydrologicModel, without any locking. A null result is not
     * cached, so the build is tried again on the next call.
     */
    private Element2 hydrologicModel;

    /**
     * Each component field is paired with its own lock. Setters, release methods and most fan-out
     * methods take only the lock of the component they touch, so work on one component does not
     * block work on another. Any component may be null: the radiation setters ignore null methods,
     * a factory may return null, and cloud cover starts unset.
     */
    private TemperatureTimeSeriesMethod airTemperature;
    private final ReentrantLock airTemperatureLock = new ReentrantLock();

    private AtmosphericPressureMethod2 atmosphericPressure;
    private final ReentrantLock atmosphericPressureLock = new ReentrantLock();

    /**
     * Neither constructor creates this component; it stays null until setCloudCover or
     * getSeriesByData assigns one. It is left out of setLoaded, resetComponents, getLatestTime,
     * setTime, setIndexOf, getTimeSeries and the write and rename sums, but writeData, setName,
     * onUnitChanged and presentComponents do include it.
     */
    private CloudCoverRecord cloudCover;
    private final ReentrantLock cloudCoverLock = new ReentrantLock();

    private AbstractGageMet dewPoint;
    private final ReentrantLock dewPointLock = new ReentrantLock();

    private WindSpeedControllerBase windSpeed;
    private final ReentrantLock windSpeedLock = new ReentrantLock();

    private ShortwaveRadiationMethod shortwaveRadiation;
    private final ReentrantLock shortwaveRadiationLock = new ReentrantLock();

    private AbstractLongwaveMethod longwaveRadiation;
    private final ReentrantLock longwaveRadiationLock = new ReentrantLock();

    /**
     * Guarded by synchronizing on the list itself. Notification iterates over a copy, so listeners
     * may register or unregister while they are being notified.
     */
    private final List<MetListener3> listeners;

    /**
     * The reused MetParameters for the step last passed to fillValues. It is created lazily, and
     * invalidateCache sets it back to null after a failed fill or a unit change, so the next fill
     * starts with a fresh object.
     */
    private MetParameters cachedValues;
    /**
     * The met types the radiation components depend on, and the only types fillValues fills.
     * getDataTypes builds it on first use, and it is rebuilt only when collectDataTypes is called.
     * A radiation method set later therefore changes what fillValues reads only after
     * collectDataTypes runs again.
     */
    private Set<MetGageType> dataTypes;
    /**
     * Set to RELATIVE_HUMIDITY by the first constructor and taken from the source by the copy
     * constructor. Nothing in this class reads it apart from its getter.
     */
    private HumidityMeasureType humidityMethod;

    /**
     * Builds every component except cloud cover from the MetModel's current default methods. The
     * name and model are assigned first because every factory receives this component. Each setter
     * already stores its result in the field, so the assignments here store the same object a
     * second time. A null shortwave or longwave method leaves that field null, while a null method
     * for any of the other four throws NullPointerException inside its setter.
     */
    public MetComponent(String name, MetModel metModel) {

        this.name = name;
        this.metModel = metModel;
        this.listeners = new ArrayList<>();

        // Store the defaults
        this.airTemperature = setAirTemperature(metModel.getTemperatureMethod());
        this.atmosphericPressure = setAtmosphericPressure(metModel.getPressureMethod());
        this.dewPoint = setDewPoint(metModel.getDewPointMethod());
        this.windSpeed = setWindSpeed(metModel.getWindMethod());
        this.shortwaveRadiation = setShortwaveRadiation(metModel.getShortwaveMethod());
        this.longwaveRadiation = setLongwaveRadiation(metModel.getLongwaveMethod());
        this.setHumidityMethod(HumidityMeasureType.RELATIVE_HUMIDITY);
    }

    /**
     * Copies the source's components through the method objects of the MetModel passed in, which
     * may differ from the source's own model. A component is copied only when both the source
     * component and the new model's method are non-null; otherwise it is null here. The name and
     * humidity setting carry over, but listeners, cloud cover and the cached basin, hydrologic
     * model, data types and met values do not.
     */
    public MetComponent(MetComponent copy, MetModel metModel) {

        this.name = copy.getName();
        this.metModel = metModel;
        this.listeners = new ArrayList<>();

        AirTemperatureMethod airTemperatureMethod = metModel.getTemperatureMethod();
        this.airTemperature = copyAirTemperature(copy.airTemperature, airTemperatureMethod);

        AtmosphericPressureMethod atmosphericPressureMethod = metModel.getPressureMethod();
        this.atmosphericPressure = copyAtmosphericPressure(copy.atmosphericPressure, atmosphericPressureMethod);

        ElementBase dewPointMethod = metModel.getDewPointMethod();
        this.dewPoint = copyDewPoint(copy.dewPoint, dewPointMethod);

        AbstractWindSpeedController windSpeedMethod = metModel.getWindMethod();
        this.windSpeed = copyWindSpeed(copy.windSpeed, windSpeedMethod);

        ShortwaveComponent shortwaveMethod = metModel.getShortwaveMethod();
        this.shortwaveRadiation = copyShortwaveRadiation(copy.shortwaveRadiation, shortwaveMethod);

        LongwaveRadiationMethod longwaveMethod = metModel.getLongwaveMethod();
        this.longwaveRadiation = copyLongwaveRadiation(copy.longwaveRadiation, longwaveMethod);

        this.setHumidityMethod(copy.getHumidityMethod());
    }

    /**
     * Releases every registered listener and empties the list, then detaches the MetModel. The
     * components themselves are not disposed here; that is done by the release methods for each
     * component.
     */
    public void release() {
        if (!listeners.isEmpty()) {
            synchronized (listeners) {
                // A copy is iterated because a listener's release may call removeListener on this
                // same thread. The intrinsic lock is reentrant, so that call goes through and
                // changes the original list, which would make an iterator over that list throw
                // ConcurrentModificationException.
                List<MetListener3> ls = new ArrayList<>(listeners);

                Iterator iterator = ls.iterator();

                while (iterator.hasNext()) {
                    MetListener3 l = (MetListener3) iterator.next();
                    l.release();
                }

                listeners.clear();
            }
        }

        metModel = null;
    }

    /**
     * The list allows repeats: a listener added twice is held twice and notified twice, and each
     * removeListener call removes only its first occurrence.
     */
    public void addListener(MetListener3 l) {
        synchronized (this.listeners) {
            this.listeners.add(l);
        }
    }

    public void removeListener(MetListener3 l) {
        synchronized (this.listeners) {
            this.listeners.remove(l);
        }
    }

    /**
     * Applies the flag to the six components other than cloud cover without taking their locks, so
     * all six must be non-null or a NullPointerException stops the loop partway.
     */
    protected void setLoaded(boolean loaded) {
        this.airTemperature.setLoaded(loaded);
        this.atmosphericPressure.setLoaded(loaded);
        this.dewPoint.setLoaded(loaded);
        this.windSpeed.setLoaded(loaded);
        this.shortwaveRadiation.setLoaded(loaded);
        this.longwaveRadiation.setLoaded(loaded);
    }

    public HumidityMeasureType getHumidityMethod() {
        return this.humidityMethod;
    }

    protected void setHumidityMethod(HumidityMeasureType value) {
        this.humidityMethod = value;
    }

    /**
     * Rebuilds the set on every call and replaces the cached one. A null radiation method adds
     * nothing to the set.
     */
    public Set<MetGageType> collectDataTypes() {
        // A type required by both radiation methods appears only once because the collection is a
        // set. For example, if shortwave and longwave both list AIR_TEMPERATURE, fillValues looks
        // up air temperature a single time per step.
        this.dataTypes = new HashSet<>();
        if (this.getShortwaveRadiation() != null) {
            this.dataTypes.addAll(this.getShortwaveRadiation().getComponents());
        }
        if (this.getLongwaveRadiation() != null) {
            this.dataTypes.addAll(this.getLongwaveRadiation().getDependencies());
        }
        return this.dataTypes;
    }

    /**
     * Builds the set lazily on first use. An empty set, as happens when neither radiation method
     * is present, counts as built and is not collected again here.
     */
    private Set<MetGageType> getDataTypes() {
        if (this.dataTypes == null) {
            this.dataTypes = this.collectDataTypes();
        }

        return this.dataTypes;
    }

    /**
     * Orders by name using the shared collator from DataUtil instead of String.compareTo, so the
     * order follows the collator's locale rules and not raw character codes. compareTo and
     * compareByName both come here.
     */
    public int compareStations(MetComponent o) {
        String name1 = this.getName();
        String name2 = o.getName();
        return DataUtil.getCollator().compare(name1, name2);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof MetComponent) {
            MetComponent that = (MetComponent) obj;
            // Only the names are compared, with the same collator compareStations uses; two
            // components holding entirely different data but equal names are equal.
            return DataUtil.getCollator().equals(this.getName(), that.getName());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null name throws NullPointerException here, and also in compareStations through the
        // collator.
        return this.getName().hashCode();
    }

    @Override
    public void report(int code, Object[] args, ErrorLevel level, ErrorDestination display) {
        this.getMetModel().report(code, args, level, display);
    }

    public MetModel getMetModel() {
        return this.metModel;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Looks up the basin info by the current name on every call, so after setName it finds the
     * entry for the new name.
     */
    public BasinInfo getBasinInfo() {
        return BasinLookup.of(this.name);
    }

    /**
     * Stores the new name, then passes it to every non-null component, cloud cover included, each
     * under its own lock. The cached basin and hydrologic model, the cached met values and the
     * listeners are not touched, and no listener is notified.
     */
    public void setName(String name) {

        this.name = name;

        if (this.airTemperature != null) {
            this.airTemperatureLock.lock();

            try {
                this.airTemperature.setName(name);
            } finally {
                this.airTemperatureLock.unlock();
            }
        }

        if (this.windSpeed != null) {
            this.windSpeedLock.lock();

            try {
                this.windSpeed.setName(name);
            } finally {
                this.windSpeedLock.unlock();
            }
        }

        if (this.atmosphericPressure != null) {
            this.atmosphericPressureLock.lock();

            try {
                this.atmosphericPressure.setName(name);
            } finally {
                this.atmosphericPressureLock.unlock();
            }
        }

        if (this.dewPoint != null) {
            this.dewPointLock.lock();

            try {
                this.dewPoint.setName(name);
            } finally {
                this.dewPointLock.unlock();
            }
        }

        if (this.cloudCover != null) {
            this.cloudCoverLock.lock();

            try {
                this.cloudCover.setName(name);
            } finally {
                this.cloudCoverLock.unlock();
            }
        }

        if (this.shortwaveRadiation != null) {
            this.shortwaveRadiationLock.lock();

            try {
                this.shortwaveRadiation.setName(name);
            } finally {
                this.shortwaveRadiationLock.unlock();
            }
        }

        if (this.longwaveRadiation != null) {
            this.longwaveRadiationLock.lock();

            try {
                this.longwaveRadiation.setName(name);
            } finally {
                this.longwaveRadiationLock.unlock();
            }
        }
    }

    /**
     * The deprecated accessors below are synchronized on this component, which is the same monitor
     * getBasin uses. They call the component directly without taking its lock, so each throws
     * NullPointerException when that component is absent.
     */
    @Deprecated(since = "4.9")
    public synchronized String getAirTemperatureUnits() {
        return this.getAirTemperature().getParameterString();
    }

    @Deprecated(since = "4.9")
    public synchronized void setAirTemperatureUnits(String temperature) {
        this.getAirTemperature().setParameterString(temperature);
    }

    @Deprecated(since = "4.9")
    public synchronized String getPressureUnits() {
        // Despite the method's name, this returns the gage name of the pressure component;
        // fillValues uses it as the first message argument when it substitutes a default pressure.
        return this.getAtmosphericPressure().getGageName();
    }

    @Deprecated(since = "4.9")
    public synchronized void setPressureUnits(String pressure) {
        this.getAtmosphericPressure().setGageName(pressure);
    }

    @Deprecated(since = "4.9")
    public synchronized String getDewPointUnits() {
        return this.getDewPoint().getDewPointGageName();
    }

    @Deprecated(since = "4.9")
    public synchronized void setDewPointUnits(String typeName) {
        this.getDewPoint().setDewPointGageName(typeName);
    }

    @Deprecated(since = "4.9")
    public synchronized String getDewPointSource() {
        // Returns the humidity gage name of the dew point component; fillValues puts it into the
        // message when humidity is missing.
        return this.getDewPoint().getHumidityGageName();
    }

    @Deprecated(since = "4.9")
    public synchronized void setDewPointSource(String typeName) {
        this.getDewPoint().setHumidityGageName(typeName);
    }

    @Deprecated(since = "4.9")
    public synchronized String getWindSpeedUnits() {
        // Reads the units from the wind speed component's series, while the matching setter writes
        // through the component's own setUnits.
        return this.getWindSpeed().getWindSpeedSeries().getUnits();
    }

    @Deprecated(since = "4.9")
    public synchronized void setWindSpeedUnits(String source) {
        this.getWindSpeed().setUnits(source);
    }

    /**
     * Looks up this component's basin element by name in the project source coupled to the
     * MetModel. When no couple exists, the method returns null before even checking the cache, so
     * a cached element is not returned while the model is uncoupled. A null lookup result is not
     * cached and is looked up again on the next call.
     */
    public BasinElement2 getBasin() {
        ProjectModelSource couple = this.getMetModel().getCouple();
        if (couple == null) {
            return null;
        }

        BasinElement2 cachedBasin = this.basin;
        if (cachedBasin != null) {
            return cachedBasin;
        }

        synchronized (this) {
            this.basin = couple.getBasinElement(this.getName());
        }

        return this.basin;
    }

    /**
     * Builds the element from getBasin, which may be null when the model has no couple; what
     * fromBasin makes of a null basin is decided there.
     */
    public Element2 getHydrologicModel() {
        if (this.hydrologicModel == null) {
            this.hydrologicModel = BasinElement.fromBasin(this.getBasin());
        }

        return this.hydrologicModel;
    }

    /**
     * Prepares the radiation components: shortwave sets up its series, then longwave initializes.
     * Each lock is taken before the null check, so the check and the call see the same instance.
     * execute and refreshSeries both come here.
     */
    public void refresh() {
        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                this.shortwaveRadiation.setupSeries();
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                this.longwaveRadiation.initialize();
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }
    }

    /**
     * Passes the step to longwave radiation and then to shortwave radiation, without the component
     * locks. A missing radiation component shows up as a NullPointerException, which is logged as
     * a warning and skipped, so the other component still receives the step. A
     * NullPointerException thrown from inside onStep is caught and logged the same way.
     * applyTimeStep comes here.
     */
    public void addData(TimeStep timeStep) {

        try {
            this.getLongwaveRadiation().onStep(timeStep);
        } catch (NullPointerException e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }

        try {
            this.getShortwaveRadiation().onStep(timeStep);
        } catch (NullPointerException e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Always an immutable empty list here, so adding to it throws UnsupportedOperationException.
     * getSubbasins returns this same list.
     */
    public List<BasinBase> getBasinElements() {
        return Collections.emptyList();
    }

    /**
     * Creates the holder on first use and after invalidateCache; otherwise returns the same object
     * each time.
     */
    private MetParameters getCachedValues() {
        if (this.cachedValues == null) {
            this.cachedValues = new MetParameters();
        }

        return this.cachedValues;
    }

    /**
     * Fills the reused MetParameters with this component's values at the step, for each met type
     * the radiation methods depend on, and returns it. A second call with an equal step returns
     * the same object untouched. Because one object is shared, a result returned for an earlier
     * step is overwritten in place by the next fill. Any type in the set without a case below is
     * skipped, and an empty set leaves only the recorded step changed.
     */
    public MetParameters fillValues(TimeStep timeStep) {

        MetParameters values = this.getCachedValues();
        // On a fresh holder, the recorded step is whatever a new MetParameters holds; a null there
        // compares unequal under the equals contract, so the first fill always runs.
        if (timeStep.equals(values.getModel())) {
            return values;
        }

        // The step is recorded before any lookup, so the equality check above matches on the next
        // call for this step, unless the fill ends with an error and the cache is dropped.
        values.setModel(timeStep);
        // Read once per fill. It only affects the air temperature and wind speed cases: pressure
        // always falls back to a default with a warning, and a missing dew point or humidity value
        // always ends the fill.
        boolean missingToDefault = this.getMetModel().isMissingDataToDefault();
        Iterator iterator = this.getDataTypes().iterator();

        while (iterator.hasNext()) {
            MetGageType element = (MetGageType) iterator.next();
            // Each lookup of a single value runs only when the step count is positive. A result
            // exactly equal to the sentinel -3.4028234663852886E38 takes that case's missing-value
            // path, which either reports an error and throws, or substitutes a default and reports
            // a warning.
            switch (element) {
                case AIR_TEMPERATURE:

                    double airTemperature;

                    // With a step count of zero, the point value is not read, but the minimum,
                    // maximum and mean below are still read.
                    if (timeStep.getStepCount() > 0) {
                        airTemperature = this.getAirTemperatureValue(timeStep);
                        if (airTemperature == -3.4028234663852886E38) {
                            // With missing-to-default off, the error is shown in the display list,
                            // the cache is dropped, and the compute stops with a ModelException2
                            // carrying the same message that was shown.
                            if (!missingToDefault) {
                                Object[] values2 = new Object[]{this.getAirTemperatureUnits(), this.getName(), timeStep.getLabel()};
                                ErrorProcessor.notifyError(20858, values2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                                this.invalidateCache();
                                throw new ModelException2(ErrorProcessor.getMessage(20858, values2));
                            }

                            // With missing-to-default on, the value 15.0 is used and a warning is
                            // shown. For example, a sentinel at step 5 stores 15.0 for that step
                            // and the fill goes on to the next type.
                            airTemperature = 15.0D;
                            Object[] values2 = new Object[]{this.getAirTemperatureUnits(), this.getName(), timeStep.getLabel()};
                            ErrorProcessor.notifyError(20857, values2, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        }

                        values.setPrecipitationMin(airTemperature);
                    }

                    // The local variable is reused for the minimum, maximum and mean lookups.
                    // Those values are stored without any sentinel check.
                    airTemperature = this.getAirTemperatureMin(timeStep);
                    values.setPressure(airTemperature);
                    airTemperature = this.getAirTemperatureMax(timeStep);
                    values.setCloudCover(airTemperature);
                    airTemperature = this.getAirTemperatureMean(timeStep);
                    values.setMeanTemperature(airTemperature);
                    break;
                case ATMOSPHERIC_PRESSURE:

                    double atmosphericPressure;

                    if (timeStep.getStepCount() > 0) {
                        atmosphericPressure = this.getAtmosphericPressureValue(timeStep);
                        if (atmosphericPressure == -3.4028234663852886E38) {
                            // A sentinel pressure never stops the fill, whatever the
                            // missing-to-default setting: 101.325 is stored and a warning is
                            // shown.
                            atmosphericPressure = 101.325D;
                            Object[] values3 = new Object[]{this.getPressureUnits(), this.getName(), timeStep.getLabel()};
                            ErrorProcessor.notifyError(20863, values3, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        }

                        values.setElevation(atmosphericPressure);
                    }
                    break;
                case DEW_POINT_TEMPERATURE:

                    double dewPoint;

                    if (timeStep.getStepCount() > 0) {
                        dewPoint = this.getDewPointValue(timeStep);
                        // A sentinel dew point always ends the fill, whatever missing-to-default
                        // says: the error is shown, the cache is dropped and ModelException2 is
                        // thrown.
                        if (dewPoint == -3.4028234663852886E38) {
                            Object[] values4 = new Object[]{this.getDewPointUnits(), this.getName(), timeStep.getLabel()};
                            ErrorProcessor.notifyError(20859, values4, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            this.invalidateCache();
                            throw new ModelException2(ErrorProcessor.getMessage(20859, values4));
                        }

                        values.setEvaporationMin(dewPoint);
                    }
                    break;
                case HUMIDITY:

                    double humidity;

                    if (timeStep.getStepCount() > 0) {
                        humidity = this.getHumidityValue(timeStep);
                        // Humidity is read from the dew point component and follows the same
                        // strict rule as dew point; the error message names the humidity gage
                        // instead of the dew point gage.
                        if (humidity == -3.4028234663852886E38) {
                            Object[] values5 = new Object[]{this.getDewPointSource(), this.getName(), timeStep.getLabel()};
                            ErrorProcessor.notifyError(20860, values5, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            this.invalidateCache();
                            throw new ModelException2(ErrorProcessor.getMessage(20860, values5));
                        }

                        values.setRadiationMin(humidity);
                    }
                    break;
                case WIND_SPEED:
                    if (timeStep.getStepCount() > 0) {
                        double windSpeed = this.getWindSpeedValue(timeStep);
                        // Wind follows the air temperature rule: with missing-to-default off, a
                        // sentinel ends the fill with an error; with it on, 0.0 is stored and a
                        // warning is shown.
                        if (windSpeed == -3.4028234663852886E38) {
                            if (!missingToDefault) {
                                Object[] values6 = new Object[]{this.getWindSpeedUnits(), this.getName(), timeStep.getLabel()};
                                ErrorProcessor.notifyError(20862, values6, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                                this.invalidateCache();
                                throw new ModelException2(ErrorProcessor.getMessage(20862, values6));
                            }

                            windSpeed = 0.0D;
                            Object[] values6 = new Object[]{this.getWindSpeedUnits(), this.getName(), timeStep.getLabel()};
                            ErrorProcessor.notifyError(20861, values6, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        }

                        values.setTemperatureMin(windSpeed);
                        break;
                    }
            }
        }

        return values;
    }

    public void onRelease() {

    }

    /**
     * Moves the step index of the radiation, air temperature, wind and dew point components,
     * without their locks. Atmospheric pressure and cloud cover are not moved, unlike in
     * setIndexOf, which also moves pressure. A missing radiation component is logged and skipped,
     * but a null air temperature, wind or dew point component throws NullPointerException.
     */
    public void setIndex(int index) {

        try {
            this.getLongwaveRadiation().setTimeStep(index);
        } catch (NullPointerException e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }

        try {
            this.getShortwaveRadiation().setSeriesIndex(index);
        } catch (NullPointerException e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }

        this.getAirTemperature().setTimeStep(index);
        this.getWindSpeed().setTimeStep(index);
        this.getDewPoint().setTimeStep(index);
    }

    /**
     * The value getters here read straight from the current component without its lock, and each
     * throws NullPointerException when that component is absent. fillValues calls them once per
     * needed type and step.
     */
    public double getAirTemperatureValue(TimeStep timeStep) {
        return this.getAirTemperature().getAirTemperature(timeStep);
    }

    public double getAirTemperatureMean(TimeStep timeStep) {
        return this.getAirTemperature().getAverageTemperature(timeStep);
    }

    public double getAirTemperatureMin(TimeStep timeStep) {
        return this.getAirTemperature().getMinimumTemperature(timeStep);
    }

    public double getAirTemperatureMax(TimeStep timeStep) {
        return this.getAirTemperature().getMaximumTemperature(timeStep);
    }

    public double getDewPointValue(TimeStep timeStep) {
        return this.getDewPoint().getDewPointAt(timeStep);
    }

    public double getHumidityValue(TimeStep timeStep) {
        return this.getDewPoint().getHumidityAt(timeStep);
    }

    public double getAtmosphericPressureValue(TimeStep timeStep) {
        return this.getAtmosphericPressure().valueAt(timeStep);
    }

    public double getWindSpeedValue(TimeStep timeStep) {
        return this.getWindSpeed().valueAt(timeStep);
    }

    /**
     * Passes the step to shortwave and then longwave, each under its own lock, skipping any that
     * are absent. The order is the reverse of addData's.
     */
    public void updateRadiation(TimeStep timeStep) {
        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                this.shortwaveRadiation.updateStep(timeStep);
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                this.longwaveRadiation.updateStep(timeStep);
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }
    }

    /**
     * Calls onInitialize on shortwave and onEnd on longwave, each under its own lock, skipping any
     * that are absent. The component instances are kept, whereas the release methods dispose of
     * them and set them to null.
     */
    public void clearRadiation() {
        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                this.shortwaveRadiation.onInitialize();
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                this.longwaveRadiation.onEnd();
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }
    }

    /**
     * Returns the current instance of the requested kind, which may be null. UNDEFINED and any
     * other type not listed here throw IllegalArgumentException; getComponent(MetComponentType2)
     * maps UNDEFINED to null before reaching this switch.
     */
    public MetComponent2 getSeriesByType(MetComponentType2 type) {
        MetComponent2 result;
        switch (type) {
            case AIR_TEMPERATURE -> result = this.getAirTemperature();
            case ATMOSPHERIC_PRESSURE -> result = this.getAtmosphericPressure();
            case CLOUD_COVER -> result = this.getCloudCover();
            case DEW_POINT -> result = this.getDewPoint();
            case LONGWAVE_RADIATION -> result = this.getLongwaveRadiation();
            case SHORTWAVE_RADIATION -> result = this.getShortwaveRadiation();
            case WIND_SPEED -> result = this.getWindSpeed();
            default -> throw new IllegalArgumentException("Invalid met data type: " + type);
        }

        return result;
    }

    // Other names the methods use for the components below.

    public ShortwaveRadiationMethod getShortwaveMethod() {
        return getShortwaveRadiation();
    }

    public TemperatureTimeSeriesMethod getTemperatureMethod() {
        return getAirTemperature();
    }

    public TemperatureTimeSeriesMethod getTemperatureSeriesMethod() {
        return getAirTemperature();
    }

    public TemperatureTimeSeriesMethod getTemperature() {
        return getAirTemperature();
    }

    public AtmosphericPressureMethod2 getPressureSeries() {
        return getAtmosphericPressure();
    }

    public AtmosphericPressureMethod2 getPressureComponent() {
        return getAtmosphericPressure();
    }

    public WindSpeedControllerBase getWind() {
        return getWindSpeed();
    }

    public TemperatureTimeSeriesMethod getAirTemperature() {
        return this.airTemperature;
    }

    public AtmosphericPressureMethod2 getAtmosphericPressure() {
        return this.atmosphericPressure;
    }

    public CloudCoverRecord getCloudCover() {
        return this.cloudCover;
    }

    public AbstractGageMet getGage() {
        return getDewPoint();
    }

    /** The dew point or humidity data of the component. */
    public AbstractGageMet getGageMet() {
        return getDewPoint();
    }

    /** The basin element the component gives meteorology to. */
    public BasinElement2 getElement() {
        return getBasin();
    }

    public BasinElement2 getBasinElement() {
        return getBasin();
    }

    /**
     * The unit system of the meteorologic model, which the component's data are built with.
     */
    public int getUnitSystem() {
        return getMetModel().getUnitSystem();
    }

    /** The name of the air temperature gage. */
    public String getGageName() {
        return getAirTemperature().getParameterString();
    }

    public void setGageName(String name) {
        getAirTemperature().setParameterString(name);
    }

    public String getTemperatureGageName() {
        return getGageName();
    }

    public String getDewPointGageName() {
        return getDewPoint().getDewPointGageName();
    }

    public String getHumidityGageName() {
        return getDewPoint().getHumidityGageName();
    }

    /** How the air temperature of the component changes with elevation. */
    public LapseRateMode getLapseRate() {
        // Goes through the lapse rate method of the air temperature component, so it throws
        // NullPointerException when air temperature is absent.
        return getAirTemperature().getLapseRateMethod().getTemperatureMethod();
    }

    public AbstractGageMet getDewPoint() {
        return this.dewPoint;
    }

    public WindSpeedControllerBase getWindSpeed() {
        return this.windSpeed;
    }

    public ShortwaveRadiationMethod getShortwaveRadiation() {
        return this.shortwaveRadiation;
    }

    public AbstractLongwaveMethod getLongwaveRadiation() {
        return this.longwaveRadiation;
    }

    /**
     * Asks the MetModel for the modification time it keeps for this component. After release the
     * model is null, so a warning is logged and null is returned instead of an exception being
     * thrown.
     */
    public HecTime getMetTime() {
        HecTime time = null;
        MetModel model = this.getMetModel();
        if (model == null) {
            logger.warning("metModel is null");
        } else {
            time = model.getModifiedTime(this);
        }

        return time;
    }

    /**
     * Despite its name, this replaces a component. The type reported by value picks the setter,
     * which disposes of the current instance and builds a new one from value. value must be the
     * method class that setter takes; for example, a value reporting DEW_POINT must be an
     * ElementBase, or the cast throws ClassCastException. Returns the new instance, which may be
     * null. getComponent(MetComponentBase) comes here.
     */
    public MetComponent2 getSeriesByData(MetComponentBase value) {
        MetComponentType2 type = value.getMetType();
        MetComponent2 result;
        switch (type) {
            case AIR_TEMPERATURE -> result = this.setAirTemperature((AirTemperatureMethod) value);
            case ATMOSPHERIC_PRESSURE -> result = this.setAtmosphericPressure((AtmosphericPressureMethod) value);
            case CLOUD_COVER -> result = this.setCloudCover((CloudCoverModel) value);
            case DEW_POINT -> result = this.setDewPoint((ElementBase) value);
            case LONGWAVE_RADIATION -> result = this.setLongwaveRadiation((LongwaveRadiationMethod) value);
            case SHORTWAVE_RADIATION -> result = this.setShortwaveRadiation((ShortwaveComponent) value);
            case WIND_SPEED -> result = this.setWindSpeed((AbstractWindSpeedController) value);
            default -> throw new IllegalArgumentException("Invalid met data type: " + type);
        }

        return result;
    }

    /**
     * Swaps the air temperature component under its lock. releaseAirTemperature disposes of the
     * old component and clears the field; it takes the same lock again, which ReentrantLock allows
     * for the thread already holding it. The factory then builds the new component from this one
     * and marks it loaded. If the factory returns null, the field stays null. The setters for
     * pressure, cloud cover, dew point and wind follow the same pattern.
     */
    public TemperatureTimeSeriesMethod setAirTemperature(AirTemperatureMethod airTempMethod) {
        this.airTemperatureLock.lock();

        TemperatureTimeSeriesMethod result;
        try {
            this.releaseAirTemperature();
            // If createMet throws, the old component has already been disposed and the field is
            // null; the finally block still releases the lock.
            this.airTemperature = airTempMethod.createMet(this);
            if (this.airTemperature != null) {
                this.airTemperature.setLoaded(true);
            }

            result = this.airTemperature;
        } finally {
            this.airTemperatureLock.unlock();
        }

        return result;
    }

    public AtmosphericPressureMethod2 setAtmosphericPressure(AtmosphericPressureMethod method) {
        this.atmosphericPressureLock.lock();

        AtmosphericPressureMethod2 result;
        try {
            this.releaseAtmosphericPressure();
            this.atmosphericPressure = method.createSeries(this);
            if (this.atmosphericPressure != null) {
                this.atmosphericPressure.setLoaded(true);
            }

            result = this.atmosphericPressure;
        } finally {
            this.atmosphericPressureLock.unlock();
        }

        return result;
    }

    /**
     * A null method throws NullPointerException only after the current cloud cover has been
     * released, so the component ends up absent. The same holds for the pressure, dew point and
     * wind setters.
     */
    public CloudCoverRecord setCloudCover(CloudCoverModel method) {
        this.cloudCoverLock.lock();

        CloudCoverRecord result;
        try {
            this.releaseCloudCover();
            this.cloudCover = method.createRecord(this);
            if (this.cloudCover != null) {
                this.cloudCover.setLoaded(true);
            }

            result = this.cloudCover;
        } finally {
            this.cloudCoverLock.unlock();
        }

        return result;
    }

    public AbstractGageMet setDewPoint(ElementBase method) {
        this.dewPointLock.lock();

        AbstractGageMet result;
        try {
            this.releaseDewPoint();
            this.dewPoint = method.createElementData(this);
            if (this.dewPoint != null) {
                this.dewPoint.setLoaded(true);
            }

            result = this.dewPoint;
        } finally {
            this.dewPointLock.unlock();
        }

        return result;
    }

    public WindSpeedControllerBase setWindSpeed(AbstractWindSpeedController windSpeedMethod) {
        this.windSpeedLock.lock();

        WindSpeedControllerBase result;
        try {
            this.releaseWindSpeed();
            this.windSpeed = windSpeedMethod.createElement(this);
            if (this.windSpeed != null) {
                this.windSpeed.setLoaded(true);
            }

            result = this.windSpeed;
        } finally {
            this.windSpeedLock.unlock();
        }

        return result;
    }

    /**
     * A null method returns null and leaves the current instance in place. As with the other
     * setters, the previous instance is released before the new one is created.
     */
    public ShortwaveRadiationMethod setShortwaveRadiation(ShortwaveComponent shortwaveMethod) {
        if (shortwaveMethod != null) {
            this.shortwaveRadiationLock.lock();

            ShortwaveRadiationMethod result;
            try {
                this.releaseShortwaveRadiation();
                this.shortwaveRadiation = shortwaveMethod.createComponent(this);
                if (this.shortwaveRadiation != null) {
                    this.shortwaveRadiation.setLoaded(true);
                }

                result = this.shortwaveRadiation;
            } finally {
                this.shortwaveRadiationLock.unlock();
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Disposes of the shortwave component and clears it under its lock. A second call finds null
     * and does nothing.
     */
    public void releaseShortwaveRadiation() {
        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                this.shortwaveRadiation.dispose();
                this.shortwaveRadiation = null;
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

    }

    /**
     * Same contract as setShortwaveRadiation: a null method changes nothing, and the previous
     * instance is released before the new one is created.
     */
    public AbstractLongwaveMethod setLongwaveRadiation(LongwaveRadiationMethod longwaveMethod) {
        if (longwaveMethod != null) {
            this.longwaveRadiationLock.lock();

            AbstractLongwaveMethod result;
            try {
                this.releaseLongwaveRadiation();
                this.longwaveRadiation = longwaveMethod.createModel(this);
                if (this.longwaveRadiation != null) {
                    this.longwaveRadiation.setLoaded(true);
                }

                result = this.longwaveRadiation;
            } finally {
                this.longwaveRadiationLock.unlock();
            }

            return result;
        } else {
            return null;
        }
    }

    public void releaseLongwaveRadiation() {
        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                this.longwaveRadiation.dispose();
                this.longwaveRadiation = null;
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

    }

    /**
     * Each release method disposes of its component and sets it to null under that component's
     * lock, and does nothing when the component is already null. Afterwards, methods that call the
     * component without a null check, such as setTimeWindow, getTimeSeries, resetComponents and
     * setIndexOf, throw NullPointerException until a new component is set.
     */
    public void releaseAirTemperature() {
        this.airTemperatureLock.lock();

        try {
            if (this.airTemperature != null) {
                this.airTemperature.dispose();
                this.airTemperature = null;
            }
        } finally {
            this.airTemperatureLock.unlock();
        }

    }

    public void releaseAtmosphericPressure() {
        this.atmosphericPressureLock.lock();

        try {
            if (this.atmosphericPressure != null) {
                this.atmosphericPressure.dispose();
                this.atmosphericPressure = null;
            }
        } finally {
            this.atmosphericPressureLock.unlock();
        }

    }

    public void releaseCloudCover() {
        this.cloudCoverLock.lock();

        try {
            if (this.cloudCover != null) {
                this.cloudCover.dispose();
                this.cloudCover = null;
            }
        } finally {
            this.cloudCoverLock.unlock();
        }

    }

    public void releaseDewPoint() {
        this.dewPointLock.lock();

        try {
            if (this.dewPoint != null) {
                this.dewPoint.dispose();
                this.dewPoint = null;
            }
        } finally {
            this.dewPointLock.unlock();
        }

    }

    public void releaseWindSpeed() {
        this.windSpeedLock.lock();

        try {
            if (this.windSpeed != null) {
                this.windSpeed.dispose();
                this.windSpeed = null;
            }
        } finally {
            this.windSpeedLock.unlock();
        }

    }

    public Project2 getProject() {
        return this.getMetModel().getComputeRun();
    }

    /**
     * Copies source through copyMet, with this component as the new owner, and marks the copy
     * loaded. A null argument gives null. copyMet must return a non-null copy, since setLoaded is
     * called on its result without a check. The other copy helpers follow the same rule.
     */
    protected TemperatureTimeSeriesMethod copyAirTemperature(TemperatureTimeSeriesMethod source, AirTemperatureMethod copier) {
        TemperatureTimeSeriesMethod result = null;
        if (source != null && copier != null) {
            result = copier.copyMet(source, this);
            result.setLoaded(true);
        }

        return result;
    }

    protected AtmosphericPressureMethod2 copyAtmosphericPressure(AtmosphericPressureMethod2 source, AtmosphericPressureMethod copier) {
        AtmosphericPressureMethod2 result = null;
        if (source != null && copier != null) {
            result = copier.copySeries(source, this);
            result.setLoaded(true);
        }

        return result;
    }

    protected AbstractGageMet copyDewPoint(AbstractGageMet source, ElementBase method) {
        AbstractGageMet result = null;
        if (source != null && method != null) {
            result = method.copyElementData(source, this);
            result.setLoaded(true);
        }

        return result;
    }

    /**
     * Uses the two-argument createElement, which receives the source component, whereas
     * setWindSpeed calls the one-argument form with only this component.
     */
    protected WindSpeedControllerBase copyWindSpeed(WindSpeedControllerBase source, AbstractWindSpeedController method) {
        WindSpeedControllerBase result = null;
        if (source != null && method != null) {
            result = method.createElement(source, this);
            result.setLoaded(true);
        }

        return result;
    }

    protected ShortwaveRadiationMethod copyShortwaveRadiation(ShortwaveRadiationMethod source, ShortwaveComponent method) {
        ShortwaveRadiationMethod result = null;
        if (source != null && method != null) {
            result = method.copyComponent(source, this);
            result.setLoaded(true);
        }

        return result;
    }

    protected AbstractLongwaveMethod copyLongwaveRadiation(AbstractLongwaveMethod source, LongwaveRadiationMethod method) {
        AbstractLongwaveMethod result = null;
        if (source != null && method != null) {
            result = method.copyModel(source, this);
            result.setLoaded(true);
        }

        return result;
    }

    /**
     * Resets the six components other than cloud cover, one lock at a time. All six, including
     * both radiation components, must be present, or a NullPointerException stops the reset
     * partway, leaving the earlier components already reset.
     */
    protected void resetComponents() {
        this.airTemperatureLock.lock();

        try {
            this.airTemperature.reset();
        } finally {
            this.airTemperatureLock.unlock();
        }

        this.atmosphericPressureLock.lock();

        try {
            this.atmosphericPressure.reset();
        } finally {
            this.atmosphericPressureLock.unlock();
        }

        this.dewPointLock.lock();

        try {
            this.dewPoint.reset();
        } finally {
            this.dewPointLock.unlock();
        }

        this.windSpeedLock.lock();

        try {
            this.windSpeed.reset();
        } finally {
            this.windSpeedLock.unlock();
        }

        this.shortwaveRadiationLock.lock();

        try {
            this.shortwaveRadiation.reset();
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            this.longwaveRadiation.reset();
        } finally {
            this.longwaveRadiationLock.unlock();
        }

    }

    /**
     * Returns the latest defined time across components, skipping undefined ones. If none is
     * defined, the initially constructed HecTime is returned. The first four components must be
     * non-null, and radiation may be null.
     */
    // Other names the subbasin meteorology overrides for the members of this class.

    public void reset() {
        resetComponents();
    }

    /** The components present; radiation and cloud cover may be absent. */
    private List<MetComponent2> presentComponents() {
        // Takes a snapshot of the seven fields in this order without locks, so a component swapped
        // in afterwards is not seen by the caller's loop.
        List<MetComponent2> list = new ArrayList<>();
        for (MetComponent2 component : new MetComponent2[] { this.airTemperature, this.atmosphericPressure,
                this.cloudCover, this.dewPoint, this.windSpeed, this.shortwaveRadiation, this.longwaveRadiation }) {
            if (component != null) {
                list.add(component);
            }
        }
        return list;
    }

    /** The flag goes to every component present. */
    public void setDirty(boolean dirty) {
        for (MetComponent2 component : presentComponents()) {
            component.setModified(dirty);
        }
    }

    public void setChangeNotification(boolean enabled) {
        // Goes through setDirty, so enabling notification marks every present component as
        // modified, and disabling it clears their modified flags.
        setDirty(enabled);
    }

    /** The time, in the file's text form, goes to every component present. */
    public void setLastModified(String date) {
        for (MetComponent2 component : presentComponents()) {
            component.setLastModified(date);
        }
    }

    /** True when any component present is modified. */
    public boolean isModified() {
        for (MetComponent2 component : presentComponents()) {
            if (component.isModified()) {
                return true;
            }
        }
        return false;
    }

    /** The B part of the component's output records: its name in file-safe form. */
    protected String getSeriesBase() {
        return getPathName();
    }

    /**
     * Points the output records of the components at the DSS file holderName, with this
     * component's series base as B part and seriesName as F part.
     */
    void setSeriesNames(String holderName, String seriesName) {
        // The argument order, with the first value, then this component's base, then the second
        // value, is the same one replacePathPart uses. Here no component locks are taken, and
        // cloud cover receives no series names.
        String base = getSeriesBase();
        if (this.airTemperature != null) {
            this.airTemperature.setSeriesNames(holderName, base, seriesName);
        }
        if (this.atmosphericPressure != null) {
            this.atmosphericPressure.setSeriesData(holderName, base, seriesName);
        }
        if (this.dewPoint != null) {
            this.dewPoint.addSeriesData(holderName, base, seriesName);
        }
        if (this.windSpeed != null) {
            this.windSpeed.setPath(holderName, base, seriesName);
        }
        if (this.shortwaveRadiation != null) {
            this.shortwaveRadiation.setPathParts(holderName, base, seriesName);
        }
        if (this.longwaveRadiation != null) {
            this.longwaveRadiation.addRecord(holderName, base, seriesName);
        }
    }

    public int compareByName(MetComponent other) {
        return compareStations(other);
    }

    public void applyTimeStep(TimeStep timeStep) {
        addData(timeStep);
    }

    public void refreshSeries() {
        refresh();
    }

    /** Readies the radiation series for a compute. */
    public void execute() {
        refresh();
    }

    /** Drops the met values cached for the last time step asked for. */
    protected void invalidateCache() {
        this.cachedValues = null;
    }

    public List<BasinBase> getSubbasins() {
        return getBasinElements();
    }

    /** The series of the type; none for UNDEFINED (a method that reads no series of its own). */
    public MetComponent2 getComponent(MetComponentType2 type) {
        return type == MetComponentType2.UNDEFINED ? null : getSeriesByType(type);
    }

    public MetComponent2 getComponent(MetComponentBase base) {
        return getSeriesByData(base);
    }

    public List<SeriesType> getSeriesTypes() {
        return getAttributesOfSeries();
    }

    public int writeSummary(PrintWriter writer) {
        return writeData(writer);
    }

    /**
     * The two overloads below dispatch by the type argument: a GageType goes to writeSeries and a
     * DataType goes to writeRecords. GridType has no overload here and goes to writeGrids
     * directly.
     */
    public int applySeries(String oldName, String newName, GageType type) {
        return writeSeries(oldName, newName, type);
    }

    public int applySeries(String oldName, String newName, DataType type) {
        return writeRecords(oldName, newName, type);
    }

    /** Moves every present component to the new time step and drops the values cached for the last one. */
    public void onUnitChanged(TimeStep timeStep) {
        // The cache is dropped first, so a fill for an equal step after the change reads the
        // values again instead of returning the ones stored before it.
        invalidateCache();
        for (MetComponent2 component : new MetComponent2[] {getAirTemperature(), getAtmosphericPressure(),
                getCloudCover(), getDewPoint(), getLongwaveRadiation(), getShortwaveRadiation(), getWindSpeed()}) {
            if (component != null) {
                component.onUnitChanged(timeStep);
            }
        }
    }

    /** Renames a paired-data reference in every present component; their results are summed. */
    public int applySeries(String oldName, String newName, hms.model.data.PairedDataType type) {
        // Cloud cover is not included. For example, if air temperature returns 1, longwave returns
        // 2 and the others return 0, the caller gets 3.
        int result = 0;
        for (hms.model.met.MetComponent2 component : new hms.model.met.MetComponent2[] {getAirTemperature(),
                getAtmosphericPressure(), getDewPoint(), getLongwaveRadiation(), getShortwaveRadiation(), getWindSpeed()}) {
            if (component != null) {
                result += component.importData(oldName, newName, type);
            }
        }
        return result;
    }

    public void setTimeStep(int index) {
        // Unlike setIndex, this goes to setIndexOf, which also moves atmospheric pressure and
        // takes each component's lock.
        setIndexOf(index);
    }

    public List<ModelParameter> getModelParameters() {
        return getMessages();
    }

    public List<ModelParameter> getOutputParameters() {
        return getNotes();
    }

    public List<Parameter<?>> getParameterList() {
        return getAttributes();
    }

    /**
     * setValueAt always returns 0, so this does too. The parameter is passed to both radiation
     * components that are present.
     */
    public int applyParameterValue(Parameter<?> attribute, HecDouble value) {
        return setValueAt(attribute, value);
    }

    /** When a component was last changed: the same as getLatestTime. */
    public HecTime getStartTime() {
        return getLatestTime();
    }

    /** When the data of a component were last changed: the same as getLatestUpdateTime. */
    public HecTime getEndTime() {
        return getLatestUpdateTime();
    }

    /**
     * Starts from HecTime(10). Each defined component time replaces the running time when the
     * running time is still undefined or earlier. For example, with air temperature modified at
     * 08:00, pressure undefined, dew point at 09:30 and wind at 09:00, the time becomes 08:00,
     * stays through pressure, becomes 09:30 because 08:00 is less, and stays at 09:30 through
     * wind. Cloud cover is not considered.
     */
    public HecTime getLatestTime() {
        HecTime time = new HecTime(10);
        this.airTemperatureLock.lock();

        try {
            if (this.airTemperature.getLastModified().isDefined()) {
                if (!time.isDefined()) {
                    time.set(this.airTemperature.getLastModified());
                } else if (time.lessThan(this.airTemperature.getLastModified())) {
                    time.set(this.airTemperature.getLastModified());
                }
            }
        } finally {
            this.airTemperatureLock.unlock();
        }

        this.atmosphericPressureLock.lock();

        try {
            if (this.atmosphericPressure.getLastModified().isDefined()) {
                if (!time.isDefined()) {
                    time.set(this.atmosphericPressure.getLastModified());
                } else if (time.lessThan(this.atmosphericPressure.getLastModified())) {
                    time.set(this.atmosphericPressure.getLastModified());
                }
            }
        } finally {
            this.atmosphericPressureLock.unlock();
        }

        this.dewPointLock.lock();

        try {
            if (this.dewPoint.getLastModified().isDefined()) {
                if (!time.isDefined()) {
                    time.set(this.dewPoint.getLastModified());
                } else if (time.lessThan(this.dewPoint.getLastModified())) {
                    time.set(this.dewPoint.getLastModified());
                }
            }
        } finally {
            this.dewPointLock.unlock();
        }

        this.windSpeedLock.lock();

        try {
            if (this.windSpeed.getLastModified().isDefined()) {
                if (!time.isDefined()) {
                    time.set(this.windSpeed.getLastModified());
                } else if (time.lessThan(this.windSpeed.getLastModified())) {
                    time.set(this.windSpeed.getLastModified());
                }
            }
        } finally {
            this.windSpeedLock.unlock();
        }

        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null && this.shortwaveRadiation.getLastModified().isDefined()) {
                if (!time.isDefined()) {
                    time.set(this.shortwaveRadiation.getLastModified());
                } else if (time.lessThan(this.shortwaveRadiation.getLastModified())) {
                    time.set(this.shortwaveRadiation.getLastModified());
                }
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null && this.longwaveRadiation.getLastModified().isDefined()) {
                if (!time.isDefined()) {
                    time.set(this.longwaveRadiation.getLastModified());
                } else if (time.lessThan(this.longwaveRadiation.getLastModified())) {
                    time.set(this.longwaveRadiation.getLastModified());
                }
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

        return time;
    }

    /**
     * Runs the same scan as getLatestTime, but over each component's getLatestDataTime. The first
     * four components are called without a null check; absent radiation components are skipped,
     * and cloud cover is not considered.
     */
    public HecTime getLatestUpdateTime() {
        HecTime time = new HecTime(10);
        this.airTemperatureLock.lock();

        try {
            if (this.airTemperature.getLatestDataTime().isDefined()) {
                if (!time.isDefined()) {
                    time.set(this.airTemperature.getLatestDataTime());
                } else if (time.lessThan(this.airTemperature.getLatestDataTime())) {
                    time.set(this.airTemperature.getLatestDataTime());
                }
            }
        } finally {
            this.airTemperatureLock.unlock();
        }

        this.atmosphericPressureLock.lock();

        try {
            if (this.atmosphericPressure.getLatestDataTime().isDefined()) {
                if (!time.isDefined()) {
                    time.set(this.atmosphericPressure.getLatestDataTime());
                } else if (time.lessThan(this.atmosphericPressure.getLatestDataTime())) {
                    time.set(this.atmosphericPressure.getLatestDataTime());
                }
            }
        } finally {
            this.atmosphericPressureLock.unlock();
        }

        this.dewPointLock.lock();

        try {
            if (this.dewPoint.getLatestDataTime().isDefined()) {
                if (!time.isDefined()) {
                    time.set(this.dewPoint.getLatestDataTime());
                } else if (time.lessThan(this.dewPoint.getLatestDataTime())) {
                    time.set(this.dewPoint.getLatestDataTime());
                }
            }
        } finally {
            this.dewPointLock.unlock();
        }

        this.windSpeedLock.lock();

        try {
            if (this.windSpeed.getLatestDataTime().isDefined()) {
                if (!time.isDefined()) {
                    time.set(this.windSpeed.getLatestDataTime());
                } else if (time.lessThan(this.windSpeed.getLatestDataTime())) {
                    time.set(this.windSpeed.getLatestDataTime());
                }
            }
        } finally {
            this.windSpeedLock.unlock();
        }

        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null && this.shortwaveRadiation.getLatestDataTime().isDefined()) {
                if (!time.isDefined()) {
                    time.set(this.shortwaveRadiation.getLatestDataTime());
                } else if (time.lessThan(this.shortwaveRadiation.getLatestDataTime())) {
                    time.set(this.shortwaveRadiation.getLatestDataTime());
                }
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null && this.longwaveRadiation.getLatestDataTime().isDefined()) {
                if (!time.isDefined()) {
                    time.set(this.longwaveRadiation.getLatestDataTime());
                } else if (time.lessThan(this.longwaveRadiation.getLatestDataTime())) {
                    time.set(this.longwaveRadiation.getLatestDataTime());
                }
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

        return time;
    }

    /**
     * Passes the same HecTime object to the six components other than cloud cover, each under its
     * own lock, skipping any that are absent.
     */
    public void setTime(HecTime time) {
        this.airTemperatureLock.lock();

        try {
            if (this.airTemperature != null) {
                this.airTemperature.setTime(time);
            }
        } finally {
            this.airTemperatureLock.unlock();
        }

        this.atmosphericPressureLock.lock();

        try {
            if (this.atmosphericPressure != null) {
                this.atmosphericPressure.setTime(time);
            }
        } finally {
            this.atmosphericPressureLock.unlock();
        }

        this.dewPointLock.lock();

        try {
            if (this.dewPoint != null) {
                this.dewPoint.setTime(time);
            }
        } finally {
            this.dewPointLock.unlock();
        }

        this.windSpeedLock.lock();

        try {
            if (this.windSpeed != null) {
                this.windSpeed.setTime(time);
            }
        } finally {
            this.windSpeedLock.unlock();
        }

        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                this.shortwaveRadiation.setTime(time);
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                this.longwaveRadiation.setTime(time);
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

    }

    /**
     * Recomputed from the current name on every call, so it follows setName. Both getSeriesBase
     * and replacePathPart use it.
     */
    public String getPathName() {
        return FileUtil.replaceUnsafeChars(this.getName());
    }

    public void handleRename(String oldPart, String newPart) {

    }

    /**
     * Makes the same component calls as setSeriesNames, with oldPart in the first position, this
     * component's path name in the middle and newPart last. Here each call runs under that
     * component's lock, and cloud cover is skipped.
     */
    void replacePathPart(String oldPart, String newPart) {
        String id = this.getPathName();
        this.airTemperatureLock.lock();

        try {
            if (this.airTemperature != null) {
                this.airTemperature.setSeriesNames(oldPart, id, newPart);
            }
        } finally {
            this.airTemperatureLock.unlock();
        }

        this.atmosphericPressureLock.lock();

        try {
            if (this.atmosphericPressure != null) {
                this.atmosphericPressure.setSeriesData(oldPart, id, newPart);
            }
        } finally {
            this.atmosphericPressureLock.unlock();
        }

        this.dewPointLock.lock();

        try {
            if (this.dewPoint != null) {
                this.dewPoint.addSeriesData(oldPart, id, newPart);
            }
        } finally {
            this.dewPointLock.unlock();
        }

        this.windSpeedLock.lock();

        try {
            if (this.windSpeed != null) {
                this.windSpeed.setPath(oldPart, id, newPart);
            }
        } finally {
            this.windSpeedLock.unlock();
        }

        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                this.shortwaveRadiation.setPathParts(oldPart, id, newPart);
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                this.longwaveRadiation.addRecord(oldPart, id, newPart);
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

    }

    /**
     * Gives the six components other than cloud cover the same window and interval. Air
     * temperature, pressure, dew point and wind must be present, while radiation may be absent. If
     * one component throws, the components after it keep their old window.
     */
    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        this.airTemperatureLock.lock();

        try {
            this.airTemperature.setTimeWindow(start, end, interval);
        } finally {
            this.airTemperatureLock.unlock();
        }

        this.atmosphericPressureLock.lock();

        try {
            this.atmosphericPressure.setTimeWindow(start, end, interval);
        } finally {
            this.atmosphericPressureLock.unlock();
        }

        this.dewPointLock.lock();

        try {
            this.dewPoint.setTimeWindow(start, end, interval);
        } finally {
            this.dewPointLock.unlock();
        }

        this.windSpeedLock.lock();

        try {
            this.windSpeed.setTimeWindow(start, end, interval);
        } finally {
            this.windSpeedLock.unlock();
        }

        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                this.shortwaveRadiation.setTimeWindow(start, end, interval);
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                this.longwaveRadiation.setTimeWindow(start, end, interval);
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

    }

    /**
     * True when either radiation component qualifies: shortwave when isSpatial returns true,
     * longwave when isEnabled returns true. Both locks are always visited; for example, a spatial
     * shortwave component with no longwave component gives true.
     */
    public boolean hasRadiationData() {
        boolean value = false;
        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null && this.shortwaveRadiation.isSpatial()) {
                value = true;
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null && this.longwaveRadiation.isEnabled()) {
                value = true;
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

        return value;
    }

    /**
     * Gathers the series each component returns for the path, in component order. A series whose
     * data state equals one already gathered is dropped, so the first component to supply it keeps
     * it. The first four components must be present.
     */
    public List<HmsTimeSeries> getTimeSeries(String path) {
        List<HmsTimeSeries> results = new ArrayList<>();
        this.airTemperatureLock.lock();

        try {
            this.addUniqueSeries(results, this.airTemperature.getTimeSeries(path));
        } finally {
            this.airTemperatureLock.unlock();
        }

        this.atmosphericPressureLock.lock();

        try {
            this.addUniqueSeries(results, this.atmosphericPressure.getTimeSeries(path));
        } finally {
            this.atmosphericPressureLock.unlock();
        }

        this.dewPointLock.lock();

        try {
            this.addUniqueSeries(results, this.dewPoint.getTimeSeries(path));
        } finally {
            this.dewPointLock.unlock();
        }

        this.windSpeedLock.lock();

        try {
            this.addUniqueSeries(results, this.windSpeed.getTimeSeries(path));
        } finally {
            this.windSpeedLock.unlock();
        }

        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                this.addUniqueSeries(results, this.shortwaveRadiation.getTimeSeries(path));
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                this.addUniqueSeries(results, this.longwaveRadiation.getTimeSeries(path));
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

        return results;
    }

    /**
     * Appends each item from source whose getDataState() does not equal, by equals, the state of
     * anything already in list. Because list grows as items are added, a repeat within source is
     * dropped too: source [A, B, A'] with A' sharing A's state adds only A and B. A null list, or
     * a null or empty source, changes nothing. The outer loop runs once and returns when the inner
     * loop ends.
     */
    protected void addUniqueSeries(List<HmsTimeSeries> list, List<HmsTimeSeries> source) {
        if (list == null) {
            return;
        }

        if (source != null && !source.isEmpty()) {
            Iterator sourceIterator = source.iterator();

            while (true) {
                while (sourceIterator.hasNext()) {
                    HmsTimeSeries item = (HmsTimeSeries) sourceIterator.next();
                    boolean unique = true;
                    Iterator listIterator = list.iterator();

                    while (listIterator.hasNext()) {
                        HmsTimeSeries existing = (HmsTimeSeries) listIterator.next();
                        if (item.getDataState().equals(existing.getDataState())) {
                            unique = false;
                            break;
                        }
                    }

                    if (unique) {
                        list.add(item);
                    }
                }

                return;
            }
        }
    }

    /**
     * Merges the series types reported by the six components other than cloud cover, each under
     * its own lock, without duplicates. Each component type exposes its list under a differently
     * named accessor, and the first four components must be present.
     */
    public List<SeriesType> getAttributesOfSeries() {
        List<SeriesType> results = new ArrayList<>();
        this.airTemperatureLock.lock();

        try {
            this.addUniqueRecords(results, this.airTemperature.getTimeSeriesTypes());
        } finally {
            this.airTemperatureLock.unlock();
        }

        this.atmosphericPressureLock.lock();

        try {
            this.addUniqueRecords(results, this.atmosphericPressure.getSeriesTypes());
        } finally {
            this.atmosphericPressureLock.unlock();
        }

        this.dewPointLock.lock();

        try {
            this.addUniqueRecords(results, this.dewPoint.getDataTypes());
        } finally {
            this.dewPointLock.unlock();
        }

        this.windSpeedLock.lock();

        try {
            this.addUniqueRecords(results, this.windSpeed.getSeriesKinds());
        } finally {
            this.windSpeedLock.unlock();
        }

        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                this.addUniqueRecords(results, this.shortwaveRadiation.getSeriesTypes());
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                this.addUniqueRecords(results, this.longwaveRadiation.getDataTypes());
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

        return results;
    }

    /**
     * Works the same way as addUniqueSeries, but compares the SeriesType items themselves with
     * equals.
     */
    protected void addUniqueRecords(List<SeriesType> list, List<SeriesType> source) {
        if (list == null) {
            return;
        }

        if (source != null && !source.isEmpty()) {
            Iterator sourceIterator = source.iterator();

            while (true) {
                while (sourceIterator.hasNext()) {
                    SeriesType record = (SeriesType) sourceIterator.next();
                    boolean unique = true;
                    Iterator listIterator = list.iterator();

                    while (listIterator.hasNext()) {
                        SeriesType existing = (SeriesType) listIterator.next();
                        if (record.equals(existing)) {
                            unique = false;
                            break;
                        }
                    }

                    if (unique) {
                        list.add(record);
                    }
                }

                return;
            }
        }
    }

    /**
     * Writes each present component in this order: air temperature, pressure, dew point, wind,
     * shortwave, longwave and cloud cover. It stops at the first nonzero result and returns it,
     * and the return inside try still runs the finally block that unlocks. For example, if
     * pressure returns 2, writing ends before dew point and the method returns 2. Cloud cover's
     * result is returned without a check, so when all the others return 0, the method returns
     * cloud cover's value.
     */
    public int writeData(PrintWriter writer) {
        int result = 0;
        this.airTemperatureLock.lock();

        try {
            if (this.airTemperature != null) {
                result = this.airTemperature.printParameters(writer);
                if (result != 0) {
                    return result;
                }
            }
        } finally {
            this.airTemperatureLock.unlock();
        }

        this.atmosphericPressureLock.lock();

        try {
            if (this.atmosphericPressure != null) {
                result = this.atmosphericPressure.writeData(writer);
                if (result != 0) {
                    return result;
                }
            }
        } finally {
            this.atmosphericPressureLock.unlock();
        }

        this.dewPointLock.lock();

        try {
            if (this.dewPoint != null) {
                result = this.dewPoint.writeParameters(writer);
                if (result != 0) {
                    return result;
                }
            }
        } finally {
            this.dewPointLock.unlock();
        }

        this.windSpeedLock.lock();

        try {
            if (this.windSpeed != null) {
                result = this.windSpeed.writeSection(writer);
                if (result != 0) {
                    return result;
                }
            }
        } finally {
            this.windSpeedLock.unlock();
        }

        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                result = this.shortwaveRadiation.writeProperties(writer);
                if (result != 0) {
                    return result;
                }
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                result = this.longwaveRadiation.writeSummary(writer);
                if (result != 0) {
                    return result;
                }
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

        this.cloudCoverLock.lock();

        try {
            if (this.cloudCover != null) {
                result = this.cloudCover.writeLastModified(writer);
            }
        } finally {
            this.cloudCoverLock.unlock();
        }

        return result;
    }

    /**
     * Moves the six components other than cloud cover to the index, each under its own lock. The
     * first four must be present; absent radiation components are skipped.
     */
    public void setIndexOf(int index) {
        this.airTemperatureLock.lock();

        try {
            this.airTemperature.setIndex(index);
        } finally {
            this.airTemperatureLock.unlock();
        }

        this.atmosphericPressureLock.lock();

        try {
            this.atmosphericPressure.setIndex(index);
        } finally {
            this.atmosphericPressureLock.unlock();
        }

        this.dewPointLock.lock();

        try {
            this.dewPoint.setIndex(index);
        } finally {
            this.dewPointLock.unlock();
        }

        this.windSpeedLock.lock();

        try {
            this.windSpeed.setIndex(index);
        } finally {
            this.windSpeedLock.unlock();
        }

        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                this.shortwaveRadiation.setIndex(index);
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                this.longwaveRadiation.setIndex(index);
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

    }

    /**
     * Only the radiation components contribute, shortwave inputs first and then longwave inputs.
     * getModelParameters returns this same list.
     */
    public List<ModelParameter> getMessages() {
        List<ModelParameter> results = new ArrayList<>();
        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                results.addAll(this.shortwaveRadiation.getInputs());
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                results.addAll(this.longwaveRadiation.getInputs());
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

        return results;
    }

    /**
     * Collects shortwave outputs and then longwave outputs. getOutputParameters returns this list.
     */
    public List<ModelParameter> getNotes() {
        List<ModelParameter> results = new ArrayList<>();
        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                results.addAll(this.shortwaveRadiation.getOutputs());
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                results.addAll(this.longwaveRadiation.getOutputs());
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

        return results;
    }

    /**
     * Collects shortwave values and then longwave values. getParameterList returns this list.
     */
    public List<Parameter<?>> getAttributes() {
        List<Parameter<?>> results = new ArrayList<>();
        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                results.addAll(this.shortwaveRadiation.getValues());
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                results.addAll(this.longwaveRadiation.getValues());
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

        return results;
    }

    /**
     * Passes the attribute and value to both radiation components that are present. The result
     * stays 0 whatever they do.
     */
    public int setValueAt(Parameter<?> attribute, HecDouble value) {
        int result = 0;
        this.shortwaveRadiationLock.lock();

        try {
            if (this.shortwaveRadiation != null) {
                this.shortwaveRadiation.setValueAt(attribute, value);
            }
        } finally {
            this.shortwaveRadiationLock.unlock();
        }

        this.longwaveRadiationLock.lock();

        try {
            if (this.longwaveRadiation != null) {
                this.longwaveRadiation.setValueAt(attribute, value);
            }
        } finally {
            this.longwaveRadiationLock.unlock();
        }

        return result;
    }

    /**
     * Adds up the results from the six components other than cloud cover, read through their
     * getters without locks. With none present the sum is 0. writeGrids and writeRecords follow
     * the same pattern for their type arguments.
     */
    public int writeSeries(String oldPart, String newPart, GageType type) {
        int result = 0;
        if (this.getAirTemperature() != null) {
            result += this.getAirTemperature().writeSeries(oldPart, newPart, type);
        }

        if (this.getAtmosphericPressure() != null) {
            result += this.getAtmosphericPressure().writeSeries(oldPart, newPart, type);
        }

        if (this.getDewPoint() != null) {
            result += this.getDewPoint().writeSeries(oldPart, newPart, type);
        }

        if (this.getLongwaveRadiation() != null) {
            result += this.getLongwaveRadiation().writeSeries(oldPart, newPart, type);
        }

        if (this.getShortwaveRadiation() != null) {
            result += this.getShortwaveRadiation().writeSeries(oldPart, newPart, type);
        }

        if (this.getWindSpeed() != null) {
            result += this.getWindSpeed().writeSeries(oldPart, newPart, type);
        }

        return result;
    }

    public int writeGrids(String oldPart, String newPart, GridType type) {
        int result = 0;
        if (this.getAirTemperature() != null) {
            result += this.getAirTemperature().writeGrids(oldPart, newPart, type);
        }

        if (this.getAtmosphericPressure() != null) {
            result += this.getAtmosphericPressure().writeGrids(oldPart, newPart, type);
        }

        if (this.getDewPoint() != null) {
            result += this.getDewPoint().writeGrids(oldPart, newPart, type);
        }

        if (this.getLongwaveRadiation() != null) {
            result += this.getLongwaveRadiation().writeGrids(oldPart, newPart, type);
        }

        if (this.getShortwaveRadiation() != null) {
            result += this.getShortwaveRadiation().writeGrids(oldPart, newPart, type);
        }

        if (this.getWindSpeed() != null) {
            result += this.getWindSpeed().writeGrids(oldPart, newPart, type);
        }

        return result;
    }

    public int writeRecords(String oldPart, String newPart, DataType type) {
        int result = 0;
        if (this.getAirTemperature() != null) {
            result += this.getAirTemperature().writeRecords(oldPart, newPart, type);
        }

        if (this.getAtmosphericPressure() != null) {
            result += this.getAtmosphericPressure().writeRecords(oldPart, newPart, type);
        }

        if (this.getDewPoint() != null) {
            result += this.getDewPoint().writeRecords(oldPart, newPart, type);
        }

        if (this.getLongwaveRadiation() != null) {
            result += this.getLongwaveRadiation().writeRecords(oldPart, newPart, type);
        }

        if (this.getShortwaveRadiation() != null) {
            result += this.getShortwaveRadiation().writeRecords(oldPart, newPart, type);
        }

        if (this.getWindSpeed() != null) {
            result += this.getWindSpeed().writeRecords(oldPart, newPart, type);
        }

        return result;
    }

    /**
     * The copy is taken under the list's monitor, so the fire methods iterate without holding that
     * monitor. A listener may add or remove listeners while being notified; such changes take
     * effect from the next notification.
     */
    protected List<MetListener3> copyListeners() {
        synchronized (this.listeners) {
            return new ArrayList(this.listeners);
        }
    }

    /**
     * Each fire method notifies listeners in registration order from a fresh snapshot. An
     * exception thrown by one listener stops the remaining listeners from being notified.
     */
    public void fireValueChanged(String part) {
        Iterator iterator = this.copyListeners().iterator();

        while (iterator.hasNext()) {
            MetListener3 l = (MetListener3) iterator.next();
            l.valueChanged(part);
        }

    }

    public void fireTitleChanged(String part) {
        Iterator iterator = this.copyListeners().iterator();

        while (iterator.hasNext()) {
            MetListener3 l = (MetListener3) iterator.next();
            l.titleChanged(part);
        }

    }

    public void fireSourceChanged(String part) {
        Iterator iterator = this.copyListeners().iterator();

        while (iterator.hasNext()) {
            MetListener3 l = (MetListener3) iterator.next();
            l.sourceChanged(part);
        }

    }

    public void fireSeriesChanged(String part) {
        Iterator iterator = this.copyListeners().iterator();

        while (iterator.hasNext()) {
            MetListener3 l = (MetListener3) iterator.next();
            l.seriesChanged(part);
        }

    }

    public void fireNoteChanged(String part) {
        Iterator iterator = this.copyListeners().iterator();

        while (iterator.hasNext()) {
            MetListener3 l = (MetListener3) iterator.next();
            l.noteChanged(part);
        }

    }

    /** One of the component's gages was renamed: the listeners hear that its source changed. */
    public void updateGageName(String name) {
        fireSourceChanged(name);
    }

    public void handleEvent(ParameterValue event) {

    }

    @Override
    public String toString() {
        // Returns the bare name, which may be null.
        return this.name;
    }

    @Override
    public int compareTo(Object other) {
        // Casts the argument, so comparing against anything other than a MetComponent throws
        // ClassCastException.
        return this.compareStations((MetComponent) other);
    }
}
