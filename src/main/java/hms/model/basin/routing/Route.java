package hms.model.basin.routing;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.ValueFilter;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.data.HmsTimeSeries;
import hms.model.data.DataSource2;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * Base class for reach routing. Subclasses supply the method, the parameters and the per-step
 * routing. This class holds the channel, the initial-condition choice and the listener list, and
 * manages how changes are published.
 */
@JsonPropertyOrder({
    "method",
    "channel",
    "initialVariable",
    "spaceTimeMethod",
    "indexParameterType",
    "indexFlow",
    "maximumRouteStepIterations"
})
@JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = ValueFilter.class)
public abstract class Route implements ParameterOwner {

    // The logger is declared but this class never writes to it.
    private static final Logger logger = Logger.getLogger(Route.class.getName());

    /**
     * containing basin model
     */
    protected BasinModel basin;

    /**
     * Modelable element storing routing values
     */
    protected ModelParameter element;

    /**
     * initial condition variable
     */
    private VariableType initialVariable;

    /**
     * inflow series
     */
    private SimulationTimeSeries inflow;

    /**
     * outflow series
     */
    private SimulationTimeSeries outflow;

    /**
     * flow buffer.
     */
    private double[] flows;

    /**
     * Cached channel data.
     */
    private ChannelData channelData;

    /**
     * hydraulic reach/channel.
     */
    private BasinElement channel;

    /**
     * Routing method.
     */
    private RouteMethod routeType;

    /**
     * true if this route has been modified, otherwise false.
     */
    private boolean modified;

    /**
     * true if this route is enabled, otherwise false.
     */
    private boolean enabled;

    /**
     * routing lock
     */
    ReentrantLock lock;

    // list of route event listeners
    final List<RouteObserver> listeners;

    /**
     * construct a route object with the specified inflow/outflow objects.
     */
    public Route(final BasinModel basinModel, final SimulationTimeSeries inflowSeries, final SimulationTimeSeries outflowSeries) {

        // A new route starts with no channel and no flow buffer, the UNSPECIFIED_ROUTE type and
        // COMBINED_INFLOW as the initial variable. It is enabled and not modified.
        this.basin = basinModel;
        this.initialVariable = VariableType.COMBINED_INFLOW;
        this.inflow = inflowSeries;
        this.outflow = outflowSeries;
        this.flows = null;
        this.channelData = null;
        this.routeType = RouteMethod.UNSPECIFIED_ROUTE;
        this.modified = false;
        this.enabled = true;
        this.lock = new ReentrantLock();
        this.listeners = new ArrayList<>();
    }

    /**
     * Copy constructor; copies the initial variable and channel of the incoming route object.
     */
    public Route(
        final Route other,
        final BasinModel basinModel,
        final SimulationTimeSeries inflowSeries,
        final SimulationTimeSeries outflowSeries) {

        // The copy shares the caller's basin and series, not those of the other route. The channel
        // is rebuilt as a fresh object that refers back to this route.
        this.basin = basinModel;
        this.initialVariable = other.getInitialVariable();
        this.inflow = inflowSeries;
        this.outflow = outflowSeries;
        this.channelData = null;
        this.routeType = RouteMethod.UNSPECIFIED_ROUTE;
        this.modified = false;
        this.enabled = true;
        this.lock = new ReentrantLock();
        this.listeners = new ArrayList<>();
        // This runs last because replaceChannel takes the lock, which is created a few lines
        // above, and calls getMethod, which subclasses may override.
        replaceChannel(other.getChannel());
    }

    // Releases references so the route can be collected. A later call that reaches basin, inflow
    // or outflow will fail with a NullPointerException.
    public void dispose() {

        basin = null;
        inflow = null;
        outflow = null;
        flows = null;

        // detach listeners.
        if ( listeners != null && listeners.size() > 0) {
            synchronized (listeners) {
                // Listeners are detached from a snapshot, so a detach that calls removeListener
                // does not change the list being iterated.
                List<RouteObserver> list = new ArrayList<>(listeners);

                for(RouteObserver o : list) {
                    o.detach();
                }
                listeners.clear();
            }
        }

        // The channel field keeps its reference after dispose, so getChannel still returns the
        // disposed object.
        if ( channel != null ) {
            channel.notifyListeners();
        }
    }

    public void addListener(RouteObserver observer) {
        synchronized (listeners) {
            listeners.add(observer);
        }
    }

    public void removeListener(RouteObserver observer) {
        synchronized (listeners) {
            listeners.remove(observer);
        }
    }

    protected List<RouteObserver> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    // The basin is told about the parameter first, then routeChanged runs and listeners get
    // onInit.
    protected void applyChange(Parameter<?> property) {
        getBasin().notifyParameterChanged(property);
        notifyChanged();
    }

    // Listeners are called outside the synchronized block, so a listener may add or remove
    // listeners without a ConcurrentModificationException.
    protected void notifyChanged() {

        basin.notifyRouteChanged();

        // notify listeners of changes.
        List<RouteObserver> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }

        for (RouteObserver listener : list) {
            listener.onInit();
        }
    }

    // Listeners first receive onInit through notifyChanged, then onTypeChange with the new value.
    protected void notifyInitialVariableChanged(VariableType newValue) {

        notifyChanged();

        List<RouteObserver> list = copyListeners();

        for (RouteObserver obs : list) {
            obs.onTypeChange(newValue);
        }
    }

    /**
     * validate route data.
     *
     * @return number of errors encountered.
     */
    public int countValidationErrors(final String startDate, final PairedDataType type) {

        int errorCount = 0;

        if (channel != null) {
            errorCount = errorCount + channel.countValidationErrors(startDate, type);
        }

        return errorCount;
    }

    /**
     * validate route data.
     *
     * @return number of errors encountered.
     */
    public int countValidationErrors(final String startDate, final String endDate, final PairedDataType type) {

        int errorCount = 0;

        if (channel != null) {
            errorCount = errorCount + channel.countValidationErrors(startDate, endDate, type);
        }

        return errorCount;
    }

    @JsonIgnore
    public BasinModel getBasin() {
        return basin;
    }

    protected ReachFlowEvent getStorageModel() {
        return getBasin().getReachFlowEvent();
    }

    @JsonGetter("initialVariable")
    public VariableType getInitialVariable() {
        return initialVariable;
    }

    /**
     * Sets the initial variable in the current routing object.
     *
     * @param newValue the new initial variable
     */
    public void setInitialVariable(VariableType newValue) {

        // The change flag is set under the lock, but notification runs after unlock, so listeners
        // never run while this route's lock is held.
        boolean notify = false;
        lock.lock();
        try {
            // A null newValue is stored, since equals returns false for null. Calling with the
            // current value does nothing and sends no notification.
            if ( ! this.initialVariable.equals(newValue) ) {
                this.initialVariable = newValue;
                notify = true;
            }

        } finally {
            lock.unlock();

            if ( notify ) {
                notifyInitialVariableChanged(this.initialVariable);
            }
        }
    }

    /**
     * Returns the element parameter associated with this routing object.
     *
     * @return ModelParameter instance.
     */
    public ModelParameter getElement() {
        lock.lock();
        try {
            return this.element;
        } finally {
            lock.unlock();
        }
    }

    /**
     * return ModelParameter values.
     *
     * @return a copy of the values associated with the element.
     */
    @JsonIgnore
    public ParameterValue getElementValues() {

        lock.lock();

        try {
            // A new ParameterValue is returned, so callers cannot change the element through it.
            // This throws a NullPointerException if no element has been set.
            return new ParameterValue(getElement().getCurrentValue());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the responding element value (e.g. - flow) in the current routing object.
     *
     * @param newValue contains the new value to apply.
     * @return 0 if the value is unchanged, otherwise the result of setting it.
     */
    public int updateValue(HecDouble newValue) {
        lock.lock();
        try {
            return applyDouble(getElement(), newValue);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the responding element value (e.g. - flow) in the current routing object.
     *
     * @param newValue contains the new value
     * @return 0, or -3 if the text is not a valid number.
     */
    public int updateValueFromString(String newValue) {
        lock.lock();
        try {
            return applyString(getElement(), newValue);
        } finally {
            lock.unlock();
        }
    }

    protected Project2 getProject() {
        return getBasin().getRun();
    }

    public ChannelData getChannelData() {
        return channelData;
    }

    public void setChannelData(ChannelData data) {
        this.channelData = data;
    }

    /**
     * 'No-op change routines.'
     */
    public void onTextUpdate(String changedVariable, String oldValue, String newValue) {
    }

    /**
     * 'No-op change routines.'
     */
    public void onTimeWindowUpdate(LocalDateTime startDate, LocalDateTime endDate, int timeInterval) {
    }

    /**
     * Sets the type of channel associated with this routing object.
     *
     * @param newChannelType the new channel shape; UNKNOWN removes the channel.
     *
     * @throws IllegalArgumentException if the channelType parameter does not contain an expected value.
     */
    public void setChannelType(ChannelShape newChannelType) {

        // Setting the same shape is a no-op with no notification. Any other shape, including
        // UNKNOWN when there is no channel, notifies after the lock is released.
        boolean shouldNotify = false;
        lock.lock();
        try {

            // exit early if the channel type is already correct
            if (channel != null && channel.getShape().equals(newChannelType)) {
                return;
            }

            // Each new section is built from the outgoing channel, so values it can carry over
            // survive a shape change. The old object is disposed only after its replacement
            // exists.
            BasinElement original = channel;

            switch (newChannelType) {
                case TRAPEZOID:
                    channel = new TrapezoidSection(this, original);

                    break;

                case EIGHT_POINT:
                    channel = new EightPointCrossSection(this, original);

                    break;

                case CIRCULAR:
                    channel = new CircularSection(this, original);

                    break;

                case TRIANGULAR:
                    channel = new TriangularSection(this, original);

                    break;

                case RECTANGULAR:
                    channel = new RectangularChannel(this, original);

                    break;

                case KINEMATIC_WAVE:
                    channel = new KWaveChannel(this, original);

                    break;

                case TABULAR:
                    channel = new TabularReach(this, original);

                    break;

                case UNKNOWN:
                    // For UNKNOWN, channel is disposed and cleared here, and original is cleared so
                    // the dispose call further down does not run again on the same object.
                    if (channel != null) {
                        channel.notifyListeners();
                        channel = null;
                        original = null;
                    }
                    break;

                default:
                    throw new IllegalArgumentException("Unknown channelType: " + (newChannelType));
            }

            // A new channel always gets this route's method, so a section built from another shape
            // does not keep a stale method.
            if (channel != null) {
                channel.applyDepthMode(getMethod());
                if (basin.getModel() != null) {
                    channel.setUnitSystem(getUnitSystem());
                }
            }

            if (original != null) {
                original.notifyListeners();
            }

            shouldNotify = true;
        } finally {
            lock.unlock();
            if ( shouldNotify ) {
                // notifyChannelTypeChanged reports the current shape to each listener, which is
                // UNKNOWN when the channel is null at this point.
                notifyChannelTypeChanged();
            }
        }
    }

    /**
     * Replaces the current channel
     * @param source source channel
     */
    private BasinElement replaceChannel(BasinElement source) {
        // A null source leaves the current channel in place. Otherwise the current channel is
        // disposed before the copy is made.
        lock.lock();

        try {
            if (source == null) {
                return null;
            }

            if ( channel != null ) {
                channel.notifyListeners();
                channel = null;
            }

            final ChannelShape newChannelType = source.getShape();
            // Each cast depends on getShape matching the concrete class. A mismatch raises
            // ClassCastException, and the old channel is already disposed and cleared by then.
            switch (newChannelType) {
                case TRAPEZOID:
                    channel = new TrapezoidSection(this, (TrapezoidSection)source);
                    break;

                case EIGHT_POINT:
                    channel = new EightPointCrossSection(this, (EightPointCrossSection)source);
                    break;

                case CIRCULAR:
                    channel = new CircularSection(this, (CircularSection)source);
                    break;

                case TRIANGULAR:
                    channel = new TriangularSection(this, (TriangularSection)source);
                    break;

                case RECTANGULAR:
                    channel = new RectangularChannel(this, (RectangularChannel)source);
                    break;

                case KINEMATIC_WAVE:
                    channel = new KWaveChannel(this, (KWaveChannel)source);
                    break;

                case TABULAR:
                    channel = new TabularReach(this, (TabularReach)source);
                    break;

                default:
                    throw new IllegalArgumentException(
                            "Unknown channel type: " + newChannelType);
            }

            channel.applyDepthMode(getMethod());
            return channel;

        } finally {
            lock.unlock();
        }
    }

    /**
     * @return a reference to the stored channel.
     */
    public BasinElement getChannel() {
        lock.lock();
        try {
            return channel;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return the shape of the stored channel, or UNKNOWN if there is none.
     */
    public ChannelShape getChannelType() {

        lock.lock();
        try {

            ChannelShape result = ChannelShape.UNKNOWN;

            if (channel != null) {
                result = channel.getShape();
            }
            return result;

        } finally {
            lock.unlock();
        }
    }

    /**
     * No-op.
     *
     * @param newName the new name.
     */
    public void onLabelUpdate(final String newName) {
    }

    /**
     * Notifies a change in the time step.
     * @param newTimeStep the new time interval
     */
    public synchronized void setTimeInterval(final int newTimeStep) {
        // This synchronizes on the object monitor, not the ReentrantLock, so it does not exclude
        // methods that use lock.
        if (channel != null) {
            channel.resize(newTimeStep);
        }

        // update output ModelParameter time interval
        if (element != null) {
            element.setTimeInterval(newTimeStep);
        }
    }

    /**
     * Returns the number of time steps in the simulation, as reported by the basin model.
     *
     * @return the number of time steps in the current simulation as an int.
     */
    public synchronized int getStepCount() {
        return this.basin.getStepCount();
    }

    @JsonGetter("method")
    public RouteMethod getMethod() {
        // The base class always reports UNSPECIFIED_ROUTE. Subclasses override this, and the
        // result drives channel setup and the default shape in applyCommands.
        return RouteMethod.UNSPECIFIED_ROUTE;
    }

    public static boolean isNoneMode(BasinFlag flag) {
        return flag.equals(BasinFlag.NONE);
    }

    /**
     * confirm that this routing object is valid and ready for use in a simulation.
     */
    public int validate() {
        int errorCount = 0;

        // The channel is read once under the lock, so refresh and validate work on the same object
        // even if setChannelType runs concurrently.
        final BasinElement localChannel = getChannel();
        if (localChannel != null) {
            
            localChannel.refresh();

            errorCount += localChannel.validate();
        }

        // if specified outflow initial variable, check to confirm that the initial flow is set and valid
        if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {

            final Object[] objArray = new Object[1];
            objArray[0] = getBasin().getName();

            ParameterValue flows = getElementValues();

            if (!flows.hasValue()) {
                reportError(41660, objArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount = errorCount + 1;
            } else if (flows.checkValue() != 0) {
                reportError(41661, objArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount = errorCount + 1;
            }
        }

        return errorCount;
    }

    public abstract boolean rejectsLoss(BasinFlag mode);

    private void notifyChannelTypeChanged() {

        notifyChanged();

        List<RouteObserver> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }

        // Nulls are never added through addListener, so the null filter and cast act only as
        // guards.
        list.stream()
            .filter(Objects::nonNull)
            .map(RouteObserver.class::cast)
            .forEach(p -> {
                p.onSetup(getChannelType());
            });
    }

    // force a value change.
    protected int applyDouble(Parameter<ParameterValue> property, HecDouble value) {

        boolean notify = false;
        lock.lock();
        try {

            final HecDouble currentValue = property.getValue().getHecDouble();

            // Equal values with different precision still count as a change, so a precision-only
            // update is written and committed.
            if ( currentValue.precision() == value.precision() ) {
                if (currentValue.equals(value)) {
                    return 0;
                }
            }

            // commitChange runs from finally even if setValue returns a nonzero result. If
            // setValue throws, notify stays false and nothing is committed.
            int result = property.getValue().setValue(value);

            notify = true;

            return result;

        } finally {
            lock.unlock();

            if ( notify ) {
                commitChange(property);
            }
        }
    }

    // force a text change
    protected int applyString(Parameter<ParameterValue> property, String value) {

        boolean notify = false;

        lock.lock();
        try {

            // A false result means nothing changed: it returns 0 with no commit. A
            // NumberFormatException returns -3, also without a commit.
            if (!property.parse(value)) {
                return 0;
            }

            notify = true;

            return 0;

        } catch (NumberFormatException ex) {
            return -3;
        } finally {
            lock.unlock();

            if ( notify ) {
                commitChange(property);
            }
        }
    }

    protected abstract void commitChange(Parameter<?> property);

    // The applyAndNotify helpers share one pattern: apply the change, snapshot the listeners, copy
    // the value once, then send the same copy to every listener. Each helper sends a different
    // callback.
    protected void applyAndNotifyInflow(final Parameter<?> property) {

        applyChange(property);

        List<RouteObserver> listeners;

        synchronized (this.listeners) {
            listeners = new ArrayList<>(this.listeners);
        }

        // The cast assumes the property holds a ParameterValue. Any other type throws
        // ClassCastException after applyChange has already run.
        ParameterValue flows = new ParameterValue((ParameterValue)property.getValue());

        for (RouteObserver listener : listeners) {
            listener.onComputeEnd(flows);
        }
    }

    protected void applyAndNotifyOutflow(final Parameter<?> property) {

        applyChange(property);

        List<RouteObserver> listeners;

        synchronized (this.listeners) {
            listeners = new ArrayList<>(this.listeners);
        }

        ParameterValue flows = new ParameterValue((ParameterValue)property.getValue());

        for (RouteObserver listener : listeners) {
            listener.onComputeStart(flows);
        }
    }

    protected void applyAndNotifyStorage(final Parameter<?> property) {

        applyChange(property);

        List<RouteObserver> listeners;

        synchronized (this.listeners) {
            listeners = new ArrayList<>(this.listeners);
        }

        ParameterValue flows = new ParameterValue((ParameterValue)property.getValue());

        for (RouteObserver listener : listeners) {
            listener.onStorageChange(flows);
        }
    }

    protected void applyAndNotifyDischarge(final Parameter<?> property) {

        applyChange(property);

        List<RouteObserver> listeners;

        synchronized (this.listeners) {
            listeners = new ArrayList<>(this.listeners);
        }

        ParameterValue flows = new ParameterValue((ParameterValue)property.getValue());

        for (RouteObserver listener : listeners) {
            listener.onRouteStart(flows);
        }
    }

    protected void applyAndNotifyStage(final Parameter<?> property) {

        applyChange(property);

        List<RouteObserver> listeners;

        synchronized (this.listeners) {
            listeners = new ArrayList<>(this.listeners);
        }

        ParameterValue flows = new ParameterValue((ParameterValue)property.getValue());

        for (RouteObserver listener : listeners) {
            listener.onTimeStep(flows);
        }
    }

    protected void applyAndNotifyElevation(final Parameter<?> property) {

        applyChange(property);

        List<RouteObserver> listeners;

        synchronized (this.listeners) {
            listeners = new ArrayList<>(this.listeners);
        }

        ParameterValue flows = new ParameterValue((ParameterValue)property.getValue());

        for (RouteObserver listener : listeners) {
            listener.onRouteEnd(flows);
        }
    }

    protected void applyAndNotifyDepth(final Parameter<?> property) {

        applyChange(property);

        List<RouteObserver> listeners;

        synchronized (this.listeners) {
            listeners = new ArrayList<>(this.listeners);
        }

        ParameterValue flows = new ParameterValue((ParameterValue)property.getValue());

        for (RouteObserver listener : listeners) {
            listener.onOutflow(flows);
        }
    }

    protected void applyAndNotifyArea(final Parameter<?> property) {

        applyChange(property);

        List<RouteObserver> listeners;

        synchronized (this.listeners) {
            listeners = new ArrayList<>(this.listeners);
        }

        ParameterValue flows = new ParameterValue((ParameterValue)property.getValue());

        for (RouteObserver listener : listeners) {
            listener.onReset(flows);
        }
    }

    // Does nothing once dispose has cleared the basin.
    public void markDirty() {
        if ( basin != null ) {
            basin.setDirty(true);
        }
    }

    public abstract int getIterationCount();

    /**
     * Finalizes the channel data.
     */
    public void finishRoute() {

        BasinElement localChannel = getChannel();

        if (localChannel != null) {
            localChannel.refresh();

            localChannel.finishRoute();
        }
    }

    /**
     * Wetted bed area of the reach at the flow, in thousands of square metres (the unit the
     * percolation rate is given per): wetted perimeter at the flow's depth times the reach length.
     * A route without a channel, or no flow, has no wetted bed.
     */
    public double computeRouteFactor(final double flow) {
        final BasinElement localChannel = getChannel();
        if (localChannel == null || flow <= 0.0) {
            return 0.0;
        }
        final double depth = localChannel.getDepthFromStorage(flow);
        final double length = localChannel.getLengthValue().getMetricValue().value();
        return localChannel.getWettedPerimeter(depth) * length / 1000.0;
    }

    /**
     * No-op by default.
     */
    public void onStart() {
    }

    /**
     * No-op by default.
     */
    public void onModelUpdate(final TimeStep step) {
    }

    public abstract void routeFlow(final TimeStep step, boolean push);

    @JsonIgnore
    public abstract double computeStorageAt(final TimeStep i);

    public abstract void prepareModel(final TimeStep step);

    /**
     * Copies the channel, initial variable and element value of another route.
     *
     * @param dataSource route to copy from
     */
    public void applyDataSource(final Route dataSource) {

        // ReentrantLock is reentrant, so the nested setInitialVariable, updateValue and
        // replaceChannel calls can take it again. However, listener notifications from those calls
        // now run while this lock is held.
        lock.lock();
        try {
            if (channel != null) {
                // When a channel exists, data is copied into it even if the shapes differ. A new
                // channel is built only when there is none.
                channel.copyFrom(dataSource.getChannel());
            } else {
                replaceChannel(dataSource.getChannel());
            }

            setInitialVariable(dataSource.getInitialVariable());

            updateValue(dataSource.getElement().getCurrentValue().getHecDouble());

        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns 0 by default.
     */
    public double computeOutflow(double storage) {
        return 0d;
    }

    /**
     * helper method shared by the subclasses; fills the flow and per-step values for one time step
     * and stores the totals in the storage model and the outflow series.
     */
    protected void computeRoute(final TimeStep step, final double initialFlow, final double[] values, final double[] totalInflow) {
        final int arrayLen = values.length;
        // values[0] holds the start flow and values[1..n] the step results, so there are
        // arrayLen-1 steps. totalInflow needs at least arrayLen-1 entries.
        values[0] = initialFlow;

        ReachFlowEvent model = basin.getReachFlowEvent();

        model.setTimeStepFactor(arrayLen - 1);

        switch (getInitialVariable()) {
            case SPECIFIED_OUTFLOW:
                final double finalFlow = getElementValues().getSiValue().value();
                // The flow ramps linearly to the specified value. For example, initial 10, final
                // 20 and arrayLen 6 give steps of 2: 12, 14, 16, 18, 20. When arrayLen is 1 this
                // divides by zero, giving NaN or infinity, but the loop body does not run.
                final double diffFlow = (finalFlow - initialFlow) / (arrayLen - 1);
                double sumInflow = 0.;

                // iterate over each time step
                for (int i = 1; i < arrayLen; i++) {
                    values[i] = values[i - 1] + diffFlow;
                    totalInflow[i - 1] = 0.d;
                }

                // store accumulated total
                model.storeValue(step, sumInflow);

                // store outflow
                getOutflow().setValue(step, finalFlow);

                break;

            case COMBINED_INFLOW:

                double combinedStorage = 0.0;
                double outflow = 0.0;

                // iterate over each time step
                for (int i = 1; i < arrayLen; i++) {

                    double prevFlow = values[i - 1];
                    // Storage is evaluated at the previous flow. The first outflow estimate takes
                    // that storage off the flow and is clamped at zero.
                    double upStorage = model.computeLoss(prevFlow);

                    // first estimate of the outflow.
                    outflow = Math.max(0., prevFlow - upStorage);

                    int iterator = 0;
                    double downStorage;
                    double diffSt;
                    double ratio;

                    // safeguard the iterates.
                    do {
                        iterator += 1;
                        diffSt = outflow;
                        downStorage = model.computeLoss(outflow);
                        ratio = 0.5 * (upStorage + downStorage);
                        outflow = Math.max(0., prevFlow - ratio);
                    } while (Math.abs(outflow - diffSt) > 1.0e-4 && iterator < 20);

                    totalInflow[i - 1] = ratio;

                    // accumulate the storage from the reach.
                    combinedStorage += ratio;

                    // Outflows below 1e-6 are set to exactly zero so tiny residues do not carry
                    // into the next step.
                    if (outflow < 1e-6) {
                        outflow = 0.;
                    }

                    values[i] = outflow;
                }

                // store accumulated total
                model.storeValue(step, combinedStorage);

                // store outflow
                getOutflow().setValue(step, outflow);

                break;

            default:
                throw new java.lang.IllegalArgumentException("Unknown initial variable: " + getInitialVariable());
        }
    }

    // Synchronized on the monitor rather than lock. The element is printed only for
    // SPECIFIED_OUTFLOW, and fails if no element is set.
    public synchronized void printDetails(final PrintWriter printWriter) {
        // print routing method

        printWriter.println();
        printWriter.println("     Route: " + getMethod().toString());

        // print channel properties:

        if (getChannel() != null) {
            getChannel().printSummary(printWriter);
        }

        // print initial variable and properties

        final VariableType initVar = getInitialVariable();

        printWriter.println("     Initial Variable: " + initVar);

        if (initVar == VariableType.SPECIFIED_OUTFLOW) {
            getElement().print(printWriter);
        }
    }

    public int printSummary(final PrintWriter printWriter) {
        printWriter.println("  Route: " + getMethod().toString());
        return 0;
    }

    public abstract int parseBlock(final String startDate, final List<ParsedLine> parsedLines);

    protected RouteMethod getRouteType() {
        return this.routeType;
    }

    /**
     * Sets the routing type for this reach.
     *
     * @param newRoutingType
     */
    protected void setRouteType(RouteMethod newRoutingType) {
        this.routeType = newRoutingType;
    }

    protected void setModified(boolean newState) {
        this.modified = newState;
    }

    protected boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean newState) {
        this.enabled = newState;
    }

    public void setElementEnabled(ModelParameter element, boolean newState) {
        setEnabled(newState);
    }

    protected void processEndRoute(List<ParsedLine> parsedLines) {

        // mark unused lines as used, up to and including EndRoute
        for (ParsedLine line : parsedLines) {
            if (line.used) {
                continue;
            }
            if (line.key.equalsIgnoreCase("EndRoute")) {
                line.used = true;
                break;
            }
            line.used = true;
        }

        setModified(false);

    }

    public void applyCommands(List<ParsedLine> lines) {

        for (ParsedLine line : lines) {
            if (line.used) {
                continue;
            }

            // This fails on an unrecognized name only if fromInternalName returns null or throws.
            if (line.key.equalsIgnoreCase("InitialVariable")) {
                this.setInitialVariable(VariableType.fromInternalName(line.value));

                line.used = true;
                continue;
            }

            if (line.key.compareToIgnoreCase("channel") == 0) {
                line.used = true;
                this.setChannelType(ChannelShape.fromLabel(line.value));
                continue;
            }

            // A shape line is left unused when the channel is kinematic wave, or when the value
            // starts with neither PRI nor CIR. The match is case-sensitive and must be at index 0.
            if (line.key.compareToIgnoreCase("shape") == 0) {

                // a kinematic wave channel ignores the shape entry.
                BasinElement localChannel = getChannel();
                if (localChannel != null && localChannel.getShape().equals(ChannelShape.KINEMATIC_WAVE)) {
                    continue;
                }

                if ((line.value.indexOf("PRI") == 0)) {
                    this.setChannelType(ChannelShape.TRAPEZOID);
                    line.used = true;
                } else if ((line.value.indexOf("CIR") == 0)) {
                    this.setChannelType(ChannelShape.CIRCULAR);
                    line.used = true;
                }
            }
        }

        // These three methods need a channel, so a trapezoid is created when the input named none.
        // Other methods may stay without one.
        if (this.getChannel() == null) {
            if (this.getMethod().equals(RouteMethod.MUSKINGUM_CUNGE)) {
                this.setChannelType(ChannelShape.TRAPEZOID);
            } else if (this.getMethod().equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
                this.setChannelType(ChannelShape.TRAPEZOID);
            } else if (this.getMethod().equals(RouteMethod.NORMAL_DEPTH)) {
                this.setChannelType(ChannelShape.TRAPEZOID);
            }
        }

        // apply data to the channel.
        if (getChannel() != null) {
            // The channel sees the same lines and receives whatever this loop did not mark as
            // used.
            getChannel().applyParameterRecords(lines);
        }
    }

    /**
     * @return empty list.
     */
    @JsonIgnore
    public List<HmsTimeSeries> getTimeSeries() {
        return new ArrayList<>();
    }

    /**
     * @return empty list.
     */
    @JsonIgnore
    public List<SeriesType> getSeriesTypes() {
        return new ArrayList<>();
    }

    /** The result types the reach lists for its route; see getSeriesTypes. */
    @JsonIgnore
    public List<SeriesType> getRecords() {
        return getSeriesTypes();
    }

    protected void refreshBasin() {
        getBasin().refresh();
    }

    /**
     * Apply a properties object to the channel.
     *
     * @param data
     */
    public void applyDataSource(DataSource2 data) {
        if (channel != null) {
            channel.applyDataSource(data);
        }
    }

    protected SimulationTimeSeries getInflow() {
        return inflow;
    }

    public void setInflow(SimulationTimeSeries newInflow) {
        this.inflow = newInflow;
    }

    protected SimulationTimeSeries getOutflow() {
        return outflow;
    }

    public void setOutflow(SimulationTimeSeries outflow) {
        this.outflow = outflow;
    }

    /**
     * Forces the route to reset the storage model.
     */
    public void resetState() {
        // Fails with a NullPointerException after dispose, because basin and outflow are cleared.
        getBasin().getReachFlowEvent().resetSeries();
        getOutflow().refreshBuffer();
    }

    public abstract int setValueFromDouble(Parameter<?> property, HecDouble newValue);

    public abstract ParameterValue getComputedValue(Parameter<?> property);

    @Override
    public ParameterOwner transform(ModelParameter parameter) {
        return attachTo(parameter);
    }

    public abstract ParameterOwner attachTo(ModelParameter parameter);

    @JsonIgnore
    public abstract List<ModelParameter> getInputElements();

    @JsonIgnore
    public abstract List<ModelParameter> getOutputElements();

    @JsonIgnore
    public abstract List<Parameter<?>> getTargets();

    @JsonIgnore
    public List<ModelParameter> getElements() {
        return getInputElements();
    }

    public ParameterBounds toLocalValue(ModelParameter element) {
        ParameterValue deValue = this.getComputedValue(element);
        return new ParameterBounds(deValue);
    }

    public List<ModelParameter> getElementsForType(ModelMethod element) {
        List<ModelParameter> elements = new ArrayList<>();

        // This compares a RouteMethod with a ModelMethod through equals. The output elements are
        // returned only when the two objects are equal.
        if ( this.getMethod().equals(element) ) {
            elements.addAll(getOutputElements());
        }
        return elements;
    }

    // The initial condition under the names the editors, the card reader and the forecast use.

    @JsonIgnore
    public VariableType getVariableType() {
        return getInitialVariable();
    }

    public void setVariableType(VariableType newValue) {
        setInitialVariable(newValue);
    }

    @JsonIgnore
    public VariableType getInitialType() {
        return getInitialVariable();
    }

    public void setInitialType(VariableType newValue) {
        setInitialVariable(newValue);
    }

    @JsonIgnore
    public ParameterValue getInitialOutflow() {
        return getElementValues();
    }

    public int setInitialOutflow(String newValue) {
        return updateValueFromString(newValue);
    }

    public int setInitialOutflow(HecDouble newValue) {
        return updateValue(newValue);
    }

    @JsonIgnore
    public RouteMethod getRouteMethod() {
        return getMethod();
    }

    public ParameterValue getParameterValue(Parameter<?> property) {
        return getComputedValue(property);
    }

    /**
     * Copy the routing data of another route of the same method.
     */
    public void copyFrom(Route source) {
        applyDataSource(source);
    }

    /**
     * The values are typed in the reach's units, as a subbasin's methods' are: the initial outflow,
     * the channel's and those a route adds take the unit system (the computes take them in SI).
     */
    public void setUnitSystem(final int unitSystem) {
        if (element != null) {
            element.setUnitSystem(unitSystem);
        }
        if (channel != null) {
            channel.setUnitSystem(unitSystem);
        }
    }

    /**
     * @return the unit system of the containing reach
     */
    protected int getUnitSystem() {
        return getBasin().getUnitSystem();
    }

    protected void reportError(int messageNumber,
        Object[] arguments,
        ErrorLevel errorLevel,
        ErrorDestination outputLocation) {

        getBasin().reportError(messageNumber, arguments, errorLevel, outputLocation);
    }
}
