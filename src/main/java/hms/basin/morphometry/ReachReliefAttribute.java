package hms.basin.morphometry;

import hms.Messages;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Length;

/**
 * Relief of a reach, kept as a length with its unit. It is converted to feet or metres only when
 * written out.
 */
public class ReachReliefAttribute implements Measurement {
    /**
     * The logger is declared but nothing here writes to it.
     */
    private static final Logger logger = Logger.getLogger(ReachReliefAttribute.class.getName());
    private final double value;
    private final Unit<Length> unit;

    /**
     * No range check is done, so negative or NaN relief is stored as given.
     */
    private ReachReliefAttribute(double value, Unit<Length> unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Initializes a new instance of {@link ReachReliefAttribute}.
     *
     * @param value the value
     * @param unit  the unit of measure
     * @return a new instance of {@link ReachReliefAttribute}
     */
    public static ReachReliefAttribute of(double value, Unit<Length> unit) {
        return new ReachReliefAttribute(value, unit);
    }

    /**
     * Returns the name to associate with this particular measurement
     *
     * @return the localized name of this measurement
     */
    public String getName() {
        return Messages.getString("ReachRelief");
    }

    /**
     * The numeric value of the measurement
     *
     * @return the magnitude of the measurement
     */
    @Override
    public double getValue() {
        return value;
    }

    /**
     * The unit of measurement associated with the measurement
     *
     * @return the unit of measurement
     */
    @Override
    public Unit<?> getUnit() {
        return unit;
    }
}
