/*
 * Places the junctions, reaches and subbasins of a basin model on the canvas from their
 * geometries. When the terrain path names an existing file, each junction moves to whichever end
 * of its reach has the higher DEM value. Each reach then gets that higher end as its from point
 * and the other end as its position. Otherwise each junction moves to the reach end nearer its
 * current position, and every reach runs from its last coordinate to its first. In every case
 * subbasins are placed at their geometry centroids afterwards.
 */
package hms.basin.network;

import hms.grid.GridDefinition;
import app.raster.io.RasterSource;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.project.ElementType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

public class NetworkOrienter {

    private static final Logger logger = Logger.getLogger(NetworkOrienter.class.getName());

    private NetworkOrienter() {

    }

    public static void orientNetwork(BasinModel2 model) {
        String demPath = model.getMapProperties().getTerrainFilePath();
        // The DEM branch runs only when this path names an existing regular file; a basin without
        // a terrain (empty path) or a missing file falls through to the distance-based orientation
        // below.
        boolean isDemGiven = Files.isRegularFile(Path.of(demPath));
        if (isDemGiven) {
            // Any exception in this block is logged and ends the DEM branch. Elements handled
            // before the failure keep their new positions, the rest keep their old ones, and the
            // subbasin step below still runs.
            try (RasterSource dataset = RasterSource.open(demPath)) {
                GridDefinition grid = dataset.getGrid();
                for (BasinElement2 junction : model.getElementRegistry()
                    .getElementsByType(ElementType.JUNCTION)) {
                    BasinElement2 reach = junction.getReach();
                    if (reach == null || reach.getType() != ElementType.REACH) {
                        continue;
                    }
                    Geometry reachGeometry = reach.getGeometry();
                    if (reachGeometry == null) {
                        continue;
                    }
                    Coordinate[] coordinates = reachGeometry.getCoordinates();
                    int count = coordinates.length;
                    // The first and last coordinates are taken as the two ends whatever order the
                    // geometry was drawn in. The names upstream and downstream only reflect array
                    // position; the elevation comparison decides which end is higher.
                    Coordinate upstreamPoint = coordinates[0];
                    Coordinate downstreamPoint = coordinates[count - 1];
                    // Each end is sampled at the grid cell that contains it. The coordinates go to
                    // grid.indexOf without a transform, so they must be in the DEM's CRS.
                    var upElevation = dataset.valueAt(
                        grid.indexOf(upstreamPoint.getX(), upstreamPoint.getY()));
                    var downElevation = dataset.valueAt(
                        grid.indexOf(downstreamPoint.getX(), downstreamPoint.getY()));
                    // The comparison is strict: ends at 120 and 95 pick the first coordinate,
                    // while equal elevations pick the last.
                    Coordinate coord = upElevation > downElevation ? upstreamPoint
                        : downstreamPoint;
                    junction.getPosition().setCanvasPosition(coord.getX(), coord.getY());
                }

                // Reaches are oriented in their own loop, separate from the junction loop, so a
                // reach that no junction refers to is still oriented.
                for (BasinElement2 reach : model.getElementRegistry()
                    .getElementsByType(ElementType.REACH)) {
                    Geometry reachGeometry = reach.getGeometry();
                    if (reachGeometry == null) {
                        continue;
                    }
                    Coordinate[] coordinates = reachGeometry.getCoordinates();
                    int count = coordinates.length;
                    Coordinate upstreamPoint = coordinates[0];
                    Coordinate downstreamPoint = coordinates[count - 1];
                    var upElevation = dataset.valueAt(
                        grid.indexOf(upstreamPoint.getX(), upstreamPoint.getY()));
                    var downElevation = dataset.valueAt(
                        grid.indexOf(downstreamPoint.getX(), downstreamPoint.getY()));
                    Coordinate coord = upElevation > downElevation ? upstreamPoint
                        : downstreamPoint;
                    // This identity check works because coord is always one of the two references.
                    // The higher end becomes the from point and the lower end the canvas position.
                    if (coord == upstreamPoint) {
                        reach.getPosition()
                            .setFromCanvas(upstreamPoint.getX(), upstreamPoint.getY());
                        reach.getPosition()
                            .setCanvasPosition(downstreamPoint.getX(), downstreamPoint.getY());
                    } else {
                        reach.getPosition()
                            .setFromCanvas(downstreamPoint.getX(), downstreamPoint.getY());
                        reach.getPosition()
                            .setCanvasPosition(upstreamPoint.getX(), upstreamPoint.getY());
                    }
                }


            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        } else {
            for (BasinElement2 junction : model.getElementRegistry()
                .getElementsByType(ElementType.JUNCTION)) {
                BasinElement2 reach = junction.getReach();
                if (reach == null || reach.getType() != ElementType.REACH) {
                    continue;
                }
                // The junction's current position is the reference for choosing the nearer end of
                // its reach.
                double x = junction.getPosition().getX();
                double y = junction.getPosition().getY();
                Coordinate center = new Coordinate(x, y);
                Geometry reachGeometry = reach.getGeometry();
                if (reachGeometry == null) {
                    continue;
                }
                Coordinate[] coordinates = reachGeometry.getCoordinates();
                int count = coordinates.length;
                Coordinate upstreamPoint = coordinates[0];
                Coordinate downstreamPoint = coordinates[count - 1];
                // The tie goes to the first coordinate. A junction at (0, 0) with ends at (3, 4),
                // distance 5, and (6, 8), distance 10, moves to (3, 4).
                Coordinate coord =
                    center.distance(upstreamPoint) <= center.distance(downstreamPoint)
                        ? upstreamPoint : downstreamPoint;
                junction.getPosition().setCanvasPosition(coord.getX(), coord.getY());
            }

            for (BasinElement2 reach : model.getElementRegistry()
                .getElementsByType(ElementType.REACH)) {
                Geometry reachGeometry = reach.getGeometry();
                if (reachGeometry == null) {
                    continue;
                }
                Coordinate[] coordinates = reachGeometry.getCoordinates();
                int count = coordinates.length;
                Coordinate upstreamPoint = coordinates[0];
                Coordinate downstreamPoint = coordinates[count - 1];
                // Without elevations, direction is fixed by coordinate order: the from point is
                // always the last coordinate and the position the first, whatever the junctions
                // chose.
                reach.getPosition()
                    .setFromCanvas(downstreamPoint.getX(), downstreamPoint.getY());
                reach.getPosition().setCanvasPosition(upstreamPoint.getX(), upstreamPoint.getY());
            }
        }

        // Runs after either branch, and also after a logged DEM failure. The centroid is taken in
        // the geometry's own coordinates, without a transform.
        for (BasinElement2 subbasin : model.getElementRegistry()
            .getElementsByType(ElementType.SUBBASIN)) {
            Geometry geometry = subbasin.getGeometry();
            if (geometry == null) {
                continue;
            }
            Point center = geometry.getCentroid();
            subbasin.getPosition().setCanvasPosition(center.getX(), center.getY());
        }

    }

}
