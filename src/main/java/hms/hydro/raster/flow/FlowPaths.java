/*
 * Traces drainage on a row-major grid of flow-direction codes 1 to 8, limited by a mask.
 * upstreamCells gathers every cell that feeds a point, flowPathLine draws the downstream path as a
 * JTS line from a cell centre, pathLength measures that line, and findOutlet locates where flow
 * leaves the mask. Index lookups go through GridDefinition. xStep and yStep turn each code into a
 * signed coordinate offset, so line vertices follow the same neighbours as downstreamIndex.
 */
package hms.hydro.raster.flow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

import hms.grid.GridDefinition;
import app.raster.mask.MaskRegion;

public class FlowPaths {

  private final GridDefinition grid;
  private final byte[] flowDirection;
  private final double cellWidth;
  private final double cellHeight;
  /**
   * Never null after FlowPathsBuilder.build. upstreamOf tests it by point, while flowPathLine and
   * findOutlet read its byte array by index.
   */
  private final MaskRegion mask;
  private final int nx;
  private final int ny;

  FlowPaths(FlowPathsBuilder builder) {
    this.grid = builder.grid;
    this.flowDirection = builder.flowDirection;
    this.mask = builder.mask;
    this.cellWidth = grid.getCellWidth();
    this.cellHeight = grid.getCellHeight();
    this.nx = grid.getColumns();
    this.ny = grid.getRows();
  }

  public static FlowPathsBuilder builder() {
    return new FlowPathsBuilder();
  }

  /**
   * Works breadth-first: each round adds the frontier and replaces it with all cells that drain
   * into any frontier cell, ending when a round finds none. The start cell is included even if it
   * lies outside the mask.
   */
  public Set<Integer> upstreamCells(double x, double y) {
    final int cellIndex = grid.indexOf(x, y);
    Set<Integer> indexes = new HashSet<>();
    indexes.add(cellIndex);

    Set<Integer> immediateUpstream = upstreamOf(cellIndex);

    while (!immediateUpstream.isEmpty()) {
      indexes.addAll(immediateUpstream);
      immediateUpstream = upstreamOfAll(immediateUpstream);
    }
    return indexes;
  }

  private Set<Integer> upstreamOfAll(Set<Integer> cells) {
    Set<Integer> results = new HashSet<>();
    cells.forEach(c -> results.addAll(upstreamOf(c)));
    return results;
  }

  private Set<Integer> upstreamOf(int cellIndex) {
    double[] centerPoint = grid.getCellCenter(cellIndex);

    double x = centerPoint[0];
    double y = centerPoint[1];

    Set<Integer> upstreamValues = new HashSet<>();

    // A neighbour drains here only if its own xStep and yStep land on this centre. That means code
    // 1 at x - cellWidth, code 5 at x + cellWidth, codes 2 to 4 at y + cellHeight, and codes 6 to
    // 8 at y - cellHeight. Off-grid neighbours read Byte.MIN_VALUE and never match.
    if (Math.signum(cellHeight) == -1D) {
      if (flowDirectionAt(x - cellWidth, y) == (byte) 1 && mask.containsPoint(x - cellWidth, y)) {
        upstreamValues.add(grid.indexOf(x - cellWidth, y));
      }
      if (flowDirectionAt(x - cellWidth, y + cellHeight) == (byte) 2 && mask.containsPoint(x - cellWidth, y + cellHeight)) {
        upstreamValues.add(grid.indexOf(x - cellWidth, y + cellHeight));
      }
      if (flowDirectionAt(x, y + cellHeight) == (byte) 3 && mask.containsPoint(x, y + cellHeight)) {
        upstreamValues.add(grid.indexOf(x, y + cellHeight));
      }
      if (flowDirectionAt(x + cellWidth, y + cellHeight) == (byte) 4 && mask.containsPoint(x + cellWidth, y + cellHeight)) {
        upstreamValues.add(grid.indexOf(x + cellWidth, y + cellHeight));
      }
      if (flowDirectionAt(x + cellWidth, y) == (byte) 5 && mask.containsPoint(x + cellWidth, y)) {
        upstreamValues.add(grid.indexOf(x + cellWidth, y));
      }
      if (flowDirectionAt(x + cellWidth, y - cellHeight) == (byte) 6 && mask.containsPoint(x + cellWidth, y - cellHeight)) {
        upstreamValues.add(grid.indexOf(x + cellWidth, y - cellHeight));
      }
      if (flowDirectionAt(x, y - cellHeight) == (byte) 7 && mask.containsPoint(x, y - cellHeight)) {
        upstreamValues.add(grid.indexOf(x, y - cellHeight));
      }
      if (flowDirectionAt(x - cellWidth, y - cellHeight) == (byte) 8 && mask.containsPoint(x - cellWidth, y - cellHeight)) {
        upstreamValues.add(grid.indexOf(x - cellWidth, y - cellHeight));
      }
    }
    // With positive cellHeight the same offsets apply, since yStep follows the sign of cellHeight.
    // A cellHeight of zero returns no upstream cells.
    if (Math.signum(cellHeight) == 1D) {
    if (flowDirectionAt(x - cellWidth, y) == (byte) 1 && mask.containsPoint(x - cellWidth, y)) {
        upstreamValues.add(grid.indexOf(x - cellWidth, y));
      }
      if (flowDirectionAt(x - cellWidth, y + cellHeight) == (byte) 2 && mask.containsPoint(x - cellWidth, y + cellHeight)) {
        upstreamValues.add(grid.indexOf(x - cellWidth, y + cellHeight));
      }
      if (flowDirectionAt(x, y + cellHeight) == (byte) 3 && mask.containsPoint(x, y + cellHeight)) {
        upstreamValues.add(grid.indexOf(x, y + cellHeight));
      }
      if (flowDirectionAt(x + cellWidth, y + cellHeight) == (byte) 4 && mask.containsPoint(x + cellWidth, y + cellHeight)) {
        upstreamValues.add(grid.indexOf(x + cellWidth, y + cellHeight));
      }
      if (flowDirectionAt(x + cellWidth, y) == (byte) 5 && mask.containsPoint(x + cellWidth, y)) {
        upstreamValues.add(grid.indexOf(x + cellWidth, y));
      }
      if (flowDirectionAt(x + cellWidth, y - cellHeight) == (byte) 6 && mask.containsPoint(x + cellWidth, y - cellHeight)) {
        upstreamValues.add(grid.indexOf(x + cellWidth, y - cellHeight));
      }
      if (flowDirectionAt(x, y - cellHeight) == (byte) 7 && mask.containsPoint(x, y - cellHeight)) {
        upstreamValues.add(grid.indexOf(x, y - cellHeight));
      }
      if (flowDirectionAt(x - cellWidth, y - cellHeight) == (byte) 8 && mask.containsPoint(x - cellWidth, y - cellHeight)) {
        upstreamValues.add(grid.indexOf(x - cellWidth, y - cellHeight));
      }
    }
    return upstreamValues;
  }

  /**
   * Returns Byte.MIN_VALUE when indexOf gives a negative index; no direction check in this class
   * matches that value.
   */
  public byte flowDirectionAt(double x, double y) {
    int index = grid.indexOf(x, y);
    if (index < 0) return Byte.MIN_VALUE; // Outside of region
    return flowDirection[index];
  }

  /**
   * Follows the flow path from the cell containing the point downstream while the next cell is inside
   * the mask, ending at the boundary of the last cell.
   */
  public Geometry flowPathLine(double x, double y) {
    List<Coordinate> coordinates = new ArrayList<>();

    // The start cell is used even when it is outside the mask; only the cells stepped into must
    // have mask value 1.
    int index = grid.indexOf(x, y);
    double[] location = grid.getCellCenter(index);

    double cx = location[0];
    double cy = location[1];
    coordinates.add(new Coordinate(cx, cy));
    int downstream = downstreamIndex(index);
    // Example with cellWidth 10 and two code-1 cells, where the second cell's next column is off
    // the grid: the line runs from centre x 5 to 15, then a half step to 20, for a length of 15.
    while (downstream != -1 && mask.getMask()[downstream] == 1) {
      cx += xStep(index);
      cy += yStep(index);
      coordinates.add(new Coordinate(cx, cy));
      index = downstreamIndex(index);
      downstream = downstreamIndex(index);
    }

    // The final half step ends on the edge of the last cell in its flow direction. An unknown code
    // adds nothing and leaves the point at the centre.
    cx += xStep(index) / 2;
    cy += yStep(index) / 2;
    coordinates.add(new Coordinate(cx, cy));

    return new GeometryFactory().createLineString(coordinates.toArray(new Coordinate[0]));
  }

  /**
   * Returns NaN outside the grid envelope; otherwise the length is in the grid's coordinate units.
   */
  public double pathLength(Coordinate base) {
    if (!grid.getEnvelope().contains(base)) return Double.NaN;
    return flowPathLine(base.getX(), base.getY()).getLength();
  }

  public double pathLength(Point base) {
    return pathLength(base.getCoordinate());
  }

  public Coordinate findOutlet() {
    byte[] mask = this.mask.getMask();
    // Scans in row-major order, so with several exits the lowest-index masked cell wins. Throws
    // when no masked cell drains off the grid or into a cell with mask 0.
    for (int index = 0; index < this.flowDirection.length; index++) {
      if (mask[index] == 1) {
        int downstreamIndex = downstreamIndex(index);
        if (downstreamIndex == -1 || mask[downstreamIndex] == 0) {
          double[] loc = grid.getCellCenter(index);
          // Use the boundary of this cell in the flow direction, where the path leaves the mask
          double tx = loc[0] + (xStep(index) / 2);
          double ty = loc[1] + (yStep(index) / 2);
          return new Coordinate(tx, ty);
        }
      }
    }
    throw new IllegalStateException("Outlet could not be found");
  }

  /**
   * Uses the same neighbour rules as FlowAccumulation.downstreamIndex, plus -1 for a negative
   * index. With nx 5, index 7 and code 6 give 11 unless 7 is in the last row.
   */
  private int downstreamIndex(int index) {
    if (index < 0 || index > this.flowDirection.length) return -1;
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

  /**
   * The x offset to the downstream centre is plus one width for codes 1, 2 and 8, minus one width
   * for 4, 5 and 6, and zero for 3 and 7.
   */
  private double xStep(int index) {
    switch (this.flowDirection[index]) {
      case 1:
        return cellWidth;
      case 2:
        return cellWidth;
      case 3:
        return 0;
      case 4:
        return -cellWidth;
      case 5:
        return -cellWidth;
      case 6:
        return -cellWidth;
      case 7:
        return 0;
      case 8:
        return cellWidth;
      default:
        return 0;
    }
  }

  /**
   * Uses the signed cellHeight: codes 2 to 4 move to the previous row and add -cellHeight, and
   * codes 6 to 8 move to the next row and add cellHeight. With cellHeight -30, code 3 adds 30.
   */
  private double yStep(int index) {
    switch (this.flowDirection[index]) {
      case 1:
        return 0;
      case 2:
        return -cellHeight;
      case 3:
        return -cellHeight;
      case 4:
        return -cellHeight;
      case 5:
        return 0;
      case 6:
        return cellHeight;
      case 7:
        return cellHeight;
      case 8:
        return cellHeight;
      default:
        return 0;
    }
  }

  public String getCrs() {
    return grid.getCrs();
  }

  public GridDefinition getGrid() {
    return grid;
  }
}
