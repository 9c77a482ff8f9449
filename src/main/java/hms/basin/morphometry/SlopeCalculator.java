/*
 * Computes the average basin slope on a row-major grid from elevation and flow-direction rasters.
 * For each masked cell whose downstream neighbour is also masked, the cell's slope is the absolute
 * elevation difference between the two cells divided by the step length. The result is the plain
 * mean of these cell slopes. downstreamIndex and stepLength decode the same direction codes and
 * must stay consistent with each other.
 */
package hms.basin.morphometry;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Length;

import hms.grid.GridDefinition;
import hms.Strings;

public class SlopeCalculator {

  private final GridDefinition gridDefinition;

  private final double cellWidth;
  private final double cellHeight;
  private final double diagonal;
  private final int columns;
  private final int rows;

  private final byte[] mask;
  private final float[] elevation;
  private final byte[] flowDirection;

  SlopeCalculator(SlopeCalculatorBuilder builder) {
    gridDefinition = builder.gridDefinition;
    mask = builder.mask;
    flowDirection = builder.flowDirection;
    elevation = builder.elevation;
    cellWidth = gridDefinition.getCellWidth();
    cellHeight = gridDefinition.getCellHeight();
    columns = gridDefinition.getColumns();
    rows = gridDefinition.getRows();

    // This is the diagonal step; 30 by 30 cells give about 42.43.
    diagonal = Math.sqrt(Math.pow(cellWidth, 2) + Math.pow(cellHeight, 2));
  }

  public static SlopeCalculatorBuilder builder() {
    return new SlopeCalculatorBuilder();
  }

  public BasinSlope computeSlope() {

    double slopeSum = 0.0;
    int count = 0;
    // Every cell is visited. Both the cell and its downstream cell have to be in the mask.
    for (int i = 0; i < mask.length; i++) {

      // Any nonzero mask byte counts as inside.
      if (mask[i] == 0) {
        continue;
      }

      final int next = downstreamIndex(i);

      // Unknown direction codes return -1 from downstreamIndex, so the zero step length they would
      // get is never used as a divisor here.
      if (next != -1 && mask[next] != 0) {

        double distance = Math.abs(stepLength(i));
        // Example: elevations of 105 and 102 with code 1 on 30-wide cells give 3 / 30 = 0.1. A NaN
        // elevation makes the whole mean NaN.
        double slope = Math.abs((elevation[i] - elevation[next])) / distance;

        slopeSum += slope;
        count++;
      }
    }

    double basinSlope;
    // When no cell pair qualifies, as with an empty mask, the result is NaN instead of a division
    // by zero.
    if (count == 0) {
      basinSlope = Double.NaN;
    } else {
      basinSlope = slopeSum / count;
    }

    Unit<Length> horizontal = Strings.toLengthUnit(gridDefinition.getCrs());
    // Dividing the horizontal length unit by itself gives a dimensionless unit tied to the grid's
    // horizontal unit.
    Unit<Dimensionless> dimensionless = horizontal.divide(horizontal).asType(Dimensionless.class);
    return BasinSlope.of(basinSlope, dimensionless);
  }

  /**
   * Returns the step distance for the cell's code; codes outside 1 to 8 give 0.
   */
  private double stepLength(int i) {

    /*
     * Direction codes: 1 and 5 step along a row, 3 and 7 step across rows,
     * the even codes step diagonally.
     */
    double step;
    switch (flowDirection[i]) {

      case (byte) 3:
      case (byte) 7:
        step = cellHeight;
        break;

      case (byte) 1:
      case (byte) 5:
        step = cellWidth;
        break;

      case (byte) 2:
      case (byte) 4:
      case (byte) 6:
      case (byte) 8:
        step = diagonal;
        break;

      default:
        step = 0.0;
    }
    return step;
  }

  /**
   * The row is id / columns and the column is id % columns. With 5 columns and 4 rows, cell 7 maps
   * through codes 1 to 8 to cells 8, 3, 2, 1, 6, 11, 12 and 13. A step off any edge returns -1
   * before a neighbour index is formed.
   */
  private int downstreamIndex(int id) {

    int next;
    /*
     * Direction codes: 1 next column, 3 previous row, 5 previous column,
     * 7 next row; the even codes are the diagonals in between.
     * Returns -1 when the step leaves the grid.
     */
    switch (flowDirection[id]) {

      case (byte) 1:
        if (id % columns == columns - 1) {
          next = -1;
        } else {
          next = id + 1;
        }
        break;
      case (byte) 2:
        if (id % columns == columns - 1 || id < columns) {
          next = -1;
        } else {
          next = id - columns + 1;
        }
        break;
      case (byte) 3:
        if (id < columns) {
          next = -1;
        } else {
          next = id - columns;
        }
        break;
      case (byte) 4:
        if (id % columns != 0 && id >= columns) {
          next = id - columns - 1;
        } else {
          next = -1;
        }
        break;
      case (byte) 5:
        if (id % columns == 0) {
          next = -1;
        } else {
          next = id - 1;
        }
        break;
      case (byte) 6:
        if (id % columns != 0 && id / columns < rows - 1) {
          next = id + columns - 1;
        } else {
          next = -1;
        }
        break;
      case (byte) 7:
        if (id / columns >= rows - 1) {
          next = -1;
        } else {
          next = id + columns;
        }
        break;
      case (byte) 8:
        if (id % columns == columns - 1 || id / columns >= rows - 1) {
          next = -1;
        } else {
          next = id + columns + 1;
        }
        break;
      default:
        next = -1;
    }
    return next;
  }
}
