/*
 * Collects settings for a DoubleGrid; the package-private fields are read directly by its
 * constructor. build requires a grid and a non-zero band count.
 */
package hms.grid;

import java.util.HashMap;
import java.util.Map;

public class DoubleGridBuilder {
    GridDefinition grid;
    int bands;
    double[] data;
    boolean hasData;
    /**
     * NaN is used when setNoDataValue is never called.
     */
    double noDataValue = Double.NaN;
    final Map<String, String> metadata = new HashMap<>();

    public DoubleGridBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    public DoubleGridBuilder setBands(int bands) {
        this.bands = bands;
        return this;
    }

    /**
     * Stored by reference until build; the DoubleGrid constructor copies it.
     */
    public DoubleGridBuilder setData(double[] data) {
        this.data = data;
        hasData = true;
        return this;
    }

    public DoubleGridBuilder setNoDataValue(double noDataValue) {
        this.noDataValue = noDataValue;
        return this;
    }

    public DoubleGrid build() {
        if (grid == null) {
            throw new IllegalStateException("Grid definition must be provided");
        }

        // A negative count passes this check and fails later, when the DoubleGrid constructor
        // allocates its array.
        if (bands == 0) {
            throw new IllegalStateException("Number of bands must non-zero");
        }

        return new DoubleGrid(this);
    }
}
