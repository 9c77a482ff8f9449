package hms.basin.morphometry;

import hms.Messages;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

/**
 * A dimensionless measurement whose value is stored exactly as supplied.
 */
public class LongestFlowpathSlopeAttribute implements Measurement {
    /**
     * The logger is declared but nothing here writes to it.
     */
    private static final Logger logger = Logger.getLogger(LongestFlowpathSlopeAttribute.class.getName());
    private final double value;
    private final Unit<Dimensionless> unit;

    private LongestFlowpathSlopeAttribute(double value, Unit<Dimensionless> unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Initializes a new instance of {@link LongestFlowpathSlopeAttribute}
     *
     * @param value the value of the attribute
     * @param unit  the unit of measure
     * @return a new instance of {@link LongestFlowpathSlopeAttribute}
     */
    public static LongestFlowpathSlopeAttribute of(double value, Unit<Dimensionless> unit) {
        return new LongestFlowpathSlopeAttribute(value, unit);
    }

    /**
     * The display name is the localized message for the LongestFlowpathSlope key.
     */
    public String getName() {
        return Messages.getString("LongestFlowpathSlope");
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
