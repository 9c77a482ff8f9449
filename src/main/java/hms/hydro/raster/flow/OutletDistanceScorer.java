/*
 * Scores grid cells by flow-path distance to the outlet. It drops cells with invalid positions and
 * transforms each remaining centroid from the first cell's coordinate system into the flow grid's.
 * It then measures the downstream path length there and scales it by a length factor for that
 * system. Returns new cells carrying the location, area and distance.
 */
package hms.hydro.raster.flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Point;

import hms.geo.transform.CoordinateTransform;
import hms.Strings;
import app.grid.GridCell;

public class OutletDistanceScorer {

  private static final Logger logger = Logger.getLogger(OutletDistanceScorer.class.getName());

  private final List<GridCell> features;
  private final FlowPaths flowPaths;

  OutletDistanceScorer(OutletDistanceScorerBuilder builder) {
    this.features = builder.features;
    this.flowPaths = builder.flowPaths;
  }

  public static OutletDistanceScorerBuilder builder() {
    return new OutletDistanceScorerBuilder();
  }

  /**
   * Returns scored features with the outlet distance property
   */
  public List<GridCell> score() {
    List<GridCell> cells = new ArrayList<>();
    if (features.isEmpty()) return Collections.emptyList();
    // removeIf edits the list handed to the builder, so the caller's list loses its invalid cells
    // too.
    features.removeIf(p -> !p.getLocation().isPositionValid());
    if (features.isEmpty()) return Collections.emptyList();
    // The first remaining cell's WKT is the transform source for every cell.
    String source = features.get(0).getLocation().getWkt();
    CoordinateTransform transform = CoordinateTransform.builder()
        .setSource(source).setTarget(flowPaths.getCrs())
        .build();
    final double distanceFactor = Strings.lengthFactor(flowPaths.getCrs());
    try {
    for (GridCell cell : features) {
      Point p = cell.getGeometry().getCentroid();
      Point tp = transform.transform(p);
      // A centroid outside the grid envelope gives NaN, which stays NaN after scaling.
      double distanceToOutlet = flowPaths.pathLength(tp) * distanceFactor;
      cells.add(GridCell.newBuilder()
          .setLocation(cell.getLocation())
          .setArea(cell.getArea())
          .setOutletDistance(distanceToOutlet)
          .build()
      );
    }
    } finally {
      // The transform is closed even if an exception is thrown in the loop.
      transform.close();
    }
    return cells;
  }
}
