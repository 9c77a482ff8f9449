/*
 * Routes a reach by the Muskingum-Cunge method. Six parameters (index flow, index celerity, invert
 * elevation, subreach count, route time step and initial outflow) are held per basin, copied from
 * static templates, and set from text, from doubles or from parsed command lines. finishRoute must
 * run before routeFlow and prepareModel: it picks the index celerity, derives the space and time
 * steps from the space-time method, counts the stations and builds the ReachRouter. routeFlow then
 * seeds the stations' starting flows, and prepareModel advances the router step by step and stores
 * its result as the outflow. Stage and velocity series are kept alongside the outflow and follow
 * its path names, time window and units.
 */
package hms.model.basin.routing;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.data.DataUtil;
import hms.model.data.FlowSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Muskingum-Cunge routing of a reach: the channel (see Route.getChannel) gives the hydraulics, the
 * index flow or index celerity fixes the space and time steps, and ReachRouter solves the
 * Muskingum-Cunge equations station by station.
 */
public class MuskingumCungeRoute extends Route {

    /**
     * Each template is copied with the basin's index by the constructor, and with a requested
     * precision by createParameter.
     */
    private static final ModelParameter indexFlowTemplate = new ModelParameter(
            RouteParameter.INDEX_FLOW,
            new ParameterValue(0.0, 200000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

    private static final ModelParameter indexCelerityTemplate = new ModelParameter(
            RouteParameter.INDEX_CELERITY,
            new ParameterValue(0.0, 100.0, 4, UnitDimension.LENGTH_MEDIUM, "M/S", "FT/S"));

    private static final ModelParameter invertElevTemplate = new ModelParameter(
            RouteParameter.INVERT_ELEV,
            new ParameterValue(-1000.0, 10000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));

    private static final ModelParameter subreachesTemplate = new ModelParameter(
            RouteParameter.NUMBER_SUBREACHES,
            new ParameterValue(1.0, 1000.0, 0, UnitDimension.NON_DIMENSIONAL, "", ""),
            true);

    /**
     * The route time step is held in minutes under both unit systems; getSubinterval and
     * setSubinterval convert to and from seconds.
     */
    private static final ModelParameter routeTimeStepTemplate = new ModelParameter(
            RouteParameter.ROUTE_TIME_STEP,
            new ParameterValue(0.01, 1440.0, 4, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN"));

    private static final ModelParameter initialOutflowTemplate = new ModelParameter(
            RouteParameter.INITIAL_OUTFLOW,
            new ParameterValue(0.0, 200000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

    /**
     * createParameter searches this list in insertion order, so the first template whose type name
     * matches is the one copied.
     */
    private static final List<Parameter<?>> templates = new ArrayList<>();

    static {
        templates.add(indexFlowTemplate);
        templates.add(indexCelerityTemplate);
        templates.add(invertElevTemplate);
        templates.add(subreachesTemplate);
        templates.add(routeTimeStepTemplate);
        templates.add(initialOutflowTemplate);
    }

    /**
     * Most courant iterations ReachRouter makes when it picks a variable step.
     */
    private static final int MAX_COURANT_ITERATIONS = 20;

    private final ModelParameter indexFlowParam;
    private final ModelParameter indexCelerityParam;
    private final ModelParameter invertElevParam;
    private final ModelParameter subreachesParam;
    private final ModelParameter routeTimeStepParam;

    /**
     * A new route starts with the index flow and automatic space and time steps; the copy
     * constructor, applyDataSource and applyCommands overwrite these choices.
     */
    private IndexParamType indexParamType = IndexParamType.INDEX_FLOW;
    private SpaceTimeMethod spaceTimeMethod = SpaceTimeMethod.AUTO_DX_DT;

    /**
     * Built by finishRoute and cleared by dispose, so routeFlow and prepareModel need finishRoute
     * to have run first.
     */
    private ReachRouter router;

    /**
     * Number of computation stations, both reach ends included; set by finishRoute.
     */
    private int stationCount = 2;

    /**
     * Created lazily by getStageSeries and getVelocitySeries; read them through those getters,
     * which never return null.
     */
    private SimulationTimeSeries stageSeries;
    private SimulationTimeSeries velocitySeries;

    public MuskingumCungeRoute(BasinModel basin,
                               SimulationTimeSeries inputSeries,
                               SimulationTimeSeries outputSeries) {
        super(basin, inputSeries, outputSeries);

        int index = basin.getIndex();
        // Each parameter is a fresh copy of its template tied to this basin's index; the initial
        // outflow goes into the base element, which getElement returns.
        indexFlowParam = new ModelParameter(indexFlowTemplate, index);
        indexCelerityParam = new ModelParameter(indexCelerityTemplate, index);
        invertElevParam = new ModelParameter(invertElevTemplate, index);
        subreachesParam = new ModelParameter(subreachesTemplate, index);
        routeTimeStepParam = new ModelParameter(routeTimeStepTemplate, index);
        element = new ModelParameter(initialOutflowTemplate, index);
    }

    public MuskingumCungeRoute(MuskingumCungeRoute srcRoute,
                               BasinModel basin,
                               SimulationTimeSeries inputSeries,
                               SimulationTimeSeries outputSeries) {
        super(srcRoute, basin, inputSeries, outputSeries);

        // The copy takes new copies of the source's parameters and method choices but no router,
        // so finishRoute must still run on it before routing.
        indexFlowParam = new ModelParameter(srcRoute.indexFlowParam);
        indexCelerityParam = new ModelParameter(srcRoute.indexCelerityParam);
        invertElevParam = new ModelParameter(srcRoute.invertElevParam);
        subreachesParam = new ModelParameter(srcRoute.subreachesParam);
        routeTimeStepParam = new ModelParameter(srcRoute.routeTimeStepParam);
        element = new ModelParameter(srcRoute.getElement());
        indexParamType = srcRoute.indexParamType;
        spaceTimeMethod = srcRoute.spaceTimeMethod;
    }

    @Override
    public void dispose() {
        // After dispose the route needs finishRoute again before it can route.
        router = null;
        super.dispose();
    }

    @Override
    public RouteMethod getMethod() {
        return RouteMethod.MUSKINGUM_CUNGE;
    }

    /** True for a loss method the reach cannot take, as each route reports: its channel takes none, constant and percolation. */
    @Override
    public boolean rejectsLoss(BasinFlag basinMethod) {
        return !NormalDepthRoute.isSupportedMethod(basinMethod);
    }

    public IndexParamType getIndexParamType() {
        return indexParamType;
    }

    public void setIndexParamType(IndexParamType type) {
        indexParamType = type;
        setModified(true);
    }

    public SpaceTimeMethod getSpaceTimeMethod() {
        return spaceTimeMethod;
    }

    public void setSpaceTimeMethod(SpaceTimeMethod method) {
        spaceTimeMethod = method;
        setModified(true);
    }

    /**
     * The time step is chosen by the courant check unless both space and time steps are given.
     */
    public boolean isVariableTimeStep() {
        return !SpaceTimeMethod.SPEC_DX_DT.equals(spaceTimeMethod);
    }

    public ParameterValue getIndexFlowRange() {
        // Each range getter returns a new ParameterValue built from the stored one while the
        // route's lock is held.
        return copyOf(indexFlowParam);
    }

    public ParameterValue getCelerityRange() {
        return copyOf(indexCelerityParam);
    }

    public ParameterValue getInvertElevRange() {
        return copyOf(invertElevParam);
    }

    public ParameterValue getSubreachesRange() {
        return copyOf(subreachesParam);
    }

    public ParameterValue getRouteTimeStepRange() {
        return copyOf(routeTimeStepParam);
    }

    public ParameterValue getIndexFlow() {
        // These plain getters return the same copies as the range getters.
        return getIndexFlowRange();
    }

    public ParameterValue getIndexCelerity() {
        return getCelerityRange();
    }

    public ParameterValue getInvert() {
        return getInvertElevRange();
    }

    public ParameterValue getSubreaches() {
        return getSubreachesRange();
    }

    public ModelParameter getInitialCondition() {
        return getElement();
    }

    public int setIndexFlow(String text) {
        // Each text setter parses into one parameter through applyString and returns that call's
        // result code.
        return applyString(indexFlowParam, text);
    }

    public int setIndexCelerity(String text) {
        return applyString(indexCelerityParam, text);
    }

    public int setInvert(String text) {
        return applyString(invertElevParam, text);
    }

    public int setSubreaches(String text) {
        return applyString(subreachesParam, text);
    }

    /**
     * The computation subinterval in seconds: the route time step, which is held in minutes.
     */
    public ParameterValue getSubinterval() {
        ParameterValue minutes = getRouteTimeStepRange();
        // An unset step yields an empty ParameterValue rather than zero. Example: a route time
        // step of 2.5 minutes gives 150 seconds.
        if (!minutes.hasValue()) {
            return new ParameterValue();
        }
        return new ParameterValue(minutes.getHecValue().value() * 60.0);
    }

    /** Sets the route time step from its text in minutes, as getRouteTimeStepRange shows it. */
    public int setSubInterval(String text) {
        return applyString(routeTimeStepParam, text);
    }

    /**
     * Sets the route time step from a subinterval given in seconds.
     */
    public int setSubinterval(HecDouble seconds) {
        // Example: 300 seconds is stored as 5 minutes.
        return applyDouble(routeTimeStepParam, new HecDouble(seconds.value() / 60.0));
    }

    public int setInitialDischarge(String text) {
        // Alias that delegates to the base setInitialOutflow.
        return setInitialOutflow(text);
    }

    public IndexMethod getIndexMethod() {
        // Maps by constant name, so IndexMethod and IndexParamType must share names; a name
        // missing from the other enum makes valueOf throw IllegalArgumentException.
        return IndexMethod.valueOf(getIndexParamType().name());
    }

    public void setIndexMethod(IndexMethod method) {
        setIndexParamType(IndexParamType.valueOf(method.name()));
    }

    private ParameterValue copyOf(ModelParameter p) {
        // The copy is taken under the route's lock, so it is not read while another holder of the
        // same lock is changing the parameter.
        lock.lock();
        try {
            return new ParameterValue(p.getParams());
        } finally {
            lock.unlock();
        }
    }

    protected SimulationTimeSeries getStageSeries() {
        if (stageSeries == null) {
            // Built on first use with a metre/foot unit conversion and marked as simulated stage;
            // the velocity series below is built the same way as a FlowSeries.
            double metersFeetFactor = UnitConversion.conversionFactor(100, 200);
            stageSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, new UnitConversion("M", "FT", metersFeetFactor));
            stageSeries.setRecordType(SeriesKind.STAGE_SIM);
        }
        return stageSeries;
    }

    protected SimulationTimeSeries getVelocitySeries() {
        if (velocitySeries == null) {
            double metersFeetFactor = UnitConversion.conversionFactor(100, 200);
            velocitySeries = new FlowSeries(DssDataType.INST_VAL, 2, new UnitConversion("M/S", "FT/S", metersFeetFactor));
            velocitySeries.setRecordType(SeriesKind.FLOW_VELOCITY);
        }
        return velocitySeries;
    }

    /** The stage and velocity series are named, windowed and listed as NormalDepthRoute's. */
    @Override
    public void onTextUpdate(String project, String basin, String desc) {
        super.onTextUpdate(project, basin, desc);
        // Both series share the outflow's project, basin and description but carry their own data
        // type in the path.
        getStageSeries().setPathParts(project, basin, DataUtil.getStageSim(), desc);
        getVelocitySeries().setPathParts(project, basin, DataUtil.getFlowVelocity(), desc);
        // The velocity copies the stage's window only once the stage has a start time, so a series
        // with no window is never copied over.
        if (getStageSeries().getStartTime() != null) {
            getVelocitySeries().setTimeWindow(getStageSeries().getStartTime(), getStageSeries().getEndTime(), getStageSeries().getInterval());
        }
    }

    @Override
    public void onTimeWindowUpdate(LocalDateTime startTime, LocalDateTime endTime, int interval) {
        super.onTimeWindowUpdate(startTime, endTime, interval);
        getStageSeries().setTimeWindow(startTime, endTime, interval);
        getVelocitySeries().setTimeWindow(startTime, endTime, interval);
    }

    /** The stage is reported only when an invert elevation is defined; velocity always. */
    @Override
    public List<HmsTimeSeries> getTimeSeries() {
        List<HmsTimeSeries> values = super.getTimeSeries();
        if (invertElevParam.getParams().isDefined()) {
            HmsTimeSeries stage = getStageSeries().toTimeSeries();
            stage.setDataState(SeriesType.fromKind(SeriesKind.STAGE_SIM));
            values.add(stage);
        }
        HmsTimeSeries velocity = getVelocitySeries().toTimeSeries();
        velocity.setDataState(SeriesType.fromKind(SeriesKind.FLOW_VELOCITY));
        values.add(velocity);
        return values;
    }

    /** The index flow and celerity and the invert are typed in the reach's units too. */
    @Override
    public void setUnitSystem(int unitSystem) {
        super.setUnitSystem(unitSystem);
        indexFlowParam.setUnitSystem(unitSystem);
        indexCelerityParam.setUnitSystem(unitSystem);
        invertElevParam.setUnitSystem(unitSystem);
    }

    @Override
    public int validate() {
        // Adds this reach's errors to the count from the base checks, each reported with the
        // basin's name as context.
        int errCnt = super.validate();

        Object[] eContext = {getBasin().getName()};
        // The index sets the space and time steps; with both specified it is not asked for.
        ModelParameter index = IndexParamType.INDEX_CELERITY.equals(indexParamType) ? indexCelerityParam : indexFlowParam;
        ParameterValue v = index.getParams();
        // Example: an index flow of 0 with automatic steps is reported, since the value must be
        // valid, have a range code of zero and be above zero. With both steps specified the index
        // is not checked.
        if (!SpaceTimeMethod.SPEC_DX_DT.equals(spaceTimeMethod) && (!v.isValid() || v.getRangeCode() != 0 || v.getHecValue().value() <= 0.0)) {
            reportError(41160, eContext, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCnt++;
        }
        // Without a channel, finishRoute cannot read the length or celerity, so a missing channel
        // counts as an error.
        if (getChannel() == null) {
            reportError(41161, eContext, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCnt++;
        }
        return errCnt;
    }

    /**
     * The reach length in meters, read from the channel.
     */
    private double getReachLength() {
        // Asks the channel for its LENGTH through an empty parameter and returns the answer's
        // metric value.
        ParameterValue length = getChannel().getParameterValue(
                new ModelParameter(ChannelParameter.LENGTH, new ParameterValue()));
        return length.getMetricValue().value();
    }

    @Override
    public void finishRoute() {
        super.finishRoute();
        // ReachRouter stores the stage and velocity in SI; they are written in the basin's units.
        getStageSeries().setResultsManager(getProject().getResultsManager());
        getVelocitySeries().setResultsManager(getProject().getResultsManager());
        getStageSeries().setOutputUnitSystem(getUnitSystem());
        getVelocitySeries().setOutputUnitSystem(getUnitSystem());

        BasinElement channel = getChannel();
        // The simulation interval in seconds, which caps dt in both automatic methods; for example
        // a 60-minute interval gives 3600 s.
        double intervalSeconds = getProject().getIntervalMinutes() * 60.0d;
        double length = getReachLength();

        // The index celerity is given, or taken from the channel at the depth of the index flow.
        double celerity;
        if (IndexParamType.INDEX_CELERITY.equals(indexParamType)) {
            celerity = indexCelerityParam.getParams().getMetricValue().value();
        } else {
            // Passes the index flow in metric units to getDepthFromStorage, then clamps the depth
            // at zero before the channel turns it into a celerity.
            double depth = Math.max(channel.getDepthFromStorage(indexFlowParam.getParams().getMetricValue().value()), 0.0);
            celerity = channel.getCelerity(depth);
        }

        double dx;
        double dt;
        switch (spaceTimeMethod) {
            case SPEC_DX_AUTO_DT:
                // Example: a 10000 m reach with 5 subreaches gives dx 2000 m; at 2 m/s, dt is
                // min(3600, 1000) = 1000 s. With zero celerity, dt falls back to the interval.
                dx = length / subreachesParam.getParams().getHecValue().value();
                dt = (celerity > 0.0) ? Math.min(intervalSeconds, dx / celerity) : intervalSeconds;
                break;

            case SPEC_DX_DT:
                dx = length / subreachesParam.getParams().getHecValue().value();
                // The route time step is used as given, converted from minutes to seconds, and is
                // not capped by the simulation interval.
                dt = routeTimeStepParam.getParams().getHecValue().value() * 60.0d;
                break;

            default:
                // Automatic: the time step is a twentieth of the travel time (at most the
                // simulation interval), and the space step the distance the wave covers in it.
                double travel = (celerity > 0.0) ? length / celerity : intervalSeconds;
                dt = Math.min(intervalSeconds, travel / 20.0d);
                dx = (celerity > 0.0) ? celerity * dt : length;
                break;
        }

        // Stations are segments plus one, never fewer than 2, and dx is floored at 1e-6 so the
        // division cannot be by zero. Example: 10000 m / 500 m rounds to 20 segments, giving 21
        // stations.
        stationCount = Math.max(2, (int) Math.round(length / Math.max(dx, 1e-6)) + 1);

        // A new router is built on every finishRoute, starting at the project's start time, with
        // the channel as its routing method and the basin loss as its state callback.
        router = new ReachRouter(this);
        router.setTime(getProject().getStartTime().getLocalDateTime());
        router.setRoutingMethod(channel);
        router.setStateCallback(getBasin().getLoss());
        // the router takes the loss in each subreach: each takes its share, as the other routes' do
        getBasin().getLoss().setTimeStepFactor(stationCount - 1);
        router.setMaxIterations(MAX_COURANT_ITERATIONS);
        // The stations are laid out from the length and count first; dt then bounds the router's
        // step.
        router.initialize(length, stationCount);
        router.setMaxStep(dt);
    }

    @Override
    public int getIterationCount() {
        // Reports the station count set by finishRoute.
        return stationCount;
    }

    @Override
    public void routeFlow(TimeStep time, boolean retainState) {
        // Only the inflow at the start of the step is needed to seed the stations.
        double inflowAtStart = getInflow().getValueAt(time);
        double[] flows = new double[stationCount];

        VariableType varType = getInitialVariable();
        switch (varType) {
            case SPECIFIED_OUTFLOW: {
                // The stations ramp linearly from the inflow to the specified outflow.
                double outflowAtStart = getElementValues().getSiValue().value();
                for (int i = 0; i < stationCount; i++) {
                    // Example: an inflow of 10, an outflow of 30 and 5 stations give 10, 15, 20,
                    // 25, 30. stationCount is at least 2, so the divisor is never zero.
                    flows[i] = inflowAtStart + (outflowAtStart - inflowAtStart) * i / (stationCount - 1);
                }
                break;
            }

            case COMBINED_INFLOW:
                // Every station starts at the inflow.
                java.util.Arrays.fill(flows, inflowAtStart);
                break;

            default:
                // Any other initial variable stops routing with IllegalArgumentException.
                throw new IllegalArgumentException("Unknown initial variable = " + varType.toString());
        }

        // One loss per segment, none at the start.
        router.setInitialArrays(flows, new double[stationCount - 1]);
        // The last station's starting flow becomes the outflow at this time.
        getOutflow().setValue(time, flows[stationCount - 1]);
    }

    @Override
    public double computeStorageAt(TimeStep time) {
        return getOutflow().getValueAt(time);
    }

    @Override
    public void prepareModel(TimeStep time) {
        // The router gets the inflow at and after the step and routes across it; its getInflow
        // value is then stored as the outflow after the step.
        router.updateOutflow(getInflow().getValueAt(time), getInflow().getValueAfter(time));
        router.route(time);
        getOutflow().setValueAfter(time, router.getInflow());
    }

    @Override
    public void resetState() {
        super.resetState();
        // The router is null until finishRoute runs, so warnings are reported only once one
        // exists.
        if (router != null) {
            router.reportWarnings();
        }
        // Both series refresh their buffers on every reset, whether or not a router exists.
        getStageSeries().refreshBuffer();
        getVelocitySeries().refreshBuffer();
    }

    @Override
    public synchronized void applyDataSource(Route r) {
        // A source of any other method is ignored entirely, base fields included, because
        // super.applyDataSource sits inside this check.
        if (r.getMethod().equals(RouteMethod.MUSKINGUM_CUNGE)) {
            MuskingumCungeRoute src = (MuskingumCungeRoute) r;
            applyDouble(indexFlowParam, src.getIndexFlowRange().asHecDouble());
            applyDouble(indexCelerityParam, src.getCelerityRange().asHecDouble());
            applyDouble(invertElevParam, src.getInvertElevRange().asHecDouble());
            applyDouble(subreachesParam, src.getSubreachesRange().asHecDouble());
            applyDouble(routeTimeStepParam, src.getRouteTimeStepRange().asHecDouble());
            // The two method choices are copied straight across, alongside the five parameter
            // values above.
            indexParamType = src.indexParamType;
            spaceTimeMethod = src.spaceTimeMethod;

            super.applyDataSource(r);
        }
    }

    @Override
    public synchronized void printDetails(PrintWriter writer) {
        super.printDetails(writer);

        // Writes both method choices, then every active parameter except the initial outflow
        // element.
        writer.println("     Index Method: " + indexParamType);
        writer.println("     Space Time Method: " + spaceTimeMethod);
        for (ModelParameter p : getElements()) {
            if (p != getElement()) {
                p.writeSummary(writer);
            }
        }
    }

    @Override
    public int printSummary(PrintWriter writer) {
        int errors = super.printSummary(writer);
        // A nonzero error count from the base summary is returned without writing the end marker.
        if (errors != 0) {
            return errors;
        }
        writer.println("  End Route:");
        return 0;
    }

    @Override
    public void applyCommands(List<ParsedLine> list) {
        super.applyCommands(list);

        ParameterValue paramValue = new ParameterValue();
        for (ParsedLine line : list) {
            // Lines the base class already used are skipped, and each line handled here is marked
            // used.
            if (line.used) {
                continue;
            }

            if (line.key.compareToIgnoreCase("IndexMethod") == 0) {
                line.used = true;
                indexParamType = IndexParamType.fromInternalName(line.value);
                continue;
            }
            if (line.key.compareToIgnoreCase("SpaceTimeMethod") == 0) {
                line.used = true;
                spaceTimeMethod = SpaceTimeMethod.fromInternalName(line.value);
                continue;
            }

            RouteParameter p = RouteParameter.fromNoBlanksName(line.key);
            // Keys that name no RouteParameter are left unused.
            if (p == null || p == RouteParameter.UNDEFINED) {
                continue;
            }
            line.used = true;
            // One ParameterValue is reused for every line, and parseValue refills it before each
            // setValue. A RouteParameter with no field in paramFor makes setValue throw.
            paramValue.parseValue(line.value, 2);
            setValue(p, paramValue.asHecDouble());
        }
    }

    @Override
    public int parseBlock(String method, List<ParsedLine> list) {
        // Sets the route type from the method name and reads the block through its end; this
        // always returns 0.
        setRouteType(RouteMethod.fromInternalName(method));
        processEndRoute(list);
        return 0;
    }

    @Override
    protected void commitChange(Parameter<?> parameter) {
        // Applies the change through the base, then, only for the initial outflow, hands each
        // listener from copyListeners the same new ParameterValue.
        super.applyChange(parameter);

        ParameterValue pValue = new ParameterValue((ParameterValue) parameter.getValue());
        if (parameter.getOwner() == RouteParameter.INITIAL_OUTFLOW) {
            for (RouteObserver iface : copyListeners()) {
                iface.onUpdate(pValue);
            }
        }
    }

    private ModelParameter paramFor(RouteParameter p) {
        // Maps each RouteParameter to the field that holds it; the initial outflow is the base
        // element, and any other constant throws IllegalArgumentException.
        switch (p) {
            case INDEX_FLOW:
                return indexFlowParam;
            case INDEX_CELERITY:
                return indexCelerityParam;
            case INVERT_ELEV:
                return invertElevParam;
            case NUMBER_SUBREACHES:
                return subreachesParam;
            case ROUTE_TIME_STEP:
                return routeTimeStepParam;
            case INITIAL_OUTFLOW:
                return getElement();
            default:
                throw new IllegalArgumentException("parameter type = " + p);
        }
    }

    private int setValue(RouteParameter p, HecDouble value) {
        return applyDouble(paramFor(p), value);
    }

    @Override
    public int setValueFromDouble(Parameter<?> parameter, HecDouble value) {
        // Returns 1 when the owner is a RouteParameter and 0 otherwise; applyDouble's own result
        // code is dropped.
        if (parameter.getOwner() instanceof RouteParameter) {
            setValue((RouteParameter) parameter.getOwner(), value);
            return 1;
        }
        return 0;
    }

    @Override
    public ParameterValue getComputedValue(Parameter<?> parameter) {
        if (parameter.getOwner() instanceof RouteParameter) {
            // Owners that are not route parameters get an empty ParameterValue.
            return copyOf(paramFor((RouteParameter) parameter.getOwner()));
        }
        return new ParameterValue();
    }

    @Override
    public ParameterOwner attachTo(ModelParameter param) {
        // Claims only parameters owned by a RouteParameter.
        return (param.getOwner() instanceof RouteParameter) ? this : null;
    }

    @Override
    public List<ModelParameter> getInputElements() {
        // Inputs, outputs and targets all come from getElements, so they follow the current index
        // and space-time choices.
        return getElements();
    }

    @Override
    public List<ModelParameter> getOutputElements() {
        return getElements();
    }

    @Override
    public List<Parameter<?>> getTargets() {
        return new ArrayList<Parameter<?>>(getElements());
    }

    /**
     * The index parameter in use, the invert elevation, the space and time steps the space-time
     * method asks for, and the initial outflow when it is the chosen initial condition.
     */
    @Override
    public List<ModelParameter> getElements() {
        List<ModelParameter> list = new ArrayList<ModelParameter>();
        // Example: index celerity with SPEC_DX_AUTO_DT and a combined-inflow start lists the
        // celerity, the invert and the subreaches.
        list.add(IndexParamType.INDEX_CELERITY.equals(indexParamType) ? indexCelerityParam : indexFlowParam);
        list.add(invertElevParam);
        // Subreaches are listed for both methods that specify dx; the route time step only when
        // both dx and dt are specified.
        if (!SpaceTimeMethod.AUTO_DX_DT.equals(spaceTimeMethod)) {
            list.add(subreachesParam);
        }
        if (SpaceTimeMethod.SPEC_DX_DT.equals(spaceTimeMethod)) {
            list.add(routeTimeStepParam);
        }
        if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
            list.add(getElement());
        }
        return list;
    }

    @Override
    public ParameterBounds toLocalValue(ModelParameter parameter) {
        ParameterBounds bounds = new ParameterBounds(getComputedValue(parameter));
        bounds.setPrimaryValue(0.001, 3);
        return bounds;
    }

    /**
     * The type name is matched case-insensitively, and a matching template is copied with the
     * given precision. If nothing matches, IllegalArgumentException is thrown.
     */
    public static Parameter<?> createParameter(String type, int precision) {
        for (Parameter<?> p : templates) {
            if (p.getTypeName().equalsIgnoreCase(type) && p instanceof ModelParameter) {
                return new ModelParameter((ModelParameter) p, precision);
            }
        }
        throw new IllegalArgumentException(type + " is not a valid Muskingum Cunge parameter");
    }
}
