package hms.servicearea;

import java.util.Arrays;

/**
 * Collects the maximum value of one source location for each duration column, then builds
 * the ServiceArea row. Columns that get no value stay NaN.
 */
class ServiceAreaResultBuilder {

    /** Source location. */
    String name = "";
    /** Maximum values, one per duration column of ServiceArea.indexOfDuration. */
    final double[] values = new double[15];

    ServiceAreaResultBuilder() {
        Arrays.fill(values, Double.NaN);
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * @param duration duration in minutes
     * @param value maximum value for the duration
     */
    void setValue(int duration, double value) {
        values[ServiceArea.indexOfDuration(duration)] = value;
    }

    ServiceArea build() {
        return new ServiceArea(this);
    }
}
