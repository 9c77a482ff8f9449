/*
 * Collects the grid definition, the mask, stream and flow-direction arrays, and the subbasin
 * polygon for DrainageDensityCalculator. build throws IllegalArgumentException for any value left
 * null before constructing, because the calculator constructor reads the grid definition at once.
 * Array lengths are not compared here, so matching them to the grid is up to the caller.
 */
package hms.basin.morphometry;

import org.locationtech.jts.geom.Geometry;

import hms.grid.GridDefinition;

public class DrainageDensityCalculatorBuilder {

  GridDefinition gridDefinition;

  /**
   * The basin mask, read by cell index; nonzero means the cell is inside the basin.
   */
  byte[] mask;

  /**
   * Stream cells, nonzero where a stream runs, indexed like the mask.
   */
  byte[] streamBin;

  /**
   * Flow-direction codes 1 to 8 per cell; any other value gives no downstream step.
   */
  byte[] flowDirection;

  Geometry subbasin;

  public DrainageDensityCalculatorBuilder setGridDefinition(GridDefinition gridDefinition) {
    this.gridDefinition = gridDefinition;
    return this;
  }

  public DrainageDensityCalculatorBuilder setMask(byte[] mask) {
    this.mask = mask;
    return this;
  }

  public DrainageDensityCalculatorBuilder setStreamBin(byte[] streamBin) {
    this.streamBin = streamBin;
    return this;
  }

  public DrainageDensityCalculatorBuilder setFlowDirection(byte[] flowDirection) {
    this.flowDirection = flowDirection;
    return this;
  }

  public DrainageDensityCalculatorBuilder setSubbasin(Geometry subbasin) {
    this.subbasin = subbasin;
    return this;
  }

  public DrainageDensityCalculator build() {
    if (gridDefinition == null) {
      throw new IllegalArgumentException("Grid definition must be provided");
    }

    if (mask == null) {
      throw new IllegalArgumentException("Mask array must be provided");
    }

    if (streamBin == null) {
      throw new IllegalArgumentException("Stream bin array must be provided");
    }

    if (flowDirection == null) {
      throw new IllegalArgumentException("Flow direction array must be provided");
    }

    if (subbasin == null) {
      throw new IllegalArgumentException("Subbasin geometry must be provided");
    }

    return new DrainageDensityCalculator(this);
  }
}
