/*
 * Computes, for every cell, the summed step length of its downstream flow path inside a mask,
 * using direction codes 1 to 8 on a row-major grid of nx columns. accumulate runs one walk per
 * start cell in parallel. Each walk adds the visited cell's width, height or diagonal according to
 * its code, until the path leaves the grid or reaches a cell with mask 0. A walk also stops early
 * by adding any downstream total that is already stored.
 */
package hms.hydro.raster.flow;

import java.util.stream.IntStream;

public class FlowAccumulation {
  private final float cellWidth;
  private final float cellHeight;
  private final float cellArea;
  private final int nx;
  private final int ny;
  private final int cellCount;

  /**
   * A start cell counts only when its mask is 1, and a walk stops before a downstream cell whose
   * mask is 0.
   */
  byte[] mask;
  byte[] flowDirection;
  float[] accumulation;

  FlowAccumulation(FlowAccumulationBuilder builder) {
    this.mask = builder.mask;
    this.flowDirection = builder.flowDirection;
    this.nx = builder.nx;
    this.cellWidth = (float) builder.dx;
    this.cellHeight = (float) builder.dy;
    this.cellCount = mask.length;
    this.ny = cellCount/nx;
    // This is the diagonal step length, used for the even codes: cells 3 wide and 4 high give 5.
    this.cellArea = (float) Math.sqrt(Math.pow(cellWidth, 2) + Math.pow(cellHeight, 2));
    this.accumulation = new float[cellCount];
  }

  public static FlowAccumulationBuilder builder() {
    return new FlowAccumulationBuilder();
  }

  public float[] accumulate() {
    // Each task writes only accumulation[startIndex]. Other walks read a zero there as not yet
    // computed.
    IntStream.range(0, cellCount).parallel().forEach(startIndex -> {
      int currentIndex = startIndex;
      float sum = 0f;
      int downstreamIndex = downstreamIndex(currentIndex);
      while (mask[currentIndex] == (byte) 1 && downstreamIndex != -1 && mask[downstreamIndex] != (byte) 0) {
        // Reuse an already computed downstream value
        if (accumulation[downstreamIndex] != 0f) {
          // The stored total already covers everything from the downstream cell onward, so one
          // step plus that total finishes the walk.
          sum += cellContribution(currentIndex) + accumulation[downstreamIndex];
          break;
        }
        sum += cellContribution(currentIndex);
        currentIndex = downstreamIndex(currentIndex);
        downstreamIndex = downstreamIndex(currentIndex);
      }
      // The last cell, which has no downstream cell or drains to mask 0, still adds its own
      // length. On one row of three code-1 cells of width 10, all masked in, the totals are 30, 20
      // and 10 in any task order. A start cell outside the mask keeps 0.
      if (mask[currentIndex] == (byte) 1 && (downstreamIndex == -1 || mask[downstreamIndex] == (byte) 0)) {
        sum += cellContribution(currentIndex);
      }
      accumulation[startIndex] =  sum;
    });
    return accumulation;
  }

  /**
   * Width for codes 1 and 5, height for 3 and 7, diagonal for the even codes, and 0 for any other
   * code.
   */
  private float cellContribution(int index) {
    switch (this.flowDirection[index]) {
      case 1:
        return cellWidth;
      case 2:
        return cellArea;
      case 3:
        return cellHeight;
      case 4:
        return cellArea;
      case 5:
        return cellWidth;
      case 6:
        return cellArea;
      case 7:
        return cellHeight;
      case 8:
        return cellArea;
      default:
        return 0f;
    }
  }

  /**
   * Codes map to neighbours as follows: 1 is the next column, 2 the previous row and next column,
   * 3 the previous row, 4 the previous row and previous column, 5 the previous column, 6 the next
   * row and previous column, 7 the next row, and 8 the next row and next column. The result is -1
   * when the step leaves the grid or the code is unknown. With nx 4, index 5 and code 2 give 2.
   */
  private int downstreamIndex(int index) {
    switch (this.flowDirection[index]) {
      case 1:
        if (index % nx == nx - 1) return -1;
        return index + 1;
      case 2:
        if (index % nx == nx - 1) return -1;
        if (index < nx) return -1;
        return ((index - nx) + 1);
      case 3:
        if (index < nx) return -1;
        return index - nx;
      case 4:
        if (index % nx == 0) return -1;
        if (index < nx) return -1;
        return (index - nx) - 1;
      case 5:
        if (index % nx == 0) return -1;
        return index - 1;
      case 6:
        if (index % nx == 0) return -1;
        if ((index / nx) >= ny - 1) return -1;
        return (index + nx) - 1;
      case 7:
        if ((index / nx) >= ny - 1) return -1;
        return index + nx;
      case 8:
        if (index % nx == nx - 1) return -1;
        if ((index / nx) >= ny - 1) return -1;
        return (index + nx) + 1;
      default:
        return -1;
    }
  }
}
