package hms.servicearea;

/**
 * Contain the maximum values of a source location for each duration.
 *
 */
public class ServiceArea {

    /** Source location. */
    private final String name;
    /** Maximum values. */
    private final double[] values;

    /**
     * Set fields from builder values.
     *
     * @param builder to get field values from.
     */
    ServiceArea(ServiceAreaResultBuilder builder) {
        this.name = builder.name;
        // The builder's array is kept as is, and getValues() hands out copies so callers cannot
        // change it.
        this.values = builder.values;
    }

    /**
     * Create an instance that can configure service-area result settings
     * before constructing a ServiceArea instance.
     *
     * @return service-area configuration.
     */
    static ServiceAreaResultBuilder newBuilder() {
        return new ServiceAreaResultBuilder();
    }

    /**
     * Return the name of the source location.
     *
     * @return source location name.
     */
    public String getName() {
        return name;
    }

    /**
     * Return the service-area values.
     *
     * @return copy of the maximum values of the source location.
     */
    public double[] getValues() {
        double[] valuesCopy = new double[values.length];
        System.arraycopy(values, 0, valuesCopy, 0, values.length);
        return valuesCopy;
    }

    /**
     * Calculate the index of a value within a table row.
     *
     * @param duration duration in minutes.
     * @return column index for the duration within the data table.
     * @throws IllegalStateException if an unrecognized duration value is given.
     */
    static int indexOfDuration(int duration) {
        // Columns run in ascending duration, from 5 minutes at 0 to 14400 minutes at 14. These
        // keys match the builder's with-methods one for one.
        switch (duration) {
            case 5:
                return 0;
            case 10:
                return 1;
            case 15:
                return 2;
            case 30:
                return 3;
            case 60:
                return 4;
            case 120:
                return 5;
            case 180:
                return 6;
            case 360:
                return 7;
            case 720:
                return 8;
            case 1440:
                return 9;
            case 2880:
                return 10;
            case 4320:
                return 11;
            case 5760:
                return 12;
            case 10080:
                return 13;
            case 14400:
                return 14;
            default:
                // Any other minute count, such as 90, has no column.
                throw new IllegalStateException("Unrecognized duration.");
        }
    }
}
