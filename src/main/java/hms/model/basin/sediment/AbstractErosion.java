package hms.model.basin.sediment;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinQuantities;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.ErosionSeriesBuilder;
import hms.model.data.HmsTimeSeries;
import hms.model.data.InflowSegment;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.grid.DataType;
import hms.model.data.summary.BasinStatistics;
import hms.model.project.Project2;
import hms.util.ParsedLine;
import hms.util.FileUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Parent class for sediment erosion calculators.
 */
public abstract class AbstractErosion implements hms.model.ParameterOwner {
    /**
     * Guards assignDoubleValue and assignStringValue; attachOutput runs only after this lock is
     * released.
     */
    private final ReentrantLock lock = new ReentrantLock();

    Subbasin basin;
    /**
     * Segment summaries read by position in computeErosion, so entry i must pair with inflow
     * segment i.
     */
    List<TimeSeriesSummary> children;

    // Created on first use.
    private SimulationTimeSeries concentrationSeries;
    /**
     * Guarded by its own monitor; notifications run over a copy so listeners may add or remove
     * themselves during update.
     */
    final List<ComponentListener2> listeners;

    int index;

    /**
     * Index given to new erosion calculators.
     */
    private static int defaultIndex = 1;


    private GradationCurve transport;

    private DivertedSedimentSeries primaryStore;

    private InflowSeriesSet secondaryStore;

    private SedimentInflowSeries tertiaryStore;

    /**
     * Sediment mass accumulator.
     */
    MassAccumulator accumulator;


    public List<Parameter<?>> getOutputs() {
        return new ArrayList<>(0);
    }


    /**
     * Constructor.
     *
     * @param subbasin Basin the erosion method belongs to.
     */
    AbstractErosion(final Subbasin subbasin) {
        this.basin = subbasin;
        // defaultIndex is never changed in this class, so every new erosion starts with the same
        // index unless a subclass sets one.
        this.index = AbstractErosion.defaultIndex;
        this.transport = new GradationCurve(this.basin, this.basin.getGradeScale());
        this.primaryStore = this.basin.getSedimentSeriesSafe();
        this.secondaryStore = this.basin.getSedimentVolumeSeriesSafe();
        this.tertiaryStore = this.basin.getInflowSeriesSafe();
        this.listeners = new ArrayList<>();
    }

    /**
     * Copy constructor.
     *
     * @param other The erosion to copy.
     * @param subbasin Basin the erosion method belongs to.
     */
    AbstractErosion(final AbstractErosion other, final Subbasin subbasin) {
        this.basin = subbasin;
        this.index = other.index;
        // The gradation curve is rebuilt for the new basin, while the three series stores come
        // from the new basin, not from the copied erosion.
        this.transport = new GradationCurve(this.basin, other.transport);

        this.primaryStore = this.basin.getSedimentSeriesSafe();
        this.secondaryStore = this.basin.getSedimentVolumeSeriesSafe();
        this.tertiaryStore = this.basin.getInflowSeriesSafe();
        this.listeners = new ArrayList<>();
    }

    /**
     * Detaches all listeners and releases the references held by the erosion.
     */
    public void dispose() {
        // Each detach calls removeListener, which edits this list, so the loop runs over a copy
        // and the list is cleared afterwards.
        if (!this.listeners.isEmpty()) {
            synchronized (this.listeners) {
                List<ComponentListener2> listenerList = new ArrayList<>(this.listeners);
                for (ComponentListener2 listener : listenerList) {
                    listener.detach();
                }
                this.listeners.clear();
            }
        }

        if (this.transport != null) {
            this.transport.dispose();
            this.transport = null;
        }

        this.primaryStore = null;
        this.secondaryStore = null;
        this.tertiaryStore = null;
        // After dispose the basin is null, so notifyListeners, getProject and the compute methods
        // fail with a NullPointerException.
        this.basin = null;
    }

    /**
     * Adds a listener to the erosion.
     *
     * @param listener Listener to add.
     */
    public void addListener(final ComponentListener2 listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    /**
     * Removes a listener from the erosion.
     *
     * @param listener Listener to remove
     */
    public void removeListener(final ComponentListener2 listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Copies the listeners
     *
     * @return A copy of the registered listeners.
     */
    List<ComponentListener2> copyListeners() {
        List<ComponentListener2> result;

        synchronized (this.listeners) {
            result = new ArrayList<>(this.listeners);
        }
        return result;
    }

    /**
     * Notifies the basin and the listeners that the erosion has been updated.
     */
    void notifyListeners() {
        // The basin is notified before the listeners, and outside the listener lock.
        this.basin.notifyChanged();

        List<ComponentListener2> copy;
        synchronized (this.listeners) {
            copy = new ArrayList<>(this.listeners);
        }
        for (ComponentListener2 listener : copy) {
            listener.update();
        }
    }

    @Override
    public ParameterOwner transform(final ModelParameter param) {
        return resolve(param);
    }

    public ParameterOwner resolve(final ModelParameter param) {
        return null;
    }

    /**
     * Called after the value of the given parameter has changed.
     *
     * @param param The changed parameter.
     */
    abstract void attachOutput(Parameter<?> param);

    public ParameterValue computeOutput(final Parameter<?> param) {
        return null;
    }

    public int applyStringValue(final Parameter<?> param, final String value) {
        return 0;
    }

    public int applyDoubleValue(final Parameter<?> param, final HecDouble value) {
        return 0;
    }


    /**
     * Determines whether the erosion method is one of the debris flow, MSDPM or USGS methods.
     *
     * @return <code>true</code> for those methods, <code>false</code> for all others.
     */
    private boolean isErosionActive() {
        // Every enum constant is listed, so the default branch is reached only when a new constant
        // is added without updating this switch.
        ErosionMethodType erosionMethod = getErosionMethod();

        boolean result;
        switch (erosionMethod) {
            case BUILD_UP_WASH_OFF:
            case GRIDDED_RHEM:
            case MUSLE:
            case NONE:
            case RHEM:
            case TWO_D_RHEM:
            case TWO_D_ST:
            case UNSPECIFIED:
                result = false;
                break;
            case LA_DEBRIS_FLOW:
            case LA_DEBRIS_FLOW_2T5:
            case MSDPM:
            case USGS_LONG_TERM:
            case USGS_EMERGENCY_ASSESSMENT:
                result = true;
                break;
            default:
                throw new IllegalArgumentException("Unknown erosion method: " + this.getErosionMethod());
        }

        return result;
    }

    /**
     * Returns the current erosion method being used.
     *
     * @return The erosion method.
     */
    public abstract ErosionMethodType getErosionMethod();

    /**
     * Sets the method-specific index.
     *
     * @param method The index to set.
     */
    public abstract void setMethodIndex(int method);

    /**
     * Reads the erosion method's values from a list of file records.
     *
     * @param records File records containing values for an erosion method's parameters.
     * @return Result of reading the records.
     */
    public abstract int computeFromRecords(List<ParsedLine> records);

    /** The values with units a method adds are typed in the subbasin's units; none by default. */
    public void setUnitSystem(int unitSystem) {
    }

    /**
     * Applies the basin interval and the basin's unit system to the output series.
     */
    public void updateSeries() {
        int outputInterval = this.basin.getInterval();
        this.getConcentrationSeries().setOutputUnitSystem(outputInterval);
        // The interval is set before the unit system on each series; the sediment inflow series is
        // left unchanged here.
        this.getConcentrationSeries().applyOutputUnitSystem(this.basin.getUnitSystem());

        this.primaryStore.setPrecision(outputInterval);
        this.primaryStore.setTimeInterval(this.basin.getUnitSystem());

        this.secondaryStore.setPrecision(outputInterval);
        this.secondaryStore.setTimeInterval(this.basin.getUnitSystem());
    }

    /**
     * Sets whether the erosion method is active.
     *
     * @param enabled <code>true</code> to activate the method.
     */
    public abstract void setActive(boolean enabled);

    /**
     * Returns the number of values held by the erosion.
     *
     * @return The number of values.
     */
    public abstract int getCount();

    /**
     * Attaches the erosion instance to another instance.
     *
     * @param other Another erosion method to attach to.
     */
    public abstract void attachTo(AbstractErosion other);


    public Subbasin getBasin() {
        return this.basin;
    }

    Project2 getProject() {
        return this.getBasin().getRun();
    }


    public GradationCurve getTransport() {
        return this.transport;
    }

    /*
     * The forms the subbasin uses.
     */

    /** Checks the method's parameters; returns the number of errors. */
    public int validate(final MessageLog log) {
        return checkErrors(log);
    }

    /** Reads the method's records of the basin file. */
    public void read(final List<ParsedLine> records) {
        loadRecords(records);
    }

    /** Takes the parameters of another erosion method of the same kind, and its gradation curve. */
    public void copyParameters(final AbstractErosion other) {
        attachTo(other);
        setLabel(other.getTransport().getCurveName());
    }

    public int setParameter(final Parameter<?> param, final String value) {
        return applyStringValue(param, value);
    }

    public int setParameter(final Parameter<?> param, final HecDouble value) {
        return applyDoubleValue(param, value);
    }

    public ParameterValue getParameter(final Parameter<?> param) {
        return computeOutput(param);
    }

    /** The concentration exponent of the method, as the editors name it. */
    public ParameterValue getConcentrationExponent() {
        return computeDefault();
    }

    /** The subbasin the method belongs to, as the editors name it. */
    public Subbasin getElement() {
        return getBasin();
    }

    /** The subbasin the method belongs to, as the editors name it. */
    public Subbasin getIdentifiable() {
        return getBasin();
    }

    /** The gradation curve of the eroded sediment, as the editors name it. */
    public GradationCurve getGradationCurve() {
        return getTransport();
    }

    /** The gradation curve of the eroded sediment, as the editors name it. */
    public GradationCurve getGradeCurve() {
        return getTransport();
    }


    /**
     * Synchronizes on the erosion object itself, not on the listener list or the ReentrantLock.
     */
    synchronized void setLabel(final String label) {
        this.transport.setCurveName(label);
    }

    public int checkErrors(final MessageLog log) {
        int numErrors = 0;

        // Methods NONE and UNSPECIFIED are never checked. For active methods the gradation curve
        // is skipped as well, so only the other methods check it.
        if (!this.getErosionMethod().equals(ErosionMethodType.NONE) && !this.getErosionMethod().equals(ErosionMethodType.UNSPECIFIED)) {
            Object[] tokens;

            tokens = new Object[1];
            tokens[0] = this.getBasin().getName();
            if (!this.isErosionActive()) {
                // The message code is added once per basin, while the returned count adds every
                // curve error.
                int transportErrors = this.getTransport().check(log);
                if (transportErrors > 0) {
                    this.getBasin().addMessage(43152, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    numErrors += transportErrors;
                }
            }
        }

        return numErrors;
    }

    public synchronized void writeSummary(final PrintWriter writer) {
        writer.println();
        writer.println("     Erosion: " + getErosionMethod().toString());
        this.transport.writeCurveName(writer);
    }

    public void loadRecords(final List<ParsedLine> records) {
        this.transport.readProperties(records);
    }

    /**
     * Sets the parameter to the given value unless it already holds it, then reports the change.
     *
     * @param param The parameter to change.
     * @param value The new value.
     * @return Result of setting the value, or 0 when the value is unchanged.
     */
    int assignDoubleValue(final Parameter<ParameterValue> param, final HecDouble value) {
        boolean changed = false;
        this.lock.lock();
        try {
            // An unchanged value returns 0 without calling attachOutput.
            if (FileUtil.isSameValue(param.getValue().getHecDouble(), value)) {
                return 0;
            }
            int result = param.getValue().setValue(value);
            changed = true;
            return result;
        } finally {
            // Unlock happens before attachOutput, so subclass code that handles the change never
            // runs while holding the lock.
            this.lock.unlock();
            if (changed) {
                this.attachOutput(param);
            }
        }
    }

    /**
     * Sets the parameter from the given text and reports a change.
     *
     * @param param The parameter to change.
     * @param value The new value as text.
     * @return 0, or -3 when the text is not a valid number.
     */
    int assignStringValue(final Parameter<ParameterValue> param, final String value) {
        boolean changed = false;
        this.lock.lock();
        try {
            // A false result from setFromString is still reported as 0, but attachOutput is not
            // called.
            if (param.parse(value)) {
                changed = true;
            }
            return 0;
        } catch (NumberFormatException e) {
            // The lock is still released in finally, and no change is reported.
            return -3;
        } finally {
            this.lock.unlock();
            if (changed) {
                this.attachOutput(param);
            }
        }
    }

    abstract ParameterValue computeDefault();

    /**
     * Distributes each segment's sediment load over its flow values.
     *
     * @param inflowSeries Flow segments to which the sediment is distributed.
     * @return Always 0.
     */
    int computeErosion(final ErosionSeriesBuilder inflowSeries) {
        // Never reassigned, so the method always returns 0.
        int result = 0;

        // The default value serves as the exponent b in load = R * Q^(1+b) and concentration = R *
        // Q^b.
        double averageDeliveryRatio = this.computeDefault().doubleValue();
        Project2 project = this.getProject();

        double[] segmentMasses;
        SimulationTimeSeries eroded;

        // One extra slot; slot index-1 holds the mass of the step that starts at TimeStep index.
        segmentMasses = new double[project.getStepCount() + 1];
        eroded = this.getConcentrationSeries();

        HecTime startTime = new HecTime(project.getStartTime());
        LocalDateTime windowEnd = project.getEndTime().getLocalDateTime();
        TimeStep currentStep = TimeStep.first(project);

        for (int i = 0, max = inflowSeries.getSegments().size(); i < max; i++) {
            InflowSegment thisStep;
            TimeSeriesSummary thisSet;
            double adjustedSum;

            thisStep = inflowSeries.getSegments().get(i);
            // children must hold at least as many entries as there are segments, or get(i) throws.
            thisSet = this.children.get(i);
            int numStepValues = thisStep.getCount();

            // Trapezoidal sum: the end points count half.
            adjustedSum = 0.5 * (Math.pow(thisStep.getValue(0) * 1000.0, 1.0 + averageDeliveryRatio)
                                 + Math.pow(thisStep.getValue(numStepValues - 1) * 1000.0, 1.0 + averageDeliveryRatio));
            for (int j = 1; j < numStepValues - 1; j++) {
                adjustedSum += Math.pow(thisStep.getValue(j) * 1000.0, 1.0 + averageDeliveryRatio);
            }
            int thisStepInt = thisStep.getIntervalMinutes();
            if (i == 0) {
                // startTime is moved only for the first segment and is not read again afterwards.
                startTime.addMinutes(thisStepInt);
            }
            // R scales the flow sum to the segment's target load maxValue. Example: maxValue 2,
            // adjustedSum 1e6, 15-minute steps give R = 1e9*2/(1e6*900) ≈ 2.22. A zero sum gives
            // an infinite or NaN R.
            double rValue = 1_000_000_000.0 * thisSet.maxValue / (adjustedSum * (thisStepInt * 60));

            LocalDateTime startLDT = thisStep.getStartTime().getLocalDateTime();
            // Steps before the segment start get zero concentration and zero mass.
            while (currentStep.getTime().isBefore(startLDT)) {
                segmentMasses[currentStep.getIndex() - 1] = 0.0;
                eroded.setValueAfter(currentStep, 0.0);
                currentStep = currentStep.next();
            }


            // A segment of n flow values fills n-1 steps, each from the average of its two end
            // points.
            for (int k = 0, maxStepVal = thisStep.getCount() - 1; k < maxStepVal; k++) {
                double h1 = thisStep.getValue(k) * 1000.0;
                double h2 = thisStep.getValue(k + 1) * 1000.0;
                double d1 = rValue * 0.5 * (Math.pow(h1, averageDeliveryRatio) + Math.pow(h2, averageDeliveryRatio));
                eroded.setValueAfter(currentStep, d1);
                recordValue(d1);

                // Step mass is the trapezoid of R*Q^(1+b) over the interval in seconds, divided by
                // 1e9 when stored.
                d1 = 0.5 * (rValue * Math.pow(h1, 1.0 + averageDeliveryRatio) + rValue * Math.pow(h2, 1.0 + averageDeliveryRatio)) * thisStepInt *
                     60.0;
                segmentMasses[currentStep.getIndex() - 1] = d1 / 1_000_000_000.0;
                currentStep = currentStep.next();
            }
        }

        // Steps after the last segment up to the window end get zeros, and each zero is also added
        // to the statistics.
        while (currentStep.getTime().isBefore(windowEnd)) {
            segmentMasses[currentStep.getIndex() - 1] = 0.0;
            eroded.setValueAfter(currentStep, 0.0);
            currentStep = currentStep.next();
            recordValue(0.0);
        }

        // Values are stored before finishUpdate refreshes intervals and invalidates the series.
        this.storeValues(segmentMasses);
        this.finishUpdate();

        return result;
    }

    /**
     * Distributes the sediment of each event over the basin flow values within the event.
     *
     * @param events The sediment events.
     */
    void computeDepositions(List<SedimentEvent> events) {

        double averageDeliveryRatio = this.computeDefault().doubleValue();
        double rExponent = 1.0 + averageDeliveryRatio;
        Project2 project = this.getProject();
        int numComputeSteps = project.getStepCount();
        int intervalMin = project.getIntervalMinutes();
        final double minutesToSeconds = 60.0;
        Subbasin subbasin = this.getBasin();
        SimulationTimeSeries deposition = this.getConcentrationSeries();
        SimulationTimeSeries inflowFlow = subbasin.getOutflowSeries();
        double[] values = new double[numComputeSteps + 1];

        LocalDateTime windowEnd = project.getEndTime().getLocalDateTime();
        TimeStep currentStep = TimeStep.first(project);

        for (SedimentEvent event : events) {

            LocalDateTime thisEventStart = event.startTime.getLocalDateTime();
            LocalDateTime thisEventEnd = event.endTime.getLocalDateTime();
            while (currentStep.getTime().isBefore(thisEventStart)) {
                deposition.setValueAfter(currentStep, 0.0);
                currentStep = currentStep.next();
            }
            // start one step before the event if possible.
            if (currentStep.getIndex() > 1) {
                currentStep = currentStep.previous();
            }
            TimeStep eventStart = currentStep;

            // Trapezoidal sum: the end points count half.
            double sumOfSquares = 0.5 * Math.pow(inflowFlow.getValueAfter(currentStep) * 1000., rExponent);
            TimeStep segStep;
            for (segStep = currentStep.next(); segStep.getTime().isBefore(thisEventEnd); segStep = segStep.next()) {
                sumOfSquares += Math.pow(inflowFlow.getValueAfter(segStep) * 1000., rExponent);
            }
            // currentStep becomes the last step before the event end; the event must span at least
            // one step, or previous() walks back before eventStart.
            currentStep = segStep.previous();
            sumOfSquares -= 0.5 * Math.pow(inflowFlow.getValueAfter(currentStep) * 1000., rExponent);

            double concMax = event.meanValue;

            BasinParameters gradeParams = basin.getBasinParameters();
            double clayPercent = gradeParams.getUnitWeightClay().getValue().value();
            double siltPercent = gradeParams.getUnitWeightSilt().getValue().value();
            // The three percentages are applied to each grain class with the transport fraction.
            // The factor 0.01 turns percent into a fraction, and 0.001 scales the mean value.
            double sandPercent = gradeParams.getUnitWeightSandGravel().getValue().value(); // sand, gravel, cobble and boulder share this percentage

            double totalDepthMg = 0.0;

            GradeScale2 gradeScale = this.getGradation();

            for (int g = 0; g < gradeScale.getGrainCount(); g++) {
                GrainSize grade = gradeScale.getGrain(g);

                double gradeGroupPercent = switch (grade.getGrainType()) {
                    case CLAY -> clayPercent;
                    case SILT -> siltPercent;
                    case UNSPECIFIED -> 0.0;
                    // Every grain class value is listed, so the switch has no default.
                    case SAND, GRAVEL, COBBLE, BOULDER -> sandPercent;
                };
                totalDepthMg += concMax * gradeGroupPercent * transport.getFraction(g) * 0.01 * 0.001;

            }

            // Uses the project interval, not a segment interval. A zero flow sum makes R infinite
            // or NaN.
            double rValue = 1_000_000_000.0 * totalDepthMg / (sumOfSquares * (minutesToSeconds * (double) intervalMin));

            // A second pass rescales the R value when the assigned total differs from the target.
            for (int firstPass = 0; firstPass < 2; firstPass++) {

                double mdlTotalDepthMg = 0.0;

                for (currentStep = eventStart; currentStep.getTime().isBefore(thisEventEnd); currentStep = currentStep.next()) {
                    double h1 = inflowFlow.getValueAt(currentStep) * 1_000.0;
                    double h2 = inflowFlow.getValueAfter(currentStep) * 1_000.0;
                    double d1 = rValue * 0.5 * (Math.pow(h1, averageDeliveryRatio) + Math.pow(h2, averageDeliveryRatio));

                    deposition.setValueAfter(currentStep, d1);
                    d1 =
                            0.5 * (rValue * Math.pow(h1, rExponent) + rValue * Math.pow(h2, rExponent)) * (double) intervalMin *
                            minutesToSeconds;
                    values[currentStep.getIndex() - 1] = d1 / 1_000_000_000.0;

                    mdlTotalDepthMg += d1;

                }
                double assignedDepositionMg = mdlTotalDepthMg / 1_000_000_000.0;

                // A non-positive target stops after the first pass and also avoids division by
                // zero.
                if ((totalDepthMg <= 0.0) || (Math.abs(assignedDepositionMg - totalDepthMg) / totalDepthMg < 0.001)) {
                    break;
                }
                if (assignedDepositionMg > 0.0) {
                    rValue *= totalDepthMg / assignedDepositionMg;
                }
            }

            // Each final value of the event is added to the statistics once, after the passes.
            for (currentStep = eventStart; currentStep.getTime().isBefore(thisEventEnd); currentStep = currentStep.next()) {
                recordValue(deposition.getValueAfter(currentStep));
            }
        }

        // Continues from where the last event left currentStep and fills zeros up to the window
        // end.
        while (currentStep.getTime().isBefore(windowEnd)) {
            values[currentStep.getIndex() - 1] = 0.0;
            deposition.setValueAfter(currentStep, 0.0);
            currentStep = currentStep.next();
            recordValue(0.0);
        }

        basin.getStatistics().setSedimentUnits(deposition.getUnitSystem());

        this.storeValues(values);
        this.finishUpdate();

    }

    void recordValue(double value) {
        basin.getStatistics().addSediment(value);
    }

    void finishUpdate() {
        // The stores take the unit system their results are written in, the concentration series
        // that unit system and then the interval (a None erosion's series is not readied by
        // updateSeries). The tertiary store, unlike the others, is not released.
        int parentInterval = this.basin.getInterval();
        int unitSystem = this.basin.getUnitSystem();
        this.primaryStore.setInterval(unitSystem);
        this.primaryStore.release();
        this.getConcentrationSeries().setOutputUnitSystem(unitSystem);
        this.getConcentrationSeries().setInterval(parentInterval);
        this.getConcentrationSeries().invalidate();
        this.secondaryStore.setInterval(unitSystem);
        this.secondaryStore.release();
        this.tertiaryStore.setInterval(unitSystem);
    }

    public GradeScale2 getGradation() {
        return this.getBasin().getGradeScale();
    }

    void storeValues(final double[] seriesData) {
        // Only the primary and secondary stores receive the values.
        this.primaryStore.setFractionalValues(seriesData, this.transport);
        this.secondaryStore.setFractionalValues(seriesData, this.transport);
    }


    public int appendValue(final String mapName, final PairedDataType dataType) {
        int result = 0;
        if (this.getTransport() != null) {
            result += this.getTransport().onTableDeleted(mapName, dataType);
        }

        return result;
    }


    public int appendSeries(final String oldName, final String newName, final PairedDataType dataType) {
        int result = 0;
        if (this.getTransport() != null) {
            result += this.getTransport().onTableRenamed(oldName, newName, dataType);
        }

        return result;
    }

    public void storeSeries(final String filenameOrURL, final String dssPath, final String userLabel) {
        this.getConcentrationSeries().setLocation(filenameOrURL, dssPath, DataUtil.sedimentConcentrationName(), userLabel);

        // Stores cleared by dispose are fetched from the basin again here, but transport is not
        // restored.
        if (this.primaryStore == null) {
            this.primaryStore = this.basin.getSedimentSeriesSafe();
        }
        this.primaryStore.setPathParts(filenameOrURL, dssPath, DataUtil.getSedimentLoad(), userLabel);

        if (this.secondaryStore == null) {
            this.secondaryStore = this.basin.getSedimentVolumeSeriesSafe();
        }
        this.secondaryStore.setPathParts(filenameOrURL, dssPath, DataUtil.getSedimentVolume(), userLabel);

        if (this.tertiaryStore == null) {
            this.tertiaryStore = this.basin.getInflowSeriesSafe();
        }
        this.tertiaryStore.setPathParts(filenameOrURL, dssPath, DataUtil.getBulkFlow(), userLabel);
    }

    public void updateTimeWindow(final LocalDateTime start, final LocalDateTime end, final int interval) {
        this.getConcentrationSeries().setTimeWindow(start, end, interval);

        if (this.primaryStore != null) {
            this.primaryStore.setTimeWindow(start, end, interval);
        }

        if (this.secondaryStore != null) {
            this.secondaryStore.setTimeWindow(start, end, interval);
        }

        if (this.tertiaryStore != null) {
            this.tertiaryStore.setTimeWindow(start, end, interval);
        }
    }

    public void applyGradation(final GradeScale2 source) {
        if (this.transport != null) {
            this.transport.setGradationSource(source);
        }

        if (this.primaryStore != null) {
            this.primaryStore.setElement(source);
        }

        if (this.secondaryStore != null) {
            this.secondaryStore.setElement(source);
        }
    }

    public List<HmsTimeSeries> getTimeSeriesList() {
        List<HmsTimeSeries> result;
        HmsTimeSeries concs;

        result = new ArrayList<>();
        concs = this.getConcentrationSeries().getSeries();
        if (concs != null) {
            concs.setSeriesType(SeriesType.of(SeriesKind.SEDIMENT_CONCENTRATION));
            result.add(concs);
        }

        return result;
    }


    public SimulationTimeSeries getConcentrationSeries() {
        if (this.concentrationSeries == null) {
            // Period-average series with matching MG/L units and a factor of 1.0, so the values
            // are stored as computed.
            this.concentrationSeries =
                    new SimulationTimeSeries(DssDataType.PER_AVER, 2, new UnitConversion("MG/L",
                                                                                         "MG/L",
                                                                                         1.0));
            this.concentrationSeries.setRecordType(SeriesKind.SEDIMENT_CONCENTRATION);
        }

        return this.concentrationSeries;
    }


    public void registerTable(final DataSource2 mapped) {
        if (this.getTransport() != null) {
            this.getTransport().registerTable(mapped);
        }
    }

    /**
     * Resets the erosion method's state.
     */
    public abstract void reset();

    /**
     * Resets the sediment mass accumulator.
     */
    public void flush() {
        // accumulator is never set in this class; the accumulator methods throw unless a subclass
        // assigns it.
        this.accumulator.reset();
    }

    public void afterUpdate() {
    }

    /**
     * Adds the sediment of the given quantities to the accumulator.
     *
     * @param history Quantities whose sediment is added.
     */
    public void addTransport(final BasinQuantities history) {
        this.accumulator.accumulateTransport(history);
    }

    /**
     * Passes the time step to the accumulator.
     *
     * @param timeStep The current time step.
     */
    public void addTimeStep(final TimeStep timeStep) {
        this.accumulator.recordTimeStep(timeStep);
    }

    /**
     * Passes the upstream quantities to the accumulator.
     *
     * @param upstream The upstream quantities.
     */
    public void removeTransport(final BasinQuantities upstream) {
        // The accumulator adds the upstream sediment; it does not subtract it.
        this.accumulator.removeTransport(upstream);
    }

    /**
     * Passes the time step to the accumulator.
     *
     * @param timeStep The current time step.
     */
    public void removeTimeStep(final TimeStep timeStep) {
        this.accumulator.removeTimeStep(timeStep);
    }

    /*
     * The forms the owning subbasin and its runner call.
     */

    /** Sets the time interval, minutes, of each of the method's model parameters. */
    public void setTimeInterval(final int minutes) {
        for (Parameter<?> param : getOutputs()) {
            if (param instanceof ModelParameter) {
                ((ModelParameter) param).setTimeInterval(minutes);
            }
        }
    }

    /** Readies the output series for a run; see updateSeries. */
    public void prepare() {
        updateSeries();
    }

    /**
     * The subbasin's compute of the erosion for the step it is computing, after the step's flow.
     * The base method computes its sediment over the whole run (computeSediment, at the end of the
     * run), so it has no step work; a method that erodes step by step overrides this. There are no
     * forecast series of the erosion, the flag changes nothing.
     */
    public void compute(final boolean forecast) {
    }

    /** Computes the sediment of the run; 0 when it succeeds. */
    public int computeSediment() {
        return getCount();
    }

    public void initializeParameters() {
        reset();
    }

    public void addInputPaths(final DataSource2 source) {
        registerTable(source);
    }

    /**
     * Renames references to grid data; the base holds none, so nothing is renamed.
     *
     * @return the number of references renamed
     */
    public int renameGrid(final String oldName, final String newName, final DataType type) {
        return 0;
    }

    /**
     * Removes references to grid data; the base holds none, so nothing is removed.
     *
     * @return the number of references removed
     */
    public int removeGrid(final String name, final DataType type) {
        return 0;
    }

    public ParameterBounds getPicker(final ModelParameter param) {
        return new ParameterBounds(getParameter(param));
    }

    /** The subbasin runner hands each cell over as it is set up for a step. */
    public void registerElement(final BasinBase element) {
        addTransport(element);
    }

    public void removeElement(final BasinBase element) {
        removeTransport(element);
    }
}
