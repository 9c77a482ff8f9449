/*
 * Gathers the grid, flow directions and an optional mask for FlowPaths. When no mask is set, build
 * sizes the default from flowDirection, so that array must be set.
 */
package hms.hydro.raster.flow;

import java.util.Arrays;

import hms.grid.GridDefinition;
import app.raster.mask.MaskRegion;

public class FlowPathsBuilder {

  GridDefinition grid;
  byte[] flowDirection;
  MaskRegion mask;

  public FlowPathsBuilder setGrid(GridDefinition grid) {
    this.grid = grid;
    return this;
  }

  public FlowPathsBuilder setFlowDirection(byte[] flowDirection) {
    this.flowDirection = flowDirection;
    return this;
  }

  public FlowPathsBuilder setMask(MaskRegion mask) {
    this.mask = mask;
    return this;
  }

  public FlowPaths build() {
    if (this.mask == null) {
      // Without a mask every cell is included
      byte[] empty = new byte[flowDirection.length];
      Arrays.fill(empty, (byte) 1);
      this.mask = MaskRegion.builder().setGrid(grid).setMask(empty).build();
    }
    return new FlowPaths(this);
  }
}
