/*
 * Writes integer or floating-point raster grids to LZW-compressed GeoTIFF files through GDAL. A
 * writer made by open holds only the path. Each write overload picks the GTiff driver from the
 * extension, deletes any existing file, creates parent folders, creates a dataset carrying the
 * grid's geotransform and CRS, and writes every band. The driver and dataset stay in fields so
 * that flush and close can flush and release them later. Bootstrap.initialize runs once when the
 * class loads, before any GDAL call made here.
 */
package app.raster.io;

import hms.Bootstrap;
import hms.grid.FloatGrid;
import hms.grid.GridDefinition;
import hms.grid.RasterGrid;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * Write raster grid to a GeoTIFF file.
 */
public class GeoTiffWriter implements Closeable, Flushable, AutoCloseable {
    private static final Logger logger = Logger.getLogger(GeoTiffWriter.class.getName());
    /**
     * Static, so one lock is shared by every writer and flushes from different instances run one
     * at a time.
     */
    private static final ReentrantLock lock;

    static {
        Bootstrap.initialize();
        lock = new ReentrantLock();
    }

    /**
     * The path is checked only when write runs, not when open is called.
     */
    private final String path;
    private Driver driver;
    private Dataset dataset;

    private GeoTiffWriter(String path) {
        this.path = path;
    }

    /**
     * Creates a writer for the given path.
     * @param path the path to file
     * @return writer
     */
    public static GeoTiffWriter open(String path) {
        // No file work happens here; nothing exists on disk until a write call.
        return new GeoTiffWriter(path);
    }

    /**
     * Write {@link RasterGrid} to file.
     * @param raster raster grid object
     */
    public void write(RasterGrid raster) {
        Path path = Paths.get(this.path);
        // Only GeoTIFF paths pass; any other throws before the file there is deleted.
        this.driver = createDriver(this.path);
        try {
            // I/O failures here are only logged, so write carries on and the GDAL Create call
            // decides whether the file can be made.
            Files.deleteIfExists(path);
            // A bare name such as "out.tif" has no parent and is created in the working directory.
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
        } catch (IOException e) {
            logger.warning(e::getMessage);
        }

        final GridDefinition grid = raster.getGrid();
        final int columns = grid.getColumns();
        final int rows = grid.getRows();
        final double originX = grid.getOriginX();
        final double originY = grid.getOriginY();
        final double spanX = grid.getCellWidth();
        final double spanY = grid.getCellHeight();
        // GDAL order is origin x, cell width, row rotation, origin y, column rotation, cell
        // height; with origin (500000, 4200000) and cells 30 by -30, cell column 2, row 1 starts
        // at x 500060, y 4199970.
        final double[] geoTransform = new double[] { originX, spanX, 0, originY, 0, spanY };
        final int bands = raster.getBandCount();

        final String[] options = {"COMPRESS=LZW"};
        // Each band is stored as 16-bit signed integers, LZW compressed.
        this.dataset = driver.Create(this.path, columns, rows, bands, gdalconstConstants.GDT_Int16, options);
        this.dataset.SetGeoTransform(geoTransform);
        this.dataset.SetProjection(grid.getCrs());

        // GDAL bands are numbered from 1, and raster.getBand is called with the same 1-based
        // index.
        for (int i = 1; i <= bands; i++) {
            Band band = this.dataset.GetRasterBand(i);
            // Only band 1 gets a nodata value; any further bands are written without one.
            if (i == 1) {
                band.SetNoDataValue(raster.getNoData());
            }
            // One call writes the whole band from cell (0,0), so the band array must hold columns
            // times rows values, row by row.
            band.WriteRaster(0, 0, columns, rows, raster.getBand(i));
            band.FlushCache();
            // This frees only the band handle; the dataset stays open in the field until close.
            band.delete();
        }
    }

    /**
     * Write {@link FloatGrid} to file.
     * @param raster float raster grid object
     */
    public void write(FloatGrid raster) {
        Path path = Paths.get(this.path);
        this.driver = createDriver(this.path);
        try {
            Files.deleteIfExists(path);
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
        } catch (IOException e) {
            logger.warning(e::getMessage);
        }

        final GridDefinition grid = raster.getGrid();
        final int columns = grid.getColumns();
        final int rows = grid.getRows();
        final double originX = grid.getOriginX();
        final double originY = grid.getOriginY();
        final double spanX = grid.getCellWidth();
        final double spanY = grid.getCellHeight();
        final double[] geoTransform = new double[] { originX, spanX, 0, originY, 0, spanY };
        final int bands = raster.getBands();

        final String[] options = {"COMPRESS=LZW"};
        // Same steps as the integer overload, but bands are stored as 32-bit floats.
        this.dataset = driver.Create(this.path, columns, rows, bands, gdalconstConstants.GDT_Float32, options);
        this.dataset.SetGeoTransform(geoTransform);
        this.dataset.SetProjection(grid.getCrs());

        for (int i = 1; i <= bands; i++) {
            Band band = this.dataset.GetRasterBand(i);
            if (i == 1) {
                band.SetNoDataValue(raster.getNoDataValue());
            }
            band.WriteRaster(0, 0, columns, rows, raster.getBand(i));
            band.FlushCache();
            band.delete();
        }
    }

    private static Driver createDriver(String fileName) {
        // The regex must match the whole name and is case-sensitive: "a.tif" and "a.tiff" pass,
        // while "a.TIF" or "a.tif.bak" throw.
        if (fileName.matches(".*\\.(tif|tiff)")) {
            return gdal.GetDriverByName("GTiff");
        } else {
            throw new IllegalStateException("Unknown file type");
        }
    }

    @Override
    public void flush() {
        lock.lock();
        try {
            this.dataset.FlushCache();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Flush data, close file and GDAL dataset.
     */
    @Override
    public void close() {
        // The null checks let close run on a writer that never wrote; the dataset is flushed
        // before delete so cached cells reach the file.
        if (this.dataset != null) {
            this.flush();
            this.dataset.delete();
        }
        if (this.driver != null) {
            this.driver.delete();
        }
    }
}
