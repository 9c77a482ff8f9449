package hms.model.data.grid;

import javax.measure.Unit;

/**
 * What a user of a grid needs to read its cell values: the units of the values and the no-data test.
 */
public final class GridInfo {

  private final Unit<?> units;

  public GridInfo(Unit<?> units) {
    this.units = units;
  }

  public Unit<?> getUnits() {
    return units;
  }

  /** A cell holds no data when its value is NaN or the grid's undefined marker, -Float.MAX_VALUE. */
  public boolean isNoData(double value) {
    return Double.isNaN(value) || value <= -Float.MAX_VALUE;
  }
}
