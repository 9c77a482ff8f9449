/*
 * Holds one length per zone, taken from each zone statistic's maximum in the given unit, and hands
 * lengths back converted to millimetres; putLength can add or replace entries afterwards.
 */
package hms.model.met.gridded;

import hms.basin.zones.ZoneStats;

import java.util.HashMap;
import java.util.Map;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class GridResult {
    private final Map<String, Quantity<Length>> lengths = new HashMap<>();

    /**
     * A later zone with the same id overwrites an earlier one.
     */
    GridResult(ZoneStats[] stats, Unit<Length> units) {
        for (ZoneStats s : stats) {
            lengths.put(s.getZoneId(), Quantities.getQuantity(s.getMaximum(), units));
        }
    }

    /**
     * Conversion happens on every read; for an unknown key lengths.get returns null and this call
     * throws NullPointerException.
     */
    Quantity<Length> getLength(String key) {
        return lengths.get(key).to(MetricPrefix.MILLI(Units.METRE));
    }

    void putLength(String key, Quantity<Length> length) {
        lengths.put(key, length);
    }
}
