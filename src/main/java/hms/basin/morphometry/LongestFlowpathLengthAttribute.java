package hms.basin.morphometry;

import hms.Messages;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Length;

/**
 * Represents the longest flowpath length of a sub-basin.
 */
public class LongestFlowpathLengthAttribute implements Measurement {
    /**
     * This logger is registered under the BasinRelief class name, not this class's own.
     */
    private static final Logger logger = Logger.getLogger(BasinRelief.class.getName());
    private final double value;
    private final Unit<Length> unit;

    /**
     * The unit is stored as given; no conversion happens here.
     */
    private LongestFlowpathLengthAttribute(double value, Unit<Length> unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Initializes a new instance of {@link LongestFlowpathLengthAttribute}.
     *
     * @param value The value represented by this instance
     * @param unit  The unit used for measurement
     * @return a new instance of {@link LongestFlowpathLengthAttribute}
     */
    public static LongestFlowpathLengthAttribute of(double value, Unit<Length> unit) {
        return new LongestFlowpathLengthAttribute(value, unit);
    }

    /**
     * The display name is the localized message for the LongestFlowpathLength key.
     */
    public String getName() {
        return Messages.getString("LongestFlowpathLength");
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
