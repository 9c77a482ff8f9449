/*
 * Handles a ratio variable that defaults to the pure-number unit ONE and also accepts percent. The
 * constructor combines the two into a supported set of two units.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

public class PercentUnits2 implements VariableUnits {

  private final Set<Unit<?>> units;

  public PercentUnits2() {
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
    // The default stays ONE, so percent is an alternative the variable accepts rather than the
    // unit used when none is chosen.
    return AbstractUnit.ONE;
  }

  public Set<Unit<?>> getExtraUnits() {
    Set<Unit<?>> units=new HashSet<>();
    units.add(Units.PERCENT);
    return units;
  }
}
