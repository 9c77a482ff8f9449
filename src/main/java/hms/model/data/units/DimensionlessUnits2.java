/*
 * Supplies the pure-number unit ONE as the default and only supported unit. The constructor merges
 * the default with an empty extras set.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

public class DimensionlessUnits2 implements VariableUnits {

  private final Set<Unit<?>> units;

  public DimensionlessUnits2() {
    // create the units
    Set<Unit<?>> units=new HashSet<>();
    // The default is added first and the extras second. With no extras, supportedUnits ends up
    // holding exactly one unit.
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
