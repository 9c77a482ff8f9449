/*
 * Unit set for temperature accumulated over time. Degree Fahrenheit days are the default, and
 * degree Celsius days are the alternative.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class FahrenheitDayUnits implements VariableUnits {
    private final Set<Unit<?>> units;

    /**
     * The set is built once from these two products of temperature and day; supportedUnits returns
     * it directly rather than a copy.
     */
    public FahrenheitDayUnits() {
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
        return USCustomary.FAHRENHEIT.multiply(Units.DAY);
    }

    public Set<Unit<?>> getDerivedUnits() {
        Set<Unit<?>> units = new HashSet<>();
        units.add(Units.CELSIUS.multiply(Units.DAY));
        return units;
    }
}
