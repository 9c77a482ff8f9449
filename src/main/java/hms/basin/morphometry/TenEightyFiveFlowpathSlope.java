/*
 * Immutable 10-85 flowpath slope, a dimensionless value produced by Flowpath.getSlope as elevation
 * difference over line length and stored on Subbasin.
 */
package hms.basin.morphometry;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

import hms.Messages;

public class TenEightyFiveFlowpathSlope implements Measurement {
    private static final Logger LOGGER = Logger.getLogger(TenEightyFiveFlowpathSlope.class.getName());
    private final double value;
    private final Unit<Dimensionless> unit;

    private TenEightyFiveFlowpathSlope(double value, Unit<Dimensionless> unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * The unit is whatever dimensionless unit the caller passes, e.g. metre over metre from
     * Subbasin.create.
     */
    public static TenEightyFiveFlowpathSlope create(double value, Unit<Dimensionless> unit) {
        return new TenEightyFiveFlowpathSlope(value, unit);
    }

    public String getName() {
        return Messages.get("TenEightyFiveFlowpathSlope");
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
