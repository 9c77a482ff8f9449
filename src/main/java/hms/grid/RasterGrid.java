package hms.grid;

import java.util.Arrays;
import java.util.Map;

/**
 * Represents a raster grid that can contain multiple bands but uses the same GridDefinition for all bands.
 * The data is stored as short values, one band after another.
 */
public class RasterGrid implements Cloneable {

  private final GridDefinition grid;
  private final int bandCount;
  final int cellsPerBand;
  final short[] data;
  private final short noData;
  private final Map<String, String> attributes;

  /**
   * The data array holds every band back to back, so its length is bandCount times rows times
   * columns.
   */
  RasterGrid(RasterGridBuilder builder) {
    this.grid = builder.grid;
    this.bandCount = builder.bandCount;
    this.cellsPerBand = grid.getColumns() * grid.getRows();
    this.data = new short[bandCount * cellsPerBand];
    this.noData = builder.noData;
    // Filling with noData first means a grid built without data reads as no data everywhere.
    Arrays.fill(data, noData);
    // Copies exactly data.length values, so builder.data must hold at least that many.
    if (builder.hasData) System.arraycopy(builder.data, 0, data, 0, data.length);
    this.attributes = builder.attributes;
  }

  public static RasterGridBuilder builder() {
    return new RasterGridBuilder();
  }

  public GridDefinition getGrid() {
    return grid;
  }

  /**
   * Get band's data (one-based index)
   *
   * @return values in row-major order
   */
  public short[] getBand(int band) {
    final int from = cellsPerBand * (band - 1);
    final short[] result = new short[cellsPerBand];
    System.arraycopy(data, from, result, 0, cellsPerBand);
    return result;
  }

  public int getBandCount() {
    return bandCount;
  }

  public short getNoData() {
    return noData;
  }
}
