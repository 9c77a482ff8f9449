/*
 * Immutable Measurement holding stream length per unit basin area. Its unit has a wildcard type,
 * and DrainageDensityCalculator passes length divided by length squared, which is an inverse
 * length.
 */
package hms.basin.morphometry;

import java.util.logging.Logger;

import javax.measure.Unit;

import hms.Messages;

public class DrainageDensity implements Measurement {

  private static final Logger LOGGER = Logger.getLogger(DrainageDensity.class.getName());


  private final double value;

  private final Unit<?> unit;

  private DrainageDensity(double value, Unit<?> unit) {
    this.value = value;
    this.unit = unit;
  }

  public static DrainageDensity of(double value, Unit<?> unit) {
    return new DrainageDensity(value, unit);
  }

  public String getName() {
    return Messages.getString("DrainageDensity");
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
