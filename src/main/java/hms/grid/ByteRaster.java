/*
 * Creates byte rasters over a grid definition through the parent builder, with either the
 * builder's default no-data value or a given one, and copies whole bands into the parent's
 * band-after-band data array.
 */
package hms.grid;

public class ByteRaster extends ByteGrid {

  private ByteRaster(ByteGridBuilder builder) {
    super(builder);
  }

  public static ByteRaster create(GridDefinition grid, int bands) {
    // Uses default no data value
    ByteGridBuilder builder = ByteGrid.builder()
        .setGrid(grid)
        .setBands(bands);
    return new ByteRaster(builder);
  }

  public static ByteRaster create(GridDefinition grid, int bands, byte noDataValue) {
    ByteGridBuilder builder = ByteGrid.builder()
        .setGrid(grid)
        .setBands(bands)
        .setNoDataValue(noDataValue);
    return new ByteRaster(builder);
  }

  public void writeBand(byte[] values, int band) {
    // Band numbers start at 1, so band 2 on a 100-cell grid starts at index 100.
    int bandOffset = cellsPerBand * (band - 1);
    System.arraycopy(values, 0, data, bandOffset, cellsPerBand);
  }

  public ByteGrid copy() {
    return ByteGrid.builder()
        .setGrid(getGrid())
        .setBands(getBands())
        .setData(data)
        .setNoDataValue(getNoDataValue())
        .build();
  }
}
