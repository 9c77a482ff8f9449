/*
 * Immutable relief ratio result holding a value and its dimensionless unit for the Measurement
 * interface, with a display name looked up by key through Messages.
 */
package hms.basin.morphometry;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

import hms.Messages;

public class ReliefRatio implements Measurement {
    private static final Logger LOGGER = Logger.getLogger(ReliefRatio.class.getName()) ;
    private final double value;
    private final Unit<Dimensionless> unit;

    private ReliefRatio(double value, Unit<Dimensionless> unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Stores the value and unit as given, with no range or null checks.
     */
    public static ReliefRatio of(double value, Unit<Dimensionless> unit) {
        return new ReliefRatio(value, unit);
    }

    public String getName() {
        return Messages.getText("ReliefRatio") ;
    }

    public double getValue() {
        return value;
    }

    public Unit<?> getUnit() {
        return unit;
    }
}
