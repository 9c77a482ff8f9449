/*
 * Creates short rasters with the builder's default no-data value and writes a band from either a
 * flat row-major array or a rows-by-columns array, which is flattened first.
 */
package hms.grid;

public class ShortRaster extends RasterGrid {

  private ShortRaster(RasterGridBuilder builder) {
    super(builder);
  }

  public static ShortRaster create(GridDefinition grid, int bands) {
    RasterGridBuilder builder = RasterGrid.builder()
        .setGrid(grid)
        .setBandCount(bands);
    return new ShortRaster(builder);
  }

  public void writeBand(short[] values, int band) {
    int bandOffset = cellsPerBand * (band - 1);
    System.arraycopy(values, 0, data, bandOffset, cellsPerBand);
  }

  public void writeBand(short[][] values, int band) {
    short[] data = new short[cellsPerBand];
    int idx = 0;
    final int nx = getGrid().getColumns();
    final int ny = getGrid().getRows();
    // Flattens row by row, so values[1][0] on a 4-column grid lands at index 4. Rows or columns
    // beyond the grid's size are ignored.
    for (int row = 0; row < ny; row++) {
      for (int col = 0; col < nx; col++) {
        data[idx] = values[row][col];
        idx++;
      }
    }
    writeBand(data, band);
  }
}
