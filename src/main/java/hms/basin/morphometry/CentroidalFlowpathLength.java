/*
 * Immutable Measurement holding the centroidal flowpath length and its length unit.
 * CentroidalFlowpath.computeLength creates it, with NaN for an empty line, and the interface's
 * convert2 returns NaN for such a value instead of converting it.
 */
package hms.basin.morphometry;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import hms.Messages;

public class CentroidalFlowpathLength implements Measurement {

  private static final Logger LOGGER = Logger.getLogger(BasinRelief.class.getName());

  private final double value;

  private final Unit<Length> unit;

  private CentroidalFlowpathLength(double value, Unit<Length> unit) {
    this.value = value;
    this.unit = unit;
  }

  public static CentroidalFlowpathLength of(double value, Unit<Length> unit) {
    return new CentroidalFlowpathLength(value, unit);
  }

  public String getName() {
    // The name text is looked up from the message bundle.
    return Messages.getString("CentroidalFlowpathLength");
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
