/*
 * Cuts the stretch between the 10% and 85% distance marks out of a longest flowpath and wraps it
 * as a Flowpath. build orients the source line toward its outlet, walks its segments accumulating
 * length, interpolates X, Y and Z at each mark, and keeps the vertices in between.
 */
package hms.basin.morphometry;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineSegment;

public class FlowpathFactory {
    private final LongestFlowpath source;

    FlowpathFactory(FlowpathFactoryBuilder builder) {
        this.source = builder.source;
    }

    public static FlowpathFactoryBuilder builder() {
        return new FlowpathFactoryBuilder();
    }

    public Flowpath build() {
        // Create the line between the 10% and 85% points of the longest flowpath
        Geometry outline = source.orientToOutlet().getGeometry();

        double max = outline.getLength();

        GeometryFactory factory = new GeometryFactory();
        Coordinate[] points = outline.getCoordinates();
        List<Coordinate> nodes = new ArrayList<>();
        // Marks are fractions of the whole line length, e.g. a 100-unit line gives min10 = 10 and
        // min85 = 85.
        double min10 = max * .1;
        double min85 = max * .85;

        double cumSum = 0.0;
        double cumSumPast = 0.0;
        int index;
        // Trace for vertices at distances 0, 30, 60, 100: segment one holds the 10% point (ratio
        // 10/30), segment two adds vertex 30, segment three adds vertex 60 and the 85% point
        // (ratio 25/40), giving nodes 10, 30, 60, 85.
        for (index = 0; index < points.length - 1; ++index) {
            LineSegment segment = new LineSegment(points[index], points[index + 1]);
            double length = segment.getLength();
            cumSum += length;

            // The bracketing tests need cumSum above cumSumPast, so length is positive in these
            // branches and the ratios never divide by zero.
            if (cumSumPast <= min10 && cumSum > min10) {  // find the 10% point
                double ratio = (min10 - cumSumPast) / length;
                Coordinate pt = segment.pointAlong(ratio);
                // Z is interpolated linearly with the same ratio as the planar position.
                double z = segment.p0.getZ() + ratio * (segment.p1.getZ() - segment.p0.getZ());
                pt.setZ(z);
                nodes.add(pt);
                if (cumSum > min85) { // the same segment also crosses the 85% point
                    double ratio85 = (min85 - cumSumPast) / length;
                    Coordinate end = segment.pointAlong(ratio85);
                    end.setZ(segment.p0.getZ() + ratio85 * (segment.p1.getZ() - segment.p0.getZ()));
                    nodes.add(end);
                    break;
                }
            } else if (cumSumPast > min10 && cumSum < min85) {  // add all points in between
                // Each middle segment contributes its start vertex; its end vertex is added as the
                // start of the following segment.
                nodes.add(points[index]); // add last point within threshold
            } else if (cumSumPast <= min85 && cumSum > min85) { // add last segment up to the 85% point
                double ratio = (min85 - cumSumPast) / length;
                Coordinate pt = segment.pointAlong(ratio);
                double z = segment.p0.getZ() + ratio * (segment.p1.getZ() - segment.p0.getZ());
                pt.setZ(z);
                nodes.add(points[index]); // add last point before threshold
                nodes.add(pt); // add point at threshold
                break;
            }

            cumSumPast = cumSum;
        }

        Geometry longestFlowpath;
        Geometry startPoint;
        Geometry endPoint;
        // Fewer than two nodes, as with a zero-length or single-point line, give an empty line and
        // empty points, which Flowpath turns into NaN length and slope.
        if (nodes.size() > 1) {
            longestFlowpath = factory.createLineString(nodes.toArray(Coordinate[]::new));
            startPoint = factory.createPoint(nodes.get(0));
            endPoint = factory.createPoint(nodes.get(nodes.size() - 1));
        } else {
            longestFlowpath = factory.createEmpty(1);
            startPoint = factory.createEmpty(0);
            endPoint = factory.createEmpty(0);
        }
        return Flowpath.builder()
                       .setFlowpath(longestFlowpath)
                       .setUnits(source.getUnitName())
                       .setStartPoint(startPoint)
                       .setStartDistance(min10)
                       .setEndPoint(endPoint)
                       .setEndDistance(min85)
                       .build();
    }
}
