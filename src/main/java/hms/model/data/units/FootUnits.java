/*
 * Unit set for length, with feet as the default and metres as the alternative, giving two
 * supported units.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class FootUnits implements VariableUnits {
    private final Set<Unit<?>> units;

    /**
     * The set is filled once here; supportedUnits hands out this instance itself, so a caller's
     * changes stick.
     */
    public FootUnits() {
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
        return USCustomary.FOOT;
    }

    public Set<Unit<?>> getDerivedUnits() {
        Set<Unit<?>> units = new HashSet<>();
        units.add(Units.METRE);
        return units;
    }
}
