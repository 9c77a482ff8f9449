/*
 * Unit set for percentages. The percent unit is both the default and the derived unit, so the
 * HashSet ends up holding it only once.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.unit.Units;

public class PercentUnits implements VariableUnits {
    private final Set<Unit<?>> units;

    /**
     * supportedUnits returns this set itself rather than a copy, so a caller's changes alter it.
     */
    public PercentUnits() {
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
        return Units.PERCENT;
    }

    public Set<Unit<?>> getDerivedUnits() {
        Set<Unit<?>> units = new HashSet<>();
        units.add(Units.PERCENT);
        return units;
    }
}
