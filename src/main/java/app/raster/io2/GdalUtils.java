package app.raster.io2;

import hms.Bootstrap;
import hms.grid.ByteGrid;
import hms.grid.DoubleGrid;
import hms.grid.GridDefinition;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * Static helpers around GDAL datasets; the static block runs Bootstrap.init before any GDAL call
 * in this class.
 */
public class GdalUtils {

    static {
        Bootstrap.init();
    }

    private static final Logger logger = Logger.getLogger(GdalUtils.class.getName());

    private GdalUtils() {
    }

    /**
     * Get the projection of the given raster
     *
     * @param path the raster's path
     * @return the projection, or null if the raster cannot be opened
     */
    public static String getProjection(String path) {
        // Open dataset
        Dataset dataset = gdal.Open(path, gdalconstConstants.GA_ReadOnly);
        if (dataset == null) {
            logger.log(Level.WARNING, "Unable to open file");
            return null;
        }

        // Read raster projection
        String wkt = dataset.GetProjection();
        // Freed before returning; the WKT string is still held after delete.
        dataset.delete();
        if (wkt == null) {
            logger.log(Level.WARNING, "Coordinate Reference System not found");
        }
        return wkt;
    }

    /**
     * Check if the given raster can be opened.
     *
     * @param path the raster's path
     * @return true if the raster can be opened, else false.
     */
    public static boolean canOpen(String path) {
        // Open dataset
        Dataset dataset = gdal.Open(path, gdalconstConstants.GA_ReadOnly);
        if (dataset == null) {
            return false;
        } else {
            dataset.delete();
            return true;
        }
    }

    /**
     * Computes the uncompressed raster size in bytes.
     *
     * @param path the raster's path
     * @return the raster size in byte
     */
    public static long getRasterSizeBytes(String path) {
        // Open dataset
        Dataset dataset = gdal.Open(path, gdalconstConstants.GA_ReadOnly);
        if (dataset == null) {
            return 0;
        }

        // Read raster size
        int cols = dataset.GetRasterXSize();
        int rows = dataset.GetRasterYSize();
        dataset.delete();

        // Long casts prevent int overflow, e.g. 50000 x 50000 x 4 = 10,000,000,000 bytes.
        return (long) cols * (long) rows * 4;
    }

    /**
     * Create an in-memory Dataset with the same data as the DoubleGrid
     *
     * @param grid the DoubleGrid grid to convert
     * @return the in-memory Dataset
     */
    public static Dataset toMemoryDataset(DoubleGrid grid) {
        // Grid Definition
        GridDefinition gridDef = grid.getGrid();
        double dx = gridDef.getCellWidth();
        double dy = gridDef.getCellHeight();
        int columns = gridDef.getColumns();
        int rows = gridDef.getRows();
        double xOrigin = gridDef.getOriginX();
        double yOrigin = gridDef.getOriginY();
        int bands = grid.getBands();

        // An in-memory Dataset file
        Driver driver = gdal.GetDriverByName("MEM");
        // The MEM driver takes an empty name; the data lives only in memory.
        Dataset dataset = driver.Create("", columns, rows, bands, gdalconstConstants.GDT_Float64);
        // GDAL geotransform order: origin X, pixel width, row rotation, origin Y, column rotation,
        // pixel height; rotation is always 0 here.
        dataset.SetGeoTransform(new double[]{xOrigin, dx, 0, yOrigin, 0, dy});
        dataset.SetProjection(gridDef.getCrs());

        // Write each band to the new in-memory Dataset
        for (int b = 1; b <= bands; b++) {
            Band band = dataset.GetRasterBand(b);
            // Only band 1 receives the nodata value; other bands have none set.
            if (b == 1) {
                band.SetNoDataValue(grid.getNoDataValue());
            }
            band.WriteRaster(0, 0, columns, rows, grid.getBand(b));
            band.FlushCache();
            band.delete();
        }
        // Releases the driver handle only; the dataset stays valid and is returned.
        driver.delete();
        return dataset;
    }

    /**
     * Create an in-memory Dataset with the same data as the ByteGrid
     *
     * @param grid the ByteGrid grid to convert
     * @return the in-memory Dataset
     */
    public static Dataset toMemoryDataset(ByteGrid grid) {
        // Grid Definition
        GridDefinition gridDef = grid.getGrid();
        double dx = gridDef.getCellWidth();
        double dy = gridDef.getCellHeight();
        int columns = gridDef.getColumns();
        int rows = gridDef.getRows();
        double xOrigin = gridDef.getOriginX();
        double yOrigin = gridDef.getOriginY();
        int bands = grid.getBands();

        // An in-memory Dataset file
        Driver driver = gdal.GetDriverByName("MEM");
        // Byte cell type, so nodata and values must fit 0 to 255.
        Dataset dataset = driver.Create("", columns, rows, bands, gdalconstConstants.GDT_Byte);
        dataset.SetGeoTransform(new double[]{xOrigin, dx, 0, yOrigin, 0, dy});
        dataset.SetProjection(gridDef.getCrs());

        // Write each band to the new in-memory Dataset
        for (int b = 1; b <= bands; b++) {
            Band band = dataset.GetRasterBand(b);
            if (b == 1) {
                // As with doubles, only the first band carries a nodata value.
                band.SetNoDataValue(grid.getNoDataValue());
            }
            band.WriteRaster(0, 0, columns, rows, grid.getBand(b));
            band.FlushCache();
            band.delete();
        }
        driver.delete();
        return dataset;
    }
}
