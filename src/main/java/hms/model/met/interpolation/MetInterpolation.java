/*
 * Shared behaviour for a meteorological interpolation method. The implementer supplies the
 * InterpolationSettings holding its spec, the gage type and the series kind being interpolated.
 * The defaults register gage and bias-grid references with a data source, check the whole
 * configuration before a run, and pick the sink that interpolated values are written to. validate
 * uses BasinGridUtil to derive the sample points and checks them against the gages and against any
 * bias or terrain grid; each problem goes through MetModel.report, and most add to the returned
 * error count.
 */
package hms.model.met.interpolation;

import static hms.ErrorDestination.DISPLAYLIST;
import static hms.ErrorLevel.ERROR;
import static hms.ErrorLevel.WARNING;
import static hms.interpolation.AdjustmentType.BIAS;
import static hms.interpolation.AdjustmentType.LAPSE;
import static hms.interpolation.AdjustmentType.NONE;
import static hms.interpolation.InterpolationMethod.BILINEAR;

import hec.heclib.util.doubleArrayContainer;

import hms.geo.MathUtil;
import hms.geo.transform.CoordinateTransform;
import hms.grid.DoubleGrid;
import hms.grid.GridDefinition;
import app.raster.io.AbstractRaster;
import hms.interpolation.AdjustmentType;
import hms.interpolation.GageSet;
import hms.interpolation.GridPoints;
import hms.interpolation.InterpolationMethod;
import hms.interpolation.InterpolationPoints;
import hms.interpolation.BilinearInterpolator;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.grid.DataType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.util.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

public interface MetInterpolation {

  InterpolationSettings getSource();

  /**
   * The spec is held by getSource(), so addSpec and getSpec write and read the same settings
   * object.
   */
  default void addSpec(final MetStationData spec) {
    getSource().setConfig(spec);
  }

  default MetStationData getSpec() {
    return getSource().getConfig();
  }

  /**
   * True when at least one basin passes BasinGridUtil's isPointOnly test.
   */
  static boolean hasGriddablePoints(final List<? extends MetComponent> basins) {
    return !BasinGridUtil.allPointBased(basins);
  }

  /**
   * Each configured gage is referenced by name with this method's gage type; a bias adjustment
   * also references the bias grid as precipitation data.
   */
  default void addSourceData(final DataSource2 dataSource) {
    getSpec().getGages().forEach(station -> dataSource.addReference(
        new GageReference(dataSource, station.getName(), getDataSource())));
    if (BIAS.equals(getSpec().getAdjustmentMethod())) {
      dataSource.addReference(new GageReference(dataSource, getSpec().getBiasGrid(), DataType.PRECIPITATION));
    }
  }

  GageType getDataSource();

  /**
   * Validates this interpolation method.
   * @param model hydrologic model component
   * @param basins Basin elements to use for interpolation validation
   * @return number of validation errors seen
   */
  default int validate(final MetModel model, final List<? extends MetComponent> basins) {
    // Checks continue after failures, so one call reports every problem found. The count also
    // includes the entry index added by validateStation and one unreported error when no bias grid
    // is found.
    int errors = 0;
    InterpolationPoints params = null;
    final List<DataEntry> dataEntries;

    // A missing spec leaves dataEntries empty, so the station loops below do nothing, and each
    // later spec check is skipped through its getSpec() != null guard.
    if (getSpec() == null) {
      model.report(25501, new Object[0], ERROR, DISPLAYLIST);
      errors++;
      dataEntries = Collections.emptyList();
    } else {
      dataEntries = getSpec().getGageData();

      if (dataEntries.isEmpty()) {
        model.report(25502, new Object[0], ERROR, DISPLAYLIST);
        errors++;
      }

      // Bilinear interpolation needs at least three gages; the sample points resolved here are
      // reused by the adjustment check below instead of being built again.
      if (BILINEAR.equals(getSpec().getInterpolationMethod())) {
        if (dataEntries.size() < 3) {
          model.report(25517, new Object[]{dataEntries.size()}, ERROR, DISPLAYLIST);
          errors++;
        } else {
          params = BasinGridUtil.resolveParams(basins);
          String destinationProjection = resolveKey(basins, params);

          // Gage locations are built in the projection of the sample points so that both are
          // compared in one system.
          GageSet sampleLocations = getSpec().buildPoints(destinationProjection);
          if (!BilinearInterpolator.covers(params, sampleLocations)) {
            model.report(25518, new Object[0], ERROR, DISPLAYLIST);
            errors++;
          }
        }
      }
    }

    if (getSpec() != null && InterpolationMethod.UNSPECIFIED.equals(getSpec().getInterpolationMethod())) {
      model.report(25514, new Object[0], ERROR, DISPLAYLIST);
      errors++;
    }

    final SeriesKind variable = getVariable();
    if (getSpec() != null && LAPSE.equals(getSpec().getAdjustmentMethod()) &&
        (!SeriesKind.AIR_TEMPERATURE.equals(variable) && !SeriesKind.AIR_PRESSURE.equals(variable))) {
      model.report(25507, new Object[0], ERROR, DISPLAYLIST);
      errors++;
    }
    if (getSpec() != null && BIAS.equals(getSpec().getAdjustmentMethod()) &&
        !SeriesKind.INCREMENTAL_PRECIP.equals(variable)) {
      model.report(25508, new Object[0], ERROR, DISPLAYLIST);
      errors++;
    }
    if (getSpec() != null && LAPSE.equals(getSpec().getAdjustmentMethod()) &&
        !model.getRun().getBasinModel().getSpatialProperties().hasTerrain()) {
      model.report(25509, new Object[0], ERROR, DISPLAYLIST);
      errors++;
    }

    // Any adjustment other than NONE needs a grid, either the bias grid or the terrain, that
    // covers the sample points.
    if (getSpec() != null && !NONE.equals(getSpec().getAdjustmentMethod())) {
      if (params == null) {
        params = BasinGridUtil.resolveParams(basins);
      }
      final DoubleGrid grid;
      GridDefinition gridSpec = null;
      float[] values = null;
      String destinationProjection = resolveKey(basins, params);

      if (BIAS.equals(getSpec().getAdjustmentMethod())) {
        // The bias grid is requested for the envelope of the sample points; a null result counts
        // as one error.
        gridSpec = getSpec().getGrid(destinationProjection, params.getEnvelope());
        if (gridSpec == null) {
          errors++;
        } else {
          values = getSpec().getAdjustedValues(destinationProjection, params.getEnvelope());
        }
      } else {
        // Terrain comes from the first basin's basin model and is reprojected from its own CRS to
        // the destination projection; band 1 is then narrowed to floats to match the bias values.
        grid = loadGrid(ProjectDataRegistry.getSelection(
            basins.iterator().next().getBasin().getBasinModel().getSpatialProperties().getTerrain()));
        if (grid == null) {
          model.report(25509, new Object[0], ERROR, DISPLAYLIST);
          errors++;
        } else {
          final DoubleGrid resampled = CoordinateTransform.instance()
              .from(grid.getGrid().getCrs())
              .to(destinationProjection)
              .build()
              .apply(grid);
          gridSpec = resampled.getGrid();
          final double[] grid_values = resampled.getBand(1);
          values = new float[grid_values.length];
          for (int i = 0; i < grid_values.length; i++) {
            values[i] = (float) grid_values[i];
          }
        }
      }

      if (gridSpec != null && values != null) {
        if (!coversPoints(gridSpec.getEnvelope(), params, getSpec().buildPoints(destinationProjection),
            getSpec().getAdjustmentMethod())) {
          model.report(25512, new Object[0], ERROR, DISPLAYLIST);
          errors++;
        } else {
          // Each sample point is looked up in the adjustment grid, and points over missing cells
          // are warned about. At most 10 warnings are issued, though the loop still visits every
          // point.
          int warningCount = 0;
          for (int i = 0; i < params.size(); i++) {
            double x = params.getX(i);
            double y = params.getY(i);

            if (warningCount < 10 && FileUtil.isMissingValue(values[gridSpec.indexOf(x, y)])) {
              warningCount++;
              String source = BIAS.equals(getSpec().getAdjustmentMethod()) ? "bias" : "terrain";
              model.report(25513, new Object[]{x, y, getSpec().getAdjustmentMethod(), source}, WARNING, DISPLAYLIST);
            }
          }
        }
      }
    }

    // getSpec() is non-null here, because dataEntries is non-empty only when a spec exists.
    for (final DataEntry dataEntry : dataEntries) {
      errors = validateStation(model, errors, getSpec().getGageType(), dataEntry);
    }

    // The stations whose every retrieved value is missing.
    final List<DataEntry> missingStation = new ArrayList<>(dataEntries);
    // removeAll relies on DataEntry equality; stations kept by filterWithData are removed, leaving
    // those without any valid value.
    missingStation.removeAll(filterWithData(model, dataEntries));
    if (!missingStation.isEmpty()) {
      // In warning-only mode such stations are warned about and not counted.
      if (!model.isWarningOnly()) {
        for (final DataEntry station : missingStation) {
          model.report(25515, new Object[]{station.getName()}, ERROR, DISPLAYLIST);
          errors++;
        }
      } else {
        for (final DataEntry station : missingStation) {
          model.report(25516, new Object[]{station.getName()}, WARNING, DISPLAYLIST);
        }
      }
    }

    // Each basin must have what BasinGridUtil's centroidParams reads: longitude and latitude when
    // there is no coordinate system, otherwise a geometry.
    for (final MetComponent basin : basins) {
      final BasinElement2 basinElement = basin.getBasin();
      if (basinElement.getBasinModel().getSpatialProperties().getCoordinateSystem() == null) {
        if (FileUtil.isMissingValue(basinElement.getLongitude().getValue()) ||
            FileUtil.isMissingValue(basinElement.getLatitude().getValue())) {
          model.report(25510, new Object[]{basinElement.getName()}, ERROR, DISPLAYLIST);
          errors++;
        }
      } else {
        if (basinElement.getGeometry() == null) {
          model.report(25511, new Object[]{basinElement.getName()}, ERROR, DISPLAYLIST);
          errors++;
        }
      }
    }

    return errors;
  }

  /**
   * Grid sample points carry their own CRS; otherwise the first basin's coordinate system is used,
   * which may be null.
   */
  private String resolveKey(List<? extends MetComponent> basins, InterpolationPoints params) {
    String destinationProjection;
    if (params instanceof GridPoints) {
      destinationProjection = ((GridPoints) params).getGrid().getCrs();
    } else {
      destinationProjection = basins.get(0).getBasin().getBasinModel().getSpatialProperties().getCoordinateSystem();
    }
    return destinationProjection;
  }

  /**
   * Returns, in input order, the entries with at least one non-missing value over the run window
   * at the spec's DSS interval. An entry whose read gives a null or empty array is kept too, so a
   * station is dropped only when every value read is missing.
   */
  default List<DataEntry> filterWithData(final MetModel model, final List<DataEntry> entries) {
    final List<DataEntry> orderedList = new ArrayList<>();
    for (final DataEntry station : entries) {
      final doubleArrayContainer flowSeries = new doubleArrayContainer();
      station.getView().readValuesByName(model.getRun().getStart().getLocalDateTime(),
          model.getRun().getEnd().getLocalDateTime(),
          model.getRun().getInterval(),
          station.getSourceFile(),
          getSpec().getDssInterval(),
          flowSeries);
      if (flowSeries.array != null && flowSeries.array.length > 0) {
        for (int i = 0; i < flowSeries.array.length; i++) {
          if (!FileUtil.isMissingValue(flowSeries.array[i])) {
            orderedList.add(station);
            break;
          }
        }
      } else {
        orderedList.add(station);
      }
    }
    return orderedList;
  }

  /**
   * Opens the raster at the selection's path. A null selection, or an IOException (which is
   * logged), yields null, which validate reports as missing terrain.
   */
  static DoubleGrid loadGrid(final MathUtil source) {
    DoubleGrid grid = null;
    if (source != null) {
      final String filePath = source.getPath();
      try (AbstractRaster raster = AbstractRaster.open(filePath)) {
        grid = raster.toDoubleCoverage();
      } catch (final IOException e) {
        Logger.getLogger(InterpolationSettings.class.getName()).log(Level.SEVERE, e, e::getMessage);
      }
    }
    return grid;
  }

  /**
   * Gage locations are tested only for a bias adjustment, while every sample point must lie within
   * the grid envelope for any adjustment; each loop stops at its first miss.
   */
  static boolean coversPoints(final Envelope grid, final InterpolationPoints params,
                              final GageSet sampleLocations, final AdjustmentType adjustment) {
    boolean allCovered = true;
    for (int i = 0; i < sampleLocations.size(); i++) {
      if (BIAS.equals(adjustment) && !grid.contains(sampleLocations.getLocation(i))) {
        allCovered = false;
        break;
      }
    }

    for (int i = 0; i < params.size(); i++) {
      if (!grid.contains(new Coordinate(params.getX(i), params.getY(i)))) {
        allCovered = false;
        break;
      }
    }
    return allCovered;
  }

  /**
   * Returns the running error count plus this entry's errors; a positive index is added as is, so
   * an index of 3 adds 3, not 1.
   */
  private int validateStation(final MetModel model, int errors, final GageType sourceType, final DataEntry dataEntry) {
    final int index = dataEntry.getIndex();
    if (index > 0) {
      model.report(25503, new Object[]{ dataEntry.getName() }, ERROR, DISPLAYLIST);
      errors += index;
    }

    // The gage type check is skipped when the spec names no gage type.
    if (sourceType != null && !sourceType.equals(dataEntry.getGageType())) {
      model.report(25504, new Object[]{ dataEntry.getName(), dataEntry.getGageType(), sourceType }, ERROR, DISPLAYLIST);
      errors++;
    }

    // An entry needs both a window start and a window end; either one missing counts as one error.
    if (FileUtil.isMissingValue(dataEntry.getWindowStart().getDegrees()) ||
        FileUtil.isMissingValue(dataEntry.getWindowEnd().getDegrees())) {
      model.report(25505, new Object[]{ dataEntry.getName() }, ERROR, DISPLAYLIST);
      errors++;
    }

    // With a lapse adjustment, an entry whose quantity is set (not missing) is an error.
    if (LAPSE.equals(getSpec().getAdjustmentMethod()) && !FileUtil.isMissingValue(dataEntry.getQuantity().value())) {
      model.report(25506, new Object[]{ dataEntry.getName() }, ERROR, DISPLAYLIST);
      errors++;
    }

    return errors;
  }

  SeriesKind getVariable();

  default String getDssPath() {
    return "///" + dssVariableName(getVariable()) + "/*/*/INTERP/";
  }

  private static String dssVariableName(final SeriesKind variable) {
    return switch (variable) {
      case INCREMENTAL_PRECIP -> "PRECIPITATION";
      case AIR_TEMPERATURE -> "TEMPERATURE";
      case REFERENCE_ET -> "EVAPOTRANSPIRATION";
      case WIND_SPEED -> "WINDSPEED";
      case DEW_POINT_TEMPERATURE -> "DEW POINT TEMPERATURE";
      case SHORT_WAVE_RADIATION -> "RADIATION-SHORT";
      case LONG_WAVE_RADIATION -> "RADIATION-LONG";
      case AIR_PRESSURE -> "PRESSURE";
      case HUMIDITY -> "HUMIDITY";
      default -> null;
    };
  }

  /**
   * Creates a GriddedSink for the given basins: a per-basin adapter if the basins are all point based, otherwise a
   * MissingStationSink for this method's DSS path.
   * @param stations List of the basins to create the GriddedSink for. Not null.
   * @param function Converts a basin to a ValueListener. Not Null.
   * @return GriddedSink for the given basins.
   */
  default <T extends MetComponent> GriddedSink createSource(final List<T> stations,
                                                            final Function<? super T, ValueListener> function) {
    // If every basin is point based, a StationForcingAdapter writes the i-th value of each time
    // step to the i-th basin's listener. Otherwise values go to a GriddedDssWriter that uses the
    // first basin's met model DSS path and this method's pathname.
    if (BasinGridUtil.allPointBased(stations)) {
      return new StationForcingAdapter<>(stations, function);
    }
    String defaultSpec = "";
    if (!stations.isEmpty()) {
      defaultSpec = stations.get(0).getMetModel().getDssPath();
    }
    return new GriddedDssWriter(getSpec().getDataType(), defaultSpec, getDssPath());
  }
}
