/*
 * Creates float rasters that always carry an explicit no-data value, and writes whole bands into
 * the parent's band-after-band array.
 */
package hms.grid;

public class FloatRaster extends FloatGrid {

  private FloatRaster(FloatGridBuilder builder) {
    super(builder);
  }

  public static FloatRaster create(GridDefinition grid, int bands, float noDataValue) {
    FloatGridBuilder builder = FloatGrid.builder()
        .setGrid(grid)
        .setBands(bands)
        .setNoDataValue(noDataValue);
    return new FloatRaster(builder);
  }

  public void writeBand(float[] values, int band) {
    // With one-based bands, band 3 of a 10-cell grid fills indexes 20 through 29.
    int bandOffset = cellsPerBand * (band - 1);
    System.arraycopy(values, 0, data, bandOffset, cellsPerBand);
  }

  public FloatGrid copy() {
    return FloatGrid.builder()
        .setGrid(getGrid())
        .setBands(getBands())
        .setData(data)
        .setNoDataValue(getNoDataValue())
        .build();
  }
}
