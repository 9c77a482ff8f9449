/*
 * Collects the grid definition, band count, optional data and no-data value for a ByteGrid. The
 * fields are package-private because the ByteGrid constructor reads them directly. build rejects a
 * missing grid or a zero band count before constructing.
 */
package hms.grid;

import java.util.HashMap;
import java.util.Map;

public class ByteGridBuilder {
    GridDefinition grid;
    int bands;
    byte[] data;
    boolean hasData;
    /**
     * Used when setNoDataValue is never called.
     */
    byte noDataValue = -99;
    final Map<String, String> metadata = new HashMap<>();

    public ByteGridBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    public ByteGridBuilder setBands(int bands) {
        this.bands = bands;
        return this;
    }

    /**
     * Same effect as setBands.
     */
    public ByteGridBuilder setBandCount(int bands) {
        return setBands(bands);
    }

    /**
     * The array is held by reference until build, where ByteGrid copies it; hasData tells the
     * constructor to copy at all.
     */
    public ByteGridBuilder setData(byte[] data) {
        this.data = data;
        this.hasData = true;
        return this;
    }

    public ByteGridBuilder setNoDataValue(byte noDataValue) {
        this.noDataValue = noDataValue;
        return this;
    }

    public ByteGrid build() {
        if (grid == null) {
            throw new IllegalStateException("Grid definition must be provided");
        }

        // Only zero is rejected here; a negative count reaches the ByteGrid constructor, where
        // allocating the array fails.
        if (bands == 0) {
            throw new IllegalStateException("Number of bands must non-zero");
        }

        return new ByteGrid(this);
    }
}
