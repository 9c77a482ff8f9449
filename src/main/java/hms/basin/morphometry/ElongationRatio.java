/*
 * Immutable Measurement holding the elongation ratio, which ElongationRatioCalculator creates with
 * a dimensionless unit. The field has a wildcard unit type, while the constructor and factory only
 * accept dimensionless units.
 */
package hms.basin.morphometry;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

import hms.Messages;

public class ElongationRatio implements Measurement {

  private static final Logger LOGGER = Logger.getLogger(ElongationRatio.class.getName());

  private final double value;

  private final Unit<?> unit;


  private ElongationRatio(double value, Unit<Dimensionless> unit) {
    this.value = value;
    this.unit = unit;
  }

  public static ElongationRatio of(double result, Unit<Dimensionless> unit) {
    return new ElongationRatio(result, unit);
  }

  public String getName() {
    return Messages.getString("ElongationRatio");
  }

  @Override
  public double getValue() {
    return value;
  }

  @Override
  public Unit<?> getUnit() {
    return unit;
  }
}
