/*
 * Handles a length variable whose default is the millimetre and which also accepts the inch. The
 * constructor stores both units in its supported set.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class MillimetreUnits implements VariableUnits {

  private final Set<Unit<?>> units;

  public MillimetreUnits() {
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
    // The millimetre is derived by applying the MILLI prefix to the metre. The inch is the only
    // extra unit added.
    return MetricPrefix.MILLI(Units.METRE);
  }

  public Set<Unit<?>> getExtraUnits() {
    Set<Unit<?>> units=new HashSet<>();
    units.add(USCustomary.INCH);
    return units;
  }
}
