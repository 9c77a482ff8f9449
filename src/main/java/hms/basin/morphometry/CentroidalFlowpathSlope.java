/*
 * Immutable Measurement holding the centroidal flowpath slope, an end-to-end elevation difference
 * per unit length, with its dimensionless unit. CentroidalFlowpath.computeSlope creates it and
 * stores NaN when the line is empty.
 */
package hms.basin.morphometry;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

import hms.Messages;

public class CentroidalFlowpathSlope implements Measurement {

  private static final Logger LOGGER = Logger.getLogger(CentroidalFlowpathSlope.class.getName());

  private final double value;

  private final Unit<Dimensionless> unit;

  private CentroidalFlowpathSlope(double value, Unit<Dimensionless> unit) {
    this.value = value;
    this.unit = unit;
  }

  public static CentroidalFlowpathSlope of(double value, Unit<Dimensionless> unit) {
    return new CentroidalFlowpathSlope(value, unit);
  }

  public String getName() {
    // The name text is looked up from the message bundle rather than derived from the class.
    return Messages.getString("CentroidalFlowpathSlope");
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
