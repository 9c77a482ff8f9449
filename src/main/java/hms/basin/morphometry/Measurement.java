package hms.basin.morphometry;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.IncommensurableException;
import javax.measure.Unit;

/**
 * A numeric value paired with a unit of measure. It can convert the value to another commensurable
 * unit.
 */
public interface Measurement {

  /**
   * The value of this measurement.
   *
   * @return value
   */
  double getValue();

  /**
   * The unit in which the value is reported.
   *
   * @return unit.
   */
  Unit<?> getUnit();

  /**
   * The value of this measurement converted to given unit.
   *
   * @param target updated unit.
   * @return converted value.
   */
  default double convert2(Unit<?> target) {
    // NaN passes through without being converted.
    if (Double.isNaN(getValue())) {
      return Double.NaN;
    }

    try {
      return getUnit().getConverterToAny(target).convert(getValue());
    } catch (IncommensurableException e) {
      Logger.getLogger(Measurement.class.getName()).log(Level.SEVERE, e, e::getMessage);
      return Double.NaN;
    }
  }
}
