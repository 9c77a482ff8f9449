/*
 * Cuts the longest flowpath at the point closest to the basin centroid and returns the part
 * upstream of the outlet as a CentroidalFlowpath. computeFlowpath first orients the longest
 * flowpath so that its first vertex is the outlet, which changes the geometry held by that
 * LongestFlowpath object. It then scans the segments and copies the flowpath's unit name into the
 * result.
 */
package hms.basin.morphometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineSegment;
import org.locationtech.jts.geom.Point;

public class CentroidalFlowpathCalculator {

  private final LongestFlowpath longestFlowpath;
  private final Geometry centroid;

  CentroidalFlowpathCalculator(CentroidalFlowpathCalculatorBuilder builder) {
    longestFlowpath = builder.longestFlowpath;
    centroid = builder.centroid;
  }

  public static CentroidalFlowpathCalculatorBuilder builder() {
    return new CentroidalFlowpathCalculatorBuilder();
  }

  public CentroidalFlowpath computeFlowpath() {

    // orientToOutlet reverses the shared LongestFlowpath in place when needed, so vertex 0 is the
    // outlet and the list built below starts there.
    Geometry geometry = longestFlowpath.orientToOutlet().getGeometry();
    GeometryFactory geometryFactory = new GeometryFactory();
    Coordinate[] longestPathCoordinates = geometry.getCoordinates();

    Point[] points =
        Arrays.stream(longestPathCoordinates)
            .map(geometryFactory::createPoint)
            .toArray(Point[]::new);
    // This starts at the first vertex, so a path with a single vertex, where the loop never runs,
    // still yields two coordinates.
    Coordinate closestCoordinate = points[0].getCoordinate();
    int segmentIndex = 0;
    Coordinate centroidCoordinate;
    centroidCoordinate = null;
    // The strict less-than below keeps the earlier segment on a tie, which is the one nearer the
    // outlet. Starting at MAX_VALUE lets the first finite distance win.
    double lastLergestDistanceToCentroid = Double.MAX_VALUE;
    int numLongestFlowpathCoordinates = longestPathCoordinates.length;
    for (int i = 0; i < numLongestFlowpathCoordinates - 1; i++) {
      LineSegment lineSegment =
          new LineSegment(longestPathCoordinates[i], longestPathCoordinates[i + 1]);
      Coordinate closestSegmentPoint = lineSegment.closestPoint(centroid.getCoordinate());
      double distanceToCentroid = closestSegmentPoint.distance(centroid.getCoordinate());
      if (distanceToCentroid < lastLergestDistanceToCentroid) {
        lastLergestDistanceToCentroid = distanceToCentroid;
        centroidCoordinate = closestSegmentPoint;
        // The closest point lies on the segment, so the factor runs from 0 at p0 to 1 at p1 and Z
        // is interpolated linearly. Example: p0 at Z 100, p1 at Z 110 and a factor of 0.3 give Z
        // 103.
        double fractionAlongSegment = lineSegment.projectionFactor(centroidCoordinate);
        centroidCoordinate.setZ(
            lineSegment.p0.getZ()
                + fractionAlongSegment * (lineSegment.p1.getZ() - lineSegment.p0.getZ()));

        closestCoordinate = centroidCoordinate;
        segmentIndex = i;
      }
    }

    // Keeps vertices 0 through segmentIndex, where segmentIndex is the start of the winning
    // segment, then appends the interpolated point. The line therefore ends at the point nearest
    // the centroid. Example: a hit on segment 2 keeps vertices 0, 1 and 2.
    List<Coordinate> flowpathCoordinateList =
        new ArrayList<>(
            Arrays.asList(longestPathCoordinates).subList(0, segmentIndex + 1));

    flowpathCoordinateList.add(closestCoordinate);

    Geometry centroidalFLowpathGeometry;
    if (flowpathCoordinateList.size() > 1) {
      centroidalFLowpathGeometry =
          geometryFactory.createLineString(
              flowpathCoordinateList.toArray(Coordinate[]::new));
    } else {
      centroidalFLowpathGeometry = geometryFactory.createEmpty(1);
    }

    return CentroidalFlowpath.builder()
        .setGeometry(centroidalFLowpathGeometry)
        .setUnitName(longestFlowpath.getUnitName())
        .build();
  }
}
