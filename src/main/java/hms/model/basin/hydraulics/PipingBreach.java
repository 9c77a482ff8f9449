package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the Piping Breach breach.
 *
 */
public class PipingBreach extends BreachBase {

    // parameter templates
    private static final ModelParameter topElevationTemplate =
            new ModelParameter(PipingBreachParameter.TOP_ELEVATION, new ParameterValue(0, 10000, 4,
                    UnitDimension.LENGTH_MEDIUM, "M", "FT"));
    private static final ModelParameter bottomElevationTemplate =
            new ModelParameter(PipingBreachParameter.BOTTOM_ELEVATION, new ParameterValue(0, 10000, 4,
                    UnitDimension.LENGTH_MEDIUM, "M", "FT"));
    private static final ModelParameter bottomWidthTemplate =
            new ModelParameter(PipingBreachParameter.BOTTOM_WIDTH, new ParameterValue(0, 10000, 4,
                    UnitDimension.LENGTH_MEDIUM, "M", "FT"));
    private static final ModelParameter developmentTimeTemplate =
            new ModelParameter(PipingBreachParameter.DEVELOPMENT_TIME,
                    new ParameterValue(0, 500, 2, UnitDimension.NON_DIMENSIONAL, "HR", "HR"));
    private static final ModelParameter leftSideSlopeTemplate =
            new ModelParameter(PipingBreachParameter.LEFT_SIDE_SLOPE, new ParameterValue(0, 10000, 4,
                    UnitDimension.NON_DIMENSIONAL, "xH:1V", "xH:1V"));
    private static final ModelParameter rightSideSlopeTemplate =
            new ModelParameter(PipingBreachParameter.RIGHT_SIDE_SLOPE, new ParameterValue(0, 10000, 4,
                    UnitDimension.NON_DIMENSIONAL, "xH:1V", "xH:1V"));
    private static final ModelParameter triggerElevationTemplate =
            new ModelParameter(PipingBreachParameter.TRIGGER_ELEVATION, new ParameterValue(0, 10000, 4,
                    UnitDimension.LENGTH_MEDIUM, "M", "FT"));
    private static final ModelParameter triggerDurationTemplate =
            new ModelParameter(PipingBreachParameter.TRIGGER_DURATION,
                    new ParameterValue(0, 500, 2, UnitDimension.NON_DIMENSIONAL, "HR", "HR"));
    private static final ModelParameter pipingCoeffTemplate =
            new ModelParameter(PipingBreachParameter.PIPING_COEFF,
                    new ParameterValue(0, 1, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final ModelParameter initialPipingElevTemplate =
            new ModelParameter(PipingBreachParameter.INITIAL_PIPING_ELEV, new ParameterValue(0, 10000, 4,
                    UnitDimension.LENGTH_MEDIUM, "M", "FT"));

    /**
     * These templates are looked up by name in findParameter. The list order is independent of the
     * order indices held in PipingBreachParameter.
     */
    private static List<Parameter<?>> parameterTemplates = new ArrayList<>();
    static {
        parameterTemplates.add(topElevationTemplate);
        parameterTemplates.add(bottomElevationTemplate);
        parameterTemplates.add(bottomWidthTemplate);
        parameterTemplates.add(leftSideSlopeTemplate);
        parameterTemplates.add(rightSideSlopeTemplate);
        parameterTemplates.add(developmentTimeTemplate);
        parameterTemplates.add(triggerElevationTemplate);
        parameterTemplates.add(triggerDurationTemplate);
        parameterTemplates.add(pipingCoeffTemplate);
        parameterTemplates.add(initialPipingElevTemplate);
    }

    // piping breach parameters
    protected ModelParameter pipingCoeffParam;
    protected ModelParameter initialPipingElevParam;

    // current breach top elevation
    protected double breachTopElevation;

    // development ratio at which piping started
    protected double pipingStartRatio;

    /**
     * This is set in computeStep and switches the flow and stage calculations to the piping
     * formulas. It is cleared only when resetFlow finds a ratio of 0.
     */
    protected boolean pipingStarted;
    private LocalDateTime pipingStartTime;

    // values cached in update() for use during the computation
    private double initialPipingElevation;
    private double pipingCoefficient;

    // width of the open channel left once the pipe has collapsed, set in updateBreach
    private double pipingWidth;

    public PipingBreach(Reservoir reservoir) {
        super(reservoir);
        // The reservoir index is passed to every parameter as its status index.
        int status = reservoir.getIndex();
        crestElevation = new ModelParameter(topElevationTemplate, status);
        baseElevation = new ModelParameter(bottomElevationTemplate, status);
        breachWidth = new ModelParameter(bottomWidthTemplate, status);
        leftSlope = new ModelParameter(leftSideSlopeTemplate, status);
        rightSlope = new ModelParameter(rightSideSlopeTemplate, status);
        triggerElevation = new ModelParameter(triggerElevationTemplate, status);
        triggerDuration = new ModelParameter(triggerDurationTemplate, status);
        developmentDuration = new ModelParameter(developmentTimeTemplate, status);
        pipingCoeffParam = new ModelParameter(pipingCoeffTemplate, status);
        initialPipingElevParam = new ModelParameter(initialPipingElevTemplate, status);
    }

    /**
     * Copy constructor
     *
     * @param source
     * @param reservoir
     */
    public PipingBreach(PipingBreach source, Reservoir reservoir) {
        // The base class copies the shared breach parameters, and only the two piping parameters
        // are copied here.
        super(source, reservoir);
        pipingCoeffParam = new ModelParameter(source.getPipingCoeffParam());
        initialPipingElevParam = new ModelParameter(source.getInitialPipingElevParam());
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public StructureType getStructureType() {
        return StructureType.PIPING_BREACH;
    }

    @Override
    public synchronized void onStatusChange(int unitSystem) {
        super.onStatusChange(unitSystem);
        getPipingCoeffParam().convertUnits(unitSystem);
        getInitialPipingElevParam().convertUnits(unitSystem);
    }

    @Override
    public synchronized void copyFrom(BasinElement other) {
        // Copying from another structure type is silently ignored, including the base-class
        // fields.
        if (other instanceof PipingBreach) {
            super.copyFrom(other);
            PipingBreach source = (PipingBreach) other;
            this.setPipingCoeff(source.getPipingCoeff().getHecDouble());
            this.setInitialPipingElev(source.getInitialPipingElev().getHecDouble());
        }
    }

    /**
     * This counts one error per invalid or nonzero-status piping parameter, and one more for a
     * zero trigger duration. Each error is also posted to the element's message list.
     */
    @Override
    public int getParameterCount() {
        int result = super.getParameterCount();
        Object[] arguments = new Object[1];
        arguments[0] = getBasinElement().getName();

        ParameterValue value = getPipingCoeffParam().getValue();
        if (!value.isValid()) {
            getBasinElement().addMessage(
                    42701, arguments, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            result++;
        } else if (value.getStatus() != 0) {
            getBasinElement().addMessage(
                    42702, arguments, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            result++;
        }

        value = getInitialPipingElevParam().getValue();
        if (!value.isValid()) {
            getBasinElement().addMessage(
                    42703, arguments, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            result++;
        } else if (value.getStatus() != 0) {
            getBasinElement().addMessage(42704, arguments,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            result++;
        }

        value = getTriggerDurationParameter().getValue();
        // A trigger duration of exactly 0 is reported as an error here, although the template
        // range allows 0.
        if (value.isValid() && value.doubleValue() == 0) {
            getBasinElement().addMessage(42705, arguments,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            result++;
        }

        return result;
    }

    /**
     * Updates the structure so that it can be used during computations.
     */
    @Override
    public void update() {
        // The base update runs first so that the shared breach values are ready before the piping
        // values are cached.
        super.update();

        // set the local values
        initialPipingElevation = getInitialPipingElevParam().getValue().toHecDouble().value();
        pipingCoefficient = getPipingCoeffParam().getValue().toHecDouble().value();
    }

    /**
     * Resets the flow based on the current state of the Breach structure.
     *
     * @param timeStep
     * @param useCitizenNonFailure
     */
    @Override
    public void resetFlow(TimeStep timeStep, boolean useCitizenNonFailure) {
        super.resetFlow(timeStep, useCitizenNonFailure);

        // handle individual state
        if (developmentState == 0) {
            pipingStarted = false;
        }
    }

    /**
     * Computes this structures current state.
     *
     * @param stage the current stage or elevation of the water at the structure
     */
    @Override
    public void updateBreach(double stage, LocalDateTime time) {
        super.updateBreach(stage, time);

        // handle individual state
        if (developmentState == 0) {
            // Before development starts, the opening has zero width and collapses to the initial
            // piping elevation. This is also the state that resetFlow relies on when ratio is 0.
            weirCoefficient = 0.0;
            breachTopElevation = initialPipingElevation;
            weirStart = initialPipingElevation;
        } else if (developmentState < 1) {
            // compute the trapezoid

            weirCoefficient = cachedBreachWidth * developmentState;

            // split the opened height above and below the initial piping elevation,
            // moving any part that does not fit on one side to the other side
            double topHeight = cachedCrestElevation - initialPipingElevation;
            // The opened height is shared equally above and below the initial piping elevation,
            // and any share that overruns one side moves to the other. Example: top 100, bottom
            // 80, piping elevation 95, ratio 0.5 gives topHeight 5, bottomHeight 15 and average 5,
            // so top stays 5 and bottom stays 5. At ratio 0.8 the average is 8, so top is capped
            // at 5 and bottom takes 8 + 3 = 11.
            double bottomHeight = initialPipingElevation - cachedBaseElevation;
            double average = (cachedCrestElevation - cachedBaseElevation) * developmentState / 2.0;

            double top = average;
            double bottom = average;
            double excess = 0.0;

            // Only the larger side receives overflow, because the smaller side is the one that
            // fills first. Capping with Math.min keeps the breach inside the base top and bottom
            // elevations.
            if (bottomHeight > topHeight) {
                // determine excess
                if (top > topHeight) {
                    excess = top - topHeight;
                    top = topHeight;
                }
                // assign excess to the bottom
                bottom += excess;

                // now limit the elevation to the bottom
                bottom = Math.min(bottom, bottomHeight);
            } else {
                // determine excess
                if (bottom > bottomHeight) {
                    excess = bottom - bottomHeight;
                    bottom = bottomHeight;
                }

                // assign excess to the top
                top += excess;

                // now limit the elevation to the top
                top = Math.min(top, topHeight);
            }

            // Both edges are measured from the initial piping elevation, so the opening grows
            // outward from that elevation instead of upward from the base bottom.
            breachTopElevation = initialPipingElevation + top;
            weirStart = initialPipingElevation - bottom;
        } else {
            // At a ratio of 1 or more, the breach takes the full base trapezoid no matter where
            // piping began.
            weirCoefficient = cachedBreachWidth;
            breachTopElevation = cachedCrestElevation;
            weirStart = cachedBaseElevation;
        }

        if (breached) {
            // determine if the piping has started
            if (((1.25 * (stage - weirStart)) <= (breachTopElevation - weirStart))
                    || stage <= breachTopElevation) {
                // The start ratio is captured only once, so that later steps measure piping growth
                // from the moment it began.
                if (!pipingStarted) {
                    pipingStarted = true;
                    pipingStartRatio = developmentState;
                }

                // The start time is set once and is never cleared in this class, including by
                // resetFlow.
                if (pipingStartTime == null) {
                    pipingStartTime = time;
                }
            }

            // now determine the piping width
            if (pipingStarted) {
                // determine the ratio within just the piping range
                double pipingRatio = (developmentState - pipingStartRatio) / (1 - pipingStartRatio);
                // When piping starts at a ratio of 1, the denominator is zero: the breach is
                // already complete, so the ratio is 1 in place of the resulting NaN.
                if (pipingStartRatio == 1) {
                    pipingRatio = 1;
                }

                // the opening's widths at its bottom and at its top
                double bottomWidth = weirCoefficient;
                double topWidth = computeTopWidth(breachTopElevation);
                // assume the piping width interpolates linearly
                pipingWidth = pipingRatio * (topWidth + bottomWidth) / 2.0;
            }
        }
    }

    /**
     * Gets the flow for the given stage.
     *
     * @param stage the stage for the period
     * @return the flow for the stage
     */
    @Override
    public double getFlowForStage(double stage) {
        // determine current conditions
        setFlowRate(0.0);
        // A breach that has not begun to develop passes no flow. The stored flow rate is zeroed
        // first so that callers never see a stale value.
        if (developmentState <= 0) {
            return getFlowRate();
        }

        // there is flow
        double flow = 0.0;

        // Once piping has started, it governs the whole period, and the orifice branch below is
        // skipped.
        if (pipingStarted) {
            // in piping mode for the entire period
            flow = pipingFlow(stage);
        } else {
            // head above the initial piping elevation
            double excess = stage - initialPipingElevation;

            // With no head above the initial piping elevation, the flow stays at 0.
            if (excess > 0) {
                // orifice flow Q=CA(2gH)^0.5
                final double g = 9.80665;
                double area = weirCoefficient * (breachTopElevation - weirStart);
                double orificeFlow = pipingCoefficient * area * Math.sqrt(2 * g * excess);

                // let the structure adjust the orifice flow for the stage
                setFlowRate(orificeFlow);
                doubleContainer orificeFlowContainer = new doubleContainer(orificeFlow);
                computeValue(stage, orificeFlowContainer);
                flow = orificeFlowContainer.value;
            }
        }

        // return the computed flow
        setFlowRate(flow);
        return getFlowRate();
    }

    /**
     * Gets the associated upstream stage or elevation for the specified flow.
     *
     * @param flow the flow
     * @return the upstream stage or elevation for the flow
     */
    @Override
    protected double getStageForFlow(double flow) {
        // pass the missing value marker through
        if (flow == -Float.MAX_VALUE) {
            return -Float.MAX_VALUE;
        }

        double stage = 0.0;

        if (pipingStarted) {
            stage = pipingStage(flow);
        } else {
            double waterDepth = 0.0;

            // get the actual stage
            double currentStage = getStage();

            // get the upstream head
            double head;
            // The flow argument is compared with and subtracted from elevations here, so it is
            // used as an elevation.
            if (flow > initialPipingElevation) {
                head = currentStage - flow;
            } else {
                head = currentStage - initialPipingElevation;
            }

            if (head > 0) {
                // compute the flow rate for piping
                final double g = 9.80665;
                double area = weirCoefficient * (breachTopElevation - weirStart);
                waterDepth = pipingCoefficient * area * Math.sqrt(2 * g * head);
            }

            stage = waterDepth;
        }

        return stage;
    }

    /**
     * Free weir flow over the collapsed opening (width pipingWidth, crest weirStart) for the
     * headwater stage, adjusted by the structure for its tailwater.
     */
    private double pipingFlow(double stage) {
        double head = stage - weirStart;
        if (head <= 0.0) {
            return 0.0;
        }
        doubleContainer flow = new doubleContainer(1.7 * pipingWidth * Math.pow(head, 1.5));
        computeValue(stage, flow);
        return flow.value;
    }

    /**
     * Weir flow over the collapsed opening at the current stage, reduced for the tailwater
     * elevation given as the argument.
     */
    private double pipingStage(double tailwater) {
        double head = getStage() - weirStart;
        if (head <= 0.0) {
            return 0.0;
        }
        return 1.7 * pipingWidth * Math.pow(head, 1.5) * computeSlopeFactor(getStage(), weirStart, tailwater);
    }

    /**
     * This returns a copy made under the lock, so callers cannot change the stored parameter.
     */
    public ParameterValue getPipingCoeff() {
        lock.lock();
        try {
            return new ParameterValue(getPipingCoeffParam().getValue());
        } finally {
            lock.unlock();
        }
    }

    private ModelParameter getPipingCoeffParam() {
        return pipingCoeffParam;
    }

    public int setPipingCoeffFromString(String value) {
        return assignString(getPipingCoeffParam(), value);
    }

    public int setPipingCoeff(HecDouble value) {
        return assignValue(getPipingCoeffParam(), value);
    }

    public ParameterValue getInitialPipingElev() {
        lock.lock();
        try {
            return new ParameterValue(getInitialPipingElevParam().getValue());
        } finally {
            lock.unlock();
        }
    }

    private ModelParameter getInitialPipingElevParam() {
        return initialPipingElevParam;
    }

    public int setInitialPipingElevFromString(String value) {
        return assignString(getInitialPipingElevParam(), value);
    }

    public int setInitialPipingElev(HecDouble value) {
        return assignValue(getInitialPipingElevParam(), value);
    }

    /**
     * Save structure details to file.
     *
     * @param writer
     */
    @Override
    public synchronized void writeDetails(PrintWriter writer) {
        // The closing "End Dam Breach:" line comes after the base details, and readDetails stops
        // at the matching key.
        super.writeDetails(writer);
        getPipingCoeffParam().writeDetails(writer);
        getInitialPipingElevParam().writeDetails(writer);
        writer.println("     End Dam Breach:");
    }

    /**
     * Read details from file.
     *
     * @param lines
     */
    @Override
    public void readDetails(List<ParsedLine> lines) {
        // Only lines not yet used are considered. Each matched line is marked used so that the
        // base class does not process it again.
        int max = lines.size();
        for (int i = 0; i < max; ++i) {
            ParsedLine line = lines.get(i);

            if (!line.used) {
                // match then process
                switch (PipingBreachParameter.fromNoBlanksName(line.key)) {
                case TOP_ELEVATION:
                    setTopElevation(new HecDouble(line.value));
                    line.used = true;
                    break;

                case BOTTOM_ELEVATION:
                    setBottomElevation(new HecDouble(line.value));
                    line.used = true;
                    break;

                case INITIAL_PIPING_ELEV:
                    setInitialPipingElev(new HecDouble(line.value));
                    line.used = true;
                    break;

                case TRIGGER_DURATION:
                    setTriggerDuration(new HecDouble(line.value));
                    line.used = true;
                    break;

                case BOTTOM_WIDTH:
                    setBottomWidth(new HecDouble(line.value));
                    line.used = true;
                    break;

                case LEFT_SIDE_SLOPE:
                    setLeftSideSlope(new HecDouble(line.value));
                    line.used = true;
                    break;

                case RIGHT_SIDE_SLOPE:
                    setRightSideSlope(new HecDouble(line.value));
                    line.used = true;
                    break;

                case PIPING_COEFF:
                    setPipingCoeff(new HecDouble(line.value));
                    line.used = true;
                    break;

                case DEVELOPMENT_TIME:
                    setDevelopmentTime(new HecDouble(line.value));
                    line.used = true;
                    break;

                case TRIGGER_ELEVATION:
                    setTriggerElevation(new HecDouble(line.value));
                    line.used = true;
                    break;

                case UNDEFINED:
                default:
                    // do nothing
                    break;
                }

                // The loop stops at the first unused end key, so lines from later structures are
                // never consumed.
                if (!line.used && (line.key.compareToIgnoreCase("EndDamBreach") == 0
                        || line.key.compareToIgnoreCase("end") == 0)) {
                    // break out of the loop as it is the end of the structure
                    // if it is not used and has that "key"
                    break;
                }
            }
        }

        // The base class reads after this loop and sees only the lines that are still unused.
        super.readDetails(lines);
    }

    /**
     * This takes a snapshot under the listeners lock, so observers are called without holding it.
     */
    private List<PipingBreachObserver> getBreachListeners() {
        List<PipingBreachObserver> list = new ArrayList<>();
        synchronized (listeners) {
            for (StructureObserver observer : listeners) {
                if (observer instanceof PipingBreachObserver) {
                    list.add((PipingBreachObserver) observer);
                }
            }
        }

        return list;
    }

    @Override
    protected void applyTo(Parameter<?> parameter) {
        // This is called for every change, before any type-specific observer runs.
        notifyChanged();

        List<PipingBreachObserver> observers = getBreachListeners();
        ParameterValue value = new ParameterValue((ParameterValue) parameter.getValue());

        // The cast assumes every parameter passed here belongs to a piping breach. Any other type
        // throws ClassCastException.
        PipingBreachParameter type = (PipingBreachParameter) parameter.getDescriptor();
        for (PipingBreachObserver observer : observers) {
            switch (type) {
            case TOP_ELEVATION:
                observer.topElevationChanged(value);
                break;

            case BOTTOM_ELEVATION:
                observer.bottomElevationChanged(value);
                break;

            case INITIAL_PIPING_ELEV:
                observer.pipeElevationChanged(value);
                break;

            case TRIGGER_DURATION:
                observer.triggerDurationChanged(value);
                break;

            case BOTTOM_WIDTH:
                observer.widthChanged(value);
                break;

            case LEFT_SIDE_SLOPE:
                observer.leftSideChanged(value);
                break;

            case RIGHT_SIDE_SLOPE:
                observer.rightSideChanged(value);
                break;

            case PIPING_COEFF:
                observer.pipeCoefficientChanged(value);
                break;

            case DEVELOPMENT_TIME:
                observer.triggerTimeChanged(value);
                break;

            case TRIGGER_ELEVATION:
                observer.triggerElevationChanged(value);
                break;

            case UNDEFINED:
            default:
                // do nothing
                break;
            }
        }
    }

    /**
     * Gets a list of data items associated with this structure.
     *
     * @return a <code>List<Parameter></code> of items associated with this structure.
     */
    @Override
    public List<Parameter<?>> getDataItems() {
        // DEVELOPMENT_TIME and TRIGGER_ELEVATION are not part of this list.
        List<Parameter<?>> items = new ArrayList<>();

        // add in all the items
        items.add(getTopElevationParameter());
        items.add(getBottomElevationParameter());
        items.add(getInitialPipingElevParam());
        items.add(getTriggerDurationParameter());

        items.add(getBottomWidthParameter());
        items.add(getLeftSideSlopeParameter());
        items.add(getRightSideSlopeParameter());
        items.add(getPipingCoeffParam());

        return items;
    }

    /**
     * Gets the owner of the parameter.
     *
     * @param parameter the parameter
     * @return the owner of the parameter, or <code>null</code> if the parameter is not a piping breach parameter
     */
    @Override
    public ParameterOwner transform(ModelParameter parameter) {
        ParameterOwner owner = null;

        // Ownership is decided by parameter type alone, not by which instance holds the parameter.
        if (parameter.getDescriptor() instanceof PipingBreachParameter) {
            owner = this;
        }

        return owner;
    }

    /**
     * Create a value for the specified parameter.
     *
     * @param parameter
     * @return the value created from the parameter
     */
    @Override
    public ParameterValue createValue(Parameter<?> parameter) {
        // Types that are not piping breach parameters get an empty default value. UNDEFINED throws
        // instead.
        ParameterValue value = new ParameterValue();

        if (parameter.getDescriptor() instanceof PipingBreachParameter) {
            PipingBreachParameter type = (PipingBreachParameter) parameter.getDescriptor();
            switch (type) {
            case TOP_ELEVATION:
                value = getTopElevation();
                break;

            case BOTTOM_ELEVATION:
                value = copyBaseElevation();
                break;

            case INITIAL_PIPING_ELEV:
                value = getInitialPipingElev();
                break;

            case TRIGGER_DURATION:
                value = getTriggerDuration();
                break;

            case BOTTOM_WIDTH:
                value = getBottomWidth();
                break;

            case LEFT_SIDE_SLOPE:
                value = getLeftSideSlope();
                break;

            case RIGHT_SIDE_SLOPE:
                value = getRightSideSlope();
                break;

            case PIPING_COEFF:
                value = getPipingCoeff();
                break;

            case DEVELOPMENT_TIME:
                value = getDevelopmentTime();
                break;

            case TRIGGER_ELEVATION:
                value = getTriggerElevation();
                break;

            case UNDEFINED:
            default:
                throw new IllegalArgumentException("parameter type = " + type);
            }
        }

        return value;
    }

    /**
     * Sets the value for the specified parameter to the value of the double.
     *
     * @param parameter the parameter to assign
     * @param value the value
     * @return the number of parameters set
     */
    @Override
    public int validateDouble(Parameter<?> parameter, HecDouble value) {
        // The return value is 1 when a piping parameter was assigned and 0 for any other type. The
        // value is assigned, not validated.
        int result = 0;

        if (parameter.getDescriptor() instanceof PipingBreachParameter) {
            PipingBreachParameter type = (PipingBreachParameter) parameter.getDescriptor();
            switch (type) {
            case TOP_ELEVATION:
                setTopElevation(value);
                ++result;
                break;

            case BOTTOM_ELEVATION:
                setBottomElevation(value);
                ++result;
                break;

            case INITIAL_PIPING_ELEV:
                setInitialPipingElev(value);
                ++result;
                break;

            case TRIGGER_DURATION:
                setTriggerDuration(value);
                ++result;
                break;

            case BOTTOM_WIDTH:
                setBottomWidth(value);
                ++result;
                break;

            case LEFT_SIDE_SLOPE:
                setLeftSideSlope(value);
                ++result;
                break;

            case RIGHT_SIDE_SLOPE:
                setRightSideSlope(value);
                ++result;
                break;

            case PIPING_COEFF:
                setPipingCoeff(value);
                ++result;
                break;

            case DEVELOPMENT_TIME:
                setDevelopmentTime(value);
                ++result;
                break;

            case TRIGGER_ELEVATION:
                setTriggerElevation(value);
                ++result;
                break;

            case UNDEFINED:
            default:
                throw new IllegalArgumentException("parameter type = " + type);
            }
        }

        return result;
    }

    /**
     * Find one of the parameter templates.
     *
     * @param name
     * @return returns a new parameter that should be used/assigned.
     */
    public static Parameter<?> findParameter(String name, int index) {
        // The name is matched case-insensitively, and a new parameter is built from the template
        // each time. A name with no match throws.
        for (Parameter<?> parameter : parameterTemplates) {
            if (parameter.getTypeName().equalsIgnoreCase(name) && parameter instanceof ModelParameter) {
                // build from template
                return new ModelParameter((ModelParameter) parameter, index);
            }
        }

        throw new IllegalArgumentException(name + " is not a valid PipingBreach parameter");
    }
}
