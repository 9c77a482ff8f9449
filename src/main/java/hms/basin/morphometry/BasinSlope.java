/*
 * Holds an immutable slope value and its dimensionless unit as a Measurement, so callers such as
 * SlopeCalculator can report it and convert it through the interface's default convert2, which
 * returns NaN for a NaN value instead of converting.
 */
package hms.basin.morphometry;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

import hms.Messages;

public class BasinSlope implements Measurement {

  private static final Logger LOGGER = Logger.getLogger(BasinSlope.class.getName());

  private final double value;

  private final Unit<Dimensionless> unit;

  private BasinSlope(double value, Unit<Dimensionless> unit) {
    this.value = value;
    this.unit = unit;
  }

  public static BasinSlope of(double value, Unit<Dimensionless> unit) {
    return new BasinSlope(value, unit);
  }

  public String getName() {
    // The display name comes from the message bundle key, not from the class.
    return Messages.getString("BasinSlope");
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
