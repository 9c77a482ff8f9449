/*
 * Handles a length variable with the inch as its default and the millimetre as an alternative.
 * Both end up in the supported set created by the constructor.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class InchUnits2 implements VariableUnits {

  private final Set<Unit<?>> units;

  public InchUnits2() {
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
    return USCustomary.INCH;
  }

  public Set<Unit<?>> getExtraUnits() {
    // A fresh set is returned on each call. The millimetre is derived from the metre with the
    // MILLI prefix.
    Set<Unit<?>> units=new HashSet<>();
    units.add(MetricPrefix.MILLI(Units.METRE));
    return units;
  }
}
