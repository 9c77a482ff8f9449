package hms.basin.morphometry;

import hms.Messages;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Length;

/**
 * Represents the length of a {@link Reach}
 */
public class ReachLengthAttribute implements Measurement {
    /**
     * The logger is declared but nothing here writes to it.
     */
    private static final Logger logger = Logger.getLogger(ReachLengthAttribute.class.getName());
    private final double value;
    private final Unit<Length> unit;

    /**
     * Value and unit are stored exactly as supplied. Callers pass geometry length in the
     * projection's linear unit.
     */
    private ReachLengthAttribute(double value, Unit<Length> unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Constructs a new instance of {@link ReachLengthAttribute}
     *
     * @param value the length of the reach
     * @param unit  the unit of length measure
     * @return a new {@link ReachLengthAttribute}
     */
    public static ReachLengthAttribute of(double value, Unit<Length> unit) {
        return new ReachLengthAttribute(value, unit);
    }

    public String getName() {
        // The localized name is also this attribute's key in the Reach attribute map.
        return Messages.getString("ReachLength");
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
