/*
 * Unit set for temperature: degrees Fahrenheit are the default, with degrees Celsius as the only
 * alternative.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class FahrenheitUnits implements VariableUnits {
    private final Set<Unit<?>> units;

    /**
     * Built once from the default plus the derived units; supportedUnits returns this same mutable
     * set, so caller changes persist.
     */
    public FahrenheitUnits() {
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
        return USCustomary.FAHRENHEIT;
    }

    public Set<Unit<?>> getDerivedUnits() {
        Set<Unit<?>> units = new HashSet<>();
        units.add(Units.CELSIUS);
        return units;
    }
}
