package hms.model.basin.loss;

import hec.heclib.util.HecDouble;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.blend.SimulationStatus;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Contract for a loss simulation: it runs over a time window, records values per step, and can
 * snapshot, restore or reset its state between runs.
 */
public interface BasinSimulation {
    double getTotalOutflow();

    double getValueAt(int i);

    double getTotalInflow();

    double getTotalStorage();

    double getElapsedTime();

    double getPrecision();

    double getTotalLoss();

    double getLossSum();

    double getLossTotal();

    double getRateAt(int i);

    void writeSeries(String group, String name, String label);

    void simulate(LocalDateTime start, LocalDateTime end, int interval);

    int getStepCount();

    void clearState();

    void setTimeStep(TimeStep timeStep);

    void setEnabled(boolean enabled);

    void setStatus(SimulationStatus status, ParameterValue value);

    void start(TimeStep timeStep);

    void setModelParameter(ModelParameter parameter, boolean enabled);

    /**
     * The int results of these methods act as status codes; their meaning is set by the
     * implementations.
     */
    int applyRecords(String name, List<ParsedLine> lines);

    int printReport(PrintWriter writer);

    int computeRate(double value, double factor);

    int record(LocalDateTime time, double value, double rate);

    double getStorageValue();

    int checkLimit(double value);

    double getOutputValue();

    double getSurfaceValue();

    void clear();

    void accumulateStep();

    void prepareStep(TimeStep timeStep);

    void setInitialValue(double value);

    /**
     * snapshot, restoreState and resetState together let a caller save state, try a step, and roll
     * back to the saved values.
     */
    void snapshot();

    void restoreState();

    void resetState();

    boolean isReady();

    /**
     * Overloads: one takes a lower and upper bound for the value, the other a single factor.
     */
    double computeValue(double value, double lower, double upper);

    double computeValue(double value, double factor);

    double getCurrentValue();

    void setTracing(boolean tracing);

    int setParameter(Parameter<?> parameter, HecDouble value);

    // The forms the surface methods call.

    /** The fraction of the area that sheds water directly (the impervious fraction). */
    default double getFraction() {
        return getLossTotal();
    }

    default double getDirectFraction() {
        return getFraction();
    }

    /** The water the loss takes in the step just recorded. */
    default double getCapacity() {
        return getTotalLoss();
    }

    default double getBulkInfiltration() {
        return getCapacity();
    }

    default double getStorageOffset() {
        return getCapacity();
    }

    /** The water the infiltration takes in the step just recorded; see getCapacity. */
    default double getRequiredOutflow() {
        return getCapacity();
    }

    /** The rate at which the loss can take water from the surface; see getCurrentValue. */
    default double getOutflowCapacity() {
        return getCurrentValue();
    }

    /** Records one step of inflow; see record. */
    default int step(LocalDateTime time, double interval, double precip) {
        return record(time, interval, precip);
    }

    default int stepStorage(LocalDateTime time, double interval, double precip) {
        return record(time, interval, precip);
    }

    default int advance(LocalDateTime time, double interval, double precip) {
        return record(time, interval, precip);
    }

    // The forms the elevation bands and elements call (BasinElement), over the members above.

    default void storeSeries(String group, String name, String label) {
        writeSeries(group, name, label);
    }

    default void updateTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        simulate(start, end, interval);
    }

    default void addTimeStep(TimeStep timeStep) {
        start(timeStep);
    }

    default void finishSubstep() {
        accumulateStep();
    }

    default int load(String name, List<ParsedLine> lines) {
        return applyRecords(name, lines);
    }

    default double getOutflow() {
        return getTotalOutflow();
    }

    default void applyStatus(SimulationStatus status, ParameterValue value) {
        setStatus(status, value);
    }

    default void applyParameter(ModelParameter parameter, boolean enabled) {
        setModelParameter(parameter, enabled);
    }

    void reset();

    void setActive(boolean active);

    int printSummary(PrintWriter writer);

    double getStorage();

    double getLayerStorage(int layer);

    double getDeepStorage();

    // The forms an elevation band (BasinElement) reads and calls on its loss, as a grid cell
    // reads them on its loss method (BasinBase).

    /** The soil water the loss holds, read as the band's loss rate; see getCurrentValue. */
    default double getLossRate() {
        return getCurrentValue();
    }

    /** The percolation out of the soil, read as the band's deep capacity; see getTotalOutflow. */
    default double getDeepCapacity() {
        return getTotalOutflow();
    }

    /** The saturation of a soil layer; see getValueAt. */
    default double getLayerCapacity(int layer) {
        return getValueAt(layer);
    }

    /** The end of the run: the loss series take the output units (HydrologyEvent.finish). */
    void finish();

    /** The run is given up: the sums are dropped (HydrologyEvent.terminate). */
    void terminate();

    // The forms the plant uptake methods call.

    /** The largest soil water the loss can hold (its field capacity); see getStorageValue. */
    default double getFieldCapacity() {
        return getStorageValue();
    }

    default double getMaxStorage() {
        return getStorageValue();
    }

    /** The soil water available now; see getSurfaceValue. */
    default double getSoilMoisture() {
        return getSurfaceValue();
    }

    default double getAvailableStorage() {
        return getSurfaceValue();
    }

    default double getRemainingRate() {
        return getCurrentValue();
    }

    // The forms BasinSolver calls on the loss bound in its kinetics slot (settled in WAVE.md), over
    // the members above (LayeredGreenAmpt shows the pairs): the state is saved before the passes
    // and restored at each pass, the convergence snapshot is taken before each pass and compared
    // after it, and each pass takes the water infiltrated and routes it through the soil.

    /**
     * Start of a step: the step's parameters, then the state the step starts from (start), which
     * a band's loss takes from its band (BasinElement.addTimeStep); the deficit and constant loss
     * writes its deficit at the step's start there, so the record holds the run's start.
     */
    default void loadInputs(TimeStep timeStep) {
        setTimeStep(timeStep);
        start(timeStep);
    }

    default void setFlowActive(boolean precipitating) {
        setTracing(precipitating);
    }

    default void initIterations() {
        snapshot();
    }

    default void beginPass() {
        restoreState();
    }

    default void resetSubstep() {
        resetState();
    }

    default boolean isConverged() {
        return isReady();
    }

    /** Start of a step: the interval sums start from zero; see clear. */
    default void prepareStep() {
        clear();
    }

    /** Writes the step's results; see prepareStep(TimeStep). */
    default void accumulateOutputs(TimeStep timeStep) {
        prepareStep(timeStep);
    }

    /** End of a step: the sums were written by accumulateOutputs and start again from zero. */
    default void endStep() {
        clear();
    }

    /** The substep the loss allows at the given precipitation and ET rates; see computeValue. */
    default double getLimit(double timeStep, double precipitation, double evaporation) {
        return computeValue(timeStep, precipitation, evaporation);
    }

    default double getKineticsLimit(double timeStep, double rate) {
        return computeValue(timeStep, rate);
    }

    /** The water the loss took in the pass, routed on by applyLimit; see getOutputValue. */
    default double getLimit() {
        return getOutputValue();
    }

    default int applyLimit(double timeStep, double water) {
        return computeRate(timeStep, water);
    }

    /** Ends the pass: water above the stores' capacity is released; see checkLimit. */
    default int advance(double timeStep) {
        return checkLimit(timeStep);
    }

    /**
     * The water handed back to the surface after the pass: the runoff ratio checkLimit resets
     * (getLossSum), none for most methods. getSurfaceValue is the water the soil still holds
     * (available deficit, field water), not water handed back.
     */
    default double getNextTimeStep() {
        return getLossSum();
    }

}
