package hms.cache;

import hms.stats.spatial.ModelSpatialSource;
import hms.stats.spatial.RasterSpatialSource;
import hms.model.data.SpatialVariableType;

/**
 * Defines the interface for accessing spatially-indexed values.
 */

public interface SpatialValueSource extends AutoCloseable {

  /**
   * Factory method for spatial value source based on file type
   * @param path - Path to file containing spatial values
   * @return SpatialValueSource implementation capable of reading values
   */
  public static SpatialValueSource open(String path) {
    // Both checks are case-sensitive, and matches() already spans the whole string, so ".H5" or
    // ".TIF" falls through. Any other extension throws IllegalStateException, and a null path
    // throws NullPointerException.
    if (path.matches(".*\\.(hdf|h5)$")) {
      return new ModelSpatialSource(path);
    } else if (path.matches(".*\\.(asc|tif|tiff)")) {
      return new RasterSpatialSource(path);
    }
    throw new IllegalStateException("File type not supported");
  }
    
  /**
   * Gets the values for a spatial variable
   *
   * @param spatialType - spatial type of the variable
   * @return float array of values for the spatial variable
   */
  float[] getValues(SpatialVariableType spatialType);

  /**
   * Gets the minimum value for the spatial variable
   *
   * @param spatialType - spatial type of the variable
   * @return float value of min for the spatial variable
   */
  float getMinimum(SpatialVariableType spatialType);

  /**
   * Gets the maximum value for the spatial variable
   *
   * @param spatialType - spatial type of the variable
   * @return float value of max for the spatial variable
   */
  float getMaximum(SpatialVariableType spatialType);

  /**
   * Callers using try-with-resources must handle a checked Exception.
   */
  @Override
  void close() throws Exception;
  
}
