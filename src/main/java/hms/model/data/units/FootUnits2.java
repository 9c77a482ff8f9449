/*
 * Handles a length variable whose default unit is the foot and which also accepts inch, millimetre
 * and metre. The constructor merges these into one set of four units.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class FootUnits2 implements VariableUnits {

  private final Set<Unit<?>> units;

  public FootUnits2() {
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
    return USCustomary.FOOT;
  }

  public Set<Unit<?>> getExtraUnits() {
    // A new set is built on every call. Millimetre comes from applying the MILLI prefix to the
    // metre rather than from a named constant.
    Set<Unit<?>> units=new HashSet<>();
    units.add(USCustomary.INCH);
    units.add(MetricPrefix.MILLI(Units.METRE));
    units.add(Units.METRE);
    return units;
  }
}
