/*
 * Implements straddle-stagger routing for a reach, using lag and span parameters in minutes plus
 * an initial outflow held in the inherited element parameter, and hands the per-step work to a
 * StraddleState. finishRoute sizes the state's tables from the project interval and the rounded
 * lag and span. prepareModel then feeds the next inflow to the state and writes the outflow after
 * the step, and routeFlow writes the outflow at the step; both subtract the storage model's
 * computed loss. The class also validates its parameters, reads its table and commands from parsed
 * text, copies values from another route and notifies registered observers.
 */
package hms.model.basin.routing;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Descriptor;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.data.SimulationTimeSeries;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class StraddleStaggerRoute
        extends Route {

    private static final Logger logger
            = Logger.getLogger(StraddleStaggerRoute.class.getName());

    /**
     * Templates for the three parameters, which instances copy with the basin's time interval. Lag
     * and span accept 1 to 30000 labelled MIN, and the initial outflow accepts 0 to 200000 in M3/S
     * or CFS.
     */
    private static final ModelParameter LAG_PARAMETER
            = new ModelParameter(StraddleParameter.LAG, new ParameterValue(1.0,
                    30000.0, 0, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN"));

    private static final ModelParameter SPAN_PARAMETER
            = new ModelParameter(StraddleParameter.SPAN, new ParameterValue(1.0,
                    30000.0, 0, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN"));

    private static final ModelParameter INITIAL_OUTFLOW_PARAMETER
            = new ModelParameter(StraddleParameter.INITIAL_OUTFLOW,
                    new ParameterValue(0., 200000., 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

    /**
     * Filled once by the static block in the order lag, span, initial outflow; createParameter
     * scans it in that order.
     */
    private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();

    private final ModelParameter lagParameter;

    private final ModelParameter spanParameter;

    /**
     * Both constructors create this state fresh. Its contents come from finishRoute, parseBlock
     * and the routing calls, never from a copied route.
     */
    private final StraddleState state;

    static {
        PARAMETERS.add(LAG_PARAMETER);
        PARAMETERS.add(SPAN_PARAMETER);
        PARAMETERS.add(INITIAL_OUTFLOW_PARAMETER);
    }

    public StraddleStaggerRoute(BasinModel basin, SimulationTimeSeries inflow, SimulationTimeSeries outflow) {

        super(basin, inflow, outflow);

        int timeInterval = basin.getTimeInterval();

        this.lagParameter = new ModelParameter(LAG_PARAMETER, timeInterval);

        this.spanParameter = new ModelParameter(SPAN_PARAMETER, timeInterval);

        // The initial outflow lives in the inherited element field rather than in a field of its
        // own.
        this.element = new ModelParameter(INITIAL_OUTFLOW_PARAMETER, timeInterval);

        this.state = new StraddleState();
    }

    public StraddleStaggerRoute(StraddleStaggerRoute src, BasinModel basin, SimulationTimeSeries inflow,
            SimulationTimeSeries outflow) {
        super(src, basin, inflow, outflow);

        this.lagParameter = new ModelParameter(src.getLagParameter());

        this.spanParameter = new ModelParameter(src.getSpanParameter());

        this.element = new ModelParameter(src.getElement());

        // Only the parameters are taken from src; the routing state starts anew.
        this.state = new StraddleState();

    }

    /**
     * Both lag setters and both span setters hand off to the inherited applyString and applyDouble
     * and return whatever those return.
     */
    public int lagIndexOf(String val) {
        return applyString(getLagParameter(), val);
    }

    public int setLagValue(HecDouble val) {
        return applyDouble(getLagParameter(), val);
    }

    public int spanIndexOf(String val) {
        return applyString(getSpanParameter(), val);
    }

    public int setSpanValue(HecDouble val) {
        return applyDouble(getSpanParameter(), val);
    }

    @Override
    public synchronized void setTimeInterval(int interval) {
        getLagParameter().setTimeInterval(interval);
        getSpanParameter().setTimeInterval(interval);
        super.setTimeInterval(interval);
    }

    private ModelParameter getLagParameter() {
        return this.lagParameter;
    }

    private ModelParameter getSpanParameter() {
        return this.spanParameter;
    }

    public ParameterValue copyLagValue() {
        // Reads under the inherited lock and hands back a new ParameterValue constructed from the
        // stored one; getSpan does the same for the span.
        lock.lock();

        try {
            return new ParameterValue(getLagParameter().getValue());
        } finally {
            lock.unlock();
        }
    }

    public ParameterValue getSpan() {
        lock.lock();

        try {
            return new ParameterValue(getSpanParameter().getValue());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public RouteMethod getMethod() {
        return RouteMethod.STRADDLE_STAGGER;
    }

    /**
     * Allows only the none mode and the CONSTANT flag; rejectsLoss is its inverse.
     */
    public static boolean isAllowedType(BasinFlag flags) {
        boolean pass = false;
        if (Route.isNoneMode(flags)) {
            pass = true;

        } else if (flags.equals(BasinFlag.CONSTANT)) {
            pass = true;

        }

        return pass;
    }

    @Override
    public boolean rejectsLoss(BasinFlag mode) {
        return !isAllowedType(mode);
    }

    /**
     * Adds one to the superclass count for each invalid or erroring parameter. Each of lag and
     * span gets either the invalid error or the error-code error, never both.
     */
    @Override
    public int validate() {
        int count = super.validate();

        Object[] strings = new Object[1];
        strings[0] = getBasin().getName();

        ParameterValue lag = getLagParameter().getValue();
        if (!lag.isValid()) {
            count++;
            reportError(42240,
                    strings, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

        } else {
            int errorCode = lag.getErrorCode();
            if (errorCode != 0) {
                count++;
                reportError(42241, strings,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

            }

        }
        ParameterValue span = getSpanParameter().getValue();
        if (!span.isValid()) {
            count++;
            reportError(42242, strings,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

        } else {
            int errorCode = span.getErrorCode();
            if (errorCode != 0) {
                count++;
                reportError(42243, strings,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

            }

        }

        // Span and lag can only be compared when both are valid.
        if (lag.isValid() && span.isValid()) {

            if (span.doubleValue() > (2.0 * lag.doubleValue())) {
                reportError(42246, strings, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);

            }

        }

        return count;
    }

    @Override
    public void finishRoute() {
        super.finishRoute();
        // Lag and span are rounded to whole numbers before sizing, so a lag of 29.6 becomes 30,
        // and they are passed along with the project interval in minutes.
        int time = getProject().getIntervalMinutes();
        int lagSize = (int) Math.round(getLagParameter().getValue().getDouble());
        int spanSize = (int) Math.round(getSpanParameter().getValue().getDouble());
        state.setTableSizes(time, lagSize, spanSize);
    }

    @Override
    public void setElementEnabled(ModelParameter element, boolean ena) {
        // Any of the three straddle parameters enables or disables the whole route; descriptors of
        // other kinds are ignored.
        if (element.getDescriptor() instanceof StraddleParameter type) {
            switch (type) {
                case INITIAL_OUTFLOW:
                case LAG:
                case SPAN:
                    setEnabled(ena);
                    break;

                default:
                    break;

            }
        }

    }

    @Override
    public void routeFlow(TimeStep step, boolean enabledRoute) {

        // A route whose configured type is not straddle-stagger gets a warning naming its type and
        // basin, and is then routed as disabled.
        if (enabledRoute && !getRouteType().equals(getMethod())) {
            Object[] strings = new Object[2];
            strings[0] = getRouteType().getDisplayName();
            strings[1] = getBasin().getName();

            reportError(42247, strings, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

            enabledRoute = false;

        }

        // unless the route is enabled, start again from the initial condition
        if (!(enabledRoute && getEnabled())) {
            initializeStorage(step);
        } else {
            this.state.setActive(enabledRoute);
        }
        double inf = state.getOutflow();
        ReachFlowEvent storageModel = getStorageModel();
        // Storage here comes from the state outflow, and the outflow stored is that outflow minus
        // the storage.
        double storage = storageModel.computeLoss(inf);
        storageModel.storeValue(step, storage);
        // For example, a state outflow of 100 and a computed loss of 5 store 5 and write 95 as the
        // outflow at this step.
        getOutflow().setValue(step, inf - storage);

    }

    private void initializeStorage(TimeStep step) {
        double inflow = getInflow().getValueAt(step);

        // COMBINED_INFLOW seeds the state from the step's inflow alone, SPECIFIED_OUTFLOW also
        // passes the SI value of the initial outflow parameter, and any other choice throws.
        switch (getInitialVariable()) {
            case COMBINED_INFLOW:
                this.state.setInflow(inflow);
                break;
            case SPECIFIED_OUTFLOW:
                double outflow = getElementValues().getSiValue().value();
                this.state.setState(inflow, outflow);
                break;
            default:
                throw new IllegalArgumentException("Unknown initial variable = "
                        + getInitialVariable().toString());

        }

    }

    /**
     * Resets the channel data, when present, to the step's inflow and outflow pair, and returns
     * that outflow rather than a separate storage figure.
     */
    @Override
    public double computeStorageAt(TimeStep step) {
        ChannelData cdata = getChannelData();
        if (cdata != null) {
            double[] values = new double[2];
            values[0] = getInflow().getValueAt(step);
            values[1] = getOutflow().getValueAt(step);
            cdata.reset(values);
        }

        return getOutflow().getValueAt(step);
    }

    @Override
    public void prepareModel(TimeStep step) {
        // The channel data is trimmed before the new profile for this step is appended below.
        ChannelData cdata = getChannelData();
        if (cdata != null) {
            cdata.trimToLast();
        }
        // The next inflow is set on the state before its outflow is read; the loss is then stored
        // as an average and subtracted, as in routeFlow.
        double value = getInflow().getValueAfter(step);
        state.setNextInflow(value);
        double nextOutflow = state.getOutflow();
        ReachFlowEvent storageModel = getStorageModel();
        double storage = storageModel.computeLoss(nextOutflow);
        storageModel.storeAverage(step, storage);
        double yout = nextOutflow - storage;
        getOutflow().setValueAfter(step, yout);

        if (cdata != null) {
            double[] nextValues = new double[2];
            // The profile time is 60 times the step duration, so a duration of 15 gives 900.
            double dt = 60 * step.getDuration();
            nextValues[0] = value;
            nextValues[1] = yout;
            cdata.addProfile(dt, nextValues);
        }

    }

    @Override
    public int getIterationCount() {
        // The count is a fixed 2, whatever the parameters are.
        return 2;
    }

    @Override
    public synchronized void applyDataSource(Route source) {
        // Only another straddle-stagger route is copied, span first, then lag, then the inherited
        // data; any other source leaves this route unchanged.
        if (source.getMethod().equals(RouteMethod.STRADDLE_STAGGER)) {
            StraddleStaggerRoute sr = (StraddleStaggerRoute) source;
            setSpanValue( sr.getSpan().toHecDouble());
            setLagValue(sr.copyLagValue().toHecDouble());

            super.applyDataSource(source);
        }
    }

    @Override

    public synchronized void printDetails(PrintWriter writer) {
        super.printDetails(writer);
        getLagParameter().printDetails(writer);
        getSpanParameter().printDetails(writer);
    }

    @Override
    public int printSummary(PrintWriter writer) {
        int code = super.printSummary(writer);
        // When the superclass reports a nonzero code, neither the state nor the End Route line is
        // written.
        if (code != 0) {
            return code;
        }
        this.state.writeState(writer);
        writer.println("  End Route:");
        return code;
    }

    @Override
    public int parseBlock(String methodName, List<ParsedLine> lines) {
        int count = 0;
        // The route type is taken from the block's method name before checking whether the block
        // belongs to this method; a block that does not match is handed to processEndRoute
        // instead.
        setRouteType(RouteMethod.fromInternalName(methodName));

        if (getRouteType().equals(getMethod())) {

            Iterator<ParsedLine> iterator = lines.iterator();

            while (iterator.hasNext()) {
                ParsedLine line = iterator.next();
                if (line.used) {
                    continue;
                }
                if (line.key.compareToIgnoreCase("StraddleStaggerTableNumberFlows") == 0) {
                    // The whole line list goes to the state's table reader. A negative result is
                    // returned at once, skipping setModified; otherwise the last reader result
                    // becomes the return value.
                    count = this.state.readTable(lines);
                    if ( count < 0) {
                        return count;
                    }
                } else if (line.key.compareToIgnoreCase("EndRoute") == 0) {
                    line.used = true;
                    break;
                }

            }

            setModified(true);

        } else {
            processEndRoute(lines);

        }

        return count;
    }

    @Override
    public void applyCommands(List<ParsedLine> lines) {
        // The superclass consumes its own keys first, and lines already marked used are skipped.
        super.applyCommands(lines);

        // One ParameterValue is reused for every initial outflow line.
        ParameterValue value = new ParameterValue();

        Iterator<ParsedLine> iterator = lines.iterator();
        while (iterator.hasNext()) {
            ParsedLine next = iterator.next();
            if (next.used) {
                continue;
            }
            // Unrecognised keys parse to UNDEFINED, fall to the default and stay unused for other
            // handlers, except ShowTimeInHours, which is consumed and ignored.
            StraddleParameter type = StraddleParameter.parse(next.key);

            switch (type) {

                case INITIAL_OUTFLOW:
                    next.used = true;
                    value.parse(next.value, 2);
                    updateValue(value.toHecDouble());
                    break;

                case LAG:
                    setLagValue(ModelParameter.fromText(next.value));

                    next.used = true;

                    break;

                case SPAN:
                    setSpanValue(ModelParameter.fromText(next.value));

                    next.used = true;

                    break;

                default:
                    break;
            }   //switch

            if (!next.used && next.key.compareToIgnoreCase("ShowTimeInHours") == 0) {
                next.used = true; //ignored

            }

        }

    }

    @Override
    protected void commitChange(Parameter<?> target) {
        // The base change is applied through applyChange, and observers are then notified while
        // iterating a copy of the listener list rather than the live one.
        super.applyChange(target);
        List<RouteObserver> copy = copyListeners();

        ParameterValue value = new ParameterValue((ParameterValue) target.getValue());
        // The cast throws ClassCastException if the parameter's descriptor is not a
        // StraddleParameter.
        StraddleParameter type = (StraddleParameter) target.getDescriptor();

        // Straddle-stagger adapters hear about all three parameters, while other observers hear
        // only initial outflow changes.
        for (RouteObserver observer : copy) {
            if (observer instanceof StraddleStaggerAdapter) {
                StraddleStaggerAdapter adapter = (StraddleStaggerAdapter) observer;
                switch (type) {
                    case INITIAL_OUTFLOW:
                        adapter.onUpdate(value);
                        break;
                    case LAG:
                        adapter.setLag(value);
                        break;
                    case SPAN:
                        adapter.setSpan(value);
                        break;
                    default:
                        break;
                }

            } else {
                switch (type) {
                    case INITIAL_OUTFLOW:
                        observer.onUpdate(value);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public int setValueFromDouble(Parameter<?> parameter, HecDouble value) {
        // Returns 1 when the value was applied and 0 when the descriptor is not a straddle
        // parameter; UNDEFINED throws.
        int castCount = 0;

        Descriptor desc = parameter.getDescriptor();
        StraddleParameter type = null;
        if (desc instanceof StraddleParameter) {
            type = (StraddleParameter) desc;
        }
        if (type != null) {
            switch (type) {
                case INITIAL_OUTFLOW:
                    updateValue(value);
                    castCount++;
                    break;
                case LAG:
                    setLagValue(value);
                    castCount++;
                    break;
                case SPAN:
                    setSpanValue(value);
                    castCount++;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);

            }
        }
        return castCount;
    }

    @Override
    public ParameterValue getComputedValue(Parameter<?> parameter) {
        // A descriptor of another kind yields this empty ParameterValue, and UNDEFINED throws.
        ParameterValue dataValue = new ParameterValue();

        Descriptor descriptor = parameter.getDescriptor();
        StraddleParameter type = null;
        if (descriptor instanceof StraddleParameter) {
            type = (StraddleParameter) descriptor;
        }
        if (type != null) {
            switch (type) {
                case INITIAL_OUTFLOW:
                    dataValue = getElementValues();
                    break;
                case LAG:
                    dataValue = copyLagValue();
                    break;
                case SPAN:
                    dataValue = getSpan();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);

            }
        }
        return dataValue;
    }

    @Override
    public ParameterOwner attachTo(ModelParameter target) {
        // This route owns only straddle parameters, so for anything else the result is null.
        StraddleStaggerRoute receiver = null;
        if (target.getDescriptor() instanceof StraddleParameter) {
            receiver = this;
        }

        return receiver;
    }

    /**
     * Each call builds a new list of lag and span, and adds the initial outflow only when the
     * initial condition is SPECIFIED_OUTFLOW; the three methods below build the same list.
     */
    @Override
    public List<ModelParameter> getInputElements() {
        List<ModelParameter> params = new ArrayList<>();
        params.add(getLagParameter());
        params.add(getSpanParameter());
        if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
            params.add(getElement());
        }
        return params;

    }

    @Override
    public List<ModelParameter> getOutputElements() {
        List<ModelParameter> params = new ArrayList<>();
        params.add(getLagParameter());
        params.add(getSpanParameter());
        if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
            params.add(getElement());
        }
        return params;

    }

    @Override
    public List<Parameter<?>> getTargets() {
        List<Parameter<?>> params = new ArrayList<>();
        params.add(getLagParameter());
        params.add(getSpanParameter());
        if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
            params.add(getElement());
        }
        return params;

    }

    @Override
    public List<ModelParameter> getElements() {
        List<ModelParameter> params = new ArrayList<>();
        params.add(getLagParameter());
        params.add(getSpanParameter());
        if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
            params.add(getElement());
        }
        return params;

    }

    /**
     * The first template whose type name matches case-insensitively is copied, with owner as its
     * second constructor argument; no match throws IllegalArgumentException.
     */
    public static Parameter<?> createParameter(String target, int owner) {
        Parameter<?> result = null;
        for (Parameter<?> p : PARAMETERS) {
            if (p.getTypeName().equalsIgnoreCase(target) && p instanceof ModelParameter) {
                result = new ModelParameter((ModelParameter) p, owner);
                break;
            }
        }
        if (result == null) {
            throw new IllegalArgumentException(target + " is not a valid StraddleStagger parameter");
        }
        return result;
    }


    /**
     * @return a copy of the named parameter set to the unit system.
     */
    public static Parameter<?> getParameter(String name, int unitSystem) {
        // The unit system is passed straight through as createParameter's owner argument.
        return createParameter(name, unitSystem);
    }
}
