/*
 * Collects up to fifteen duration grids keyed by minutes, a zone set and a target length unit
 * through chained setters. It then hands itself to ServiceAreaCalculator, which reads these
 * package-private fields directly. Each named setter stores its grid under one fixed minute key,
 * and the inputA to inputO, zoneSet and unit methods forward to them. build checks that a zone set
 * and a unit were given before constructing the calculator.
 */
package hms.servicearea;

import hms.basin.zones.ZoneSet;
import hms.model.data.grid.CropGrid;

import java.util.HashMap;
import java.util.Map;

import javax.measure.Unit;
import javax.measure.quantity.Length;

/**
 * Configure and construct a ServiceAreaCalculator that will calculate
 * the maximum values for particular zones within the input grids.
 * @see ServiceAreaCalculator .
 */
public class ServiceAreaBuilder {

    /** Grids, keyed by duration in minutes. */
    final Map<Integer, CropGrid> zones;
    /** Zones for which maximum values are calculated. */
    ZoneSet source;
    /** Consistent linear unit of measurement for data in tabular output. */
    Unit<Length> targetUnit;

    /**
     * Initialize zone field.
     */
    public ServiceAreaBuilder() {
        // The calculator keeps this same map rather than a copy, so grids added after build also
        // reach a calculator already built. A HashMap has no fixed order, so durations are
        // processed in no set sequence.
        zones = new HashMap<>();
    }

    /**
     * Calling the same setter twice replaces the earlier grid. A null grid is stored, but the
     * calculator skips it.
     */
    public ServiceAreaBuilder withZone5Min(CropGrid zone) {
        zones.put(5, zone);
        return this;
    }

    public ServiceAreaBuilder withZone10Min(CropGrid zone) {
        zones.put(10, zone);
        return this;
    }

    public ServiceAreaBuilder withZone15Min(CropGrid zone) {
        zones.put(15, zone);
        return this;
    }

    public ServiceAreaBuilder withZone30Min(CropGrid zone) {
        zones.put(30, zone);
        return this;
    }

    /**
     * Keys are minutes, so one hour is 60. The keys match the durations
     * ServiceArea.indexOfDuration maps to columns, where 60 gives column 4.
     */
    public ServiceAreaBuilder withZone1Hour(CropGrid zone) {
        zones.put(60, zone);
        return this;
    }

    public ServiceAreaBuilder withZone2Hours(CropGrid zone) {
        zones.put(120, zone);
        return this;
    }

    public ServiceAreaBuilder withZone3Hours(CropGrid zone) {
        zones.put(180, zone);
        return this;
    }

    public ServiceAreaBuilder withZone6Hours(CropGrid zone) {
        zones.put(360, zone);
        return this;
    }

    public ServiceAreaBuilder withZone12Hours(CropGrid zone) {
        zones.put(720, zone);
        return this;
    }

    public ServiceAreaBuilder withZone1Day(CropGrid zone) {
        zones.put(1440, zone);
        return this;
    }

    public ServiceAreaBuilder withZone2Days(CropGrid zone) {
        zones.put(2880, zone);
        return this;
    }

    public ServiceAreaBuilder withZone3Days(CropGrid zone) {
        zones.put(4320, zone);
        return this;
    }

    public ServiceAreaBuilder withZone4Days(CropGrid zone) {
        zones.put(5760, zone);
        return this;
    }

    /**
     * Seven days is 7 × 1440 = 10080 minutes, which indexOfDuration maps to column 13.
     */
    public ServiceAreaBuilder withZone7Days(CropGrid zone) {
        zones.put(10080, zone);
        return this;
    }

    /**
     * Ten days is 14400 minutes, the largest key, mapped to column 14.
     */
    public ServiceAreaBuilder withZone10Days(CropGrid zone) {
        zones.put(14400, zone);
        return this;
    }

    public ServiceAreaBuilder withSource(ZoneSet source) {
        this.source = source;
        return this;
    }

    public ServiceAreaBuilder withTargetUnit(Unit<Length> targetUnit) {
        this.targetUnit = targetUnit;
        return this;
    }

    // The forms the frequency export calls: inputA to inputO are the durations 5 minutes to 10 days
    // in order.

    public ServiceAreaBuilder inputA(CropGrid zone) {
        return withZone5Min(zone);
    }

    public ServiceAreaBuilder inputB(CropGrid zone) {
        return withZone10Min(zone);
    }

    public ServiceAreaBuilder inputC(CropGrid zone) {
        return withZone15Min(zone);
    }

    public ServiceAreaBuilder inputD(CropGrid zone) {
        return withZone30Min(zone);
    }

    public ServiceAreaBuilder inputE(CropGrid zone) {
        return withZone1Hour(zone);
    }

    public ServiceAreaBuilder inputF(CropGrid zone) {
        return withZone2Hours(zone);
    }

    public ServiceAreaBuilder inputG(CropGrid zone) {
        return withZone3Hours(zone);
    }

    public ServiceAreaBuilder inputH(CropGrid zone) {
        return withZone6Hours(zone);
    }

    public ServiceAreaBuilder inputI(CropGrid zone) {
        return withZone12Hours(zone);
    }

    public ServiceAreaBuilder inputJ(CropGrid zone) {
        return withZone1Day(zone);
    }

    public ServiceAreaBuilder inputK(CropGrid zone) {
        return withZone2Days(zone);
    }

    public ServiceAreaBuilder inputL(CropGrid zone) {
        return withZone3Days(zone);
    }

    public ServiceAreaBuilder inputM(CropGrid zone) {
        return withZone4Days(zone);
    }

    public ServiceAreaBuilder inputN(CropGrid zone) {
        return withZone7Days(zone);
    }

    public ServiceAreaBuilder inputO(CropGrid zone) {
        return withZone10Days(zone);
    }

    /**
     * Alias of withSource. The calculator also passes this set's name to the zone statistics job
     * as the zone CRS.
     */
    public ServiceAreaBuilder zoneSet(ZoneSet source) {
        return withSource(source);
    }

    /**
     * Alias of withTargetUnit. Each grid's own unit is converted to this one.
     */
    public ServiceAreaBuilder unit(Unit<Length> targetUnit) {
        return withTargetUnit(targetUnit);
    }

    /**
     * Create a service-area calculator to compute result rows from the
     * configured inputs.
     *
     * @return calculator.
     */
    public ServiceAreaCalculator build() {
        // Only the zone set and the unit are required. An empty grid map passes, and the
        // calculator then reads no grids.
        if (source == null) {
            throw new IllegalStateException("Zones must be provided.");
        }
        if (targetUnit == null) {
            throw new IllegalStateException("Target units must be provided");
        }
        // The calculator copies this builder's fields once, in its constructor.
        return new ServiceAreaCalculator(this);
    }
}
