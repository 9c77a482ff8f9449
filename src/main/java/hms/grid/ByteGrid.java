/*
 * Holds byte raster values for one or more bands over a GridDefinition in one flat array, with
 * bands stored one after another. The constructor fills every slot with the no-data value and then
 * copies builder data over it when some was given. getBand copies a single band out.
 */
package hms.grid;

import static java.lang.System.arraycopy;

import java.util.Arrays;
import java.util.Map;

import org.locationtech.jts.geom.Envelope;

public class ByteGrid {
    private final GridDefinition grid;
    private final int bands;
    /**
     * Equal to columns times rows; band b occupies data from (b-1)*cellsPerBand up to
     * b*cellsPerBand.
     */
    final int cellsPerBand;
    final byte[] data;
    private final byte noDataValue;
    private final Map<String, String> metadata;

    ByteGrid(ByteGridBuilder builder) {
        this.grid = builder.grid;
        this.bands = builder.bands;
        this.cellsPerBand = grid.getColumns() * grid.getRows();
        // E.g. 3 bands on a 4x5 grid give 3 * 20 = 60 bytes.
        this.data = new byte[bands * cellsPerBand];
        this.noDataValue = builder.noDataValue;
        // Filling first means a grid built without data reads as no-data everywhere.
        Arrays.fill(data, noDataValue);

        if (builder.hasData) {
            // Exactly data.length values are copied, so the builder array needs at least
            // bands*cellsPerBand entries or arraycopy throws; later changes to that array do not
            // reach this grid.
            arraycopy(builder.data, 0, data, 0, data.length);
        }
        // The map is the builder's own instance, not a copy.
        this.metadata = builder.metadata;
    }

    public static ByteGridBuilder builder() {
        return new ByteGridBuilder();
    }

    public GridDefinition getGrid() {
        return this.grid;
    }

    /**
     * Bands are 1-based: with 20 cells per band, b=2 copies data[20..39]. b=0 gives a negative
     * offset, and arraycopy throws. The caller receives a fresh array.
     */
    public byte[] getBand(int b) {
        int offset = (b - 1) * cellsPerBand;
        byte[] band = new byte[cellsPerBand];
        arraycopy(this.data, offset, band, 0, cellsPerBand);
        return band;
    }

    public Envelope getEnvelope() {
        return grid.getEnvelope();
    }

    public int getBands() {
        return bands;
    }

    public byte getNoDataValue() {
        return noDataValue;
    }
}
