/*
 * Immutable reach slope result: a value and its dimensionless unit, exposed through Measurement,
 * with a display name looked up by key through Messages.
 */
package hms.basin.morphometry;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

import hms.Messages;

public class ReachSlope implements Measurement {
    private static final Logger LOGGER = Logger.getLogger(ReachSlope.class.getName());
    private final double value;
    private final Unit<Dimensionless> unit;

    private ReachSlope(double value, Unit<Dimensionless> unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Stores the value as given; no range is checked, so callers get back exactly what the builder
     * computed.
     */
    public static ReachSlope of(double value, Unit<Dimensionless> unit) {
        return new ReachSlope(value, unit);
    }

    public String getName() {
        return Messages.getText("ReachSlope");
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public Unit<?> getUnit() {
        return this.unit;
    }
}
