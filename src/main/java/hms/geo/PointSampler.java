package hms.geo;

import hms.data.io.DatasetReader;
import app.raster.io.RasterSource;
import hms.geo.transform.CoordinateTransform;
import hms.model.basin.BasinModel2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Puntal;
import org.locationtech.jts.operation.distance.DistanceOp;

/**
 * Turns the point features of a dataset into break points of the basin. Only points inside the
 * basin's grid are kept, and each can optionally be moved to the nearest grid cell whose value is
 * 1.
 */
public class PointSampler {
  private static final Logger logger = Logger.getLogger(PointSampler.class.getName());

  private final BasinModel2 basin;
  private final String layerName;
  private final AtomicBoolean cancelled;
  /**
   * This is read only when sampling runs, so set it before calling writePoints.
   */
  private boolean snapToNearest;
  private final PropertyChangeSupport changeSupport;
  private final AtomicInteger processedCount;

  public PointSampler(BasinModel2 basin, String layerName, AtomicBoolean cancelled) {
    this.basin = basin;
    this.layerName = layerName;
    this.cancelled = cancelled;
    changeSupport = new PropertyChangeSupport(this);
    processedCount = new AtomicInteger();
  }

  public void setSnapToNearest(final boolean value) {
    this.snapToNearest = value;
  }

  /** Adds a break point at each sampled point, reporting progress as it goes. */
  public void writePoints() {
    var spatialProps = basin.getSpatialProperties();
    processedCount.set(0);
    var points = findInteriorPoints();
    // Progress is the count done as a percentage of this total, e.g. 3 of 4 gives 75. An empty
    // list fires no event, so there is no division by zero.
    var total = points.size();

    // Points already added stay in place when cancellation stops the loop.
    for (Point pt : points) {
      if (cancelled.get()) break; // Exit early if cancelled

      // Add the station to the map.
      var stationName = spatialProps.uniqueBreakPointName("");
      spatialProps.addBreakPoint(stationName, "", pt.getX(), pt.getY());

      // Update the progress.
      changeSupport.firePropertyChange(
          "progress", null, (int) (processedCount.incrementAndGet() / (float) total * 100.0f));
    }
  }

  private List<Point> findInteriorPoints() {
    var appPrj = basin.getSpatialProperties().getCoordinateSystem();

    // Point geometries of the layer are split into single points.
    final var layer = DatasetReader.builder().path(layerName).build();
    var layerPrj = layer.getProjection();
    var geometry = layer.getGeometries();

    final var puntals = new ArrayList<Geometry>();
    // Only point and multipoint geometries are kept. A multipoint adds one entry per member, and
    // every other geometry type is dropped.
    for (Geometry geom : geometry) {
      if (geom instanceof Puntal) {
        var count = geom.getNumGeometries();
        for (int i = 0; i < count; i++) {
          puntals.add(geom.getGeometryN(i));
        }
      }
    }

    // Transform the points into the application CRS and compute the interior point of each
    // geometry.
    final List<Point> inPoints = new ArrayList<>();
    try (final var layerTransform =
        CoordinateTransform.builder().from(layerPrj).to(appPrj).build()) {
      for (var pt : puntals) {
        var g1 = layerTransform.transform(pt);
        // The interior point of a point is the point itself, so this keeps its transformed
        // location.
        inPoints.add(g1.getInteriorPoint());
      }
    }
    // At this point, inPoints contains points in the application CRS.
    // Filter interior points to polygon/grid bound.
    final var extent = basin.getMapProperties();
    var grd = extent.getTerrainFilePath();

    try (final var rs = RasterSource.open(grd)) {
      var gd = rs.getGrid();
      var gen = gd.getEnvelope();
      var gf = new GeometryFactory();
      // The grid envelope is a rectangle in the grid's CRS. It is transformed below so that both
      // sides of the containment test share the application CRS.
      var poly = gf.toGeometry(gen);

      // Transform poly's coordinates into the application's CS.
      var boundPoly = new ArrayList<Point>();

      try (final var boundTransform =
          CoordinateTransform.builder().from(gd.getCrs()).to(appPrj).build()) {
        var g1 = boundTransform.transform(poly);

        for (Point point : inPoints) {
          // JTS contains excludes the boundary, so a point lying exactly on the grid edge is
          // dropped.
          if (g1.contains(point)) boundPoly.add(point.getInteriorPoint());
        }
      }
      // boundPoly contains points within the selected grid's perimeter.

      // Optionally shift points to their nearest cell center.
      if (!snapToNearest) return boundPoly;
      // Cancellation is checked here only on the snapping path, because unsnapped results have
      // already been returned.
      if (cancelled.get()) {
        return Collections.emptyList();
      }

      // Examine all cells in the grid and create a list of the centers (points).
      var cellCenters = new ArrayList<Point>();
      var gridCellCount = gd.getCellCount();

      try (final var cellTransform =
          CoordinateTransform.builder().from(gd.getCrs()).to(appPrj).build()) {
        for (int i = 0; i < gridCellCount; ++i) {
          // Skip cell if it contains anything but a 1.
          if (rs.valueAt(i) != 1.0f) continue;

          var cc = gd.getCellCenter(i);
          var cellCenter = gf.createPoint(new Coordinate(cc[0], cc[1]));
          cellCenters.add(cellTransform.transform(cellCenter).getInteriorPoint());
        }
      }

      // Nearest to each bPoint is the target station location.
      var stations = new ArrayList<Point>();

      // Each point is compared with every candidate cell. Strict less-than keeps the first center
      // on ties, and several points may snap to the same center, which gives duplicate stations.
      for (var bPoint : boundPoly) {
        var nearest = (Point) null;
        var distance = Double.MAX_VALUE;

        for (var center : cellCenters) {
          var center2BPointD = DistanceOp.distance(bPoint, center);

          if (center2BPointD < distance) {
            nearest = center;
            distance = center2BPointD;
          }
        }

        // If no cell equals 1, every point is dropped and the result is empty.
        if (nearest != null) {
          stations.add(nearest);
        }
      }

      return stations;
    } catch (Exception e) {
      logger.log(Level.SEVERE, e, e::getMessage);
      return Collections.emptyList();
    }
  }

  public void addPropertyChangeListener(final PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }
}
