/*
 * Collects the grid definition, basin mask, elevation array and a base elevation for
 * ReliefCalculator. build throws IllegalArgumentException when the grid, mask or elevation array
 * is null.
 */
package hms.basin.morphometry;

import hms.grid.GridDefinition;

public class ReliefBuilder {

  GridDefinition gridDefinition;

  byte[] mask;

  float[] elevation;

  /**
   * This starts as NaN so build can tell whether setNoData was called. A NaN value, whether set or
   * left as the default, is rejected.
   */
  float noData = Float.NaN;

  public ReliefBuilder setGridDefinition(GridDefinition gridDefinition) {
    this.gridDefinition = gridDefinition;

    return this;
  }

  public ReliefBuilder setMask(byte[] mask) {
    this.mask = mask;

    return this;
  }

  public ReliefBuilder setElevation(float[] elevation) {
    this.elevation = elevation;

    return this;
  }

  public ReliefBuilder setNoData(float noData) {
    this.noData = noData;

    return this;
  }

  public ReliefCalculator build() {
    if (gridDefinition == null) {
      throw new IllegalArgumentException("GridDefinition must be provided");
    }

    if (mask == null) {
      throw new IllegalArgumentException("Mask array must be provided");
    }

    if (elevation == null) {
      throw new IllegalArgumentException("Elevation array must be provided");
    }

    // The base value that ReliefCalculator subtracts must be a number, so setNoData has to be
    // called with a non-NaN value before build.
    if (Float.isNaN(noData)) {
      throw new IllegalArgumentException("Flow direction array must be provided");
    }

    return new ReliefCalculator(this);
  }
}
