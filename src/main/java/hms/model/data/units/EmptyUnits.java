/*
 * Reports ONE as the default unit but supports no units, because the set starts empty and nothing
 * here adds to it.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

public class EmptyUnits implements VariableUnits {
    private final Set<Unit<?>> units = new HashSet<>();

    @Override
    public Set<Unit<?>> supportedUnits() {
        return units;
    }

    @Override
    public Unit<?> defaultUnit() {
        return AbstractUnit.ONE;
    }
}
