package app.raster.io;

import hms.grid.GridDefinition;

/**
 * The RasterSource interface defines abstract raster I/O operations.
 * The factory method {@link #open(String, String) open} creates a
 * RasterSource implementation according to the pathname extension.
 * 
 * ASCII or GeoTIFF files:
 * See the factory method {@link #open(String) open}
 * 
 * DSS raster files:
 * See the factory method {@link DssRaster#openDss(String, String) openDss}
 * 
 */
public interface RasterSource extends AutoCloseable {
    
    /**
     * Gets the value at a given index.
     * @param band the band number (one-based)
     * @param cell the raster cell index
     * @return the value at the given raster cell
     */
    float valueAt(int band, int cell);
    
    /**
     * Gets the value at a given index, assuming band 1.
     * @param cell the raster cell index
     * @return the value at the given raster cell
     * @see #valueAt(int, int)
     */
    default float valueAt(int cell) {;
        // The single-cell form always reads band 1, so a caller of a multiband source must use the
        // two-argument form for any other band.
        return valueAt(1, cell);
    }

    GridDefinition getGrid();

    String getSourcePath();

    /**
     * Gets the nodata value.
     * @return the nodata value
     */
    double getNoDataValue();
    
    /**
     * Gets the maximum value for the single-band raster.
     * @return the maximum value
     */
    double getMaxValue();
    
    @Override
    void close() throws Exception;

    
    /**
     * Opens a multiband raster dataset.  The pathname
     * extension must be ".asc", ".tif", ".tiff" or ".dss".
     * @param rasterPath path name of the multiband raster dataset
     * @param dssPath the DSS pathname
     * @return new instance of RasterSource
     * @throws IllegalArgumentException if the input parameters are invalid
     * @see DssRaster#openDss(String, String)
     */
    static RasterSource open(String rasterPath, String dssPath) {
        // String.matches must match the whole pathname and is case-sensitive, so "x.TIF" or
        // "x.tif.bak" falls through to the DSS check and then to the error.
        if (rasterPath.matches(".*\\.(asc|tif|tiff)")) {
            return new GdalTiffRaster(rasterPath);
        }
        
        if (rasterPath.matches(".*\\.dss")) {
            // A DSS file holds many grids, so a file name alone cannot pick one; an empty pattern
            // is rejected here rather than inside the DSS reader.
            if (dssPath == null || dssPath.isEmpty()) {
                throw new IllegalArgumentException("DSS pathname must be provided");
            }
            return DssRaster.openDss(rasterPath, dssPath);
        }
       
        // Reached for any extension outside asc, tif, tiff and dss.
        throw new IllegalArgumentException("File type not recognized");
    }

    /**
     * Opens a single band ASCII or GeoTIFF file.
     * @param path path name of the raster dataset
     * @return new instance of RasterSource
     * @throws IllegalArgumentException if the input parameter is invalid
     */
    static RasterSource open(String path) {
        // Only GDAL-readable single files are accepted here; a ".dss" path needs the two-argument
        // open with a DSS pathname.
        if (!path.matches(".*\\.(asc|tif|tiff)")) {
            throw new IllegalArgumentException("File type not recognized");
        }

        return new GdalTiffRaster(path);
    }
    
}
