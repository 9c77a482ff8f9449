package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.data.ProjectDataRegistry;

import java.util.Map;

/**
 * Reservoir time series.
 */
public class ReservoirSeries extends ElementData {
    /**
     * These maps are the builder's own instances, keyed by epoch milliseconds.
     */
    private final Map<Long, Double> storages;
    private final Map<Long, Double> poolElevations;
    private final Map<Long, Double> observedElevations;

    /**
     * Public constructor.
     *
     * @param builder the builder
     */
    public ReservoirSeries(ReservoirSeriesBuilder builder) {
        super(builder);
        this.storages = builder.storages;
        this.poolElevations = builder.poolElevations;
        this.observedElevations = builder.observedElevations;
    } // end of 'ReservoirSeries'

    /**
     * Get the storage value.
     *
     * @param time the time.
     * @return the storage.
     */
    public HecDouble getStorage(HecTime time) {
        HecDouble result = new HecDouble();
        // A missing time and a stored NaN both give an unset HecDouble; for example no entry at a
        // requested time returns an empty result.
        double value = this.storages.getOrDefault(time.getTimeInMillis(), Double.NaN);
        if (!Double.isNaN(value))
            result.set(value);
        // Precision is set even when no value was found.
        result.setPrecision(ProjectDataRegistry.getSettings().getVolumePrecision());
        return result;
    } // end of 'getStorage'

    /**
     * Get the pool elevation value.
     *
     * @param time the time.
     * @return the pool elevation.
     */
    public HecDouble getPoolElevation(HecTime time) {
        HecDouble result = new HecDouble();
        double value = this.poolElevations.getOrDefault(time.getTimeInMillis(), Double.NaN);
        if (!Double.isNaN(value))
            result.set(value);
        result.setPrecision(ProjectDataRegistry.getSettings().getElevationPrecision());
        return result;
    } // end of 'getPoolElevation'

    /**
     * Get the observed pool elevation value.
     *
     * @param time the time.
     * @return the observed pool elevation.
     */
    public HecDouble getObservedElevation(HecTime time) {
        HecDouble result = new HecDouble();
        double value = this.observedElevations.getOrDefault(time.getTimeInMillis(), Double.NaN);
        if (!Double.isNaN(value))
            result.set(value);
        result.setPrecision(ProjectDataRegistry.getSettings().getElevationPrecision());
        return result;
    } // end of 'getObservedElevation'

    /**
     * @return true, if pool elevation data is available.
     */
    public boolean hasPoolElevations() {
        // Reports only whether the map is empty, not whether its values are NaN.
        return !this.poolElevations.isEmpty();
    } // end of 'hasPoolElevations'

    /**
     * @return true, if observed elevation data is available.
     */
    public boolean hasObservedElevations() {
        return !this.observedElevations.isEmpty();
    } // end of 'hasObservedElevations'

} // end of 'ReservoirSeries'
