package hms.model.basin.sediment;

import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterType;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.TimeStep;
import hms.model.basin.BasinModel;
import hms.model.basin.routing.BasinElement;
import hms.model.basin.routing.ChannelData;
import hms.model.basin.routing.RoutingParameters;
import hms.model.basin.routing.SubreachCalculator;
import hms.model.data.DataSource2;
import hms.model.data.HmsTimeSeries;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;
import sediment.SettlingFormulas;
import sediment.WaterProperties;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The sediment state of one reach: the selected sediment routing method, the channel profile it
 * reads and the water properties the transport potentials use.
 */
public class DepositionContext
{
    /** Density of quartz sediment, kg/m3. */
    private static final double SEDIMENT_DENSITY = 2650.0;

    private final BasinModel reach;
    private final List<BasinListener> listeners = new ArrayList<>();
    private SedimentRouter router;
    private ChannelData channelData;
    private SubreachCalculator subreachCalculator;
    private int timeInterval;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private final ParameterValue averageTemperature;
    private final ParameterValue bedWidth;
    private final ParameterValue bedDepth;
    private final ParameterValue activeFactor;
    private boolean usesTemperatureGage;
    private String temperatureGage = "";
    private DepositionLimit depositionLimit = DepositionLimit.NONE;
    private ErosionLimit erosionLimit = ErosionLimit.NONE;
    /** The deposition limit method object of the selected deposition limit. */
    private DepositionLimitMethod depositionMethod;
    /** The erosion limit method object of the selected erosion limit. */
    private ErosionMethod erosionMethod;
    /** Follows the chosen temperature gage while it stands in the gage data. */
    private SimulationModelListener temperatureGageListener;
    /** The temperature gage's values over the run, one a step from the run's start. */
    private double[] temperatureSeries;
    /** The temperature of the step being routed, degrees C. */
    private double stepTemperature;
    private double scaleFactor = 1.0;
    private double schmidtNumber = 1.0;
    private ValueArray inflow;
    private ValueArray outflow;
    /** The run's sediment of each subreach, as the router is attached to it and the table is written. */
    private SedimentState state;
    /** Writes the run's sediment table of the reach. */
    private SedimentWriter writer;
    /** The initial bed gradation of the reach: a diameter-percent table named by the user. */
    private final GradationCurve gradationCurve;

    public DepositionContext(BasinModel reach)
    {
        this.reach = reach;
        this.timeInterval = reach.getIndex();
        this.averageTemperature = new ParameterValue(ParameterType.WATER_TEMPERATURE, 2);
        // The same default water temperature as a reservoir's, in degrees C.
        this.averageTemperature.setValue(12.778, 1);
        this.bedWidth = new ParameterValue(0.0, 10000.0, 2, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        this.bedDepth = new ParameterValue(0.0, 1000.0, 2, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        this.activeFactor = new ParameterValue(0.0, 100.0, 4, UnitDimension.NON_DIMENSIONAL, "", "");
        this.router = new NoSedimentRoute(this);
        this.gradationCurve = new GradationCurve(reach, reach.getGradeScale());
        this.depositionMethod = createDepositionMethod(depositionLimit);
        this.erosionMethod = createErosionMethod(erosionLimit);
    }

    public DepositionContext(DepositionContext other, BasinModel reach)
    {
        this.reach = reach;
        this.timeInterval = other.timeInterval;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.averageTemperature = new ParameterValue(other.averageTemperature);
        this.bedWidth = new ParameterValue(other.bedWidth);
        this.bedDepth = new ParameterValue(other.bedDepth);
        this.activeFactor = new ParameterValue(other.activeFactor);
        this.usesTemperatureGage = other.usesTemperatureGage;
        this.temperatureGage = other.temperatureGage;
        this.depositionLimit = other.depositionLimit;
        this.erosionLimit = other.erosionLimit;
        this.scaleFactor = other.scaleFactor;
        this.schmidtNumber = other.schmidtNumber;
        this.router = copyRouter(other.router);
        this.gradationCurve = new GradationCurve(reach, other.gradationCurve);
        if (other.depositionMethod instanceof DepositionLimitMethod2) {
            this.depositionMethod = new DepositionLimitMethod2((DepositionLimitMethod2) other.depositionMethod, this);
        } else {
            this.depositionMethod = createDepositionMethod(depositionLimit);
        }
        this.erosionMethod = createErosionMethod(erosionLimit);
        followTemperatureGage();
    }

    /** The method object that computes the deposition limit of the given kind. */
    private DepositionLimitMethod createDepositionMethod(DepositionLimit limit)
    {
        switch (limit) {
            case FALL_VELOCITY:
                return new FallVelocityMethod2(this);
            case PERCENT:
                return new DepositionLimitMethod2(this);
            default:
                return new NoDepositionLimit(this);
        }
    }

    /** The method object that computes the erosion limit of the given kind. */
    private ErosionMethod createErosionMethod(ErosionLimit limit)
    {
        ErosionMethod method = limit == ErosionLimit.CHARACTERISTIC_LENGTH
                ? new CharacteristicLengthErosion() : new NullErosionMethod();
        method.setOwner(this);
        return method;
    }

    private SedimentRouter copyRouter(SedimentRouter source)
    {
        if (source instanceof FischerSedimentRouter) {
            return new FischerSedimentRouter((FischerSedimentRouter) source, this);
        } else if (source instanceof ReachParameterList) {
            return new ReachParameterList((ReachParameterList) source, this);
        } else if (source instanceof GrainSedimentRouter) {
            return new GrainSedimentRouter((GrainSedimentRouter) source, this);
        } else if (source instanceof SwatTransport) {
            return new SwatTransport((SwatTransport) source, this);
        }
        return new NoSedimentRoute(this);
    }

    /* ----------------------------- Method ----------------------------- */

    public synchronized SedimentRouter getSelectedMethod()
    {
        return router;
    }

    public synchronized SedimentRouter getRouter()
    {
        return router;
    }

    public synchronized SedimentRouter getRouting()
    {
        return router;
    }

    public synchronized SedimentRouter getParameters()
    {
        return router;
    }

    public synchronized SedimentRouter getRetentionList()
    {
        return router;
    }

    public synchronized SedimentRouter getReachParameters()
    {
        return router;
    }

    public synchronized SedimentRouter getGrainRouter()
    {
        return router;
    }

    public synchronized void setMethod(SedimentMethod method)
    {
        if (router != null && router.getMethod().equals(method)) {
            return;
        }
        if (router != null) {
            router.clearListeners();
        }
        switch (method) {
            case FISCHER:
                router = new FischerSedimentRouter(this);
                break;
            case LINEAR_RESERVOIR:
                router = new ReachParameterList(this);
                break;
            case MUSKINGUM:
                router = new GrainSedimentRouter(this);
                break;
            case SWAT:
                router = new SwatTransport(this);
                break;
            default:
                router = new NoSedimentRoute(this);
                break;
        }
        router.setTimeStep(timeInterval);
        dataChanged();
        // the reach's listeners (its editor, the explorer, the parameter tables) hear of the new method
        reach.notifySedimentType();
    }

    public void dispose()
    {
        if (router != null) {
            router.clearListeners();
        }
        List<BasinListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        copy.forEach(BasinListener::dispose);
        if (temperatureGageListener != null) {
            temperatureGageListener.close();
            temperatureGageListener = null;
        }
        depositionMethod.releaseHandles();
        gradationCurve.dispose();
        channelData = null;
        subreachCalculator = null;
    }

    /* ----------------------------- Owner ----------------------------- */

    public BasinModel getBasin()
    {
        return reach;
    }

    public BasinModel getBasinModel()
    {
        return reach;
    }

    public BasinModel getReach()
    {
        return reach;
    }

    public String getName()
    {
        return reach.getName();
    }

    public GradeScale2 getGradeScale()
    {
        return reach.getGradeScale();
    }

    /** The reach the sediment settings belong to. */
    public BasinModel getOwner()
    {
        return reach;
    }

    public BasinModel getSettings()
    {
        return getOwner();
    }

    /** The initial bed gradation curve of the reach. */
    public GradationCurve getGradationCurve()
    {
        return gradationCurve;
    }

    /*
     * The forms the reach tables and sediment editors use for the initial gradation curve.
     */

    public GradationCurve getGradation()
    {
        return getGradationCurve();
    }

    public GradationCurve getDiameterTable()
    {
        return getGradationCurve();
    }

    public GradationCurve getNameModel()
    {
        return getGradationCurve();
    }

    public GradationCurve getGradeCurveSetting()
    {
        return getGradationCurve();
    }

    public GradationCurve getSelectedTable()
    {
        return getGradationCurve();
    }

    public GradationCurve getReachNameSpec()
    {
        return getGradationCurve();
    }

    public FallVelocityMethod getFallVelocityMethod()
    {
        return reach.getFallVelocityMethod();
    }

    public MessageLog getMessageHandler()
    {
        return reach;
    }

    public void addMessage(int key, Object[] arguments, ErrorLevel level, ErrorDestination destination)
    {
        reach.addMessage(key, arguments, level, destination);
    }

    public void markModified()
    {
        reach.touchModifiedTime();
    }

    /* ----------------------------- Listeners ----------------------------- */

    public void addListener(BasinListener listener)
    {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(BasinListener listener)
    {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Something the sediment computation reads has changed: the reach is modified and its
     * listeners hear of the router.
     */
    public void dataChanged()
    {
        markModified();
        List<BasinListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (BasinListener listener : copy) {
            listener.onReportChange(router);
        }
    }

    /* ----------------------------- Time window ----------------------------- */

    public void setTimeInterval(int interval)
    {
        timeInterval = interval;
        if (router != null) {
            router.setTimeStep(interval);
        }
    }

    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval)
    {
        startTime = start;
        endTime = end;
        setTimeInterval(interval);
    }

    /** @return The number of computation intervals in the time window. */
    public int getTimeSteps()
    {
        if (startTime == null || endTime == null || timeInterval <= 0) {
            return 0;
        }
        return (int) (Duration.between(startTime, endTime).toMinutes() / timeInterval) + 1;
    }

    /** @return The length of one computation interval, seconds. */
    public double getDuration()
    {
        return timeInterval * 60.0;
    }

    public void setSeriesUnits(String path, String fieldName, String unit)
    {
        // The sediment context holds no series of its own; the reach owns the load series.
    }

    public List<HmsTimeSeries> getTimeSeries()
    {
        return new ArrayList<>();
    }

    /** Registers the temperature gage with the data source, bound to its entry when it is followed. */
    public void applyData(DataSource2 dataSource)
    {
        if (!temperatureGage.isEmpty()) {
            DataEntry entry = temperatureGageListener == null ? null : temperatureGageListener.getOwner2();
            dataSource.addGageReference(entry == null
                    ? new GageReference(dataSource, temperatureGage, GageType.TEMPERATURE_GAGE)
                    : new GageReference(dataSource, temperatureGage, GageType.TEMPERATURE_GAGE, entry));
        }
    }

    /* ----------------------------- Channel ----------------------------- */

    public void setChannelData(ChannelData data)
    {
        channelData = data;
    }

    public void setSubreachCalculator(SubreachCalculator calculator)
    {
        subreachCalculator = calculator;
    }

    public SubreachCalculator getSubreachCalculator()
    {
        return subreachCalculator;
    }

    public SubreachCalculator getSubreach()
    {
        return subreachCalculator;
    }

    /** The flow profiles of the reach the sediment is routed with, set when the run is prepared. */
    public ChannelData getChannelData()
    {
        return channelData;
    }

    /**
     * @return The water held in the reach at the current profile: the average flow area of each
     * subreach times its length, summed, m3.
     */
    public double getCapacity()
    {
        if (subreachCalculator == null || channelData == null) {
            return 0.0;
        }
        double volume = 0.0;
        int points = channelData.getCurrentValues().length;
        for (int i = 1; i < points; i++) {
            subreachCalculator.setSubreachIndex(i);
            volume += subreachCalculator.getAverageFlowRate();
        }
        return volume;
    }

    /** @return The mean flow velocity of the current subreach: flow over flow area, m/s. */
    public double getVelocity()
    {
        double area = subreachCalculator.getAverageFlowArea();
        return area > 0.0 ? subreachCalculator.getAverageFlow() / area : 0.0;
    }

    /** @return The top width of the current subreach, m. */
    public double getWidth()
    {
        return getChannelWidth();
    }

    /** @return The flow depth of the current subreach, m. */
    public double getDepth()
    {
        return subreachCalculator.getAverageDepth();
    }

    /** @return The energy slope of the reach's channel; 0 for a route without a channel. */
    public double getSlope()
    {
        BasinElement channel = reach.getRoute() == null ? null : reach.getRoute().getChannel();
        return channel == null ? 0.0 : channel.getSlope().getSiValue().value();
    }

    /**
     * The channel values the Toffaleti calculation reads for the current subreach. Its four slots
     * are read by SedimentLoadCalculator.densityLoad in this order: the mean velocity, the top
     * width, the energy slope and the hydraulic depth (flow area over top width, m).
     */
    public RoutingParameters getRoutingParameters()
    {
        double width = getWidth();
        return new RoutingParameters(getVelocity(), width, getSlope(), width > 0.0 ? getArea() / width : 0.0);
    }

    /** @return The average flow area of the subreach, m2. */
    public double getArea()
    {
        return subreachCalculator.getAverageFlowArea();
    }

    /** @return The average top width of the subreach, m. */
    public double getChannelWidth()
    {
        return subreachCalculator.getAverageWaveSpeed();
    }

    /** @return The time the water takes to pass the subreach, seconds. */
    public double getPassTime()
    {
        return subreachCalculator.getTravelTime();
    }

    /* ----------------------------- Water and sediment ----------------------------- */

    /**
     * @return The water temperature of the step being routed, degrees C: the temperature gage's
     * value with a gage, else the average temperature of the reach.
     */
    public double getTemperature()
    {
        return temperatureSeries == null ? averageTemperature.getSystemValue().value() : stepTemperature;
    }

    public ParameterValue getAverageTemperature()
    {
        return averageTemperature;
    }

    public int setAverageTemperature(String text)
    {
        return setText(averageTemperature, text);
    }

    public boolean usesTemperatureGage()
    {
        return usesTemperatureGage;
    }

    public void setUsesTemperatureGage(boolean uses)
    {
        if (usesTemperatureGage != uses) {
            usesTemperatureGage = uses;
            dataChanged();
        }
    }

    public String getTemperatureGage()
    {
        return temperatureGage;
    }

    public int setTemperatureGage(String name)
    {
        String value = name == null ? "" : name;
        if (!value.equals(temperatureGage)) {
            temperatureGage = value;
            followTemperatureGage();
            dataChanged();
        }
        return 0;
    }

    /** The listener follows the gage named now, when it stands in the gage data. */
    private void followTemperatureGage()
    {
        if (temperatureGageListener != null) {
            temperatureGageListener.close();
            temperatureGageListener = null;
        }
        if (!temperatureGage.isEmpty()) {
            DataEntry entry = ProjectDataRegistry.getGageData().findGage(temperatureGage, GageType.TEMPERATURE_GAGE);
            if (entry != null) {
                temperatureGageListener = new SimulationModelListener(this, entry);
            }
        }
    }

    /* ----------------------------- Bed ----------------------------- */

    public ParameterValue getBedWidth()
    {
        return bedWidth;
    }

    public int setBedWidth(String text)
    {
        return setText(bedWidth, text);
    }

    public ParameterValue getBedDepth()
    {
        return bedDepth;
    }

    /**
     * The bed width: the transport potentials cap the channel top width at it. Without an entered
     * bed width the cap is the largest width the parameter allows.
     */
    public ParameterValue getUpperLimit()
    {
        return capOf(bedWidth);
    }

    /** The bed depth: the transport potentials cap the flow depth at it; see getUpperLimit. */
    public ParameterValue getDepthParameter()
    {
        return capOf(bedDepth);
    }

    private static ParameterValue capOf(ParameterValue bound)
    {
        if (bound.isDefined()) {
            return bound;
        }
        ParameterValue cap = new ParameterValue(bound);
        cap.setValue(bound.getUpperLimit());
        return cap;
    }

    public int setBedDepth(String text)
    {
        return setText(bedDepth, text);
    }

    public ParameterValue getActiveFactor()
    {
        return activeFactor;
    }

    public int setActiveFactor(String text)
    {
        return setText(activeFactor, text);
    }

    public DepositionLimit getDepositionLimit()
    {
        return depositionLimit;
    }

    /** The method object of the selected deposition limit (its percentages for User-Specified). */
    public DepositionLimitMethod getDepositionMethod()
    {
        return depositionMethod;
    }

    public DepositionLimitMethod getDepositionLimitMethod()
    {
        return getDepositionMethod();
    }

    public DepositionLimit getDepositionSpec()
    {
        return getDepositionLimit();
    }

    public void setDepositionLimit(DepositionLimit limit)
    {
        if (depositionLimit != limit) {
            depositionLimit = limit;
            depositionMethod.releaseHandles();
            depositionMethod = createDepositionMethod(limit);
            dataChanged();
        }
    }

    public ErosionLimit getErosionLimit()
    {
        return erosionLimit;
    }

    /*
     * The forms the reach tables and sediment editors use for the erosion limit.
     */

    public ErosionLimit getErosionMethod()
    {
        return getErosionLimit();
    }

    public ErosionLimit getErosionLimitMethod()
    {
        return getErosionLimit();
    }

    public ErosionLimit getErosionSpec()
    {
        return getErosionLimit();
    }

    public void setErosionLimit(ErosionLimit limit)
    {
        if (erosionLimit != limit) {
            erosionLimit = limit;
            erosionMethod = createErosionMethod(limit);
            dataChanged();
        }
    }

    /** Parses the text into the value; a change marks the reach modified. */
    private int setText(ParameterValue value, String text)
    {
        if (value.toString().equals(text)) {
            return 0;
        }
        int status = value.parse(text, 0);
        dataChanged();
        return status;
    }

    public double getScaleFactor()
    {
        return scaleFactor;
    }

    public double getSchmidtNumber()
    {
        return schmidtNumber;
    }

    public double getSedimentDensity()
    {
        return SEDIMENT_DENSITY;
    }

    /**
     * @param diameterMm grain diameter, mm
     * @return The still-water fall velocity of the grain by the basin's fall velocity method, m/s.
     */
    public double getFallVelocity(double diameterMm)
    {
        FallVelocityMethod method = getFallVelocityMethod();
        if (method == FallVelocityMethod.REPORT_12) {
            return SettlingFormulas.fallVelocityReport12(1.0, diameterMm, 1.0);
        }
        double dstar = SettlingFormulas.dimensionlessDiameter(diameterMm);
        return SettlingFormulas.fallVelocity(1.0, dstar, diameterMm, 1.0,
                method == FallVelocityMethod.RUBEY, method == FallVelocityMethod.TOFFALETI,
                method == FallVelocityMethod.VAN_RIJN);
    }

    public double fallVelocity(double diameterMm)
    {
        return getFallVelocity(diameterMm);
    }

    /**
     * Critical shear velocity for the start of motion of a grain (Shields), m/s.
     *
     * @param diameterMm grain diameter, mm
     */
    public double getShearAt(double diameterMm)
    {
        double d = diameterMm / 1000.0;
        double nu = WaterProperties.viscosity(getTemperature());
        double sg = SEDIMENT_DENSITY / 1000.0 - 1.0;
        double dstar = d * Math.cbrt(sg * 9.81 / (nu * nu));
        double shields;
        if (dstar <= 4.0) {
            shields = 0.24 / dstar;
        } else if (dstar <= 10.0) {
            shields = 0.14 * Math.pow(dstar, -0.64);
        } else if (dstar <= 20.0) {
            shields = 0.04 * Math.pow(dstar, -0.1);
        } else if (dstar <= 150.0) {
            shields = 0.013 * Math.pow(dstar, 0.29);
        } else {
            shields = 0.055;
        }
        return Math.sqrt(shields * sg * 9.81 * d);
    }

    /* ----------------------------- Compute ----------------------------- */

    /**
     * Prepares a run: the step's inflow and outflow loads, the temperature gage's values. The
     * router is attached to the reach's subreaches at the first step, when the route has given
     * the channel its first profile.
     */
    public void initialize()
    {
        GradeScale2 scale = getGradeScale();
        inflow = new ValueArray(scale);
        outflow = new ValueArray(scale);
        closeWriter();
        state = null;
        temperatureSeries = usesTemperatureGage ? loadTemperatureSeries() : null;
        router.setTimeStep(timeInterval);
    }

    /**
     * Routes the step's sediment load through the subreaches of the reach. Over each interval
     * between the channel's profiles, each subreach compares the sediment coming in with the
     * transport capacity of each grain class: a surplus deposits, as much as the deposition limit
     * lets it, a shortfall is eroded, as much as the erosion limit lets it; the router then moves
     * the load to the next subreach. The load leaving the last subreach is the reach's sediment
     * outflow of the step.
     */
    public void routeSediment(TimeStep step)
    {
        if (temperatureSeries != null) {
            stepTemperature = temperatureSeries[Math.min(step.getIndex(), temperatureSeries.length - 1)];
        }
        GradeScale2 scale = getGradeScale();
        ValueArray load = reach.ensureSedimentLoadSeries().readAssigned(step);
        channelData.initialize();
        int subreaches = channelData.getValueCount() - 1;
        if (state == null) {
            state = new SedimentState(scale, subreaches);
            router.attachElement(subreaches, state);
            writer = new SedimentWriter(getName());
        }
        for (int i = 0; i < subreaches; i++) {
            state.getSedimentFlux(i).clear();
            state.getErosionFlux(i).clear();
            state.getDepositionFlux(i).clear();
        }
        outflow.clear();
        double duration = getDuration();
        ValueArray routed = new ValueArray(scale);
        while (channelData.hasNext()) {
            channelData.advance();
            // The profile's time is the length of the interval that ends with it, seconds.
            double dt = channelData.getCurrentTime();
            subreachCalculator.setFlows(channelData.getCurrentValues());
            inflow.clear();
            for (int g = 0; g < inflow.getClassCount(); g++) {
                inflow.setMass(g, load.getClassMass(g) * dt / duration);
            }
            for (int i = 1; i <= subreaches; i++) {
                channelData.setSubreachIndex(i);
                subreachCalculator.setSubreachIndex(i);
                state.getSedimentFlux(i - 1).addAll(inflow);
                exchangeWithBed(i - 1, dt);
                routed.clear();
                router.route(i - 1, dt, inflow, routed);
                inflow.copyFrom(routed);
            }
            outflow.addAll(inflow);
        }
        DivertedSedimentSeries series = reach.getSedimentSeriesSafe();
        if (series != null) {
            series.assign(step, outflow);
        }
        // the volume of the load leaving the reach, as a subbasin's erosion gives its own
        InflowSeriesSet volume = reach.getSedimentVolumeSeriesSafe();
        if (volume != null) {
            volume.assign(step, outflow);
        }
        writer.writeDetail(step.getEndTime(), state);
    }

    /**
     * The sediment coming into the current subreach over the interval meets the transport
     * capacity of each grain class: the deposition or erosion limit takes from or adds to it.
     *
     * @param subreach index of the subreach, from 0
     * @param dt length of the interval, seconds
     */
    private void exchangeWithBed(int subreach, double dt)
    {
        // The basin's sediment transport potential (its getter bears the cohesive one's name).
        SedimentTransport potential = reach.getSedimentConfig().getCohesiveTransportPotential();
        GradeScale2 scale = getGradeScale();
        double area = getArea();
        BasinElement channel = reach.getRoute().getChannel();
        double perimeter = channel.getWettedPerimeter(getDepth());
        for (int g = 0; g < inflow.getClassCount(); g++) {
            GrainSize grain = scale.getGrain(g);
            double supply = inflow.getClassMass(g);
            double capacity = potential.computeScaled(this, grain, dt);
            if (supply > capacity) {
                double surplus = supply - capacity;
                double deposited = Math.min(depositionMethod.computeDeposition(surplus, grain, dt), surplus);
                inflow.setMass(g, supply - deposited);
                state.getDepositionFlux(subreach).addMass(g, deposited);
            } else {
                double shortfall = capacity - supply;
                double eroded = Math.min(erosionMethod.computeErosion(shortfall, area, perimeter), shortfall);
                inflow.setMass(g, supply + eroded);
                state.getErosionFlux(subreach).addMass(g, eroded);
            }
        }
    }

    /** The temperature gage's values over the run's time window, missing values as 12.778 degrees C. */
    private double[] loadTemperatureSeries()
    {
        DataEntry entry = ProjectDataRegistry.getGageData().findGage(temperatureGage, GageType.TEMPERATURE_GAGE);
        if (entry == null) {
            ErrorProcessor.notifyError(21904, new Object[] {GageType.TEMPERATURE_GAGE.getDisplayName(),
                    temperatureGage, getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }
        doubleArrayContainer values = new doubleArrayContainer();
        entry.getView().readValuesArray(startTime, endTime, timeInterval, 2, 1, values);
        double[] series = new double[values.length];
        for (int i = 0; i < series.length; i++) {
            series[i] = values.array[i] == -3.4028234663852886E38 ? 12.778 : values.array[i];
        }
        return series;
    }

    /** Ends a run: the routed load and volume series are finished in the reach's unit system, the table closed. */
    public void completeRun()
    {
        if (inflow != null) {
            inflow.clear();
        }
        if (outflow != null) {
            outflow.clear();
        }
        DivertedSedimentSeries series = reach.getSedimentSeriesSafe();
        if (series != null) {
            series.finish(reach.getUnitSystem());
        }
        InflowSeriesSet volume = reach.getSedimentVolumeSeriesSafe();
        if (volume != null) {
            volume.finish(reach.getUnitSystem());
        }
        closeWriter();
    }

    private void closeWriter()
    {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    /** The router's and the deposition limit's parameter checks: the number of errors found. */
    public int validate(BasinModel owner)
    {
        return router.getParameterCount() + depositionMethod.getIndex();
    }

    /** A renamed temperature gage: the reach follows the new name. */
    public int countIssues(String path, String type, GageType category)
    {
        if (category == GageType.TEMPERATURE_GAGE && DataUtil.getNameMatcher().equals(path, temperatureGage)) {
            setTemperatureGage(type);
            return 1;
        }
        return 0;
    }

    /** A removed temperature gage: the reach names none. */
    public int countIssuesBySource(String source, GageType category)
    {
        if (category == GageType.TEMPERATURE_GAGE && DataUtil.getNameMatcher().equals(source, temperatureGage)) {
            setTemperatureGage("");
            return 1;
        }
        return 0;
    }

    public int sumValues(String path, String type, PairedDataType category)
    {
        return 0;
    }

    public int sumValuesBySource(String source, PairedDataType category)
    {
        return 0;
    }

    /* ----------------------------- File ----------------------------- */

    public void applyRecords(List<ParsedLine> records)
    {
        for (ParsedLine line : records) {
            if (line.key.equalsIgnoreCase("SedimentRouteMethod")) {
                setMethod(SedimentMethod.fromName(line.value));
                line.used = true;
            } else if (line.key.equalsIgnoreCase("WaterTemperature")) {
                averageTemperature.parse(line.value, 0);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("UseTemperatureGage")) {
                usesTemperatureGage = line.value.equalsIgnoreCase("Yes");
                line.used = true;
            } else if (line.key.equalsIgnoreCase("TemperatureGage")) {
                temperatureGage = line.value;
                followTemperatureGage();
                line.used = true;
            } else if (line.key.equalsIgnoreCase("BedWidth")) {
                bedWidth.parse(line.value, 0);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("BedDepth")) {
                bedDepth.parse(line.value, 0);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("ActiveLayerFactor")) {
                activeFactor.parse(line.value, 0);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("DepositionLimit")) {
                depositionLimit = DepositionLimit.valueOf(line.value);
                depositionMethod.releaseHandles();
                depositionMethod = createDepositionMethod(depositionLimit);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("DepositionLimitMethod")) {
                // Written by the method object with the limit it stands for.
                line.used = true;
            } else if (line.key.equalsIgnoreCase("ErosionLimit")) {
                erosionLimit = ErosionLimit.valueOf(line.value);
                erosionMethod = createErosionMethod(erosionLimit);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("SedimentScaleFactor")) {
                scaleFactor = Double.parseDouble(line.value);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("SchmidtNumber")) {
                schmidtNumber = Double.parseDouble(line.value);
                line.used = true;
            }
        }
        gradationCurve.readProperties(records);
        router.loadProperties(records);
        // Read after the router, whose grain blocks come first in the file.
        depositionMethod.readParameters(records);
    }

    public void write(PrintWriter out)
    {
        router.printSummary(out);
        if (averageTemperature.isDefined()) {
            out.println("     Water Temperature: " + averageTemperature);
        }
        out.println("     Use Temperature Gage: " + (usesTemperatureGage ? "Yes" : "No"));
        if (gradationCurve.hasCurveName()) {
            gradationCurve.writeCurveName(out);
        }
        if (!temperatureGage.isEmpty()) {
            out.println("     Temperature Gage: " + temperatureGage);
        }
        if (bedWidth.isDefined()) {
            out.println("     Bed Width: " + bedWidth);
        }
        if (bedDepth.isDefined()) {
            out.println("     Bed Depth: " + bedDepth);
        }
        if (activeFactor.isDefined()) {
            out.println("     Active Layer Factor: " + activeFactor);
        }
        out.println("     Deposition Limit: " + depositionLimit.name());
        out.println("     Erosion Limit: " + erosionLimit.name());
        depositionMethod.write(out);
        out.println("     Sediment Scale Factor: " + scaleFactor);
        out.println("     Schmidt Number: " + schmidtNumber);
    }

    /*
     * The forms the reach tables and sediment editors use: the temperature source (gage time
     * series or average value), the bed width, bed depth and active layer factor, and the limits.
     */

    public String getTimeSeriesName()
    {
        return getTemperatureGage();
    }

    public ParameterValue getTemperatureAverage()
    {
        return getAverageTemperature();
    }

    public ParameterValue getAverage()
    {
        return getAverageTemperature();
    }

    public ParameterValue getAverageValue()
    {
        return getAverageTemperature();
    }

    public ParameterValue getAverageDepth()
    {
        return getAverageTemperature();
    }

    public ParameterValue getEffectiveDepth()
    {
        return getAverageTemperature();
    }

    public int setTemperatureAverage(String text)
    {
        return setAverageTemperature(text);
    }

    public int setTemperature(String text)
    {
        return setAverageTemperature(text);
    }

    public int setEffectiveDepth(String text)
    {
        return setAverageTemperature(text);
    }

    public boolean isTemperatureFromGage()
    {
        return usesTemperatureGage();
    }

    public boolean isTimeSeries()
    {
        return usesTemperatureGage();
    }

    public boolean isUseTimeSeries()
    {
        return usesTemperatureGage();
    }

    public boolean usesTimeSeries()
    {
        return usesTemperatureGage();
    }

    public boolean usesTemperatureTimeSeries()
    {
        return usesTemperatureGage();
    }

    public boolean usesTemperatureSeries()
    {
        return usesTemperatureGage();
    }

    public void setTemperatureFromGage(boolean uses)
    {
        setUsesTemperatureGage(uses);
    }

    public void setUseTimeSeries(boolean uses)
    {
        setUsesTemperatureGage(uses);
    }

    public void setTimeSeries(boolean uses)
    {
        setUsesTemperatureGage(uses);
    }

    public void setUseTemperatureTimeSeries(boolean uses)
    {
        setUsesTemperatureGage(uses);
    }

    public ParameterValue getFirstParameter()
    {
        return getBedWidth();
    }

    public ParameterValue getFirstExtraValue()
    {
        return getBedWidth();
    }

    public ParameterValue getValueP()
    {
        return getBedWidth();
    }

    public ParameterValue getSecondParameter()
    {
        return getBedDepth();
    }

    public ParameterValue getSecondExtraValue()
    {
        return getBedDepth();
    }

    public ParameterValue getValueO()
    {
        return getBedDepth();
    }

    public ParameterValue getThirdParameter()
    {
        return getActiveFactor();
    }

    public ParameterValue getThirdExtraValue()
    {
        return getActiveFactor();
    }

    public ParameterValue getValueQ()
    {
        return getActiveFactor();
    }

    public ParameterValue getActiveBedFactor()
    {
        return getActiveFactor();
    }

    public ParameterValue getActiveLayerFactor()
    {
        return getActiveFactor();
    }

    public int setActiveBedFactor(String text)
    {
        return setActiveFactor(text);
    }

    public int setActiveLayerFactor(String text)
    {
        return setActiveFactor(text);
    }

    public ErosionLimit getErosionLimitParameter()
    {
        return getErosionLimit();
    }

    public ErosionLimit getErosionLimitSetting()
    {
        return getErosionLimit();
    }

    public ErosionLimit getErosionOption()
    {
        return getErosionLimit();
    }

    public ErosionLimit getErosion()
    {
        return getErosionLimit();
    }

    public DepositionLimit getDepositionLimitParameter()
    {
        return getDepositionLimit();
    }

    public DepositionLimit getDepositionLimitSetting()
    {
        return getDepositionLimit();
    }

    public DepositionLimit getDepositionOption()
    {
        return getDepositionLimit();
    }

    public DepositionLimit getDeposition()
    {
        return getDepositionLimit();
    }
}
