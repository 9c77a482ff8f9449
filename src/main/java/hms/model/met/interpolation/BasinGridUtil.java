/*
 * Chooses where meteorological interpolation is sampled for a set of basins: either one coordinate
 * per basin or a regular grid. resolveParams asks allPointBased, which is built on isPointOnly,
 * which branch applies. The grid branch walks the basins, grows an envelope when the first basin's
 * partial envelope is empty, and collects per-basin cell sizes. buildGridParams then picks the
 * most frequent GridResolution and snaps the envelope outward to whole cells. Depending on the
 * discretization type, cell sizes come from a vector dataset, a structured discretization or an
 * HDF boundary record.
 */
package hms.model.met.interpolation;

import hdf.object.Attribute;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.h5.H5File;

import hms.geo.GeometryConverter;
import hms.basin.sqlite.CellReader;
import hms.basin.sqlite.SqliteSubbasinLoader;
import hms.data.io.DatasetReader;
import hms.geo.transform.CoordinateTransform;
import hms.geo.GeometryUtil;
import hms.Strings;
import hms.geometry.BoundaryRecord;
import hms.geometry.hdf.GeometryReader;
import hms.grid.GridDefinition;
import hms.grid.GridSpecBuilder;
import hms.interpolation.GridPointsBuilder;
import hms.interpolation.IrregularPointsBuilder;
import hms.interpolation.InterpolationPoints;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.discretization.StructuredDiscretization;
import hms.model.met.MetComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

public class BasinGridUtil {

  private BasinGridUtil() {
    // private constructor for utility class.
  }

  /**
   * Derives the appropriate interpolation sample set for the given basins.
   * @param stations Input basins with point interpolation classes. Not null.
   * @return If all basins are point based, the locations or geometry centroids of these basins, otherwise a grid
   * based on the most common resolution of the gridded basins.
   */
  public static InterpolationPoints resolveParams(final List<? extends MetComponent> stations) {
    // allPointBased is true when no basin passes isPointOnly, including for an empty list, so that
    // case gets one sample per basin; otherwise a grid is built.
    if (allPointBased(stations)) {
      return centroidParams(stations);
    } else {
      return pointParams(stations);
    }
  }

  /**
   * Builds a regular grid sample set from gridFromBasins; resolveParams reaches this only when at
   * least one basin passes isPointOnly.
   */
  private static InterpolationPoints pointParams(final List<? extends MetComponent> stations) {
    return new GridPointsBuilder().setGrid(gridFromBasins(stations)).build();
  }

  private static InterpolationPoints centroidParams(final List<? extends MetComponent> stations) {
    final List<Coordinate> sampleLocations = new ArrayList<>();
    for (final MetComponent basin : stations) {
      // Without a basin-model coordinate system the basin's longitude and latitude are used,
      // otherwise the centroid of its geometry; MetInterpolation.validate reports basins missing
      // whichever of these is needed.
      if (basin.getBasin().getBasinModel().getSpatialProperties().getCoordinateSystem() == null) {
        sampleLocations.add(new Coordinate(
            basin.getBasin().getLongitude().getValue(),
            basin.getBasin().getLatitude().getValue()));
      } else {
        final Point centroid = basin.getBasin().getGeometry().getCentroid();
        sampleLocations.add(new Coordinate(centroid.getX(), centroid.getY()));
      }
    }
    return new IrregularPointsBuilder().setCoordinates(sampleLocations).build();
  }

  private static GridDefinition gridFromBasins(final List<? extends MetComponent> stations) {
    // A null or empty list yields no grid definition.
    if (stations == null || stations.isEmpty()) {
      return null;
    }
    final List<GridResolution> resolutions = new ArrayList<>();
    final Envelope bounds;
    // The first basin's coordinate system and partial envelope stand for all basins; a null or
    // empty datum leaves xform null, so station geometries are used untransformed.
    final String destinationDatum = stations.get(0).getBasin().getBasinModel().getSpatialProperties().getCoordinateSystem();
    bounds = stations.get(0).getBasin().getBasinModel().getSpatialProperties().getPartialEnvelope();
    // The envelope is grown from station geometries only when it starts out null (empty); a
    // non-empty partial envelope is used as given.
    final boolean createEnvelope = bounds.isNull();
    CoordinateTransform xform = null;

    if (destinationDatum != null && !destinationDatum.isEmpty()) {
      xform = CoordinateTransform.instance().to(destinationDatum).fromDefault().build();
    }

    for (final MetComponent met : stations) {
      final Subbasin basin = (Subbasin) met.getElement();
      // Only basins for which isPointOnly is true contribute bounds and cell sizes; the others are
      // skipped.
      if (isPointOnly(basin)) {
        if (createEnvelope) {
          expandEnvelope(bounds, xform, met);
        }
        collectResolutions(resolutions, basin);
      }
    }
    if (xform != null) {
      xform.close();
    }

    return buildGridParams(resolutions, destinationDatum, bounds);
  }

  /**
   * Appends at most one GridResolution for the basin. How dx, dy and the datum are found depends
   * on the discretization type, and nothing is added when dx stays null.
   */
  private static void collectResolutions(final List<GridResolution> resolutions, final Subbasin basin) {
    String datum = null;
    Double dx = null;
    Double dy = null;

    if (DiscretizationType.FILE_SPECIFIED.equals(basin.getDiscretization().getType())) {
      final String path = basin.getDiscretization().getPath();
      if (DatasetReader.isSupportedFile(path)) {
        final DatasetReader source = DatasetReader.builder()
            .setPath(path)
            .withLayerName("discretization")
            .setGroupName("subbasin")
            .withFilterValues(Collections.singleton(basin.getName()))
            .build();
        // Cells are treated as squares the size of the largest cell read for this basin name: a
        // largest cell of 250000 square units gives dx = dy = 500.
        double maxArea = Double.MIN_VALUE;
        for (final byte[] geom : source.read().values()) {
          maxArea = Math.max(maxArea, GeometryConverter.fromBytes(geom).getArea());
        }
        dx = Math.sqrt(maxArea);
        dy = dx;
        datum = source.getProjection();
      }
    } else if (DiscretizationType.STRUCTURED.equals(basin.getDiscretization().getType())) {
      dx = ((StructuredDiscretization) basin.getDiscretization()).getCellSize();
      dy = ((StructuredDiscretization) basin.getDiscretization()).getCellSize();
      datum = GeometryUtil.projectionName(((StructuredDiscretization) basin.getDiscretization()).getProjection());
    } else {
      // Any other type reads the basin's boundary record and the file's Projection attribute from
      // the HDF path; spacing is taken only when both were found.
      final BoundaryRecord boundary = GeometryReader.newBuilder()
          .setPath(basin.getDiscretization().getPath())
          .build().getBoundaryRecords().get(basin.getName());
      datum = readProjectionFromHdf(basin.getDiscretization().getPath());
      if (boundary != null && datum != null) {
        dx = boundary.getSpacingDx().value();
        dy = boundary.getSpacingDy().value();
      }
    }

    // If source is inapplicable or missing, it won't modify result.
    if (dx != null) {
      resolutions.add(new GridResolution(dx, dy, datum));
    }
  }

  /**
   * Returns the first element of the root group's Projection attribute (name matched ignoring
   * case) when it is non-empty, else null. Open or read failures are logged and give null, and the
   * finally block closes the file even after the early return.
   */
  private static String readProjectionFromHdf(final String path) {
    String spatialReference = null;
    FileFormat rootFile = null;
    try {
      rootFile = new H5File().createInstance(path, FileFormat.READ);
      // retrieve the root tree and attributes
      rootFile.open();
      final Group root = (Group) rootFile.get("/");
      for (final Attribute attr : (List<Attribute>) (List) root.getMetadata()) {
        if (attr.getName().equalsIgnoreCase("Projection")) {
          final String[] value = (String[]) attr.getValue();
          if (!value[0].isEmpty()) {
            return value[0];
          }
        }
      }
    } catch (final Exception exception) {
      Logger.getLogger(BasinGridUtil.class.getName())
          .log(Level.WARNING, "Unable to extract spatial reference from HDF file.");
    } finally {
      if (rootFile != null) {
        try {
          rootFile.close();
        } catch (final Exception exception) {
          Logger.getLogger(BasinGridUtil.class.getName())
              .log(Level.WARNING, "Unable to close HDF file.");
        }
      }
    }
    return spatialReference;
  }

  /**
   * Grows bounds in place with each station geometry of the subbasin, transformed to the
   * destination datum when xform is given; stations without a location or geometry are skipped.
   */
  private static void expandEnvelope(final Envelope bounds, final CoordinateTransform xform,
                                     final MetComponent met) {
    ((Subbasin) met.getElement()).getSubbasinList().forEach((station) -> {
      if (station.getLocation() == null || station.getLocation().getGeometry() == null) {
        return;
      }
      final Geometry geometry;
      if (xform == null) {
        geometry = station.getLocation().getGeometry();
      } else {
        geometry = xform.transform(station.getLocation().getGeometry());
      }
      bounds.expandToInclude(geometry.getEnvelopeInternal());
    });
  }

  private static GridDefinition buildGridParams(final List<GridResolution> resolutions,
                                                final String destinationDatum, Envelope bounds) {
    // An empty resolution list means no basin supplied a cell size, which is fatal here.
    if (resolutions.isEmpty() || bounds == null) {
      throw new IllegalStateException("Could not identify basin grid parameters.");
    }

    // A resolution without its own projection is assumed to be in the destination datum, so no
    // reprojection is done for it.
    GridResolution resolution = mostCommonResolution(resolutions);
    if (resolution.getProjection() == null) {
      resolution = new GridResolution(resolution.getCellWidth(), resolution.getCellHeight(), destinationDatum);
    }
    // isNativeCs is true when the resolution's projection differs from the destination datum. In
    // that case the envelope corners are reprojected into the resolution's projection, and the
    // near-grid-line rounding in floorToCell and ceilToCell is enabled.
    boolean isNativeCs = !Strings.sameProjection(resolution.getProjection(), destinationDatum);
    if (isNativeCs) {
      try (CoordinateTransform xform =
          CoordinateTransform.instance().from(destinationDatum).to(resolution.getProjection()).build()) {
        bounds = new Envelope(
            xform.transform(new Coordinate(bounds.getMinX(), bounds.getMinY())),
            xform.transform(new Coordinate(bounds.getMaxX(), bounds.getMaxY())));
      }
    }
    // These are cell indices, not coordinates. With 500-unit cells and x from 1234 to 5678, minx =
    // floor(2.468) = 2 and maxx = ceil(11.356) = 12, giving 10 columns and origin x 1000, so the
    // grid covers the envelope outward to whole cells.
    final double minx = floorToCell(bounds.getMinX(), resolution.getCellWidth(), isNativeCs);
    final double miny = floorToCell(bounds.getMinY(), resolution.getCellHeight(), isNativeCs);
    final double maxx = ceilToCell(bounds.getMaxX(), resolution.getCellWidth(), isNativeCs);
    final double maxy = ceilToCell(bounds.getMaxY(), resolution.getCellHeight(), isNativeCs);

    return new GridSpecBuilder()
        .setDx(resolution.getCellWidth())
        .setDy(resolution.getCellHeight())
        .setRows((int) (maxy - miny))
        .setColumns((int) (maxx - minx))
        .setOriginX(minx * resolution.getCellWidth())
        .setOriginY(miny * resolution.getCellHeight())
        .setName(resolution.getProjection()).build();
  }

  /**
   * Returns floor(length / cellLen) as a cell index. With isNative, a remainder within 1e-5 of
   * zero rounds instead, so a value on a grid line up to float noise keeps that line's index: for
   * -1500.0000001 and 500, floor would give -4 but rounding gives -3.
   */
  private static double floorToCell(final double length, final double cellLen, final boolean isNative) {
    double lenToCellCount;
    lenToCellCount = length / cellLen;
    final double remainder = length % cellLen;
    if (isNative && Math.abs(remainder) < 1e-5) {
      // If we are using native grid data and the remainder is near zero, then it's exactly on a grid line.
      lenToCellCount = Math.round(lenToCellCount);
    } else {
      lenToCellCount = Math.floor(lenToCellCount);
    }
    return lenToCellCount;
  }

  /**
   * Works like floorToCell but rounds up; with isNative, 1500.0000001 over 500-unit cells gives
   * index 3 instead of the 4 that ceil alone would give.
   */
  private static double ceilToCell(final double length, final double cellLen, final boolean isNative) {
    double lenToCellCount;
    lenToCellCount = length / cellLen;
    final double remainder = length % cellLen;
    if (isNative && Math.abs(remainder) < 1e-5) {
      // If we are using native grid data and the remainder is near zero, then it's exactly on a grid line.
      lenToCellCount = Math.round(lenToCellCount);
    } else {
      lenToCellCount = Math.ceil(lenToCellCount);
    }
    return lenToCellCount;
  }

  /**
   * Counts resolutions in a TreeMap ordered by compareTo, so resolutions with the same mean of
   * width and height and matching projections share one count (400 by 600 matches 500 by 500).
   * After every non-maximal key is dropped, firstKey returns the smallest mean cell size among the
   * ties: sizes 500, 500, 250 give 500, while 250 and 500 once each give 250.
   */
  private static GridResolution mostCommonResolution(final List<GridResolution> keyList) {
    final NavigableMap<GridResolution, Integer> frequencies = new TreeMap<>();
    keyList.forEach(key -> {
      if (frequencies.containsKey(key)) {
        frequencies.put(key, frequencies.get(key) + 1);
      } else {
        frequencies.put(key, 1);
      }
    });
    // highestFreq is empty only when keyList is empty.
    final Optional<Integer> highestFreq = frequencies.values().stream().max(Integer::compare);
    if (highestFreq.isEmpty()) {
      Logger.getLogger(BasinGridUtil.class.getName())
          .log(Level.WARNING, "Unable to find appropriate resolution for gridded interpolation.");
      return keyList.get(0);
    }
    final Integer max = highestFreq.get();
    keyList.forEach(item -> {
      if (!max.equals(frequencies.get(item))) {
        frequencies.remove(item);
      }
    });
    return frequencies.firstKey();
  }

  /**
   * Determines whether a list of basins represents exclusively point processes.
   * @param basins the basins to assess. Not null. May be empty.
   * @return false if any of the basins is gridded, true otherwise, including for an empty list.
   * @see #isPointOnly
   */
  public static boolean allPointBased(final List<? extends MetComponent> basins) {
    // Stops at the first basin for which isPointOnly is true and returns false; the result is true
    // only when no basin passes it, including for an empty list.
    boolean noneBasinsSeen = true;
    for (final MetComponent element : basins) {
      final Subbasin elt = (Subbasin) element.getElement();
      if (isPointOnly(elt)) {
        noneBasinsSeen = false;
        break;
      }
    }
    return noneBasinsSeen;
  }

  /**
   * Returns true for structured and unstructured discretizations and false for any other type
   * except file-specified ones. For file-specified ones it returns true unless the cell reader
   * built for the basin is a SqliteSubbasinLoader.
   */
  private static boolean isPointOnly(final Subbasin elt) {
    final boolean pointOnly;
    final DiscretizationType dtype = elt.getDiscretization().getType();
    if (DiscretizationType.STRUCTURED.equals(dtype) || DiscretizationType.UNSTRUCTURED.equals(dtype)) {
      pointOnly = false;
    } else if (DiscretizationType.FILE_SPECIFIED.equals(elt.getDiscretization().getType())) {
      final Object cells = CellReader.newBuilder()
          .setPath(elt.getDiscretization().getPath())
          .setVariableName("discretization")
          .setCellNames(new HashSet<>(Collections.singleton(elt.getName())))
          .build();
      pointOnly = cells instanceof SqliteSubbasinLoader;
    } else {
      pointOnly = true;
    }
    return !pointOnly;
  }
}
