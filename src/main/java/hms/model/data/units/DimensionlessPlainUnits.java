/*
 * Gives a dimensionless variable the pure-number unit ONE as its default. That is also its only
 * supported unit, since the constructor adds no extras to the default.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

public class DimensionlessPlainUnits implements VariableUnits {

  private final Set<Unit<?>> units;

  public DimensionlessPlainUnits() {
    // create the units
    Set<Unit<?>> units=new HashSet<>();
    units.add(defaultUnit());
    units.addAll(getExtraUnits());
    this.units=units;
  }

  @Override
  public Set<Unit<?>> supportedUnits() {
    return units;
  }

  @Override
  public Unit<?> defaultUnit() {
    return AbstractUnit.ONE;
  }

  public Set<Unit<?>> getExtraUnits() {
    return Collections.emptySet();
  }
}
