package app.raster.io;

import hms.Bootstrap;
import hms.grid.GridDefinition;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * AbstractBlockRaster does block-based read/write
 * for subclasses like GdalTiffRaster and TiffRasterWriter.
 */
abstract class AbstractBlockRaster implements AutoCloseable {

    private static final int pixelBytes;   // GDAL data type size of a float cell

    static {
        // GDAL has to be initialised before GetDataTypeSize can be called.
        Bootstrap.init();
        // The size is reported in bits, not bytes, so the memory estimates below use bits per
        // cell.
        pixelBytes = gdal.GetDataTypeSize(gdalconstConstants.GDT_Float32);
    }

    Dataset dataset;
    Band band;
    int bandIndex = 1;

    GridDefinition grid;
    double originX;
    double originY;
    int width;
    int height;
    double cellWidth;
    double cellHeight;

    String projection;
    
    // block variables
    private int blockWidth;
    private int blockHeight;

    GridDefinition blockGrid;
    float[] blockData;


    /**
     * Computes the block size from half of the maximum heap memory.
     */
    void computeBlockSize() {
        // The long cast keeps width * height * size from overflowing int on large rasters.
        final long contentBytes = (long) width * height * pixelBytes;  // big-number (long)
        final long triggerBytes = Runtime.getRuntime().maxMemory() / 2;

        // Blocks always span full rows, so blockColumn is always 0, and only the block height
        // changes with memory.
        blockWidth = width;   // full width of raster
        
        if (contentBytes < triggerBytes) {
            blockHeight = height;
        }
        else {
            // reduce block height so that a block fits into the available memory
            blockHeight = (int) (triggerBytes / pixelBytes / blockWidth);
        }
    }

    private int blockColumn(int cell) {
        return (cell % width) / blockWidth;
    }

    private int blockRow(int cell) {
        return ((cell / width) / blockHeight);
    }

    public abstract float valueAt(int band, int cell);

    /**
     * Gets the value at a given index, assuming band 1.
     * @param cell the raster cell index
     * @return the value at the given raster cell
     * @see #valueAt(int, int)
     */
    public float valueAt(int cell) {;
        return valueAt(1, cell);
    }

    void selectBand(int band) {
        if (bandIndex == band) {
            return;
        }
        if (this.band != null) {
            this.band.delete();
        }
        this.band = dataset.GetRasterBand(band);
        bandIndex = band;
    }

    /**
     * Loads the block of the current band that contains the given cell.
     * @param cell the raster cell index
     */
    void loadBlock(int cell) {
        int col = blockColumn(cell);
        int row = blockRow(cell);
        int x = col * blockWidth;
        int y = row * blockHeight;

        int w, h;
        // Edge blocks are clipped to the raster, so the last block in a column may hold fewer
        // rows.
        w = (x + blockWidth) < width ? blockWidth : width - x;
        h = (y + blockHeight) < height ? blockHeight : height - y;

        double blockOriginX = originX + (x * cellWidth);
        // cellHeight is normally negative for north-up rasters, so a positive row offset moves the
        // origin down.
        double blockOriginY = originY + (y * cellHeight);
        
        blockGrid = GridDefinition.builder()
                .setOriginX(blockOriginX)
                .setOriginY(blockOriginY)
                .setCellWidth(cellWidth)
                .setCellHeight(cellHeight)
                .setColumns(w)
                .setRows(h)
                .setCrs(projection)
                .build();
        blockData = new float[w * h];

        band.ReadRaster(x, y, w, h, gdalconstConstants.GDT_Float32, blockData);
    }

    public GridDefinition getGrid() {
        return grid;
    }
    
    public double getNoDataValue() {
        Double[] ret = new Double[1];
        band.GetNoDataValue(ret);
        // GDAL leaves the value null when the band has no nodata, and NaN is returned in that
        // case.
        return ret[0] == null ? Double.NaN : ret[0];
    }
    
    public String getSourcePath() {
        return dataset.GetDescription();
    }

    @Override
    public void close() throws Exception {
        // The band is released before its owning dataset.
        band.delete();
        dataset.delete();
    }

}
