/*
 * Handles a length variable with the inch as its default and the millimetre as its alternative.
 * The constructor combines both into a supported set of two units.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class InchMillimetreUnits implements VariableUnits {

  private final Set<Unit<?>> units;

  public InchMillimetreUnits() {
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
    Set<Unit<?>> units=new HashSet<>();
    // The millimetre is built from the metre with the MILLI prefix, since the library's Units
    // class offers metre, not millimetre, directly.
    units.add(MetricPrefix.MILLI(Units.METRE));
    return units;
  }
}
