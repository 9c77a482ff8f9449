/*
 * Immutable basin relief measurement: a length value paired with its unit, exposed through the
 * Measurement interface and labelled by a message lookup.
 */
package hms.basin.morphometry;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import hms.Messages;

public class BasinRelief implements Measurement {
    private static final Logger LOGGER = Logger.getLogger(BasinRelief.class.getName());
    private final double value;
    private final Unit<Length> unit;

    private BasinRelief(double value, Unit<Length> unit) {
        this.value = value;
        this.unit = unit;
    }

    public static BasinRelief create(double value, Unit<Length> unit) {
        return new BasinRelief(value, unit);
    }

    public String getName() {
        // The display name is looked up under a fixed key, and Subbasin keys its metric map by
        // that looked-up text.
        return Messages.get("BasinRelief");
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
