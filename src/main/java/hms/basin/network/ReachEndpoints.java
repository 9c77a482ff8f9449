package hms.basin.network;

import hms.grid.GridDefinition;
import app.raster.io.RasterSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Lineal;

/**
 * Decides which end of a reach line is the start and which is the end. The result is computed on
 * the first request and then cached.
 */
public class ReachEndpoints {
  
  private static final Logger logger = Logger.getLogger(ReachEndpoints.class.getName());
  
  private final Geometry reachGeometry;
  private final String terrainPath;

  private Coordinate startCoordinate;
  private Coordinate endCoordinate;

  public ReachEndpoints(Geometry reachGeometry, String terrainPath) {
    // Geometry that is not lineal is rejected here, so resolveEndpoints can rely on the first and
    // last coordinates being the line's ends.
    if (!(reachGeometry instanceof Lineal)) {
      throw new IllegalStateException("Reach geometry not lineal");
    }
    this.reachGeometry = reachGeometry;
    this.terrainPath = terrainPath;
  }

  public Coordinate startPoint() {
    if (this.startCoordinate == null) {
      this.resolveEndpoints();
    }
    return this.startCoordinate;
  }

  public Coordinate endPoint() {
    if (this.endCoordinate == null) {
      this.resolveEndpoints();
    }
    return this.endCoordinate;
  }

  private void resolveEndpoints() {

    Coordinate[] cc = this.reachGeometry.getCoordinates();
    int lastIndex = cc.length - 1;

    // Order the ends by the terrain's flow accumulation when its file exists.
    if (Files.exists(Path.of(this.terrainPath))) {
      try (RasterSource rs = RasterSource.open(this.terrainPath)) {
        GridDefinition grid = rs.getGrid();
        Coordinate startCoordinate0 = cc[0];
        Coordinate endCoordinate0 = cc[lastIndex];
        // If more cells drain to the first vertex than to the last, the order is kept. Otherwise,
        // including when the values are equal, the two are swapped, so the start is always the
        // outlet, the end that drains more.
        if (rs.valueAt(grid.indexOf(startCoordinate0.getX(), startCoordinate0.getY()))
            > rs.valueAt(grid.indexOf(endCoordinate0.getX(), endCoordinate0.getY()))) {
          this.endCoordinate = endCoordinate0;
          this.startCoordinate = startCoordinate0;
        } else {
          this.endCoordinate = startCoordinate0;
          this.startCoordinate = endCoordinate0;
        }
      } catch (Exception ex) {
        logger.log(Level.SEVERE, ex, ex::getMessage);
        // When the terrain cannot be read, use the same order as without terrain.
        this.endCoordinate = cc[0];
        this.startCoordinate = cc[lastIndex];
      }
    } else {
      // Without terrain, the last vertex becomes the start and the first vertex becomes the end.
      this.endCoordinate = cc[0];
      this.startCoordinate = cc[lastIndex];
    }
  }
  
}
