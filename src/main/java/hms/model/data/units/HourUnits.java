/*
 * Unit set for durations in hours; with no derived units, the hour is the only supported unit.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.unit.Units;

public class HourUnits implements VariableUnits {
    private final Set<Unit<?>> units;

    /**
     * The set is filled once here; supportedUnits returns it directly, so a caller's changes
     * persist.
     */
    public HourUnits() {
        Set<Unit<?>> units = new HashSet<>();
        units.add(defaultUnit());
        units.addAll(getDerivedUnits());
        this.units = units;
    }

    @Override
    public Set<Unit<?>> supportedUnits() {
        return units;
    }

    @Override
    public Unit<?> defaultUnit() {
        return Units.HOUR;
    }

    public Set<Unit<?>> getDerivedUnits() {
        return Collections.emptySet();
    }
}
