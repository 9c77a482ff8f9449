/*
 * Routes a reach's inflow with three parameters copied from static templates: lag, K, and an
 * initial outflow held in the inherited element field. The calls must come in a fixed order.
 * finishRoute turns the lag into whole steps and derives the storage weights. routeFlow then fills
 * the lag history and sets the starting outflow. After that, prepareModel runs each step: it
 * shifts the history, takes the reach loss from the lagged inflows and applies the storage
 * equation. Setters for the constant or function choice of lag and K pass the change on to
 * listeners that are LagAndKRouteBase.
 */
package hms.model.basin.routing;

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
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.data.SimulationTimeSeries;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Lag and K routing: the inflow is translated by a fixed lag (minutes) and then attenuated by a
 * linear storage with the attenuation constant K (hours).
 */
public class LagAndKRoute extends Route {

    private static final ModelParameter lagTemplate = new ModelParameter(
            LagAndKParameter.LAG,
            new ParameterValue(0.0, 30000.0, 4, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN"));

    private static final ModelParameter kTemplate = new ModelParameter(
            LagAndKParameter.K,
            new ParameterValue(0.0, 150.0, 4, UnitDimension.NON_DIMENSIONAL, "HR", "HR"));

    private static final ModelParameter initialOutflowTemplate = new ModelParameter(
            LagAndKParameter.INITIAL_OUTFLOW,
            new ParameterValue(0.0, 200000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

    /**
     * Held in the order lag, K, initial outflow; createParameter searches them in that order.
     */
    private static final List<Parameter<?>> templates = new ArrayList<>();

    static {
        templates.add(lagTemplate);
        templates.add(kTemplate);
        templates.add(initialOutflowTemplate);
    }

    private final ModelParameter lagParam;

    private final ModelParameter kParam;

    /**
     * The last (lag steps + 1) inflows, oldest first; the oldest is the lagged inflow.
     */
    private ArrayDeque<Double> inflowHistory;

    /**
     * Set only by finishRoute: a 45 min lag over 30 min steps gives Math.round(1.5) = 2.
     */
    private int lagSteps;

    /**
     * Whether lag and K are constants; otherwise they are read from the named functions.
     */
    private boolean lagConstant = true;
    /**
     * Empty when no function is named, because setLagFunction turns null into an empty string.
     */
    private String lagFunction = "";
    private boolean kConstant = true;
    private String kFunction = "";

    /**
     * Weight of the lagged inflows and of the previous outflow in the storage step.
     */
    private double inflowWeight;
    /**
     * Equals 1 - 2 * inflowWeight; with K = 0 it would be -1, which is why prepareModel skips the
     * formula for K <= 0.
     */
    private double outflowWeight;

    /**
     * Each parameter is built from its template with the basin's index; the initial outflow goes
     * into the inherited element, which getElement and getElementValues read.
     */
    public LagAndKRoute(BasinModel basin,
                        SimulationTimeSeries inputSeries,
                        SimulationTimeSeries outputSeries) {
        super(basin, inputSeries, outputSeries);

        int index = basin.getIndex();
        lagParam = new ModelParameter(lagTemplate, index);
        kParam = new ModelParameter(kTemplate, index);
        element = new ModelParameter(initialOutflowTemplate, index);
    }

    /**
     * Only the parameters and the constant/function settings are carried over; lagSteps, the
     * weights and the history keep their defaults, so finishRoute and routeFlow must run again on
     * the copy.
     */
    public LagAndKRoute(LagAndKRoute srcRoute,
                        BasinModel basin,
                        SimulationTimeSeries inputSeries,
                        SimulationTimeSeries outputSeries) {
        super(srcRoute, basin, inputSeries, outputSeries);

        lagParam = new ModelParameter(srcRoute.lagParam);
        kParam = new ModelParameter(srcRoute.kParam);
        element = new ModelParameter(srcRoute.getElement());
        lagConstant = srcRoute.lagConstant;
        lagFunction = srcRoute.lagFunction;
        kConstant = srcRoute.kConstant;
        kFunction = srcRoute.kFunction;
    }

    @Override
    public void dispose() {
        // Once the history is dropped, prepareModel needs a new routeFlow before it can run.
        inflowHistory = null;
        super.dispose();
    }

    public int setLagText(String v) {
        return applyString(lagParam, v);
    }

    public int setLagValue(HecDouble v) {
        return applyDouble(lagParam, v);
    }

    public int setKText(String v) {
        return applyString(kParam, v);
    }

    public int setKValue(HecDouble v) {
        return applyDouble(kParam, v);
    }

    /**
     * Builds the returned ParameterValue from the stored one while the lock is held.
     */
    public ParameterValue getLag() {
        lock.lock();
        try {
            return new ParameterValue(lagParam.getParams());
        } finally {
            lock.unlock();
        }
    }

    public ParameterValue getK() {
        lock.lock();
        try {
            return new ParameterValue(kParam.getParams());
        } finally {
            lock.unlock();
        }
    }

    public boolean isLagConstant() {
        return lagConstant;
    }

    /**
     * Stores the flag, then informs each listener from copyListeners that is a LagAndKRouteBase;
     * other observers are skipped.
     */
    public void setLagConstant(boolean constant) {
        lagConstant = constant;
        for (RouteObserver iface : copyListeners()) {
            if (iface instanceof LagAndKRouteBase) {
                ((LagAndKRouteBase) iface).setLagMethod(constant);
            }
        }
    }

    /**
     * The constant lag is the lag parameter itself, whatever lagConstant holds.
     */
    public ParameterValue getConstantLag() {
        return getLag();
    }

    public int setConstantLag(String v) {
        return setLagText(v);
    }

    public String getLagFunction() {
        return lagFunction;
    }

    public void setLagFunction(String function) {
        lagFunction = function == null ? "" : function;
        for (RouteObserver iface : copyListeners()) {
            if (iface instanceof LagAndKRouteBase) {
                ((LagAndKRouteBase) iface).setLagFunction(lagFunction);
            }
        }
    }

    public boolean isKConstant() {
        return kConstant;
    }

    public void setKConstant(boolean constant) {
        kConstant = constant;
        for (RouteObserver iface : copyListeners()) {
            if (iface instanceof LagAndKRouteBase) {
                ((LagAndKRouteBase) iface).setKMethod(constant);
            }
        }
    }

    public ParameterValue getConstantK() {
        return getK();
    }

    public int setConstantK(String v) {
        return setKText(v);
    }

    public String getKFunction() {
        return kFunction;
    }

    public void setKFunction(String function) {
        kFunction = function == null ? "" : function;
        for (RouteObserver iface : copyListeners()) {
            if (iface instanceof LagAndKRouteBase) {
                ((LagAndKRouteBase) iface).setKFunction(kFunction);
            }
        }
    }

    @Override
    public RouteMethod getMethod() {
        return RouteMethod.LAG_AND_K;
    }

    /**
     * Accepts only a loss method that Route.isNoneMode reports as none, or CONSTANT; any other
     * method returns true.
     */
    @Override
    public boolean rejectsLoss(BasinFlag basinMethod) {
        return !Route.isNoneMode(basinMethod) && !basinMethod.equals(BasinFlag.CONSTANT);
    }

    @Override
    public int validate() {
        int errCnt = super.validate();

        Object[] eContext = {getBasin().getName()};
        // The lag is checked with the lag route's messages, K with the Muskingum K messages.
        int[][] codes = {{40800, 40801}, {41160, 41161}};
        // Each parameter is paired with its code row and adds at most one error: the first code
        // when its value is invalid, the second when it is valid but its range code is not 0.
        ModelParameter[] params = {lagParam, kParam};
        for (int i = 0; i < params.length; i++) {
            ParameterValue v = params[i].getParams();
            if (!v.isValid()) {
                reportError(codes[i][0], eContext, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errCnt++;
            } else if (v.getRangeCode() != 0) {
                reportError(codes[i][1], eContext, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errCnt++;
            }
        }
        return errCnt;
    }

    @Override
    public void finishRoute() {
        super.finishRoute();

        // Both the lag rounding and dt below use the project's interval in minutes.
        double stepMinutes = getProject().getIntervalMinutes();
        // The lag is held as a whole number of time steps.
        lagSteps = (int) Math.round(lagParam.getParams().getHecValue().value() / stepMinutes);

        // Linear storage S = K * O over a step of dt hours: O2 = w * (I1 + I2) + (1 - 2w) * O1
        // with w = dt / (2K + dt). K = 0 passes the lagged inflow through unchanged.
        double dt = stepMinutes / 60.0d;
        double k = kParam.getParams().getHecValue().value();
        // With dt = 1 h and K = 2 h, w = 1 / (4 + 1) = 0.2 and outflowWeight = 0.6, so O2 = 0.2 *
        // (I1 + I2) + 0.6 * O1.
        inflowWeight = dt / (2.0d * k + dt);
        outflowWeight = 1.0d - 2.0d * inflowWeight;
    }

    /**
     * Depends on lagSteps, so the count is meaningful only after finishRoute has set it.
     */
    @Override
    public int getIterationCount() {
        return lagSteps + 2;
    }

    @Override
    public void routeFlow(TimeStep time, boolean retainState) {
        double inflowAtStart = getInflow().getValueAt(time);

        // Holds lagSteps + 1 copies of the start inflow, so for the first lagSteps steps the
        // lagged inflow equals it and the route starts steady.
        inflowHistory = new ArrayDeque<>(lagSteps + 1);
        for (int i = 0; i <= lagSteps; i++) {
            inflowHistory.addLast(inflowAtStart);
        }

        VariableType varType = getInitialVariable();
        switch (varType) {
            case SPECIFIED_OUTFLOW:
                // The starting outflow is the initial outflow parameter's SI value.
                getOutflow().setValue(time, getElementValues().getSiValue().value());
                break;

            case COMBINED_INFLOW:
                // the inflow less the reach's loss, as a lag route's outflow
                double loss = getStorageModel().computeLoss(inflowAtStart);
                getStorageModel().storeValue(time, loss);
                getOutflow().setValue(time, inflowAtStart - loss);
                break;

            // Only the two initial variables above are handled; any other value throws.
            default:
                throw new IllegalArgumentException("Unknown initial variable = " + varType.toString());
        }
    }

    @Override
    public double computeStorageAt(TimeStep time) {
        // Returns the outflow at that time, not a volume.
        return getOutflow().getValueAt(time);
    }

    @Override
    public void prepareModel(TimeStep time) {
        // For lagSteps = 2 the history starts as [I0, I0, I0]. Step one gives [I0, I0, I1], step
        // two [I0, I1, I2] and step three [I1, I2, I3]. So the lagged inflow after step n is
        // I(n-2), and the add must come before the remove for the deque to keep lagSteps + 1
        // entries.
        double laggedAtStart = inflowHistory.peekFirst();
        inflowHistory.addLast(getInflow().getValueAfter(time));
        inflowHistory.removeFirst();
        double laggedAfter = inflowHistory.peekFirst();
        // the reach's loss is taken from the lagged inflow, as a lag route takes it, before the storage
        ReachFlowEvent model = getStorageModel();
        double lossAfter = model.computeLoss(laggedAfter);
        // Only the loss at the end of the step is stored; the loss at the start is subtracted but
        // not recorded again.
        model.storeAverage(time, lossAfter);
        laggedAtStart -= model.computeLoss(laggedAtStart);
        laggedAfter -= lossAfter;

        double outflowAtStart = getOutflow().getValueAt(time);
        double outflow;
        // A K of zero or less gives no attenuation: the outflow is the lagged inflow less its
        // loss.
        if (kParam.getParams().getHecValue().value() <= 0.0) {
            outflow = laggedAfter;
        } else {
            outflow = inflowWeight * (laggedAtStart + laggedAfter) + outflowWeight * outflowAtStart;
        }
        // Clamped because outflowWeight turns negative when K < dt / 2. With dt = 1 h and K = 0.25
        // h, w = 2/3 and outflowWeight = -1/3, so zero inflows after an outflow of 3 would give
        // -1, which is clamped to 0.
        getOutflow().setValueAfter(time, Math.max(outflow, 0.0));
    }

    @Override
    public synchronized void applyDataSource(Route r) {
        // A source of any other method is ignored; otherwise lag and K are copied before the base
        // class copies its own data.
        if (r.getMethod().equals(RouteMethod.LAG_AND_K)) {
            LagAndKRoute srcRoute = (LagAndKRoute) r;
            setLagValue(srcRoute.getLag().asHecDouble());
            setKValue(srcRoute.getK().asHecDouble());

            super.applyDataSource(r);
        }
    }

    @Override
    public synchronized void printDetails(PrintWriter writer) {
        super.printDetails(writer);

        lagParam.writeSummary(writer);
        kParam.writeSummary(writer);
    }

    @Override
    public int printSummary(PrintWriter writer) {
        int errors = super.printSummary(writer);
        // A nonzero count from the base class is returned at once, and the end line is not
        // written.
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
            if (line.used) {
                continue;
            }

            // A key that matches no parameter maps to UNDEFINED and reaches the default branch, so
            // the line stays unused for other readers.
            switch (LagAndKParameter.fromName(line.key)) {
                case INITIAL_OUTFLOW:
                    line.used = true;
                    paramValue.parseValue(line.value, 2);
                    updateValue(paramValue.asHecDouble());
                    break;

                case LAG:
                    line.used = true;
                    setLagValue(ModelParameter.parseHecDouble(line.value));
                    break;

                case K:
                    line.used = true;
                    setKValue(ModelParameter.parseHecDouble(line.value));
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public int parseBlock(String method, List<ParsedLine> list) {
        // Only the route type is set from the method name; processEndRoute handles the rest of the
        // block.
        setRouteType(RouteMethod.fromInternalName(method));
        processEndRoute(list);
        return 0;
    }

    @Override
    protected void commitChange(Parameter<?> parameter) {
        super.applyChange(parameter);

        // One copy of the new value is made here and passed to every listener that is told.
        ParameterValue pValue = new ParameterValue((ParameterValue) parameter.getValue());
        // A change to the initial outflow reaches every listener through onUpdate, while a change
        // to lag or K reaches only LagAndKRouteBase listeners.
        if (parameter.getOwner() == LagAndKParameter.INITIAL_OUTFLOW) {
            for (RouteObserver iface : copyListeners()) {
                iface.onUpdate(pValue);
            }
        }
        else if (parameter.getOwner() == LagAndKParameter.LAG || parameter.getOwner() == LagAndKParameter.K) {
            for (RouteObserver iface : copyListeners()) {
                if (iface instanceof LagAndKRouteBase) {
                    if (parameter.getOwner() == LagAndKParameter.LAG) {
                        ((LagAndKRouteBase) iface).setConstantLag(pValue);
                    } else {
                        ((LagAndKRouteBase) iface).setConstantK(pValue);
                    }
                }
            }
        }
    }

    @Override
    public int setValueFromDouble(Parameter<?> parameter, HecDouble value) {
        // The setters' results are not checked: the count is 1 for any lag and K parameter and 0
        // for any other, and UNDEFINED throws.
        int errCnt = 0;

        if (parameter.getOwner() instanceof LagAndKParameter) {
            LagAndKParameter p = (LagAndKParameter) parameter.getOwner();
            switch (p) {
                case INITIAL_OUTFLOW:
                    updateValue(value);
                    break;

                case LAG:
                    setLagValue(value);
                    break;

                case K:
                    setKValue(value);
                    break;

                default:
                    throw new IllegalArgumentException("parameter type = " + p);
            }
            errCnt++;
        }
        return errCnt;
    }

    @Override
    public ParameterValue getComputedValue(Parameter<?> parameter) {
        // A parameter this route does not own gets this fresh, empty value.
        ParameterValue ret = new ParameterValue();

        if (parameter.getOwner() instanceof LagAndKParameter) {
            LagAndKParameter p = (LagAndKParameter) parameter.getOwner();
            switch (p) {
                case INITIAL_OUTFLOW:
                    ret = getElementValues();
                    break;

                case LAG:
                    ret = getLag();
                    break;

                case K:
                    ret = getK();
                    break;

                default:
                    throw new IllegalArgumentException("parameter type = " + p);
            }
        }
        return ret;
    }

    @Override
    public ParameterOwner attachTo(ModelParameter param) {
        return (param.getOwner() instanceof LagAndKParameter) ? this : null;
    }

    @Override
    public List<ModelParameter> getInputElements() {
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

    @Override
    public List<ModelParameter> getElements() {
        // A new list is built on each call, so input, output and target lists all hold the same
        // parameters.
        List<ModelParameter> list = new ArrayList<ModelParameter>();
        list.add(lagParam);
        list.add(kParam);

        // The initial outflow is listed only when it is the chosen initial condition.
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
        throw new IllegalArgumentException(type + " is not a valid Lag and K parameter");
    }
}
