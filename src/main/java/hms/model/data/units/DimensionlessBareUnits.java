/*
 * Describes a dimensionless variable: the pure-number unit ONE is the default and, because
 * getExtraUnits returns an empty set, it is also the only supported unit.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

public class DimensionlessBareUnits implements VariableUnits {

  private final Set<Unit<?>> units;

  public DimensionlessBareUnits() {
    // create the units
    Set<Unit<?>> units=new HashSet<>();
    units.add(defaultUnit());
    units.addAll(getExtraUnits());
    this.units=units;
  }

  @Override
  public Set<Unit<?>> supportedUnits() {
    // Returns the set built in the constructor rather than building a new one on each call.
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
