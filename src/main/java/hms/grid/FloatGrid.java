package hms.grid;

import static java.lang.System.arraycopy;

import java.util.Arrays;
import java.util.Map;

import org.locationtech.jts.geom.Envelope;

/**
 * Class representing a regularly spaced grid of floating point data.
 */
public class FloatGrid {
    private final GridDefinition grid;
    private final int bands;
    final int cellsPerBand;
    final float[] data;
    private final float noDataValue;
    private final Map<String, String> metadata;

    /**
     * Constructs a new {@code FloatGrid} from the provided builder.
     * @param builder the builder containing the grid specifications and data
     */
    FloatGrid(FloatGridBuilder builder) {
        this.grid = builder.grid;
        this.bands = builder.bands;
        // Bands are laid out one after another, e.g. on a 4 x 5 grid band 2 covers indices 20 to
        // 39.
        this.cellsPerBand = grid.getColumns() * grid.getRows();
        this.data = new float[bands * cellsPerBand];
        this.noDataValue = builder.noDataValue;
        // Cells start as noDataValue, so a grid built without data reads as entirely no-data.
        Arrays.fill(data, noDataValue);

        if (builder.hasData) {
            // Supplied data must hold at least bands * cellsPerBand values; only that many are
            // copied.
            arraycopy(builder.data, 0, data, 0, data.length);
        }
        this.metadata = builder.metadata;
    }

    /**
     * Creates a new instance of the {@link FloatGridBuilder} class.
     * @return a new builder instance
     */
    public static FloatGridBuilder builder() {
        return new FloatGridBuilder();
    }

    /**
     * Gets the {@link GridDefinition} associated with the current instance.
     * @return the grid definition
     */
    public GridDefinition getGrid() {
        return this.grid;
    }

    /**
     * Retrieves the data values for a specific band of the grid.
     * @param b the band index (1-based)
     * @return a float array containing values for the specified band
     */
    public float[] getBand(int b) {
        // The returned band is a copy, so writing to it leaves the grid unchanged.
        int offset = (b - 1) * cellsPerBand;
        float[] band = new float[cellsPerBand];
        arraycopy(this.data, offset, band, 0, cellsPerBand);
        return band;
    }

    /**
     * Retrieves the value of a cell in a given band.
     * @param index the cell index within the band
     * @param band the band index (1-based)
     * @return the float value at the specified cell and band
     */
    public float getValue(int index, int band) {
        int offset = cellsPerBand * (band - 1);
        // index is not checked against cellsPerBand, so an index past the band's end reads from
        // the next band.
        return this.data[offset + index];
    }

    /**
     * Returns the grid data for a given band in the form of a 2D array,
     * indexed first by row and then by column.
     * @param b the band index (1-based)
     * @return a 2D array representing the grid values for the requested band
     */
    public float[][] get2DBand(int b) {
        float[] band = getBand(b);
        int width = getGrid().getColumns();
        int height = getGrid().getRows();

        int k = 0;
        // Values are read row by row, which matches the flat layout where index = row * columns +
        // col.
        float[][] band2D = new float[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                band2D[y][x] = band[k];
                k++;
            }
        }

        return band2D;
    }

    /**
     * Gets the envelope of the grid.
     * @return the envelope
     */
    public Envelope getEnvelope() {
        return grid.getEnvelope();
    }

    /**
     * Gets the number of bands in the grid.
     * @return the number of bands
     */
    public int getBands() {
        return bands;
    }

    /**
     * Gets the no-data value defined for the grid.
     * @return the no-data value
     */
    public float getNoDataValue() {
        return noDataValue;
    }

    /**
     * Determines whether the provided value equals the grid's no-data value.
     * <p>A NaN no-data value matches any NaN value.</p>
     * @param value the value to check
     * @return true if the value is considered no-data
     */
    public boolean isNoData(double value) {
        // NaN never equals itself, so a NaN no-data value needs its own test.
        if (Double.isNaN(noDataValue)) {
            return Double.isNaN(value);
        }

        return value == noDataValue;
    }

    /**
     * Checks whether any cell selected by the mask holds the no-data value.
     * @param mask the mask array to apply; cells marked with 1 are checked
     * @return true if a selected cell holds the no-data value, false otherwise
     * @throws IllegalStateException if the mask length does not equal the data length
     */
    public boolean hasDataMatching(byte[] mask) {
        // The mask covers every band, so its length must be bands * cellsPerBand rather than a
        // single band's size.
        if (mask.length != data.length) {
            throw new IllegalStateException("Mask length must be the same length as data length");
        }

        for (int i = 0; i < mask.length; i++) {
            if (mask[i] == 1 && isNoData(data[i])) {
                return true;
            }
        }

        return false;
    }
}
