/*
 * Computes basin relief on a row-major grid. It collects masked cells that touch the basin edge or
 * the grid edge, takes the highest elevation among them, and subtracts the base value supplied as
 * noData. The length unit comes from the grid's CRS string.
 */
package hms.basin.morphometry;

import java.util.ArrayList;
import java.util.List;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import hms.grid.GridDefinition;
import hms.Strings;

public class ReliefCalculator {

  private final byte[] mask;
  private final float[] elevation;
  private final Unit<Length> unit;
  private final int columns;
  private final int rows;
  private final float noData;

  ReliefCalculator(ReliefBuilder builder) {
    GridDefinition gridDefinition = builder.gridDefinition;
    unit = Strings.toLengthUnit(gridDefinition.getCrs());
    mask = builder.mask;
    elevation = builder.elevation;
    noData = builder.noData;
    columns = gridDefinition.getColumns();
    rows = gridDefinition.getRows();
  }

  public static ReliefBuilder builder() {
    return new ReliefBuilder();
  }

  public BasinRelief computeRelief() {

    // Holds the indexes of boundary cells; the else-if chain adds each cell at most once.
    List<Integer> boundaryIndex = new ArrayList<>();

    for (int i = 0; i < mask.length; i++) {

      // A cell with mask value 1 is a boundary cell when any of its eight neighbours, tried in
      // turn starting with the next column, is off the grid or has mask 0. Only the value 1 counts
      // as inside here, while SlopeCalculator accepts any nonzero byte. The edge tests
      // short-circuit before each lookup, so no index leaves the grid. Example with 4 columns:
      // cell 5 with mask[2] equal to 0 is caught by the second test.
      if (mask[i] == (byte) 1 && (i % columns == columns - 1 || mask[i + 1] == (byte) 0)) {
        boundaryIndex.add(i);
      } else if (mask[i] == (byte) 1
          && (i % columns == columns - 1 || i < columns || mask[i - columns + 1] == (byte) 0)) {
        boundaryIndex.add(i);
      } else if (mask[i] == (byte) 1 && (i < columns || mask[i - columns] == (byte) 0)) {
        boundaryIndex.add(i);
      } else if (mask[i] == (byte) 1
          && (i % columns == 0 || i < columns || mask[i - columns - 1] == (byte) 0)) {
        boundaryIndex.add(i);
      } else if (mask[i] == (byte) 1 && (i % columns == 0 || mask[i - 1] == (byte) 0)) {
        boundaryIndex.add(i);
      } else if (mask[i] == (byte) 1
          && (i % columns == 0 || i / columns >= rows - 1 || mask[i + columns - 1] == (byte) 0)) {
        boundaryIndex.add(i);
      } else if (mask[i] == (byte) 1 && (i / columns >= rows - 1 || mask[i + columns] == (byte) 0)) {
        boundaryIndex.add(i);
      } else if (mask[i] == (byte) 1
          && (i % columns == columns - 1
              || i / columns >= rows - 1
              || mask[i + columns + 1] == (byte) 0)) {
        boundaryIndex.add(i);
      }
    }

    // Starts below any elevation, so boundary elevations that are all negative give their maximum.
    double maxElevation = Double.NEGATIVE_INFINITY;

    // NaN elevations fail the comparison and never become the maximum.
    for (Integer i : boundaryIndex) {
      if (elevation[i] > maxElevation) {
        maxElevation = elevation[i];
      }
    }

    double relief = Double.NaN;

    // With one boundary cell or none, the relief stays NaN.
    if (boundaryIndex.size() > 1) {
      // The noData value is subtracted here as the base of the relief; SubbasinSource passes the
      // elevation next to the outlet. For example, a boundary maximum of 250 and noData of 10 give
      // a relief of 240.
      relief = maxElevation - noData;
    }

    return BasinRelief.create(relief, unit);
  }
}
