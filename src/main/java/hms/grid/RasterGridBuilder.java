/*
 * Holds the grid, band count and no-data value that the RasterGrid constructor reads directly.
 * noData defaults to -9999, and data is copied in only when hasData is true.
 */
package hms.grid;

import java.util.HashMap;
import java.util.Map;

public class RasterGridBuilder {
  GridDefinition grid;
  int bandCount;
  short[] data;
  boolean hasData;
  short noData = -9999;
  final Map<String,String> attributes = new HashMap<>();

  public RasterGridBuilder setGrid(GridDefinition grid) {
    this.grid = grid;
    return this;
  }

  public RasterGridBuilder setBandCount(int bandCount) {
    this.bandCount = bandCount;
    return this;
  }
}
