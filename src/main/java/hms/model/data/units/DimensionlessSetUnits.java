/*
 * Offers ONE as the default and only unit for a dimensionless quantity. The set of supported units
 * is built once when the object is created.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

public class DimensionlessSetUnits implements VariableUnits {

  private final Set<Unit<?>> units;

  public DimensionlessSetUnits() {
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

  /**
   * Unlike the empty-set variants, this returns a fresh, mutable HashSet on every call. It is
   * still empty, so nothing is added.
   */
  public Set<Unit<?>> getExtraUnits() {
    return new HashSet<>();
  }
}
