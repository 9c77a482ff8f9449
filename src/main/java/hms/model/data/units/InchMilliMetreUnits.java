/*
 * Unit set for length, with inches as the default and millimetres as the alternative, giving two
 * supported units.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class InchMilliMetreUnits implements VariableUnits {
    private final Set<Unit<?>> units;

    /**
     * Builds the set once from the default and derived units; supportedUnits returns this same
     * mutable set, not a copy.
     */
    public InchMilliMetreUnits() {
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
        return USCustomary.INCH;
    }

    public Set<Unit<?>> getDerivedUnits() {
        Set<Unit<?>> units = new HashSet<>();
        units.add(MetricPrefix.MILLI(Units.METRE));
        return units;
    }
}
