/*
 * Handles a rate variable whose default is inches per hour, with millimetres per hour as its
 * metric alternative. The constructor gathers both into a supported set of two units.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class InchPerHourUnits implements VariableUnits {

  private final Set<Unit<?>> units;

  public InchPerHourUnits() {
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
    // The unit is built by dividing the inch by the hour, so each call creates a new quotient unit
    // rather than returning a shared constant.
    return USCustomary.INCH.divide(Units.HOUR);
  }

  public Set<Unit<?>> getExtraUnits() {
    Set<Unit<?>> units=new HashSet<>();
    units.add(MetricPrefix.MILLI(Units.METRE).divide(Units.HOUR));
    return units;
  }
}
