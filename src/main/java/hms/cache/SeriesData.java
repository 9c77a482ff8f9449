package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.data.ProjectDataRegistry;

import java.util.Date;
import java.util.Map;

/**
 * Immutable view over series data taken from an ElementBuilder; values are keyed by epoch
 * milliseconds, so lookups match only exact times.
 */
public class SeriesData {
    private final int count;
    private final long[] times;
    private final Map<Long, Double> values;
    private final Map<Long, Double> qualityValues;
    private final Map<Long, Double> flaggedValues;
    private final Map<Long, Double> adjustedValues;

    SeriesData(ElementBuilder builder) {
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

    /**
     * Throws ArrayIndexOutOfBoundsException when index is outside 0 to getTimeCount() minus one.
     */
    public HecTime getTime(int index) {
        HecTime hecTime = new HecTime();
        hecTime.set(new Date(times[index]), 0);
        return hecTime;
    }

    /**
     * Can differ from getCount(), since each comes from its own builder field.
     */
    public int getTimeCount() {
        return times.length;
    }

    /**
     * A time with no entry, or a stored NaN, yields an unset HecDouble rather than an exception;
     * precision always follows the current model.
     */
    public HecDouble getValue(HecTime hecTime) {
        HecDouble hecDouble = new HecDouble();
        double value = values.getOrDefault(
                hecTime.getTimeInMillis(),
                Double.NaN
        );

        if (!Double.isNaN(value)) {
            hecDouble.set(value);
        }
        hecDouble.setPrecision(
                ProjectDataRegistry.getModel().getPrecision());
        return hecDouble;
    }

    /**
     * Same lookup rules as getValue, but reading the quality map.
     */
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
                ProjectDataRegistry.getModel().getPrecision());
        return hecDouble;
    }

    /**
     * Same lookup rules as getValue, but reading the flagged map.
     */
    public HecDouble getFlaggedValue(HecTime hecTime) {
        HecDouble hecDouble = new HecDouble();
        double value = flaggedValues.getOrDefault(
                hecTime.getTimeInMillis(),
                Double.NaN
        );

        if (!Double.isNaN(value)) {
            hecDouble.set(value);
        }
        hecDouble.setPrecision(
                ProjectDataRegistry.getModel().getPrecision());
        return hecDouble;
    }

    /**
     * Same lookup rules as getValue, but reading the adjusted map.
     */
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
                ProjectDataRegistry.getModel().getPrecision());
        return hecDouble;
    }
}
