package hms.model.blend;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterType;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.basin.BasinModel;
import hms.model.basin.routing.KWaveOwner;
import hms.model.basin.routing.ModifiedPulsReach;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.VariableType;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**Contains data that characterizes the outflow from an initial reach.

This consists primarily of a gage name &#151; a location whose flow is
used to compute the outflow from the initial reach.

The outflow is estimated as follows. If a gage is associated with the channel
and valid flow is available at the gage for the simulation date and time, the
outflow is set equal to the flow at the gage. If the flow is missing at the gage
location or violates the minimum or maximum, the outflow is set to the default value.
If no gage is associated, the outflow stored with the run is used if available.

*/
public class InitialReachOutflow extends AdjustmentRecord {
    /** Name of the initial reach (associated with the record).*/
    private String reachName;
    /** The name of the flow gage to use with this reach, or "" if none is used.*/
    private String flowGageName;
    /** The minimum value for the outflow (if any) from the flow gage. */
    private ParameterValue minimumValue;
    /** The maximum value for the outflow (if any) from the flow gage.*/
    private ParameterValue maximumValue;
    /** The default outflow (to use if no gage is available).*/
    private ParameterValue defaultValue;
    /** The outflow (if any) to use instead of the default.*/
    private ParameterValue adjustedValue;
    /** The flow ratio (if any) to use with this reach.*/
    private ParameterValue flowRatio;
    /**
     * Lazily filled by getSpecifiedOutflow; stays null while the reach's route does not start from
     * a specified outflow, and it is never cleared once set.
     */
    private ModelParameter specifiedOutflow;
    // The listeners for changes to this and associated objects
    private List<OutflowListener> listeners;
    /**
     * Hook tying this record to its basin element; replaced on each bindBasin and detached by
     * release.
     */
    private BasinRouteHook reachRoute;
    /**
     * Per-method watcher of the reach's route, or null for no-route methods; disposed and rebuilt
     * whenever the route method changes.
     */
    private RouteMethodHandle routeMethod;
    /**Constructor creates a new InitialReachOutflow object for
     *  the specified reach and associated run.
     *  @param reachName The name of the initial reach associated with this record.
     *  @param run The run associated with this record.
     */
    public InitialReachOutflow(String reachName, Forecast run) {
        // The new record starts with no gage and with every value undefined, at the run's
        // precision.
        super(run);
        this.reachName = reachName;
        this.flowGageName = "";
        int precision = run.getUnitSystem();
        this.minimumValue = new ParameterValue(ParameterType.FLOW, precision);
        this.maximumValue = new ParameterValue(ParameterType.FLOW, precision);
        this.defaultValue = new ParameterValue(ParameterType.FLOW, precision);
        this.adjustedValue = new ParameterValue(ParameterType.FLOW, precision);
        this.flowRatio = new ParameterValue(ParameterType.RATIO, precision);
        this.listeners = new ArrayList<OutflowListener>();
    }

    /**
     * Copies the settings of another record into a new run. Values are copied so later edits do
     * not affect the source, and listeners and route bindings are not carried over.
     */
    public InitialReachOutflow(InitialReachOutflow source, Forecast run) {
        super(run);
        this.reachName = source.getReachName();
        this.flowGageName = source.getFlowGageName();
        this.minimumValue = new ParameterValue(source.getMinimumValue());
        this.maximumValue = new ParameterValue(source.getMaximumValue());
        this.defaultValue = new ParameterValue(source.getDefaultValue());
        this.adjustedValue = new ParameterValue(source.getAdjustedValue());
        this.flowRatio = new ParameterValue(source.getFlowRatio());
        this.listeners = new ArrayList<>();
    }

    /**
     * Same as the copy constructor, but the copy is attached to a different reach name in the
     * target run.
     */
    public InitialReachOutflow(InitialReachOutflow source, String targetName, Forecast targetRun) {
        super(targetRun);
        this.reachName = targetName;
        this.flowGageName = source.getFlowGageName();
        this.minimumValue = new ParameterValue(source.getMinimumValue());
        this.maximumValue = new ParameterValue(source.getMaximumValue());
        this.defaultValue = new ParameterValue(source.getDefaultValue());
        this.adjustedValue = new ParameterValue(source.getAdjustedValue());
        this.flowRatio = new ParameterValue(source.getFlowRatio());
        this.listeners = new ArrayList<>();
    }

    /**
     * Detaches listeners, the basin hook and the route watcher. It iterates a copy because detach
     * calls removeListener, which would otherwise modify the list while it is being looped over.
     */
    public void release() {
        if (this.listeners.size() > 0) {
            for (OutflowListener listener : copyListeners()) {
                listener.detach();
            }

            this.listeners.clear();
        }
        if (this.reachRoute != null) {
            this.reachRoute.detach();
            this.reachRoute = null;
        }
        if (this.routeMethod != null) {
            this.routeMethod.dispose();
            this.routeMethod = null;
        }
    }
    /** Returns the name of the initial reach associated with this record.
     *  @return The name of the initial reach associated with this record.
     */
    public synchronized String getReachName() {
        return this.reachName;
    }
    /**Returns the name of the flow gage to be used for this initial reach.
     * @return The name of the flow gage to be used for this initial reach.
     */
    public synchronized String getFlowGageName() {
        return this.flowGageName;
    }
    /**Sets the name of the flow gage to be used for this initial reach.
     * @param name The name of the flow gage to be used for this initial reach.
     */
    public synchronized void setFlowGageName(String name) {
        // Setting the same name is a no-op, so no dirty flag, timestamp or listener events are
        // produced.
        if (DataUtil.getInstance().equals(this.flowGageName, name)) {
            return;
        }
        this.flowGageName = name;
        notifyFlowGageChanged(this.flowGageName);
    }
    /** Returns the minimum expected outflow value.
     * @return The minimum expected outflow value.
     */
    public synchronized ParameterValue getMinimumValue() {
        return this.minimumValue;
    }
    /**Sets the minimum expected outflow value.
     * @param minimum The minimum expected outflow value.
     */
    public synchronized void setMinimumValue(HecDouble minimum) {
        // The comparison uses the string forms, so a value that prints the same as the current one
        // counts as unchanged.
        if (this.minimumValue.getValue().toString().equals(minimum.toString())) {
            return;
        }
        this.minimumValue.setValue(minimum);
        notifyMinimumChanged(this.minimumValue);
    }
    /**Sets the minimum expected outflow value.
     * @param s The minimum expected outflow value.
     */
    public synchronized void setMinimumValue(String s) {
        if (this.minimumValue.toString().equals(s)) {
            return;
        }
        // Text input is parsed at the project model's precision rather than the run's.
        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        this.minimumValue.setValue(s, precision);
        notifyMinimumChanged(this.minimumValue);
    }
    /**Returns the maximum expected outflow value.
     * @return The maximum expected outflow value.
     */
    public synchronized ParameterValue getMaximumValue() {
        return this.maximumValue;
    }
    /**Sets the maximum expected outflow value.
     * @param maximum The maximum expected outflow value.
     */
    public synchronized void setMaximumValue(HecDouble maximum) {
        if (this.maximumValue.getValue().toString().equals(maximum.toString())) {
            return;
        }
        this.maximumValue.setValue(maximum);
        notifyMaximumChanged(this.maximumValue);
    }
    /**Sets the maximum expected outflow value.
     * @param s The maximum expected outflow value.
     */
    public synchronized void setMaximumValue(String s) {
        if (this.maximumValue.toString().equals(s)) {
            return;
        }
        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        this.maximumValue.setValue(s, precision);
        notifyMaximumChanged(this.maximumValue);
    }
    /**Returns the default outflow (to use if no gage can be used).
     * @return The default outflow (to use if no gage can be used).
     */
    public synchronized ParameterValue getDefaultValue() {
        return this.defaultValue;
    }
    /**Set the default outflow to use if no gage can be used.
     * @param defaultValue The new default outflow to use.
     */
    public synchronized void setDefaultValue(HecDouble defaultValue) {
        if (this.defaultValue.getValue().toString().equals(defaultValue.toString())) {
            return;
        }
        this.defaultValue.setValue(defaultValue);
        notifyDefaultChanged(this.defaultValue);
    }
    /**Set the default outflow to use if no gage can be used.
     * @param defaultValue The new default outflow to use.
     */
    public synchronized void setDefaultValue(String defaultValue) {
        if (this.defaultValue.toString().equals(defaultValue)) {
            return;
        }
        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        this.defaultValue.setValue(defaultValue, precision);
        notifyDefaultChanged(this.defaultValue);
    }
    /**Get the adjusted outflow value (which will be used, if available, in lieu of flows from gage or default).
     * @return The adjusted outflow value.
     */
    public synchronized ParameterValue getAdjustedValue() {
        return this.adjustedValue;
    }
    /**Set the adjusted outflow value to use, if available, in lieu of outflow from gage or a default.
     * @param adjustedValue The new adjusted outflow value.
     */
    public synchronized void setAdjustedValue(HecDouble adjustedValue) {
        if (this.adjustedValue.getValue().toString().equals(adjustedValue.toString())) {
            return;
        }
        this.adjustedValue.setValue(adjustedValue);
        notifyAdjustedChanged(this.adjustedValue);
    }
    /**Sets The new adjusted outflow value.
     * @param adjustedValue The new adjusted outflow value.
     */
    public synchronized void setAdjustedValue(String adjustedValue) {
        if (this.adjustedValue.toString().equals(adjustedValue)) {
            return;
        }
        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        this.adjustedValue.setValue(adjustedValue, precision);
        notifyAdjustedChanged(this.adjustedValue);
    }
    /**Returns the flow ratio value.
     * @return The flow ratio value.
     */
    public synchronized ParameterValue getFlowRatio() {
        return this.flowRatio;
    }
    /**Sets the new ratio to use for flows at the flow gage location to compute
    outflow for feeding to the current initial reach.
     * @param ratio The new ratio to use for flows at the flow gage location to compute
    outflow for feeding to the current initial reach.
     */
    public synchronized void setFlowRatio(HecDouble ratio) {
        if (this.flowRatio.getValue().toString().equals(ratio.toString())) {
            return;
        }
        this.flowRatio.setValue(ratio);
        notifyFlowRatioChanged(this.flowRatio);
    }
    /**Sets the new ratio to use for flows at the flow gage location to compute
    outflow for feeding to the current initial reach.
     * @param ratio The new ratio to use for flows at the flow gage location to compute
    outflow for feeding to the current initial reach.
     */
    public synchronized void setFlowRatio(String ratio) {
        if (this.flowRatio.toString().equals(ratio)) {
            return;
        }
        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        this.flowRatio.setValue(ratio, precision);
        notifyFlowRatioChanged(this.flowRatio);
    }
    /**Read the data for this initial reach outflow from the specified lines.
     * @param lines The parsed lines containing the data.
     */
    @Override
    public void readRecords(List<ParsedLine> lines) {
        // One scratch value parses every numeric key at two decimals, and the setters then copy it
        // into the fields.
        ParameterValue pv = new ParameterValue();
        for (ParsedLine line : lines) {
            // Lines already claimed by the base class or by an earlier record are skipped, so the
            // keys of one record are consumed only once.
            if (line.used) {
                continue;
            }
            if (line.key.equalsIgnoreCase("FlowGageName")) {
                setFlowGageName(line.value);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("MinimumValue")) {
                pv.setValue(line.value, 2);
                setMinimumValue(pv.getValue());
                line.used = true;
            } else if (line.key.equalsIgnoreCase("MaximumValue")) {
                pv.setValue(line.value, 2);
                setMaximumValue(pv.getValue());
                line.used = true;
            } else if (line.key.equalsIgnoreCase("DefaultValue")) {
                pv.setValue(line.value, 2);
                setDefaultValue(pv.getValue());
                line.used = true;
            } else if (line.key.equalsIgnoreCase("AdjustedValue")) {
                pv.setValue(line.value, 2);
                setAdjustedValue(pv.getValue());
                line.used = true;
            } else if (line.key.equalsIgnoreCase("FlowRatio")) {
                pv.setValue(line.value, 2);
                setFlowRatio(pv.getValue());
                line.used = true;
            } else if (line.key.equalsIgnoreCase("EndInitialReachOutflow")) {
                line.used = true;
                break;
            }
        }
    }
    /**Writes the adjustment record to the specified <code>PrintWriter</code>.
     * @param writer The <code>PrintWriter</code> in which to place the record string.
     */
    @Override
    public void writeTo(PrintWriter writer) {
        writer.println();
        writer.println("     Initial Reach Outflow: " + getReachName());
        String gageName = getFlowGageName();
        // Undefined fields and an empty gage name are left out, so reading the file back leaves
        // them undefined.
        if (gageName.length() > 0){
            writer.println("     Flow Gage Name: " + gageName);
        }
        ParameterValue minimum = getMinimumValue();
        if (minimum.isDefined()) {
            writer.println("     Minimum Value: " + minimum.format(2));
        }
        ParameterValue maximum = getMaximumValue();
        if (maximum.isDefined()) {
            writer.println("     Maximum Value: " + maximum.format(2));
        }
        ParameterValue defaultValue = getDefaultValue();
        if (defaultValue.isDefined()) {
            writer.println("     Default Value: " + defaultValue.format(2));
        }
        ParameterValue adjusted = getAdjustedValue();
        if (adjusted.isDefined()) {
            writer.println("     Adjusted Value: " + adjusted.format(2));
        }
        ParameterValue ratio = getFlowRatio();
        if (ratio.isDefined()) {
            writer.println("     Flow Ratio: " + ratio.format(2));
        }
        writer.println("     End Initial Reach Outflow: " + getReachName());
    }
    /**Validates the data common to this object and returns the number of errors found.
     * @return The number of errors found while validating the data.
     */
    @Override
    public int validate() {
        int errors = super.validate();
        if (minimumValue.isDefined() && maximumValue.isDefined()) {
            // This is checked only when both bounds are defined; a single bound never raises this
            // error.
            if (maximumValue.isLessThan(minimumValue)) {
                Object[] args = new Object[1];
                args[0] = this.getReachName();
                ErrorProcessor.notifyError(17400, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }
        return errors;
    }
    /**Returns the outflow from the associated initial reach at the current simulation time.
    The outflow is estimated as follows. If a gage is associated with the initial reach
    and valid flow is available at the gage for the simulation date and time, then the
    outflow from the initial reach is set equal to the flow at the gage location times
    any associated flow ratio (or to the associated default if minimum or maximum constraints
    are violated). If the flow is missing at the gage location, the outflow is set to the
    default value. If no gage is associated, the outflow stored with the run is used if available.
     * @return The outflow from the associated initial reach at the current simulation time.
     */
    public HecDouble getCurrentFlow() {
        Forecast run = getRun();
        LocalDateTime time = run.getStoredTime().getLocalDateTime();
        return computeFlow(time);
    }

    /**
     * Computes the outflow at a time. A rejected or missing gage flow falls back to the default,
     * and the ratio is applied only to an accepted gage flow. For example, a flow of 120, bounds
     * 50..200 and a ratio of 0.5 give 60; a flow of 250 gives the default unscaled.
     */
    public HecDouble computeFlow(LocalDateTime time) {
        HecDouble flowDouble;
        if (hasFlowGage()) {
            double flow = getGageFlow(time);
            double minimumFlow = getMinimumValue().doubleValue();
            double maximumFlow = getMaximumValue().doubleValue();
            // -3.4028234663852886E38 marks an undefined value
            if (flow != -3.4028234663852886E38) {
                // An undefined bound does not restrict the flow. A flow equal to a bound is
                // accepted.
                if ((minimumFlow != -3.4028234663852886E38 && flow < minimumFlow) || (maximumFlow != -3.4028234663852886E38 && flow > maximumFlow)) {
                    flow = getDefaultValue().doubleValue();
                } else {
                    // No min/max specified, or flow is within range...
                    ParameterValue ratio = getFlowRatio();
                    if (ratio.isDefined()) {
                        flow = flow * ratio.doubleValue();
                    }
                }
            } else {
                // No data in gage...
                flow = getDefaultValue().doubleValue();
            }
            HecDouble defaultFlowDouble = getDefaultValue().getValue();
            // The result takes the default's precision, or -1 when the default is undefined.
            int precision = -1;
            if (defaultFlowDouble.isDefined()) {
                precision = defaultFlowDouble.precision();
            }
            flowDouble = new HecDouble(flow, precision);
        } else {
            // Without a gage, the value stored in the run for this reach's specified outflow is
            // used; it is undefined when the route does not start from a specified outflow.
            flowDouble = getStoredFlow();
        }
        return flowDouble;
    }

    /**
     * Called by the route watchers whenever the route's initial type or value changes, so that
     * listeners receive the recomputed flow.
     */
    final void updateCurrentFlow() {
        notifyFlowComputed(getCurrentFlow());
    }

    private HecDouble getStoredFlow() {
        Forecast run = getRun();
        String reachName = this.getReachName();
        ModelParameter inflow = getSpecifiedOutflow();
        ParameterValue pv = (inflow == null
                ? new ParameterValue() : run.getDefaultValue(reachName, inflow));
        return pv.getValue();
    }

    protected ModelParameter getSpecifiedOutflow() {
        if (specifiedOutflow == null) {
            // This assumes the reach is found in the run's basin elements; a missing reach would
            // fail here with a null pointer.
            BasinModel basin = (BasinModel)getRun().findBasinElement(getReachName());
            if (basin.getRoute().getInitialVariable() == VariableType.SPECIFIED_OUTFLOW) {
                specifiedOutflow = lookupSpecifiedOutflow(basin);
            }
        }
        return specifiedOutflow;
    }

    private ModelParameter lookupSpecifiedOutflow(BasinModel basinModel) {
        Route route = basinModel.getRoute();
        return route.getElement();
    }
    /**Returns a value indicating whether this object has a gage.
     * @return The flag indicating whether this object has a gage.
     */
    private boolean hasFlowGage() {
        String gageName = getFlowGageName();
        return ((gageName != null) && (gageName.length() != 0));
    }
    /**Returns the flow at the associated gage location, at the specified time.
     * @param time The date/time of interest.
     * @return The flow at the associated gage location, at the specified time.
     */
    public double getGageFlow(LocalDateTime time) {
        // The flow stays at the undefined marker when there is no gage name or no flow-gage entry
        // with that name.
        double flow = -3.4028234663852886E38;
        String gageName = getFlowGageName();
        if (gageName == null || gageName.length() <= 0) {
        } else {
            DataEntry entry = ProjectDataRegistry.getGageData().getEntry(gageName, GageType.FLOW_GAGE);
                if (entry != null) {
                    int unitSystem = getBasin().getUnitSystem();
                    doubleContainer container = new doubleContainer();
                    // Reads a single value, with the start and end both at the requested time,
                    // in the basin's unit system.
                    entry.getView().readValues(time, time, unitSystem, 0, container);
                    flow = container.value;
                }
        }
        return flow;
    }
    /** Apply this InitialReachOutflow to the basin model
     */
    public void applyToBasin(BasinModel basinModel) {
        Route routeMethod = basinModel.getRoute();
        ParameterValue adjustedValue = getAdjustedValue();
        if (adjustedValue.getValue().isDefined()) {
            routeMethod.updateValue(new HecDouble(adjustedValue.getValue()));
            routeMethod.setEnabled(false);
        } else {
            HecDouble value = getCurrentFlow();
            if (value.isDefined()) {
                routeMethod.updateValue(new HecDouble(value));
                if (hasFlowGage()) {
                    routeMethod.setEnabled(false);
                }
            }
        }
    }

    /**
     * This changes only the display precision of all five values; it fires no change events and
     * does not stamp the record.
     */
    protected void setPrecision(int precision) {
        getDefaultValue().setPrecision(precision);
        getMinimumValue().setPrecision(precision);
        getMaximumValue().setPrecision(precision);
        getAdjustedValue().setPrecision(precision);
        getFlowRatio().setPrecision(precision);
    }

    private BasinModel getBasin() {
        return (BasinModel)getRun().getElement(getReachName());
    }

    public void addListener(OutflowListener listener) {
        // Locks the list itself rather than the record, so listener changes do not contend with
        // the synchronized getters and setters.
        synchronized(listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(OutflowListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The snapshot lets listeners add or remove themselves during a notification without breaking
     * the iteration.
     */
    private List<OutflowListener> copyListeners() {
        synchronized(listeners) {
            return new ArrayList<OutflowListener>(listeners);
        }
    }

    private void markBasinDirty() {
        getRun().markDirty();
    }

    /**
     * Every setting change marks the run modified and stamps the record before listeners are told,
     * so they see the new state.
     */
    private void notifyFlowGageChanged(String gageName) {
        markBasinDirty();
        updateTimestamp();
        for (OutflowListener listener : copyListeners()) {
            listener.onFlowGageChanged(gageName);
        }
    }

    private void notifyMinimumChanged(ParameterValue minimum) {
        markBasinDirty();
        updateTimestamp();
        for (OutflowListener listener : copyListeners()) {
            listener.onMinimumChanged(minimum);
        }
    }

    private void notifyMaximumChanged(ParameterValue maximum) {
        markBasinDirty();
        updateTimestamp();
        for (OutflowListener listener : copyListeners()) {
            listener.onMaximumChanged(maximum);
        }
    }

    private void notifyDefaultChanged(ParameterValue defaultValue) {
        markBasinDirty();
        updateTimestamp();
        for (OutflowListener listener : copyListeners()) {
            listener.onDefaultChanged(defaultValue);
        }
    }

    private void notifyAdjustedChanged(ParameterValue adjustedValue) {
        markBasinDirty();
        updateTimestamp();
        for (OutflowListener listener : copyListeners()) {
            listener.onAdjustedChanged(adjustedValue);
        }
    }

    private void notifyFlowRatioChanged(ParameterValue ratio) {
        markBasinDirty();
        updateTimestamp();
        for (OutflowListener listener : copyListeners()) {
            listener.onFlowRatioChanged(ratio);
        }
    }

    /**
     * A computed flow only notifies listeners; it does not mark the run modified or change the
     * timestamp.
     */
    private void notifyFlowComputed(HecDouble flow) {
        for (OutflowListener listener : copyListeners()) {
            listener.onFlowComputed(flow);
        }
    }

    /**
     * Follows a rename of a flow gage, but only when this record referenced the old name.
     */
    protected void onGageChanged(String oldName, String newName, GageType gageType) {
        if (gageType.equals(GageType.FLOW_GAGE)) {
            String currentName = getFlowGageName();
            if (DataUtil.getInstance().equals(oldName, currentName)) {
                setFlowGageName(newName);
            }
        }
    }

    /**
     * Rebinds this record to a basin, releasing the previous hook and route watcher first so no
     * stale watcher keeps calling this record.
     */
    void bindBasin(BasinModel basinModel) {
        if (this.reachRoute != null) {
            this.reachRoute.detach();
        }
        this.reachRoute = createRoute(basinModel);
        if (this.routeMethod != null) {
            this.routeMethod.dispose();
        }
        this.routeMethod = createRouteMethod(basinModel.getRoute());
    }

    private BasinRouteHook createRoute(BasinModel bridge) {
            return new BasinRouteHook(bridge, this);
    }

    /**
     * Maps the route method to its watcher. The no-route methods get none, and an unlisted method
     * throws.
     */
    private RouteMethodHandle createRouteMethod(Route method) {
        RouteMethodHandle handle;
        switch (method.getMethod()) {
            case UNSPECIFIED_ROUTE:
            case ROUTE_NONE:
                handle = null; // Nothing to do
                break;
            case LAG:
                handle = new LagRoute((hms.model.basin.routing.LagRoute)method, this);
                break;

            case KINEMATIC_WAVE_ROUTE:
                handle = new KinematicWaveRoute((KWaveOwner)method, this);
                break;

            case MODIFIED_PULS:
                handle = new ModifiedPulsRoute((ModifiedPulsReach)method, this);
                break;

            case SECTIONED_CONTINUITY:
                handle = new SectionedContinuityRoute((hms.model.basin.routing.SectionedContinuityRoute)method, this);
                break;

            case MUSKINGUM:
                handle = new MuskingumRoute((hms.model.basin.routing.MuskingumRoute)method, this);
                break;

            case MUSKINGUM_CUNGE:
            case MUSK_CUNGE_STD:
            case MUSK_CUNGE_8PT:
                handle = new MuskingumCungeRoute((hms.model.basin.routing.MuskingumCungeRoute)method, this);
                break;

            case LAG_AND_K:
                handle = new LagAndKRoute((hms.model.basin.routing.LagAndKRoute)method, this);
                break;

            case NORMAL_DEPTH:
                handle = new NormalDepthRoute((hms.model.basin.routing.NormalDepthRoute)method, this);
                break;

            case STRADDLE_STAGGER:
                handle = new StraddleStaggerRoute((hms.model.basin.routing.StraddleStaggerRoute)method, this);
                break;

            default:
                throw new IllegalArgumentException("Unknow route method: " + method.getMethod());
        }
        return handle;
    }

    /**
     * Rebuilds the watcher only when the route object differs from the one currently being
     * watched.
     */
    void updateRouteMethod(Route bridge)
    {
        if (routeMethod == null) {
            routeMethod = createRouteMethod(bridge);
        } else if (!bridge.equals(routeMethod.getRouteMethod())) {
            routeMethod.dispose();
            routeMethod = createRouteMethod(bridge);
        }
    }
}
