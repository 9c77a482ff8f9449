package hms.model.met;

/**
 * The measure of air humidity from which vapor pressure is found: the dew point, the relative
 * humidity, or the daily minimum temperature taken as the dew point.
 */
public enum HumidityMeasureType {
    DEW_POINT("Dew Point"),
    RELATIVE_HUMIDITY("Relative Humidity"),
    DAILY_MIN_TEMPERATURE("Daily Minimum Temperature");

    private final String label;

    private HumidityMeasureType(String label) {
        this.label = label;
    }

    /**
     * Returns the label written to the model files.
     */
    @Override
    public String toString() {
        return label;
    }

    /**
     * Matches the label, or the constant name, ignoring case. An unknown or null label gives
     * DEW_POINT, the default measure.
     */
    public static HumidityMeasureType fromString(String label) {
        for (HumidityMeasureType type : values()) {
            if (type.label.equalsIgnoreCase(label) || type.name().equalsIgnoreCase(label)) {
                return type;
            }
        }
        return DEW_POINT;
    }

    public static HumidityMeasureType fromName(String label) {
        return fromString(label);
    }
}
