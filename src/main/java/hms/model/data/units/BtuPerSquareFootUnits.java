/*
 * Unit set for energy per area. British thermal units per square foot are the default, and joules
 * per square metre are the one alternative.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import mil.army.usace.hec.vortex.util.UnitUtil;

import tech.units.indriya.unit.Units;

public class BtuPerSquareFootUnits implements VariableUnits {
    private final Set<Unit<?>> units;

    /**
     * Builds the supported set once from the default and derived units; supportedUnits returns
     * this same mutable set, not a copy.
     */
    public BtuPerSquareFootUnits() {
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
        return UnitUtil.BTU_PER_FT2;
    }

    public Set<Unit<?>> getDerivedUnits() {
        Set<Unit<?>> units = new HashSet<>();
        units.add(Units.JOULE.divide(Units.SQUARE_METRE));
        return units;
    }
}
