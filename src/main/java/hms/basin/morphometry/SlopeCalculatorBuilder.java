/*
 * Collects the grid definition, mask, flow-direction and elevation arrays for SlopeCalculator.
 * build throws IllegalArgumentException for any null input before constructing, because the
 * calculator constructor reads the grid definition at once. Array lengths are not checked against
 * rows times columns.
 */
package hms.basin.morphometry;

import hms.grid.GridDefinition;

public class SlopeCalculatorBuilder {

  GridDefinition gridDefinition;

  byte[] mask;

  byte[] flowDirection;

  /**
   * Elevations per cell, indexed like the mask and the flow directions.
   */
  float[] elevation;

  public SlopeCalculatorBuilder setGridDefinition(GridDefinition gridDefinition) {
    this.gridDefinition = gridDefinition;
    return this;
  }

  public SlopeCalculatorBuilder setMask(byte[] mask) {
    this.mask = mask;
    return this;
  }

  public SlopeCalculatorBuilder setFlowDirection(byte[] flowDirection) {
    this.flowDirection = flowDirection;
    return this;
  }

  public SlopeCalculatorBuilder setElevation(float[] elevation) {
    this.elevation = elevation;
    return this;
  }

  public SlopeCalculator build() {
    if (gridDefinition == null) {
      throw new IllegalArgumentException("GridDefinition must be provided");
    }

    if (mask == null) {
      throw new IllegalArgumentException("Mask array must be provided");
    }

    if (flowDirection == null) {
      throw new IllegalArgumentException("Flow direction array must be provided");
    }

    if (elevation == null) {
      throw new IllegalArgumentException("Elevation array must be provided");
    }

    return new SlopeCalculator(this);
  }
}
