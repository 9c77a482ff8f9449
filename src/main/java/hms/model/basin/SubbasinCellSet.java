/*
 * Groups the grid cells of exactly one subbasin, wrapping each in a BasinBase. It computes three
 * things once, in the constructor: the bounding corners of the cell geometries, the summed cell
 * area and the largest cell distance. After releaseCells, getCells and getCellCount report an
 * empty set, while the totals and corners keep their constructed values.
 */
package hms.model.basin;

import app.grid.GridCell;
import hec.heclib.grid.HRAP;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.locationtech.jts.geom.Envelope;

public class SubbasinCellSet {

  private final List<BasinBase> cells;
  private final double maxCellValue;
  private final double totalCellValue;
  private final HRAP minCorner, maxCorner;

  /**
   * The name pass rejects an empty array, and also any array whose cells carry more than one
   * distinct name; cells named A, A, B give a set of size 2 and throw.
   */
  public SubbasinCellSet(GridCell[] gridCells) {
    Set names = new HashSet();
    GridCell[] cellArray = gridCells;
    int i = gridCells.length;
    for (int j = 0; j < i; j++) {
      GridCell gridCell = cellArray[j];
      names.add(gridCell.getName());
    }
    if (names.isEmpty()) {
      throw new IllegalStateException("No grid cells found");
    }
    if (names.size() != 1) {
      throw new IllegalStateException(
          "Grid cells must include one and only one subbasin");
    }

    cells = new ArrayList();
    // The bounds start at plus or minus Integer.MAX_VALUE, so the first envelope replaces them.
    double minX = Integer.MAX_VALUE;
    double minY = Integer.MAX_VALUE;
    double maxX = -Integer.MAX_VALUE;
    double maxY = -Integer.MAX_VALUE;
    double sumArea = 0;
    double maxDistance = 0;
    for (GridCell cell : gridCells) {
      BasinBase s = wrapCell(cell);
      cells.add(s);
      Envelope envelope = cell.getGeometry()
          .getEnvelopeInternal();
      minX = Math.min(minX, envelope.getMinX());
      minY = Math.min(minY, envelope.getMinY());
      maxX = Math.max(maxX, envelope.getMaxX());
      maxY = Math.max(maxY, envelope.getMaxY());
      sumArea += cell.getArea();
      maxDistance = Math.max(maxDistance, cell.getDistance());
    }
    totalCellValue = sumArea;
    maxCellValue = maxDistance;
    // The double bounds are cast to float for HRAP's x and y fields.
    minCorner = new HRAP();
    minCorner.x = ((float) minX);
    minCorner.y = ((float) minY);
    maxCorner = new HRAP();
    maxCorner.x = ((float) maxX);
    maxCorner.y = ((float) maxY);
  }

  /**
   * Every cell is wrapped through this method, so a subclass in the package can supply its own
   * wrapper.
   */
  BasinBase wrapCell(GridCell cell) {
    return new BasinBase(cell);
  }

  /**
   * Each wrapper is disposed before the list is cleared, so no disposed wrapper stays reachable
   * through getCells.
   */
  public void releaseCells() {
    for (BasinBase control : cells) {
      control.dispose();
    }
    cells.clear();
  }

  public List<BasinBase> getCells() {
    return cells;
  }

  public int getCellCount() {
    return cells.size();
  }

  public double getMaxCellValue() {
    return maxCellValue;
  }

  public double getTotalCellValue() {
    return totalCellValue;
  }

  public HRAP getMinCorner() {
    return minCorner;
  }

  public HRAP getMaxCorner() {
    return maxCorner;
  }
}
