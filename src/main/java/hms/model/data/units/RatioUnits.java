package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

/**
 * Unit set for ratios. No derived units are added, so the pure number unit ONE is the default and
 * the only supported unit.
 */
public class RatioUnits implements VariableUnits {
    private final Set<Unit<?>> units;

    /**
     * The set is filled once here; supportedUnits hands out this same mutable instance.
     */
    public RatioUnits() {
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
        return AbstractUnit.ONE;
    }

    public Set<Unit<?>> getDerivedUnits() {
        return Collections.emptySet();
    }
}
