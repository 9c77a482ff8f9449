/*
 * Finds the elevation-grid cell under a geometry's centroid and returns that centroid as a 3D
 * point, with the cell's elevation as Z. The builder supplies the grid layout, the row-major
 * elevation array and the geometry, and getCentroidPoint combines them on each call.
 */
package hms.basin.morphometry;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import hms.grid.GridDefinition;

public class CentroidElevation {

  private final GridDefinition gridDefinition;

  private final float[] elevation;

  private final Geometry geometry;

  private final String unitName;

  CentroidElevation(CentroidElevationBuilder builder) {
    gridDefinition = builder.gridDefinition;
    elevation = builder.elevation;
    geometry = builder.geometry;
    unitName = builder.unitName;
  }

  public static CentroidElevationBuilder builder() {
    return new CentroidElevationBuilder();
  }

  public Geometry getCentroidPoint() {
    // CHECKSTYLE:OFF
    double gridOriginX = gridDefinition.getOriginX();
    double gridOriginY = gridDefinition.getOriginY();
    double gridCellWidth = gridDefinition.getCellWidth();
    double gridCellHeight = gridDefinition.getCellHeight();
    int gridColumns = gridDefinition.getColumns();

    Coordinate centroid = geometry.getCentroid().getCoordinate();
    double centroidCoordinateX = centroid.getX();
    double centroidCoordinateY = centroid.getY();

    // The row is the truncated (y - originY) / cellHeight and the column is the truncated (x -
    // originX) / cellWidth, flattened row-major. Example: origin (0, 0), 10 by 10 cells, 100
    // columns and centroid (35, 22) give row 2, column 3 and index 203.
    int elevationIndex =
        (int) ((centroidCoordinateY - gridOriginY) / gridCellHeight) * gridColumns
            + (int) ((centroidCoordinateX - gridOriginX) / gridCellWidth);

    // Nothing here checks that the centroid lies on the grid, so the index must fall inside the
    // elevation array or this lookup throws.
    double elevationValue = elevation[elevationIndex];

    Coordinate centroidCoordinate =
        new Coordinate(centroidCoordinateX, centroidCoordinateY, elevationValue);

    GeometryFactory geometryFactory = new GeometryFactory();
    return geometryFactory.createPoint(centroidCoordinate);
    // CHECKSTYLE:ON
  }
}
