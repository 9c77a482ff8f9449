package hms.grid;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder class for constructing instances of {@link FloatGrid}.
 * <p>
 * This builder allows setting of various attributes such as grid definition,
 * number of bands, data and no-data value. Once all necessary parameters
 * are set, the {@link #build()} method can be called to create an instance of {@code FloatGrid}.
 */
public class FloatGridBuilder {
    /**
     * The grid definition and a non-zero band count are required before build.
     */
    GridDefinition grid;
    int bands;
    float[] data;
    boolean hasData;
    /**
     * NaN is the default no-data marker; FloatGrid.isNoData handles it explicitly.
     */
    float noDataValue = Float.NaN;
    final Map<String, String> metadata = new HashMap<>();

    /**
     * Sets the grid definition for the grid.
     * @param grid the grid definition
     * @return the builder instance for chaining
     */
    public FloatGridBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    /**
     * Sets the number of bands for the grid.
     * @param bands the number of bands
     * @return the builder instance for chaining
     */
    public FloatGridBuilder setBands(int bands) {
        this.bands = bands;
        return this;
    }

    /**
     * Sets the float data for the grid.
     * @param data the float array containing grid data, one band after another
     * @return the builder instance for chaining
     */
    public FloatGridBuilder setData(float[] data) {
        // The array is kept by reference until build, where FloatGrid copies from it.
        this.data = data;
        this.hasData = true;
        return this;
    }

    /**
     * Sets the no-data value for the grid.
     * @param noDataValue the no-data value to be used in the grid
     * @return the builder instance for chaining
     */
    public FloatGridBuilder setNoDataValue(float noDataValue) {
        this.noDataValue = noDataValue;
        return this;
    }

    /**
     * Builds and returns a {@code FloatGrid} instance based on the set parameters.
     * @return a new instance of {@code FloatGrid}
     */
    public FloatGrid build() {
        if (grid == null) {
            throw new IllegalStateException("Grid definition must be provided");
        }

        // Only zero is rejected; a negative band count is not caught here.
        if (bands == 0) {
            throw new IllegalStateException("Number of bands must non-zero");
        }

        return new FloatGrid(this);
    }
}
