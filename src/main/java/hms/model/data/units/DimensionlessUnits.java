/*
 * Unit set for dimensionless values. Since no derived units are added, the pure number unit ONE is
 * both the default and the only supported unit.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

public class DimensionlessUnits implements VariableUnits {
    private final Set<Unit<?>> units;

    public DimensionlessUnits() {
        Set<Unit<?>> units = new HashSet<>();
        units.add(defaultUnit());
        units.addAll(getDerivedUnits());
        this.units = units;
    }

    @Override
    public Set<Unit<?>> supportedUnits() {
        // Returns the stored set itself, so a caller's changes alter it.
        return units;
    }

    @Override
    public Unit<?> defaultUnit() {
        return AbstractUnit.ONE;
    }

    public Set<Unit<?>> getDerivedUnits() {
        return Collections.emptySet();
    }
}
