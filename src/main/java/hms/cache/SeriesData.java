/*
 * Holds a read series as epoch-millisecond times plus up to four value maps keyed by those same
 * milliseconds, all taken from an ElementBuilder at construction. Callers walk the rows by index
 * with getTime, then pass each HecTime back into a value getter, which looks the time up in one
 * map. A time missing from a map yields an unset HecDouble. Each getter applies the project's flow
 * or elevation precision, read from ProjectDataRegistry settings at call time. The remaining
 * getters are alternate names that route to the same four maps.
 */
package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.data.ProjectDataRegistry;

import java.util.Date;
import java.util.Map;

public class SeriesData {
    private final int count;
    private final long[] times;
    private final Map<Long, Double> values;
    private final Map<Long, Double> qualityValues;
    private final Map<Long, Double> flaggedValues;
    private final Map<Long, Double> adjustedValues;
    /** Unit system of the values: 1 English, 2 SI. */
    private final int unitSystem;

    /**
     * count comes from the builder's seriesIndex, not from times.length, so getCount and
     * getTimeCount are separate figures.
     */
    SeriesData(ElementBuilder builder) {
        this.unitSystem = builder.unitSystem;
        this.count = builder.seriesIndex;
        this.times = builder.times;
        this.values = builder.primaryValues;
        this.qualityValues = builder.secondaryValues;
        this.flaggedValues = builder.tertiaryValues;
        this.adjustedValues = builder.quaternaryValues;
    }

    public int getCount() {
        return count;
    }

    public boolean hasQualityValues() {
        return !qualityValues.isEmpty();
    }

    public boolean hasFlaggedValues() {
        return !flaggedValues.isEmpty();
    }

    public boolean hasAdjustedValues() {
        return !adjustedValues.isEmpty();
    }

    public HecTime getTime(int index) {
        HecTime hecTime = new HecTime();
        // Builds a new HecTime on each call from the stored milliseconds; an index outside times
        // throws ArrayIndexOutOfBoundsException.
        hecTime.set(new Date(times[index]), 0);
        return hecTime;
    }

    public int getTimeCount() {
        return times.length;
    }

    public HecDouble getValue(HecTime hecTime) {
        HecDouble hecDouble = new HecDouble();
        // Lookup needs an exact millisecond match; a missing key and a stored NaN both come back
        // as NaN and leave the HecDouble unset.
        double value = values.getOrDefault(
                hecTime.getTimeInMillis(),
                Double.NaN
        );

        if (!Double.isNaN(value)) {
            hecDouble.set(value);
        }
        // Precision is set even when no value was found; the primary and quality maps use flow
        // precision.
        hecDouble.setPrecision(
                ProjectDataRegistry.getSettings().getFlowPrecision());
        return hecDouble;
    }

    public HecDouble getQualityValue(HecTime hecTime) {
        HecDouble hecDouble = new HecDouble();
        double value = qualityValues.getOrDefault(
                hecTime.getTimeInMillis(),
                Double.NaN
        );

        if (!Double.isNaN(value)) {
            hecDouble.set(value);
        }
        hecDouble.setPrecision(
                ProjectDataRegistry.getSettings().getFlowPrecision());
        return hecDouble;
    }

    public HecDouble getFlaggedValue(HecTime hecTime) {
        HecDouble hecDouble = new HecDouble();
        double value = flaggedValues.getOrDefault(
                hecTime.getTimeInMillis(),
                Double.NaN
        );

        if (!Double.isNaN(value)) {
            hecDouble.set(value);
        }
        // The flagged and adjusted maps, read as stage, use elevation precision instead.
        hecDouble.setPrecision(
                ProjectDataRegistry.getSettings().getElevationPrecision());
        return hecDouble;
    }

    public HecDouble getAdjustedValue(HecTime hecTime) {
        HecDouble hecDouble = new HecDouble();
        double value = adjustedValues.getOrDefault(
                hecTime.getTimeInMillis(),
                Double.NaN
        );

        if (!Double.isNaN(value)) {
            hecDouble.set(value);
        }
        hecDouble.setPrecision(
                ProjectDataRegistry.getSettings().getElevationPrecision());
        return hecDouble;
    }

    // The names the result tables read: the series the result loads are, in order, the outflow,
    // the observed flow, the stage and the observed stage (SimulationResult.fillElementBuilder).

    public int getUnitSystem() {
        return unitSystem;
    }

    /**
     * Rows follow the stored times, not count.
     */
    public int getRowCount() {
        return getTimeCount();
    }

    /**
     * getFlow, getOutflow and getTotalFlow all read the primary map, so they return equal values
     * for a given time.
     */
    public HecDouble getFlow(HecTime hecTime) {
        return getValue(hecTime);
    }

    public HecDouble getOutflow(HecTime hecTime) {
        return getValue(hecTime);
    }

    public HecDouble getTotalFlow(HecTime hecTime) {
        return getValue(hecTime);
    }

    public boolean hasObservedFlow() {
        return hasQualityValues();
    }

    public HecDouble getObservedFlow(HecTime hecTime) {
        return getQualityValue(hecTime);
    }

    public boolean hasStage() {
        return hasFlaggedValues();
    }

    /**
     * hasStage and hasElevation both test the flagged map, so they always agree.
     */
    public boolean hasElevation() {
        return hasFlaggedValues();
    }

    public HecDouble getStage(HecTime hecTime) {
        return getFlaggedValue(hecTime);
    }

    public boolean hasObservedStage() {
        return hasAdjustedValues();
    }

    public HecDouble getObservedStage(HecTime hecTime) {
        return getAdjustedValue(hecTime);
    }
}
