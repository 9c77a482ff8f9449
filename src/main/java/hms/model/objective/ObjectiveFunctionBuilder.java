package hms.model.objective;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.data.HmsTimeSeries;
import hms.model.transform.SimulationModel;

/**
 * A builder used to create instances of Objective.
 * <p>
 * ObjectiveFunctionBuilder
 */
public class ObjectiveFunctionBuilder {
    private ObjectiveStatistic objectiveType;
    private SimulationModel dataSource;
    private ObjectiveFunctionListener listener = null;
    private HecTime startTime = new HecTime();
    private HecTime endTime = new HecTime();
    private HmsTimeSeries observedSeries = null;
    private HmsTimeSeries simulatedSeries = null;
    private HecDouble threshold = new HecDouble();
    private int minimumCount = 0;

    /**
     * Initializes this builder with the data from another Objective object.
     *
     * @param objectiveFunction An existing objective function.
     */
    public ObjectiveFunctionBuilder copyFrom(final Objective objectiveFunction) {
        // The listener is copied even when null, so copying clears any listener set earlier on
        // this builder.
        listener = objectiveFunction.host;

        // Null values on the source leave this builder's current settings in place rather than
        // clearing them.
        if (objectiveFunction.getDataTransformation() != null) {
            dataSource = objectiveFunction.getDataTransformation();
        }

        if (objectiveFunction.getStartTime() != null) {
            startTime.set(objectiveFunction.getStartTime());
        }

        if (objectiveFunction.getEndTime() != null) {
            endTime.set(objectiveFunction.getEndTime());
        }

        if (objectiveFunction.getObservedSeries() != null) {
            // Series are wrapped in new HmsTimeSeries objects instead of sharing the source's
            // references.
            observedSeries = new HmsTimeSeries(objectiveFunction.getObservedSeries(), false);
        }

        if (objectiveFunction.getSimulatedSeries() != null) {
            simulatedSeries = new HmsTimeSeries(objectiveFunction.getSimulatedSeries(), false);
        }

        if (objectiveFunction.getType() != null) {
            objectiveType = objectiveFunction.getType();
        }

        threshold.set(objectiveFunction.getThreshold());
        minimumCount = objectiveFunction.getMinimumCount();

        return this;
    }

    /**
     * Sets the listener to be associated with the function.
     *
     * @param listener Listens for changes in the data.
     */
    public ObjectiveFunctionBuilder setListener(ObjectiveFunctionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Creates a new Objective object with the current settings.
     */
    public Objective build() {
        // A null objectiveType is passed straight to Objective.create.
        Objective objective = Objective.create(objectiveType);

        if (listener != null) {
            objective.host = listener;
        }

        if (dataSource != null) {
            objective.dataTransformation = dataSource;
        }

        // An undefined time is not copied, so the new objective keeps its own default start and
        // end.
        if (startTime != null && startTime.isDefined()) {
            objective.startTime.set(startTime);
        }

        if (endTime != null && endTime.isDefined()) {
            objective.endTime.set(endTime);
        }

        // Series are assigned only as a pair; if either is missing, neither is set.
        if (observedSeries != null && simulatedSeries != null) {
            objective.observedSeries = observedSeries;
            objective.simulatedSeries = simulatedSeries;
        }

        // Threshold and minimum count are always written, even when they still hold their
        // defaults.
        objective.threshold.set(threshold);
        objective.minimumCount = minimumCount;

        return objective;
    }

    /**
     * Sets the ObjectiveStatistic method type to employ for this function.
     *
     * @param type statistic to be used (e.g. RMS Error)
     */
    public ObjectiveFunctionBuilder setType(final ObjectiveStatistic type) {
        objectiveType = type;
        return this;
    }
}
