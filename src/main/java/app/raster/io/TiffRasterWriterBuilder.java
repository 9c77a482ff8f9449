package app.raster.io;

import hms.grid.GridDefinition;

/**
 * The TiffRasterWriterBuilder class builds TiffRasterWriter instances.
 * @see TiffRasterWriter#builder()
 */
public class TiffRasterWriterBuilder {

    String path;
    GridDefinition grid;
    /**
     * NaN is the nodata value unless setNoData is called.
     */
    double noData = Double.NaN;


    public TiffRasterWriterBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public TiffRasterWriterBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    /**
     * Sets no-data value.
     * @param noData no-data value (default is NaN)
     * @return this builder
     */
    public TiffRasterWriterBuilder setNoData(double noData) {
        this.noData = noData;
        return this;
    }

    /**
     * Creates a new TiffRasterWriter instance.
     * @return new TiffRasterWriter instance
     * @throws IllegalArgumentException when input parameters are invalid
     */
    public TiffRasterWriterBuilder path(String path) { return setPath(path); }

    public TiffRasterWriterBuilder grid(GridDefinition grid) { return setGrid(grid); }

    public TiffRasterWriterBuilder noData(double noData) { return setNoData(noData); }

    public TiffRasterWriterBuilder setNoDataValue(double noData) { return setNoData(noData); }

    public TiffRasterWriter build() {
        // Both path and grid are required; noData may be left at its NaN default.
        if (path == null) {
            throw new IllegalArgumentException("pathToFile must be provided");
        }
        if (grid == null) {
            throw new IllegalArgumentException("gridDefinition must be provided");
        }

        return new TiffRasterWriter(this);
    }
    
}
