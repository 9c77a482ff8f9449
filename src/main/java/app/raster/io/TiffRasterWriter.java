package app.raster.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * TiffRasterWriter creates a single-band GeoTIFF file for a given grid
 * with its grid geometry (origin, cell dimensions, and SRS)
 * and nodata value.
 * Cell values are 32-bit floating point.
 * The file is compressed using DEFLATE.
 * 
 * Create a new builder instance for TiffRasterWriter:
 * @see TiffRasterWriter#builder()
 * 
 * Set a value at a raster cell:
 * @see TiffRasterWriter#setValue(int, float)
 * 
 * Close the TiffRasterWriter to flush and close output files:
 * @see AutoCloseable#close()
 * 
 * Usage example:
 * <PRE>
 * try (TiffRasterWriter raster = TiffRasterWriter.builder()
 *          .setPath("view.tif")
 *          .setGrid(grid)
 *          .build()) {
 *     raster.setValue(120, 1);
 *     raster.setValue(150, 0);
 * }
 * </PRE>
 */
public class TiffRasterWriter extends AbstractBlockRaster implements AutoCloseable {

    private static final Logger LOGGER = Logger.getLogger(TiffRasterWriter.class.getName());

    private final Driver driver;


    TiffRasterWriter(TiffRasterWriterBuilder builder) {
        grid = builder.grid;
        originX = grid.getOriginX();
        originY = grid.getOriginY();
        width = grid.getColumns();
        height = grid.getRows();
        cellWidth = grid.getCellWidth();
        cellHeight = grid.getCellHeight();
        projection = grid.getCrs();
        final double noData = builder.noData;
        
        // Only ".tif" or ".tiff" pass; any other path throws before the file there is deleted.
        driver = getGdalDriver(builder.path);
        try {
            // The previous output is removed first so that Create starts a new file; a failed
            // delete only logs a warning, and Create then decides what happens to the old file.
            Files.deleteIfExists(Path.of(builder.path));
        } catch (IOException ex) {
            LOGGER.warning(ex::getMessage);
        }
        
        // GDAL geotransform order is originX, cell width, row rotation, originY, column rotation,
        // cell height; the zeros mean a north-up grid with no rotation.
        final double[] geoTransform = {originX, cellWidth, 0, originY, 0, cellHeight};
        // BIGTIFF=YES lets the file grow past 4 GB, and ZLEVEL=1 picks the fastest DEFLATE level
        // over the smallest file.
        final String[] options = {"TILED=YES", "COMPRESS=DEFLATE", "ZLEVEL=1", "BIGTIFF=YES"};
        
        dataset = driver.Create(builder.path, width, height, 1, gdalconstConstants.GDT_Float32, options);
        dataset.SetGeoTransform(geoTransform);
        dataset.SetProjection(projection);
        band = dataset.GetRasterBand(1);
        band.SetNoDataValue(noData);

        // The block size must be known before loadBlock, and block 0 is loaded so that blockGrid
        // and blockData are never null once the constructor returns.
        computeBlockSize();
        loadBlock(0);
    }
    
    
    public static TiffRasterWriterBuilder builder() {
        return new TiffRasterWriterBuilder();
    }

    /**
     * Gets the value at a raster cell.
     * @param band band index (one-based)
     * @param cell cell index (row-major)
     * @return value at the given grid cell
     */
    @Override
    public float valueAt(int band, int cell) {
        var coord = grid.getCellCoordinate(cell);

        // The pending block is written before the band or block changes, so edits in the current
        // block are not lost when another one is loaded.
        if (bandIndex != band || !blockGrid.contains(coord)) {
            writeBlock();  // write block to file
            selectBand(band);
            loadBlock(cell);
        }
        
        int index = blockGrid.indexOf(coord);
        return blockData[index];
    }
    
    /**
     * Sets the value at a raster cell.
     * @param cell cell index (row-major)
     * @param value the value to write
     */
    public void setValue(int cell, float value) {
        var coord = grid.getCellCoordinate(cell);
        // Only the block changes here; the value goes into whichever band is selected at the time.
        if (!blockGrid.contains(coord)) {
            writeBlock();
            loadBlock(cell);
        }
        
        int index = blockGrid.indexOf(coord);
        blockData[index] = value;
    }

    private void writeBlock() {
        if (blockGrid == null) {
            return;
        }

        // Converts the block origin back to pixel offsets; rounding absorbs floating-point drift,
        // so an offset of 99.9999999 cells gives pixel 100.
        int startX = (int) Math.round((blockGrid.getOriginX() - originX) / cellWidth);
        int startY = (int) Math.round((blockGrid.getOriginY() - originY) / cellHeight);
        int blockW = blockGrid.getColumns();
        int blockH = blockGrid.getRows();

        band.WriteRaster(startX, startY, blockW, blockH,
                gdalconstConstants.GDT_Float32, blockData);
    }

    private static Driver getGdalDriver(String path) {
        if (path.matches(".*\\.(tif|tiff)")) {
            return gdal.GetDriverByName("GTiff");
        }

        throw new IllegalStateException("Unknown file type");
    }

    /**
     * Closes this raster to flush and close output files.
     */
    @Override
    public void close() throws Exception {
        // The current block is written before the cache is flushed and the dataset closed,
        // otherwise the last values set would never reach the file.
        writeBlock();
        band.FlushCache();
        super.close();
        // The driver handle is released only after the dataset is closed by super.close().
        driver.delete();
    }

}
