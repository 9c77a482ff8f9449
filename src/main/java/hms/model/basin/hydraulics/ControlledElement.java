package hms.model.basin.hydraulics;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.util.ParsedLine;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.RouteMethod;
import hms.model.data.DataObserver;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A gate on a basin element whose outflow at a stage lies between a lower and an upper
 * elevation-discharge curve, weighted by the percent setting of the control model. Curve names are
 * guarded by the lock; resolved tables and their listeners are rebuilt when a name changes.
 */
public class ControlledElement implements HydraulicStructure {

    private final BasinElement element;              // element that owns this gate
    private final int index;
    private HydraulicElement control;    // control model
    private String maxCurveName;                     // upper limit elevation-discharge table name
    private String minCurveName;                     // lower limit elevation-discharge table name
    private DataObserver maxTable;               // upper limit elevation-discharge table
    private DataObserver minTable;               // lower limit elevation-discharge table
    private GateTableListener maxListener;           // listener on the upper limit table
    private GateTableListener minListener;           // listener on the lower limit table
    private final List<ControlListener> listeners;      // change listeners
    private double baseStage;                    // stage below which the outflow is zero
    private final ReentrantLock lock;        // guards the curve names

    public ControlledElement(BasinElement element) {
        this.element = element;
        this.index = 0;
        this.lock = new ReentrantLock();

        this.maxCurveName = "";
        this.minCurveName = "";
        this.maxTable = null;
        this.minTable = null;
        this.maxListener = null;
        this.minListener = null;
        this.listeners = new ArrayList<>();
        // Every new gate starts with adjustable gate control, which also notifies any listeners
        // registered so far (none yet at this point).
        this.setControlMethod(GateControlMethod.ADJUSTABLE_GATE_CONTROL);
    }

    /**
     * Copies the curve names and the control settings, but tables and listeners are left
     * unresolved so they are looked up lazily and attached to this copy, not to the source.
     */
    public ControlledElement(ControlledElement that, BasinElement element) {
        this.element = element;
        this.index = that.getIndex();
        this.lock = new ReentrantLock();

        this.maxCurveName = that.getMaxElevationCurve();
        this.minCurveName = that.getMinElevationCurve();
        this.maxTable = null;
        this.minTable = null;
        this.maxListener = null;
        this.minListener = null;
        this.listeners = new ArrayList<>();
        HydraulicElement control = that.getElement();
        if (control != null) {
            // A FIXED_OPENING source yields no control, so the copy then has a null control.
            this.control = copyControl(control);
        }
    }

    //
    // Listeners
    //

    /**
     * Iterate over a snapshot of listeners to prevent concurrent modification errors.
     */
    private List<ControlListener> snapshotListeners() {
        synchronized (this.listeners) {
            return new ArrayList<>(this.listeners);
        }
    }

    /**
     * Add a listener.
     *
     * @param listener to add.
     */
    public void addListener(ControlListener listener) {
        synchronized (this.listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Remove a listener.
     *
     * @param listener to remove.
     */
    public void removeListener(ControlListener listener) {
        synchronized (this.listeners) {
            listeners.remove(listener);
        }
    }

    //
    // Validation
    //

    /**
     * Validate the gate and report errors to the basin.
     *
     * @return The number of validation diagnostics generated.
     */
    @Override
    public int validate() {
        int count = 0;
        BasinElement element = this.getSettings();
        Reservoir basin = this.getBasin();
        // The structure number, not a name, identifies the gate in messages.
        String elementName = Integer.toString(element.getStructureNumber());
        String basinName = basin.getName();
        String curveName;
        Object[] args = new Object[]{elementName, basinName};

        // There has to be an elevation-discharge name
        curveName = this.getMaxElevationCurve();
        if ((curveName == null) || (curveName.isEmpty())) {
            count += 1;
            basin.addMessage(49709, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            DataObserver table = ProjectDataRegistry.getTypedElement(curveName, PairedDataType.STAGE_FLOW_TABLE);
            if (table == null) {
                count += 1;
                basin.addMessage(49710, new Object[]{curveName, elementName, basin.getName(), (basin.getUnitSystem() == 2 ? "Metric" : "English")},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                int rows = table.countInvalidFields();
                if (rows > 0) {
                    basin.addMessage(49711, new Object[]{curveName, elementName, basin.getName()},
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    // Each invalid row counts as one issue, while only one message is added for
                    // the table.
                    count += rows;
                }
            }
        }

        curveName = this.getMinElevationCurve();
        if ((curveName == null) || (curveName.isEmpty())) {
            count += 1;
            basin.addMessage(49712, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            DataObserver table = ProjectDataRegistry.getTypedElement(curveName, PairedDataType.STAGE_FLOW_TABLE);
            if (table == null) {
                count += 1;
                basin.addMessage(49710, new Object[]{curveName, elementName, basin.getName(), (basin.getUnitSystem() == 2 ? "Metric" : "English")},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                int rows = table.countInvalidFields();
                if (rows > 0) {
                    basin.addMessage(49711, new Object[]{curveName, elementName, basin.getName()},
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count += rows;
                }
            }
        }

        if (this.getElement() == null) {
            count += 1;
            basin.addMessage(49708, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else if (this.getElement().getControlMethod().equals(GateControlMethod.FIXED_OPENING)) {
            count += 1;
            basin.addMessage(49715, new Object[]{GateControlMethod.FIXED_OPENING.getDisplayName(),
                    this.getSettings().getStructureNumber(), basin.getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            count += this.getElement().validate();
        }

        // Base stage must not be lower than the routing element's initial value.
        double base = this.computeBaseStage();
        // Column index 2 is passed as in the other table calls; the base stage is compared with
        // the routing element's value from that index.
        if (base < basin.getRouteElement().getInitialValue().doubleValue()) {
            count += 1;
            basin.addMessage(49716, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return count;
    }

    //
    // Control implementation
    //

    @Override
    public void update() {
        // The base stage is cached here and used by interpolateFlow, so update must run after
        // curve changes before computing flows.
        this.baseStage = this.computeBaseStage();
        // Throws if the control is null, as after selecting FIXED_OPENING.
        this.getElement().refresh();
    }

    public void onDataChanged(TimeStep timeStep, boolean isDirty) {
        this.getElement().onDataChanged(timeStep, isDirty);
    }

    public void onReset() {
        this.getElement().onReset();
    }

    //
    // time series and data manager
    //

    public List<HmsTimeSeries> getTimeSeries() {
        return new ArrayList<>(this.getElement().getTimeSeries());
    }

    /**
     * @return The basin for this element.
     */
    @Override
    public Reservoir getBasin() {
        return this.element.getReservoirElement();
    }

    public int getBasinIndex() {
        return this.getBasin().getIndex();
    }

    /**
     * @return The index of this hydraulic structure.
     */
    @Override
    public int getIndex() {
        return this.index;
    }

    /**
     * Add decorations, if needed, to the BasinElement name.
     *
     * @param name as provided by the BasinElement.
     * @return The name to use for this element, or the element name, if there are no decorations.
     */
    @Override
    public String getParameter(String name) {
        StringBuilder builder = new StringBuilder(name);
        BasinElement element = this.getSettings();

        if (element instanceof Conduit) {
            builder.append("-OUTLET-").append(element.getStructureNumber());
        }
        return builder.toString();
    }

    /**
     * Pass a text update on to the control.
     */
    public void onTextUpdate(String timestep, String name, String key) {
        this.getElement().onTextUpdate(timestep, name, key);
    }

    /**
     * Pass a time window change on to the control.
     *
     * @param oldBegin    The starting date/time.
     * @param oldEnd      The ending date/time.
     * @param intervalSec The timestep increment.
     */
    public void onTimeWindowChanged(LocalDateTime oldBegin, LocalDateTime oldEnd, int intervalSec) {
        this.getElement().onTimeWindowChanged(oldBegin, oldEnd, intervalSec);
    }

    //
    // Attributes
    //

    @Override
    public BasinElement getSettings() {
        return element;
    }

    /**
     * @return The control model.
     */
    @Override
    public HydraulicElement getElement() {
        return control;
    }

    /**
     * Cause the control method to change.  If the new setting is the same
     * as the current setting, do nothing.
     *
     * @param method The new setting.
     * @return The new control, or the old control, if it was unchanged.
     */
    public HydraulicElement setControlMethod(GateControlMethod method) {

        if (this.control != null) {
            if (this.control.getControlMethod().equals(method)) {
                return this.control;
            } else {
                // The old control is detached before being dropped so it no longer receives data
                // events.
                this.control.detachListeners();
                this.control = null;
            }
        }

        switch (method) {
            case ADJUSTABLE_GATE_CONTROL:
                this.control = new AdjustableGateControl(this);
                break;
            case PERCENT_ANNUAL_PATTERN:
                this.control = new GateControl(this);
                break;
            case PERCENT_TIME_SERIES:
                this.control = new PercentGateControl(this);
                break;
            // FIXED_OPENING leaves the control null and sends no change notification.
            case FIXED_OPENING:
                break;
            default:
                throw new IllegalArgumentException("Invalid gate control type: " + method);
        }

        // Listeners are only told about a non-null replacement control.
        if (this.control != null) {
            notifyControlChanged(this.control);
        }
        return this.control;
    }

    /**
     * For copying
     */
    protected HydraulicElement copyControl(HydraulicElement source) {
        HydraulicElement control = null;

        switch (source.getControlMethod()) {
            case ADJUSTABLE_GATE_CONTROL:
                control = new AdjustableGateControl(
                        (AdjustableGateControl) source,
                        this);
                break;
            case PERCENT_ANNUAL_PATTERN:
                control = new GateControl(
                        (GateControl) source,
                        this);
                break;
            case PERCENT_TIME_SERIES:
                control = new PercentGateControl(
                        (PercentGateControl) source,
                        this);
                break;
            case FIXED_OPENING:
                break;
            default:
                throw new IllegalArgumentException("Invalid gate control type: " + source.getControlMethod());
        }
        return control;
    }

    /**
     * Adjustable gate control is offered only for rule-based routing.
     *
     * @return Control methods appropriate for this element.
     */
    @Override
    public List<GateControlMethod> getControlMethods() {
        List<GateControlMethod> list = new ArrayList<>();

        // Adjustable gate control is listed first and only when the element routes with the
        // rule-based method; FIXED_OPENING is never offered.
        if (RouteMethod.RULE_BASED.equals(this.element.getRouteMethod())) {
            list.add(GateControlMethod.ADJUSTABLE_GATE_CONTROL);
        }
        list.add(GateControlMethod.PERCENT_ANNUAL_PATTERN);
        list.add(GateControlMethod.PERCENT_TIME_SERIES);
        return list;
    }

    @Override
    public double getValue(double percent) {
        return 100.0;
    }

    /**
     * @return The name of the upper limit elevation-discharge curve.
     */
    public String getMaxElevationCurve() {
        this.lock.lock();
        try {
            return this.maxCurveName;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Set the name for the upper limit curve.  Configure the listener.
     *
     * @param name is the table name to assign to the gate.
     */
    public void setMaxElevationCurve(String name) {
        boolean didChange = false;
        this.lock.lock();
        try {
            // Names are compared with the data name comparator, so a name equal under that
            // comparator leaves tables, listeners and notifications untouched.
            if (!DataUtil.getNameComparator().equals(name, this.maxCurveName)) {
                this.maxCurveName = name;
                if (this.maxListener != null) {
                    maxListener.detach();
                    maxListener = null;
                }
                // A name with no matching table leaves the table null; it is retried lazily by
                // getMaxTable.
                this.maxTable = ProjectDataRegistry.getTypedElement(this.maxCurveName, PairedDataType.STAGE_FLOW_TABLE);
                if (this.maxTable != null) {
                    this.maxListener = new GateTableListener(this, this.maxTable);
                }
                didChange = true;
            }
        } finally {
            // The lock is released before notifying so listeners may call back into the getters
            // without holding it.
            this.lock.unlock();
            if (didChange) {
                notifyMaxCurveChanged(this.maxCurveName);
            }
        }
    }

    public String getMaxStageFlow() {
        return getMaxElevationCurve();
    }

    public void setMaxStageFlow(String name) {
        setMaxElevationCurve(name);
    }

    public String getMinStageFlow() {
        return getMinElevationCurve();
    }

    public void setMinStageFlow(String name) {
        setMinElevationCurve(name);
    }

    /**
     * @return The name of the lower limit elevation-discharge curve.
     */
    public String getMinElevationCurve() {
        this.lock.lock();
        try {
            return this.minCurveName;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Set the name for the lower limit curve.  Configure the listener.
     *
     * @param name is the table name to assign to the lower limit curve.
     */
    public void setMinElevationCurve(String name) {
        boolean didChange = false;
        this.lock.lock();
        try {
            if (!DataUtil.getNameComparator().equals(name, this.minCurveName)) {
                this.minCurveName = name;
                if (this.minListener != null) {
                    this.minListener.detach();
                    this.minListener = null;
                }
                this.minTable = ProjectDataRegistry.getTypedElement(this.minCurveName, PairedDataType.STAGE_FLOW_TABLE);
                if (this.minTable != null) {
                    this.minListener = new GateTableListener(this, this.minTable);
                }
                didChange = true;
            }
        } finally {
            this.lock.unlock();
            if (didChange) {
                notifyMinCurveChanged(this.minCurveName);
            }
        }
    }

    /**
     * Look the table up if it has not been resolved yet.
     *
     * @return The upper limit elevation-discharge curve.
     */
    private DataObserver getMaxTable() {
        // Lazy resolution: a null table is looked up again on every call until the name matches a
        // table. This path takes the lock for the table fields.
        this.lock.lock();
        try {
        if (this.maxTable == null) {
            if (this.maxListener != null) {
                maxListener.detach();
                maxListener = null;
            }
            this.maxTable = ProjectDataRegistry.getTypedElement(this.getMaxElevationCurve(), PairedDataType.STAGE_FLOW_TABLE);
            if (this.maxTable != null) {
                this.maxListener = new GateTableListener(this, this.maxTable);
            }
        }
        return this.maxTable;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * @return The lower limit elevation-discharge curve, if it exists.
     */
    private DataObserver getMinTable() {
        this.lock.lock();
        try {
        if (this.minTable == null) {
            if (this.minListener != null) {
                minListener.detach();
                minListener = null;
            }
            this.minTable = ProjectDataRegistry.getTypedElement(this.getMinElevationCurve(), PairedDataType.STAGE_FLOW_TABLE);
            if (this.minTable != null) {
                this.minListener = new GateTableListener(this, this.minTable);
            }
        }
        return this.minTable;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * @return The larger of the first elevation of the two curves.
     */
    double computeBaseStage() {
        // -Float.MAX_VALUE marks a missing curve, so with one curve missing the other's first
        // value wins; with both missing the base stage is that sentinel and every stage counts as
        // above it.
        double max = -Float.MAX_VALUE;
        DataObserver table = this.getMaxTable();
        if (table != null) {
            max = table.getMinX(2);
        }
        double min = -Float.MAX_VALUE;
        table = this.getMinTable();
        if (table != null) {
            min = table.getMinX(2);
        }
        return Math.max(max, min);
    }

    /**
     * Flow is zero below the baseStage.
     *
     * @param stage elevation.
     * @return The flow determined by linear interpolation, weighted by
     * the percentage control setting.
     */
    public double interpolateFlow(double stage) {
        double outflow = 0.0;
        // Stages below the cached base stage give zero outflow without consulting the tables or
        // the control.
        if (stage >= baseStage) {

            // Interpolate flow for the stage in each table.
            double maxFlow = -Float.MAX_VALUE;
            DataObserver table = this.getMaxTable();
            if (table != null) {
                maxFlow = table.interpolateY(stage, 2);
            }
            // A missing upper curve is an error that stops the computation; the same applies below
            // to the lower curve.
            if (maxFlow == -Float.MAX_VALUE) {
                Reservoir basin = this.getBasin();
                Object[] args = new Object[]{Integer.toString(getSettings().getStructureNumber()), basin.getName()};
                basin.addMessage(49713, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }

            double minFlow = -Float.MAX_VALUE;
            table = this.getMinTable();
            if (table != null) {
                minFlow = table.interpolateY(stage, 2);
            }
            if (minFlow == -Float.MAX_VALUE) {
                Reservoir basin = this.getBasin();
                Object[] args = new Object[]{Integer.toString(getSettings().getStructureNumber()), basin.getName()};
                basin.addMessage(49714, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }

            // The control value is a percent, scaled to a fraction. For example, min 10, max 50
            // and 25 percent give 10 + 0.25*40 = 20.
            double percent = 0.01*this.control.getDerivativeAt(this.getSettings().getTime());
            // Linear blend between the two curves: 0 percent gives the lower curve, 100 percent
            // the upper.
            outflow = minFlow + (percent * (maxFlow - minFlow));
        }
        return outflow;
    }

    /**
     * Return the flow for the control.
     *
     * @param timeStep date/time to use.
     * @param stage The elevation.
     * @return Flow at the given date/time and elevation.
     */
    @Override
    public double getValueAt(double stage, LocalDateTime timeStep){
        // For adjustable control the flow is taken with the gate fully open at this time step, and
        // the control's own state is saved and restored around it so the evaluation leaves no
        // trace.
        if(this.getElement() instanceof AdjustableGateControl)
        {
            AdjustableGateControl adjustableGateControl = (AdjustableGateControl) this.getElement();
            adjustableGateControl.saveState(timeStep);
            adjustableGateControl.setPercentAt(timeStep, 100.0);
            double flow = interpolateFlow(stage);
            adjustableGateControl.restoreState(timeStep);
            return flow;
        }
        else
            return interpolateFlow(stage);
    }

    /**
     * Return the flow for the control.
     *
     * @param timeStep date/time to use.
     * @param stage    The elevation.
     * @return Flow at the given date/time and elevation.
     */
    public double getFlowAt(double stage, double timeStep) {
        return this.interpolateFlow(stage);
    }

    /**
     * Virtual gate means always OPEN.
     *
     */
    @Override
    public boolean isActive() {
        return true;
    }

    //
    // Model State
    //

    public void readParameters(List<ParsedLine> list) {
        ParsedLine line;
        for (ParsedLine ln : list) {
            line = ln;
            // Lines already consumed, including those read by the control, are skipped so each
            // line is applied once.
            if (line.used) {
                continue;
            } else if (line.key.equalsIgnoreCase("MaximumElevation-DischargeCurveName")) {
                this.setMaxElevationCurve(line.value);
                line.used = true;
                continue;
            } else if (line.key.equalsIgnoreCase("MinimumElevation-DischargeCurveName")) {
                this.setMinElevationCurve(line.value);
                line.used = true;
                continue;
            } else if (line.key.equalsIgnoreCase("GateControl")) {
                line.used = true;
                // The control reads its own parameters from the same list before the loop
                // continues.
                this.setControlMethod(GateControlMethod.fromInternalName(line.value));
                if (this.control != null) {
                    this.control.readParameters(list);
                }
                continue;
            } else if (line.key.equalsIgnoreCase("EndGate")) {
                line.used = true;
                // EndGate ends this gate's block; later lines are left for other readers.
                break;
            }
        }
    }

    public void writeReport(PrintWriter pw) {
        String curveName;
        pw.println("     Virtual Gate: ");

        // Maximum elevation
        curveName = this.getMaxElevationCurve();
        if ((curveName != null) && (curveName.length() > 0)) {
            pw.println("     Maximum Elevation-Discharge Curve Name: " + curveName);
        }

        // Minimum elevation
        curveName = this.getMinElevationCurve();
        if ((curveName != null) && (curveName.length() > 0)) {
            pw.println("     Minimum Elevation-Discharge Curve Name: " + curveName);
        }

        // Control method
        if (this.control != null) {
            this.control.writeReport(pw);
        }
        pw.println("     End Gate:");
    }

    //
    // Notification
    //

    /**
     * Send onStart() to all the listeners.
     */
    private void notifyStart() {
        this.snapshotListeners().forEach(ControlListener::onStart);
    }

    @Override
    public void reset() {
        // A reset is sent to listeners as a start followed straight away by a finish.
        this.notifyStart();
        this.snapshotListeners().forEach(ControlListener::onFinish);
    }

    /**
     * Notify the listeners of a control change.
     */
    private void notifyControlChanged(HydraulicElement newControl) {
        this.notifyStart();
        this.snapshotListeners().forEach(listener -> listener.onSiblingChanged(newControl));
    }

    /**
     * Notify the listeners that the upper limit curve name changed.
     */
    private void notifyMaxCurveChanged(String name) {
        this.notifyStart();
        this.snapshotListeners().forEach(listener -> listener.onNameChanged(name));
    }

    /**
     * Notify the listeners that the lower limit curve name changed.
     */
    private void notifyMinCurveChanged(String name) {
        this.notifyStart();
        // The lower curve name is sent through onPropertyChanged, unlike the upper one which uses
        // onNameChanged.
        this.snapshotListeners().forEach(listener -> listener.onPropertyChanged(name));
    }

    /**
     * Notify the basin of a change.
     */
    protected void notifyBasinChanged() {
        this.getBasin().notifyChanged();
    }
}
