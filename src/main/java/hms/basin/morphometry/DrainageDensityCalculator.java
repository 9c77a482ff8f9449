/*
 * Computes drainage density on a row-major raster: the length of the stream cells inside the basin
 * mask, divided by the area of the subbasin polygon. Each masked stream cell adds the length of
 * its step along its flow-direction code. downstreamIndex decides whether that step stays on the
 * grid and in the basin, and stepLength gives the distance. All four arrays share the same cell
 * index, so they must be laid out on the same grid.
 */
package hms.basin.morphometry;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Geometry;

import hms.grid.GridDefinition;
import hms.Strings;

public class DrainageDensityCalculator {

  private final GridDefinition gridDefinition;

  private final byte[] mask;
  private final byte[] streamBin;
  private final byte[] flowDirection;

  private final Geometry subbasin;

  private final double cellWidth;
  private final double cellHeight;
  /**
   * This is the diagonal step length; 30 by 30 cells give about 42.43.
   */
  private final double diagonal;
  private final int columns;
  private final int rows;

  DrainageDensityCalculator(DrainageDensityCalculatorBuilder builder) {
    gridDefinition = builder.gridDefinition;
    mask = builder.mask;
    streamBin = builder.streamBin;
    flowDirection = builder.flowDirection;
    subbasin = builder.subbasin;
    cellWidth = gridDefinition.getCellWidth();
    cellHeight = gridDefinition.getCellHeight();
    columns = gridDefinition.getColumns();
    rows = gridDefinition.getRows();

    diagonal = Math.sqrt(Math.pow(cellWidth, 2) + Math.pow(cellHeight, 2));
  }

  public static DrainageDensityCalculatorBuilder builder() {
    return new DrainageDensityCalculatorBuilder();
  }

  public DrainageDensity computeDensity() {

    double totalLength = 0.0;

    // Nonzero mask and streamBin bytes mark basin cells and stream cells; any nonzero value
    // counts.
    for (int i = 0; i < mask.length; i++) {
      int id = i;
      final int next = downstreamIndex(id);

      // A stream cell whose downstream neighbour is also in the basin adds its full step length.
      if (mask[id]
          != (byte) 0
          && streamBin[id]
          != (byte) 0
          && next
          != -1
          && mask[next]
          != (byte) 0) {
        totalLength = totalLength + Math.abs(stepLength(id));
      } else if (mask[id]
          != (byte) 0
          && streamBin[id]
          != (byte) 0
          && (next
          == -1 || mask[next]
          == (byte) 0)) {
        // A stream cell draining off the grid or out of the mask adds half its step. Example: a 30
        // by 30 cell with diagonal code 2 at the basin edge adds about 21.21. Cells with an
        // unknown code also land here, because their downstream index is -1, and they add 0.
        totalLength = totalLength + Math.abs(stepLength(id)) / 2;
      }
    }

    // The divisor is the polygon's area, not a count of masked cells. An area of 0 gives infinity,
    // or NaN when no stream length was found.
    double area = subbasin.getArea();

    double value = totalLength / area;

    Unit<Length> horizontal = Strings.toLengthUnit(gridDefinition.getCrs());
    // The horizontal unit divided by its square gives an inverse length, resolved from the grid's
    // CRS string.
    Unit<?> dimensionless = horizontal.divide(horizontal.pow(2));
    return DrainageDensity.of(value, dimensionless);
  }

  /**
   * Returns the step distance for the cell's code; codes outside 1 to 8 give 0.
   */
  private double stepLength(int id) {
    /*
     * Direction codes: 1 and 5 step along a row, 3 and 7 step across rows,
     * the even codes step diagonally.
     */
    double step;
    switch (flowDirection[id]) {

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
   * The row is id / columns and the column is id % columns. Example with 5 columns and 4 rows:
   * cell 7 (row 1, column 2) maps through codes 1 to 8 to cells 8, 3, 2, 1, 6, 11, 12 and 13.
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
        // The edge tests run before any neighbour index is formed, so a step off an edge returns
        // -1 instead of wrapping into another row.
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
