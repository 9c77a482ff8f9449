/*
 * Creates double rasters over a grid definition, with the builder's default or a given no-data
 * value, and copies whole bands into the parent's flat data array.
 */
package hms.grid;

public class DoubleRaster extends DoubleGrid {

  private DoubleRaster(DoubleGridBuilder builder) {
    super(builder);
  }

  public static DoubleRaster create(GridDefinition grid, int bands) {
    // Uses default no data value
    DoubleGridBuilder builder = DoubleGrid.builder()
        .setGrid(grid)
        .setBands(bands);
    return new DoubleRaster(builder);
  }

  public static DoubleRaster create(GridDefinition grid, int bands, double noDataValue) {
    DoubleGridBuilder builder = DoubleGrid.builder()
        .setGrid(grid)
        .setBands(bands)
        .setNoDataValue(noDataValue);
    return new DoubleRaster(builder);
  }

  public void writeBand(double[] values, int band) {
    // Bands start at 1. values needs at least cellsPerBand entries, and band 0 gives a negative
    // offset; either way arraycopy throws.
    int bandOffset = cellsPerBand * (band - 1);
    System.arraycopy(values, 0, data, bandOffset, cellsPerBand);
  }

  public DoubleGrid copy() {
    return DoubleGrid.builder()
        .setGrid(getGrid())
        .setBands(getBands())
        .setData(data)
        .setNoDataValue(getNoDataValue())
        .build();
  }
}
