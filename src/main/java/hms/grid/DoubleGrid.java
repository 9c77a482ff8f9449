/*
 * Holds double raster values for one or more bands over a GridDefinition, in one flat array with
 * bands stored one after another. The constructor fills every slot with the no-data value and then
 * overlays builder data when some was given. getBand returns a copy of one band.
 */
package hms.grid;

import static java.lang.System.arraycopy;

import java.util.Arrays;
import java.util.Map;

import org.locationtech.jts.geom.Envelope;

public class DoubleGrid {
    private final GridDefinition grid;
    private final int bands;
    final int cellsPerBand;
    final double[] data;
    private final double noDataValue;
    private final Map<String, String> metadata;

    DoubleGrid(DoubleGridBuilder builder) {
        this.grid = builder.grid;
        this.bands = builder.bands;
        this.cellsPerBand = grid.getColumns() * grid.getRows();
        // E.g. 2 bands on a 10x10 grid give 200 doubles.
        this.data = new double[bands * cellsPerBand];
        this.noDataValue = builder.noDataValue;
        // Cells stay at the no-data value (NaN by default) unless builder data overwrites them.
        Arrays.fill(data, noDataValue);

        if (builder.hasData) {
            // data.length values are read from the builder array, which must be at least that
            // long; the grid keeps its own copy.
            arraycopy(builder.data, 0, data, 0, data.length);
        }
        // Shared with the builder rather than copied.
        this.metadata = builder.metadata;
    }

    public static DoubleGridBuilder builder() {
        return new DoubleGridBuilder();
    }

    public GridDefinition getGrid() {
        return this.grid;
    }

    /**
     * Bands are 1-based: with 100 cells per band, b=2 copies data[100..199] into a new array. b=0
     * makes arraycopy throw.
     */
    public double[] getBand(int b) {
        int offset = (b - 1) * cellsPerBand;
        double[] band = new double[cellsPerBand];
        arraycopy(this.data, offset, band, 0, cellsPerBand);
        return band;
    }

    public Envelope getEnvelope() {
        return grid.getEnvelope();
    }

    public int getBands() {
        return bands;
    }

    public double getNoDataValue() {
        return noDataValue;
    }
}
