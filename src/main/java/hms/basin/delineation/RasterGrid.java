package hms.basin.delineation;

import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;

/**
 * Wrapper class for accessing key raster file properties and float value arrays.
 */
@Deprecated
public class RasterGrid {

    private static Logger logger = Logger.getLogger(RasterGrid.class.getName());

    private Dataset dataset;

    private final int band_index;
    private Band band;
    private Band maskBand;
    /**
     * Read once at construction and kept, like the other size and geometry values below.
     */
    private final double no_data_value;

    private final String projection;
    private final double [] geoTransform;

    final double cellWidth;
    final double cellHeight;
    private final int height;
    private final int width;

    private final int blockHeight;
    private final int blockWidth;

    private ReentrantLock lock = new ReentrantLock();
    private static ReentrantLock creationLock = new ReentrantLock();

    /**
     * Create an GDAL Dataset from a raster file path.
     * Open and store first band, total height and width, and block height and width.<br>
     * @param filePath Raster file path
     * @param index The band within the grid to read
     */
    public RasterGrid(String filePath, int index) {

        this(gdal.Open(filePath, gdalconst.GA_ReadOnly), index);
    }

    /**
     * Raster grid for given GDAL dataset
     * @param ds GDAL raster dataset
     * @param index The 1 based band index
     */
    public RasterGrid(Dataset ds, int index) {

        this.dataset = ds;

        band_index = index;
        band = dataset.GetRasterBand(index);

        // GetNoDataValue writes its result into element 0 of the array.
        Double[] noData = new Double[1];
        band.GetNoDataValue(noData);
        no_data_value = noData[0] == null ? Double.NaN : noData[0];

        projection = dataset.GetProjection();
        geoTransform = dataset.GetGeoTransform();
        cellWidth = geoTransform[1];
        // North-up rasters store a negative row height. For example, geoTransform[5] = -30 gives
        // cellHeight 30.
        cellHeight = Math.abs(geoTransform[5]);

        width = band.getXSize();
        blockWidth = band.GetBlockXSize();
        height = band.getYSize();
        blockHeight = band.GetBlockYSize();
    }

    /**
     * Get the geo-transform array from the raster
     * See <a href="http://www.gdal.org/gdal_datamodel.html">http://www.gdal.org/gdal_datamodel.html</a>
     * @return geo-transform affine matrix array
     */
    public double[] getGeoTransform() {
        return geoTransform;
    }

    /**
     * Fetch the Well Known Text definition of the raster cell grid<br>
     * See <a href="http://www.gdal.org/gdal_datamodel.html">http://www.gdal.org/gdal_datamodel.html</a>
     * @return Well Known Text
     */
    public String getProjection() {
        return projection;
    }

    /**
     * Return true if no grid dataset is held.
     */
    public boolean isClosed() {
        return dataset == null;
    }

    /**
     * Return the band raster object for the constructed cell grid.
     * @return Band
     */
    Band getBand() {
        return this.band;
    }

    /**
     * Close the GDAL raster within this class.
     */
    public void close() {
        try {
            // A null dataset raises NullPointerException here, which is logged rather than passed
            // to the caller.
            dataset.delete();
            dataset = null;
        } catch ( NullPointerException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * Fetch the mask band for the active cell grid
     * @return Mask band object
     */
    Band getMaskBand() {
        // The mask band is fetched again on every call and replaces the stored reference.
        maskBand = getBand().GetMaskBand();
        return this.maskBand;
    }

    /**
     * Fetch the no data value for this cell grid.
     * @return no data value
     */
    public double getNoDataValue() {
        return no_data_value;
    }

    /**
     * Fetch the number of columns in the cell grid.
     * @return number of columns
     */
    public int getWidth() {
        return width;
    }

    /**
     * Fetch the number of rows in the cell grid.
     * @return number of rows
     */
    public int getHeight() {
        return height;
    }

    /**
     * Create a new flat raster file with the specified path and properties.
     * @param path Destination path
     * @param width New cell grid width
     * @param height New cell grid height
     * @param dataType Cell grid data type
     * @param projection Projection definition text
     * @param no_data_value No data value of the band
     * @param geo_trans Geo-transform description of geometry
     * @return New grid raster data object
     */
    public static RasterGrid create(String path,
            int width,
            int height,
            int dataType,
            String projection,
            double no_data_value,
            double[] geo_trans) {

        // A single static lock serializes raster creation across all threads and instances.
        creationLock.lock();
        try {
            Driver driver = gdal.GetDriverByName("GTiff");
            // Always a single-band GeoTIFF with LZW compression. Null is returned if the driver
            // cannot create the file.
            Dataset dataset = driver.Create(path, width, height, 1, dataType, new String[]{"COMPRESS=LZW"});
            if (dataset == null) {
                return null;
            }

            // An empty projection leaves the new dataset without a projection.
            if (!projection.isEmpty()) {
                dataset.SetProjection(projection);
            }

            dataset.SetGeoTransform(geo_trans);
            dataset.GetRasterBand(1).SetNoDataValue(no_data_value);

            // Band 1 is the only band created above.
            return new RasterGrid(dataset, 1);
        } finally {
            creationLock.unlock();
        }
    }
}
