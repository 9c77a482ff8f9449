/*
 * Immutable length of the 10-85 flowpath, a value with its length unit, produced by
 * Flowpath.getLength and stored on Subbasin, with NaN when the flowpath is empty.
 */
package hms.basin.morphometry;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import hms.Messages;

public class TenEightyFiveFlowpathLength implements Measurement {
    private static final Logger LOGGER = Logger.getLogger(BasinRelief.class.getName());
    private final double value;
    private final Unit<Length> unit;

    private TenEightyFiveFlowpathLength(double value, Unit<Length> unit) {
        this.value = value;
        this.unit = unit;
    }

    public static TenEightyFiveFlowpathLength create(double value, Unit<Length> unit) {
        return new TenEightyFiveFlowpathLength(value, unit);
    }

    public String getName() {
        // The display name is looked up under a fixed message key and keys Subbasin's metric map.
        return Messages.get("TenEightyFiveFlowpathLength");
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
