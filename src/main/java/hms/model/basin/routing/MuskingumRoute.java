/*
 * Muskingum channel routing for one reach, split into a number of subreaches that each keep an
 * outflow and a loss value. K, X and the subreach count are copied from static templates and
 * edited through the set methods, and commitChange tells observers about each change. In a run,
 * finishRoute sizes the arrays and derives the routing coefficients, then routeFlow sets the
 * starting outflows from saved state, a specified outflow or the inflow. After that, prepareModel
 * advances the subreaches one after another at each time step. parseBlock and printSummary read
 * and write the per-subreach state so a run can restart from it.
 */
package hms.model.basin.routing;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelInterruptedException;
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
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class MuskingumRoute extends Route {
   
    private static final Logger logger = Logger.getLogger(MuskingumRoute.class.getName());

    /**
     * K is in hours and limited to 0.016 to 150; finishRoute divides it by the subreach count to
     * get each subreach's K.
     */
    private static final ModelParameter kTemplate = new ModelParameter(
            MuskingumParameter.MUSK_K,
            new ParameterValue(0.016d, 150.d, 4, UnitDimension.NON_DIMENSIONAL, "HR", "HR"));

    private static final ModelParameter xTemplate = new ModelParameter(
            MuskingumParameter.MUSK_X,
            new ParameterValue(0.0d, 0.5d, 4, UnitDimension.NON_DIMENSIONAL, "", ""));

    /**
     * The subreach count allows 1 to 100 with no decimals; that count sets the length of the
     * outflows and losses arrays.
     */
    private static final ModelParameter stepsTemplate = new ModelParameter(
            MuskingumParameter.NUMBER_STEPS,
            new ParameterValue(1.0d, 100.d, 0, UnitDimension.NON_DIMENSIONAL, "", ""),
            true);

    private static final ModelParameter initialOutflowTemplate = new ModelParameter(
            MuskingumParameter.INITIAL_OUTFLOW,
            new ParameterValue(0.0, 200000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

    /**
     * Lookup table for createParam, which matches names case-insensitively against these four
     * templates in the order they are added.
     */
    private static final List<Parameter<?>> templates = new ArrayList<>();

    static {
        templates.add(kTemplate);
        templates.add(xTemplate);
        templates.add(stepsTemplate);
        templates.add(initialOutflowTemplate);
    }

    private final ModelParameter kParam;

    private final ModelParameter xParam;

    private final ModelParameter stepsParam;

    /**
     * outflows holds the current outflow of each subreach, last entry at the reach outlet;
     * savedOutflows holds restart values read by parseBlock.
     */
    private double[] outflows;
    private double[] savedOutflows;

    /**
     * When false, computeStorageAt rebuilds the subreach outflows through computeRoute before
     * using them; each path that fills them sets it true.
     */
    private boolean stale;

    private double losses[];

    private double savedLosses[];

    /**
     * Routing weights set by finishRoute and reused for every subreach at every step by
     * prepareModel.
     */
    private double coefA;
    private double coefB;
    private double coefC;

    public MuskingumRoute(BasinModel basin,
                          SimulationTimeSeries inputSeries,
                          SimulationTimeSeries outputSeries) {
        super(basin, inputSeries, outputSeries);

        // Muskingum Parms
        int index = basin.getIndex();
        kParam = new ModelParameter(kTemplate, index);
        xParam = new ModelParameter(xTemplate, index);
        stepsParam = new ModelParameter(stepsTemplate, index);
        // The inherited element holds the initial outflow parameter, which is used only when the
        // initial variable is SPECIFIED_OUTFLOW.
        element = new ModelParameter(initialOutflowTemplate, index);

        // Results
        outflows = null;
        savedOutflows = null;

        stale = true;
    }

    public MuskingumRoute(MuskingumRoute srcRoute,
                          BasinModel basin,
                          SimulationTimeSeries inputSeries,
                          SimulationTimeSeries outputSeries) {
        super(srcRoute, basin, inputSeries, outputSeries);

        // Muskingum Parms
        kParam = new ModelParameter(srcRoute.getKParam());
        xParam = new ModelParameter(srcRoute.getXParam());
        stepsParam = new ModelParameter(srcRoute.getStepsParam());
        element = new ModelParameter(srcRoute.getElement());

        // Copying the flag means a copy made before its outflows were computed will still compute
        // them on first use.
        stale = srcRoute.stale;

        // The outflow and loss arrays are sized from this route's step count and copy that many
        // values. The source arrays must be at least that long, or System.arraycopy throws
        // IndexOutOfBoundsException. Saved state is copied at its own length.
        int arraySize = stepsParam.getParams().intValue();

        // Results
        if (srcRoute.outflows != null) {
            outflows = new double[arraySize];
            System.arraycopy(srcRoute.outflows, 0, outflows, 0, arraySize);
            losses = new double[arraySize];
            System.arraycopy(srcRoute.losses, 0, losses, 0, arraySize);
        } else {
            outflows = null;
        }

        if (srcRoute.savedOutflows != null) {
            savedOutflows = srcRoute.savedOutflows.clone();
        } else {
            savedOutflows = null;
        }

        savedLosses = (srcRoute.savedLosses != null) ? srcRoute.savedLosses.clone() : null;
    }

    @Override
    public void dispose() {
        outflows = null;
        savedOutflows = null;
        super.dispose();
    }

    /**
     * Each text or value setter goes through the base class's applyString or applyDouble and
     * returns the count that call returns.
     */
    public int setKText(String v) {
        return applyString(getKParam(), v);
    }

    public int setKValue(HecDouble v) {
        return applyDouble(getKParam(), v);
    }

    public int setXText(String v) {
        return applyString(getXParam(), v);
    }

    public int setXValue(HecDouble v) {
        return applyDouble(getXParam(), v);
    }

    public int setStepsText(String v) {
        return applyString(getStepsParam(), v);
    }

    public int setStepsValue(HecDouble v) {
        return applyDouble(getStepsParam(), v);
    }

    @Override
    public synchronized void setTimeInterval(int time) {
        getKParam().setDecimals(time);
        getXParam().setDecimals(time);
        getStepsParam().setDecimals(time);

        super.setTimeInterval(time);
    }

    private ModelParameter getKParam() {
        return kParam;
    }

    private ModelParameter getXParam() {
        return xParam;
    }

    private ModelParameter getStepsParam() {
        return stepsParam;
    }

    /**
     * <pre>{@code
     *   Returns K parameter.
     *
     *   @return <code> ParameterValue </code>
     *
     * }</pre>
     */
    @JsonGetter("k")
    public ParameterValue copyKValue() {
        // Each getter returns a new ParameterValue built under the route lock, so the caller gets
        // a snapshot rather than the live parameter.
        lock.lock();
        try {
            return new ParameterValue(getKParam().getParams());

        } finally {
            lock.unlock();
        }
    }

    /**
     *   Returns the Routing parameter X (Coefficient) .
     *
     *   @return <code> ParameterValue </code>
     *
     *
     */
    @JsonGetter("x")
    public ParameterValue getXData() {
        lock.lock();
        try {
            return new ParameterValue(getXParam().getParams());

        } finally {
            lock.unlock();
        }
    }

    @JsonIgnore
    public ParameterValue getK() {
        return copyKValue();
    }

    @JsonIgnore
    public ParameterValue getX() {
        return getXData();
    }

    @JsonGetter("steps")
    public ParameterValue getStepsData() {
        lock.lock();
        try {
            return new ParameterValue(getStepsParam().getParams());

        } finally {
            lock.unlock();
        }
    }

    /**
     * <pre>{@code
     *   Returns the method.
     *
     *   @return <code> RouteMethod.MUSKINGUM </code>
     *
     *
     * }</pre>
     */
    @Override
    public RouteMethod getMethod() {
        return RouteMethod.MUSKINGUM;
    }

    /**
     * Accepts a basin loss method when it is a none mode or CONSTANT; any other method is refused,
     * and rejectsLoss reports that refusal.
     */
    public static boolean acceptsMethod(BasinFlag basinMethod) {
        boolean result = Route.isNoneMode(basinMethod);

        if (result == false) {
            if (basinMethod.equals(BasinFlag.CONSTANT)) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean rejectsLoss(BasinFlag basinMethod) {
        return acceptsMethod(basinMethod) == false;
    }

    @Override
    public int validate() {
        int errCnt = 0;

        errCnt += super.validate();

        // K Range check
        Object[] eContext = {getBasin().getName()};

        ParameterValue kParam = getKParam().getParams();

        if (kParam.isValid() == false) {
            reportError(41160,
                    eContext,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errCnt++;

        } else if (kParam.getRangeCode() != 0) {
            reportError(41161,
                    eContext,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errCnt++;
        }

        ParameterValue xParam = getXParam().getParams();
        if (xParam.isValid() == false) {
            reportError(41162,
                    eContext,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errCnt++;

        } else if (xParam.getRangeCode() != 0) {
            reportError(41163,
                    eContext,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errCnt++;
        }

        ParameterValue stepsParam = getStepsParam().getParams();
        if (stepsParam.isValid() == false) {
            reportError(41164,
                    eContext,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errCnt++;

        } else if (stepsParam.getRangeCode() != 0) {
            reportError(41165,
                    eContext,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errCnt++;
        }

        return errCnt;
    }

    @Override
    public void finishRoute() {
        super.finishRoute();

        // Arrays are reallocated with the current step count, so any earlier subreach state is
        // dropped here.
        int steps = getStepsParam().getParams().intValue();
        outflows = new double[steps];
        losses = new double[steps];

        // The interval is converted to hours to match K, for example 60 minutes gives 1.0.
        double delta_t = getProject().getIntervalMinutes() / 60.0d;

        double K = getKParam().getParams().getHecValue().value();
        K /= (double) steps;

        double X = getXParam().getParams().getHecValue().value();
        // These give the standard Muskingum weights: coefB weights the new inflow, coefA - coefB
        // the old inflow, 1 - coefA the old outflow. Example: K = 2 h over 2 steps gives K = 1,
        // with X = 0.2 and delta_t = 1: d1 = 2.6, coefA ≈ 0.769, coefB ≈ 0.231, coefC ≈ 0.385, so
        // the weights are 0.231, 0.538 and 0.231, adding to 1.
        double d1 = 2 * K * (1 - X) + delta_t;
        coefA = 2 * delta_t / d1;
        coefB = (delta_t - 2 * K * X) / d1;
        coefC = delta_t / d1;

        // coefB < 0 happens when delta_t < 2KX, and coefA > 1 makes the old-outflow weight
        // negative; either case only raises a warning, and routing still goes ahead.
        if ((coefA > 1.0) || (coefB < 0.0)) {
            Object[] eContext = {basin.getName()};

            reportError(41169,
                    eContext,
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
        }
    }

    @Override
    public int getIterationCount() {
        // One more than the subreach count.
        return getStepsParam().getParams().intValue() + 1;
    }

    @Override
    public void setElementEnabled(ModelParameter parameter, boolean enable) {
        // Only the initial outflow and subreach count toggle the route's enabled state; K and X
        // leave it unchanged.
        if (parameter.getOwner() instanceof MuskingumParameter) {
            MuskingumParameter p = (MuskingumParameter) parameter.getOwner();

            switch (p) {
                case INITIAL_OUTFLOW:
                case NUMBER_STEPS:

                    setEnabled(enable);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void routeFlow(TimeStep time, boolean retainState) {
        // Saved state written by a different routing method cannot be reused here, so the run
        // warns and starts fresh instead.
        if (retainState && (getRouteType().equals(getMethod()) == false)) {
            Object[] eContext = {getRouteType().getDisplayName(),
                    getBasin().getName()};

            reportError(41170,
                    eContext,
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            retainState = false;
        }

        int steps = getStepsParam().getParams().intValue();
        // Saved state must be present and hold exactly one value per current subreach. For
        // example, three saved outflows with a count of 4 cause a warning and a fresh start.
        if (retainState && getEnabled()) {
            if (savedOutflows == null) {
                retainState = false;
            } else if (savedOutflows.length != steps) {
                retainState = false;
            }

            if (retainState == false) {
                Object[] eContext = {getBasin().getName()};
                reportError(41171,
                        eContext,
                        ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
            }
        }

        if (retainState && getEnabled()) {
            if (savedOutflows != null) {
                if (steps >= 0) {
                    System.arraycopy(savedOutflows, 0, outflows, 0, steps);
                }
                stale = true;
            }

            // The last subreach is the reach outlet, so its restored value becomes the route
            // outflow at the start time.
            double v = outflows[steps - 1];
            getOutflow().setValue(time, v);

            if (savedLosses != null) {
                System.arraycopy(savedLosses, 0, losses, 0, steps);
                stale = true;
            }
        } else {
            Arrays.fill(losses, 0.0);
            double inflowAtStart = getInflow().getValueAt(time);

            VariableType varType = getInitialVariable();
            switch (varType) {
                case SPECIFIED_OUTFLOW: {
                    double outflowAtStart = getElementValues().getSiValue().value();
                    // Outflows are spaced evenly from the inflow up to the specified outflow.
                    // Example: inflow 10, outflow 40, 3 steps gives add = 10 and outflows 20, 30,
                    // 40, so the last subreach equals the specified outflow.
                    double add = (outflowAtStart - inflowAtStart) / steps;

                    for (int i = 0; i < steps; i++) {
                        outflows[i] = inflowAtStart + (i + 1) * add;
                    }

                    Arrays.fill(losses, 0.0);

                    getOutflow().setValue(time, outflowAtStart);

                    stale = true;
                    break;
                }

                case COMBINED_INFLOW: {
                    // The subreach outflows are left for computeStorageAt to fill via
                    // computeRoute, starting from the inflow, on its next call.
                    stale = false;

                    getOutflow().setValue(time, inflowAtStart);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unknown initial variable = " + varType.toString());
                }
            }
        }
    }

    @Override
    public double computeStorageAt(TimeStep time) {
        int arrayLength = outflows.length;
        double v;

        if (stale == false) {
            double inflowAtStart = getInflow().getValueAt(time);
            v = inflowAtStart;

            // computeRoute fills one more slot than there are subreaches; slot 0 is dropped when
            // copying, so outflows[i] gets slot i + 1.
            double outflowAfter[] = new double[arrayLength + 1];

            // The loss model is told how many subreaches share each time step before computeRoute
            // uses it.
            basin.getLoss().setTimeStepFactor(arrayLength);

            computeRoute(time, v, outflowAfter, losses);

            System.arraycopy(outflowAfter, 1, outflows, 0, arrayLength);
            stale = true;
        }

        ChannelData data = getChannelData();
        if (data != null) {
            v = getInflow().getValueAt(time);
            // The profile puts the reach inflow first and then each subreach outflow, for
            // arrayLength + 1 values in all.
            double[] dataBuffer = new double[arrayLength + 1];
            dataBuffer[0] = v;
            System.arraycopy(outflows, 0, dataBuffer, 1, arrayLength);
            data.reset(dataBuffer);
        }

        // The storage result reported is the outlet subreach's outflow.
        v = outflows[arrayLength - 1];
        return v;
    }

    @Override
    public void prepareModel(TimeStep time) {
        ChannelData data = getChannelData();
        if (data != null) {
            data.trimToLast();
        }

        double inflowAtStart = getInflow().getValueAt(time);
        double inflowAfter = getInflow().getValueAfter(time);
        double aux0 = 0.0;
        double outflow = 0.0;

        ReachFlowEvent loss = getStorageModel();

        // Clears the averaged loss for this step before the subreach losses are accumulated below.
        loss.storeAverage(time, 0.0);
        int arrayLength = outflows.length;

        for (int i = 0; i < arrayLength; i++) {
            // From the second subreach on, the old inflow is the previous subreach's old outflow,
            // kept in aux0 before it was overwritten, and the new inflow is that subreach's
            // just-computed outflow. This order is why aux0 must be read before outflows[i] is
            // updated.
            if (i > 0) {
                inflowAtStart = aux0;

                inflowAfter = outflows[i - 1];
            }
            aux0 = outflows[i];

            double L0 = losses[i];

            // The first guess uses the previous loss twice; the loop below replaces one of the two
            // with the loss computed from the current outflow guess.
            outflow = (coefA - coefB) * inflowAtStart + coefB * inflowAfter + (1.0 - coefA) * aux0 - coefC * (L0 + L0);

            int ct = 0;
            double outflow_last;
            double loss_current;

            // iterate until the outflow and the loss agree
            do {
                ct++;

                outflow_last = outflow;
                loss_current = loss.computeAverageLoss(inflowAfter, outflow);
                outflow = ((coefA - coefB) * inflowAtStart) + (coefB * inflowAfter) + (1.0d - coefA) * aux0 - (coefC * (L0 + loss_current));

            }
            while ((Math.abs(outflow - outflow_last) > (outflow * 1e-06)) && (ct < 25));

            loss.accumulate(time, loss_current);

            losses[i] = loss_current;
            outflows[i] = outflow;
            // Let other threads run
            Thread.yield();
            // This is checked once per subreach. When basin.isCanceled() returns true (the compute
            // is interrupted), the step ends with ModelInterruptedException, and later subreaches
            // keep their previous values.
            if (basin.isCanceled()) throw new ModelInterruptedException();
        }

        // After the loop, outflow holds the last subreach's new value, which becomes the reach
        // outflow at the end of the step.
        getOutflow().setValueAfter(time, outflow);

        if (data != null) {
            double[] dataBuffer = new double[arrayLength + 1];
            dataBuffer[0] = getInflow().getValueAfter(time);

            System.arraycopy(outflows, 0, dataBuffer, 1, arrayLength);
            data.addProfile(time.getMinutes() * 60, dataBuffer);
        }
    }

    @Override
    public synchronized void applyDataSource(Route r) {
        // A source that is not a Muskingum route is ignored entirely, and the base class is not
        // called either.
        if (r.getMethod().equals(RouteMethod.MUSKINGUM)) {
            MuskingumRoute srcRoute = (MuskingumRoute) r;
            setKValue(srcRoute.copyKValue().asHecDouble());
            setXValue(srcRoute.getXData().asHecDouble());
            setStepsValue(srcRoute.getStepsData().asHecDouble());

            super.applyDataSource(r);
        }
    }

    @Override
    public synchronized void printDetails(PrintWriter writer) {
        super.printDetails(writer);

        getKParam().writeSummary(writer);
        getXParam().writeSummary(writer);
        getStepsParam().writeSummary(writer);
    }

    @Override
    public int printSummary(PrintWriter writer) {
        // When the base class reports errors, its count is returned and no subreach lines are
        // written.
        int errors = super.printSummary(writer);

        if (errors != 0) {
            return errors;
        }

        int arraySize = getStepsParam().getParams().intValue();

        if (outflows != null) {
            writer.println("    Number of Subreaches: " + arraySize);
            // Outflow and loss lines are written one per subreach, in subreach order, with all
            // outflows first and then all losses.
            for (int i = 0; i < arraySize; i++) {
                writer.println("    Subreach Outflow: " + outflows[i]);
            }

            for (int i = 0; i < arraySize; i++) {
                writer.println("    Subreach Loss: " + losses[i]);
            }
        } else {
            writer.println("    Number of Subreaches: 0");
        }

        writer.println("  End Route:");

        return 0;
    }

    // Apply the Muskingum parameters found in the parsed lines
    @Override
    public void applyCommands(List<ParsedLine> list) {
        super.applyCommands(list);

        // One ParameterValue is reused for every line; each recognized key marks its line used so
        // other handlers skip it.
        ParameterValue paramValue = new ParameterValue();
        for (ParsedLine line : list) {
            if (line.used) {
                continue;
            }

            MuskingumParameter mkParam = MuskingumParameter.fromName(line.key);
            switch (mkParam) {
                case INITIAL_OUTFLOW:
                    line.used = true;
                    paramValue.parseValue(line.value, 2);
                    updateValue(paramValue.asHecDouble());
                    break;

                case NUMBER_STEPS:
                    line.used = true;
                    paramValue.parseValue(line.value, 2);
                    setStepsValue(paramValue.asHecDouble());
                    break;

                case MUSK_K:
                    line.used = true;
                    paramValue.parseValue(line.value, 2);
                    setKValue(paramValue.asHecDouble());
                    break;

                case MUSK_X:
                    line.used = true;
                    paramValue.parseValue(line.value, 2);
                    setXValue(paramValue.asHecDouble());
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public int parseBlock(String method, List<ParsedLine> list) {
        // The route type is taken from the block's method name before any state is read, and
        // routeFlow later compares it with this method.
        setRouteType(RouteMethod.fromInternalName(method));

        if (getRouteType().equals(getMethod())) {
            // the saved state holds one outflow and one loss value per subreach
            int arrayCounter = 0;
            int lossCounter = 0;
            int arraySize = 0;

            for (ParsedLine line : list) {
                if (line.used) {
                    continue;
                }

                // A positive count allocates fresh saved arrays and restarts both counters.
                // Outflow or loss lines beyond that count stay unused, and with no positive count
                // every such line is ignored.
                if (line.key.compareToIgnoreCase("NumberOfSubreaches") == 0) {
                    line.used = true;
                    arraySize = Integer.parseInt(line.value);
                    if (arraySize > 0) {
                        savedOutflows = new double[arraySize];
                        savedLosses = new double[arraySize];
                        arrayCounter = 0;
                        lossCounter = 0;
                    }
                } else if (line.key.compareToIgnoreCase("SubreachOutflow") == 0) {
                    if (arrayCounter < arraySize) {
                        savedOutflows[arrayCounter++] = Double.parseDouble(line.value);
                        line.used = true;
                    }
                } else if (line.key.compareToIgnoreCase("SubreachLoss") == 0) {
                    if (lossCounter < arraySize) {
                        savedLosses[lossCounter++] = Double.parseDouble(line.value);
                        line.used = true;
                    }
                } else if (line.key.compareToIgnoreCase("EndRoute") == 0) {
                    line.used = true;
                    break;
                }
            }

            setModified(true);
            return 0;
        }

        // The block belongs to another method, so its state lines are not read here and the end of
        // the block is handled by processEndRoute.
        processEndRoute(list);

        return 0;
    }

    @Override
    protected void commitChange(Parameter<?> parameter) {
        super.applyChange(parameter);

        List<RouteObserver> listeners = copyListeners();

        ParameterValue pValue = new ParameterValue((ParameterValue) parameter.getValue());

        MuskingumParameter p = (MuskingumParameter) parameter.getOwner();

        // Reach adapters get a separate event for each parameter, and any other observer hears
        // only about initial outflow changes.
        for (RouteObserver iface : listeners) {
            if (iface instanceof ReachAdapter) {
                ReachAdapter reach = (ReachAdapter) iface;

                switch (p) {
                    case INITIAL_OUTFLOW:
                        reach.onEventInitialOutflow(pValue);
                        break;

                    case NUMBER_STEPS:
                        reach.onEventSteps(pValue);
                        break;

                    case MUSK_K:
                        reach.onEventMuskK(pValue);
                        break;

                    case MUSK_X:
                        reach.onEventMuskX(pValue);
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown parameter type: " + p);
                }
            } else {
                switch (p) {
                    case INITIAL_OUTFLOW:
                        iface.onUpdate(pValue);
                        break;

                    case NUMBER_STEPS:
                    case MUSK_K:
                    case MUSK_X:
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public int setValueFromDouble(Parameter<?> parameter, HecDouble value) {
        int errCnt = 0;

        if (parameter.getOwner() instanceof MuskingumParameter) {
            MuskingumParameter p = (MuskingumParameter) parameter.getOwner();

            switch (p) {
                case INITIAL_OUTFLOW:
                    updateValue(value);
                    errCnt++;
                    break;

                case NUMBER_STEPS:
                    setStepsValue(value);
                    errCnt++;
                    break;

                case MUSK_K:
                    setKValue(value);
                    errCnt++;
                    break;

                case MUSK_X:
                    setXValue(value);
                    errCnt++;
                    break;

                default:
                    throw new IllegalArgumentException("parameter type = " + p);
            }
        }

        return errCnt;
    }

    @Override
    public ParameterValue getComputedValue(Parameter<?> parameter) {
        ParameterValue ret = new ParameterValue();

        if (parameter.getOwner() instanceof MuskingumParameter) {
            MuskingumParameter p = (MuskingumParameter) parameter.getOwner();
            ParameterValue v;

            switch (p) {
                case INITIAL_OUTFLOW:
                    v = getElementValues();
                    break;

                case NUMBER_STEPS:
                    v = getStepsData();
                    break;

                case MUSK_K:
                    v = copyKValue();
                    break;

                case MUSK_X:
                    v = getXData();
                    break;

                default:
                    throw new IllegalArgumentException("parameter type = " + p);
            }

            ret = v;
        }

        return ret;
    }

    @Override
    public ParameterOwner attachTo(ModelParameter param) {
        ParameterOwner owner = null;

        if (param.getOwner() instanceof MuskingumParameter) {
            owner = this;
        }

        return owner;
    }

    @Override
    public List<ModelParameter> getInputElements() {
        List<ModelParameter> list = new ArrayList<ModelParameter>();
        list.add(getKParam());
        list.add(getXParam());
        list.add(getStepsParam());

        // The initial outflow is listed only when the run starts from a specified outflow; the
        // same rule applies in the three list methods below.
        if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
            list.add(getElement());
        }

        return list;
    }

    @Override
    public List<ModelParameter> getOutputElements() {
        List<ModelParameter> list = new ArrayList<ModelParameter>();
        list.add(getKParam());
        list.add(getXParam());
        list.add(getStepsParam());

        if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
            list.add(getElement());
        }

        return list;
    }

    @Override
    public List<Parameter<?>> getTargets() {
        List<Parameter<?>> list = new ArrayList<Parameter<?>>();
        list.add(getKParam());
        list.add(getXParam());
        list.add(getStepsParam());

        if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
            list.add(getElement());
        }

        return list;
    }

    @Override
    public List<ModelParameter> getElements() {
        List<ModelParameter> list = new ArrayList<ModelParameter>();
        list.add(getKParam());
        list.add(getXParam());
        list.add(getStepsParam());

        if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
            list.add(getElement());
        }

        return list;
    }

    @Override
    public ParameterBounds toLocalValue(ModelParameter parameter) {
        ParameterValue value = getComputedValue(parameter);
        ParameterBounds bounds = new ParameterBounds(value);

        if (parameter.getOwner() instanceof MuskingumParameter) {
            MuskingumParameter rp = (MuskingumParameter) parameter.getOwner();

            switch (rp) {
                case NUMBER_STEPS:
                    bounds.setPrimaryValue(1.0, 0);
                    break;

                case MUSK_K:
                case MUSK_X:
                    bounds.setPrimaryValue(0.001, 3);
                    break;

                default:
                    throw new IllegalArgumentException("parameter type = " + rp);
            }
        }

        return bounds;
    }

    public static Parameter<?> createParam(String type, int precision) {
        for (Parameter<?> p : templates) {
            if (p.getTypeName().equalsIgnoreCase(type)) {
                if (p instanceof ModelParameter) {
                    return new ModelParameter((ModelParameter) p, precision);
                }
            }
        }

        throw new IllegalArgumentException(type + " is not a valid Muskingum parameter");
    }

    /**
     * @return a copy of the named parameter set to the unit system.
     */
    public static Parameter<?> getParameter(String name, int unitSystem) {
        return createParam(name, unitSystem);
    }
}
