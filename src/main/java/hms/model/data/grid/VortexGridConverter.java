package hms.model.data.grid;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.stringContainer;

import hms.grid.DoubleGrid;
import hms.grid.FloatGrid;
import hms.grid.GridDefinition;
import hms.util.NumberUtils;

import java.util.logging.Logger;

import mil.army.usace.hec.vortex.VortexGrid;

/**
 * Converts Vortex grid objects into HMS grid objects.
 */
final class VortexGridConverter {

  private static final Logger logger
      = Logger.getLogger(VortexGridConverter.class.getName());

  private VortexGridConverter() {
    // Prevent instantiation
  }

  /**
   * Converts a Vortex grid object into an HMS DoubleGrid object. Returns null
   * if the source grid is null.
   *
   * @param grid  a Vortex grid object
   * @return a DoubleGrid object or null
   */
  static DoubleGrid toGridData(VortexGrid grid) {
    if (grid == null) {
      return null;
    }
    GridDefinition geometry = toGridDefinition(grid);
    // The float cell values are widened to double for the DoubleGrid; the no-data value is passed
    // on unchanged.
    return DoubleGrid.builder()
        .setGrid(geometry)
        .setBands(1)
        .setNoDataValue(grid.noDataValue())
        .setData(NumberUtils.toDoubleArray(grid.data()))
        .build();
  }

  /**
   * Converts a Vortex grid object into an HMS FloatGrid object. Returns null
   * if the source grid is null.
   *
   * @param grid  a Vortex grid object
   * @return a FloatGrid object or null
   */
  static FloatGrid toFloatGridData(VortexGrid grid) {
    if (grid == null) {
      return null;
    }
    GridDefinition geometry = toGridDefinition(grid);
    // The no-data value is narrowed to float to match the float cell data, which is passed on
    // without widening.
    return FloatGrid.builder()
        .setGrid(geometry)
        .setBands(1)
        .setNoDataValue((float) grid.noDataValue())
        .setData(grid.data())
        .build();
  }

  /**
   * Converts the units of a Vortex grid object.
   *
   * @param grid        a VortexGrid object
   * @param unitSystem  the target unit system
   * @return a converted grid object
   */
  static VortexGrid convertUnits(VortexGrid grid, int unitSystem) {
    if (grid == null) {
      return null;
    }
    // If values are non-dimensional, don't attempt conversion
    stringContainer units = new stringContainer();
    units.string = grid.units();
    int unitId = HecDataConversion.getUnitSystem(units.string);
    // Empty, percent and "per ..." units are treated as dimensionless and returned as is, as is a
    // grid already in the target system.
    if (units.string.isEmpty()
        || units.string.equals("%")
        || units.string.toLowerCase().startsWith("per")
        || unitId == unitSystem) {
      return grid;
    }
    // If units are undefined, skip conversion
    if (unitId == 0) {
      return grid;
    }
    // Convert the grid data
    double[] values = NumberUtils.toDoubleArray(grid.data());
    // Converts values in place. The resulting unit name is read back from units.string below,
    // which is why a stringContainer is passed rather than a String.
    int status = HecDataConversion
        .convertUnits(values, values.length, unitId, unitSystem, units);
    // For failed unit conversions, return the grid without changes.
    if (status < 0) {
      logger.warning("Failed HecDataConversion.convertUnits");
      return grid;
    }
    float[] data = grid.data();
    for (int i = 0; i < values.length; i++) {
      if (data[i] == grid.noDataValue()) {
        values[i] = -3.4028234663852886E38;
      }
    }
    // The data is narrowed back to float, and the no-data value is set to -Float.MAX_VALUE
    // whatever the source grid used.
    return VortexGrid.toBuilder(grid)
        .units(units.string)
        .data(NumberUtils.toFloatArrayFromDoubles(values))
        .noDataValue(-3.4028234663852886E38)
        .build();
  }

  /**
   * Converts one value in place through a one-element array. The no-data value
   * -3.4028234663852886E38 (that is, -Float.MAX_VALUE) passes through unconverted, as does a value
   * already in the target unit system.
   */
  static double convertValue(double value, String units, int unitSystem) {
    if (value != -3.4028234663852886E38) {
      stringContainer unit = new stringContainer();
      unit.string = units;
      int unitId = HecDataConversion.getUnitSystem(unit.string);
      if (unitId != unitSystem) {
        double[] array = new double[1];
        array[0] = value;
        HecDataConversion.convertUnits(array, 1, unitId, unitSystem, unit);
        value = array[0];
      }
    }
    return value;
  }

  /**
   * Converts a Vortex grid object into an HMS GridDefinition object.
   *
   * @param grid  the Vortex grid object
   * @return a GridDefinition object
   */
  private static GridDefinition toGridDefinition(VortexGrid grid) {
    return GridDefinition.builder()
        .setOriginX(grid.originX())
        .setOriginY(grid.originY())
        .setDx(grid.dx())
        .setDy(grid.dy())
        .setColumns(grid.nx())
        .setRows(grid.ny())
        .setCrs(grid.wkt())
        .build();
  }

}
