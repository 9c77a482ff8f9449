/*
 * Handles a time variable whose default and only supported unit is the minute from USCustomary. No
 * extra units are added.
 */
package hms.model.data.units;

import hms.model.data.VariableUnits;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import systems.uom.common.USCustomary;

public class MinuteUnits implements VariableUnits {

  private final Set<Unit<?>> units;

  public MinuteUnits() {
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
    return USCustomary.MINUTE;
  }

  public Set<Unit<?>> getExtraUnits() {
    return Collections.emptySet();
  }
}
