package hms.task;

import hms.model.ElementLocation;
import hms.model.project.ElementType;

import java.util.Set;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Geometry source for reach elements.
 */
class ReachLineSource extends GeometryExportTask
{
  /**
   * Supported reach line geometries
   */
  private static final Set<String> lineTypes =
          Set.of("LineString", "MultiLineString");

  ReachLineSource(LayerTaskBuilder builder)
  {
    super(builder);
  }

  /**
   * Retrieve a reach geometry
   *
   * @param name Reach name
   * @return Line or multiline geometry
   */
  @Override
  Geometry geometryFor(String name)
  {
    // A stored reach geometry takes priority over the element's endpoints.
    final var geometries = basin.getMapProperties();
    Geometry geometry = geometries.getGeometry(name, ElementType.REACH);
    if (null != geometry)
    {
      return geometry;
    }
    // Fall back to a straight line between the element's two location points.
    final var factory = new GeometryFactory();

    final var element = basin.findElementByName(name);
    if (null == element)
    {
      // An unknown name yields an empty one-dimensional geometry rather than null, so callers need
      // no null check.
      return factory.createEmpty(1) /* line */;
    }
    ElementLocation loc = element.getLocation();
    // Two-point line from the element's from and to coordinates.
    return factory.
            createLineString(new Coordinate[]
              {
                new Coordinate(loc.getFromCanvasX(), loc.getFromCanvasY()),
                new Coordinate(loc.getCanvasX(), loc.getCanvasY())});
  }

  /**
   * Get the reach provider factory
   */
  @Override
  hms.basin.morphometry.ReachProviderFactory getGeometryTable()
  {
    return hms.basin.morphometry.ReachStore.of(basin);
  }

  /**
   * @return {@link ElementType#REACH}
   */
  @Override
  ElementType getProjectSource()
  {
    return ElementType.REACH;
  }

  /**
   * @return {@code "LineString"}, {@code "MultiLineString"}
   */
  @Override
  Set<String> allowedGeometryTypes()
  {
    return lineTypes;
  }

}
