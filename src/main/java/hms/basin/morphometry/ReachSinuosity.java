/*
 * Immutable sinuosity result: a value and the dimensionless unit it was created with, exposed
 * through Measurement.
 */
package hms.basin.morphometry;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

import hms.Messages;

public class ReachSinuosity implements Measurement {
    private static final Logger LOGGER = Logger.getLogger(ReachSinuosity.class.getName()) ;
    private final double value;
    private final Unit<Dimensionless> unit;

    private ReachSinuosity(double value, Unit<Dimensionless> unit) {
        this.value = value;
        this.unit = unit;
    }

    public static ReachSinuosity of(double value, Unit<Dimensionless> unit) {
        return new ReachSinuosity(value, unit) ;
    }

    public String getName() {
        // The display name is looked up by key through Messages rather than stored, so it follows
        // the text that lookup returns.
        return Messages.getText("ReachSinuosity") ;
    }

    @Override
    public double getValue() {
        return this.value;
    }

    @Override
    public Unit<?> getUnit() {
        return this.unit;
    }
}
