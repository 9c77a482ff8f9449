package hms.cache;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Reservoir series
 */
public class ReservoirSeriesBuilder extends TimeSeriesBuilder {
    /**
     * Three independent maps keyed by epoch milliseconds; each put method replaces only its own
     * map.
     */
    final Map<Long, Double> storages = new HashMap<>();
    final Map<Long, Double> poolElevations = new HashMap<>();
    final Map<Long, Double> observedElevations = new HashMap<>();

    /**
     * Put the storage values.
     *
     * @param times the times.
     * @param values the values.
     * @return this builder.
     */
    public ElementBuilder putStorages(HecTimeArray times, HecDoubleArray values) {
        // Clearing first means a second call keeps only the second set of values.
        this.storages.clear();
        // times drives the length; values must hold at least as many entries, and extras are
        // ignored.
        int length = times.numberElements();
        for (int index = 0; index < length; ++index)
            this.storages.put(times.element(index).getTimeInMillis(), values.element(index).value());
        return this;
    } // end of 'putStorages'

    /**
     * Put the pool elevations.
     *
     * @param times the times.
     * @param values the values.
     * @return this builder.
     */
    public ElementBuilder putPoolElevations(HecTimeArray times, HecDoubleArray values) {
        this.poolElevations.clear();
        int length = times.numberElements();
        for (int index = 0; index < length; ++index)
            this.poolElevations.put(times.element(index).getTimeInMillis(), values.element(index).value());
        return this;
    } // end of 'putPoolElevations'

    /**
     * Put the observed pool elevations.
     *
     * @param times the times.
     * @param values the values.
     * @return this builder.
     */
    public ElementBuilder putObservedElevations(HecTimeArray times, HecDoubleArray values) {
        this.observedElevations.clear();
        int length = times.numberElements();
        for (int index = 0; index < length; ++index)
            this.observedElevations.put(times.element(index).getTimeInMillis(), values.element(index).value());
        return this;
    } // end of 'putObservedElevations'

    /**
     * Build the reservoir data
     *
     * @return a reservoir series
     */
    public ReservoirSeries buildReservoirSeries() {
        // The series receives these same map instances, so reusing the builder after building
        // changes the built series.
        return new ReservoirSeries(this);
    } // end of 'buildReservoirSeries'

    /**
     * Both build methods return the same reservoir series type.
     */
    @Override
    public ElementData build2() {
        return buildReservoirSeries();
    } // end of 'build2'

    @Override
    public SeriesData build() {
        return buildReservoirSeries();
    } // end of 'build'

} // end of 'ReservoirSeriesBuilder'
