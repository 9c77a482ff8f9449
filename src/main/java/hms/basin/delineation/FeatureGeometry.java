package hms.basin.delineation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gdal.ogr.Feature;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.ogr;

/**
 * Geometry operations for FeatureGeometry reading, writing or calculated during grid operations.
 */
public class FeatureGeometry {

    static List<String> endpointFields = new ArrayList<>();
    static {
        endpointFields.add("Dnstream_x");
        endpointFields.add("Dnstream_y");
        endpointFields.add("Upstream_x");
        endpointFields.add("Upstream_y");
    }

    private Feature feature;

    public FeatureGeometry(Feature feature) {
        this.feature = feature;
    }

    /**
     * Find and store the end-points coordinates of a geometry.<br>
     * The field names are defined as:<br>
     * {@code Dnstream_x}<br>
     * {@code Dnstream_y}<br>
     * {@code Upstream_x}<br>
     * {@code Upstream_y}<br>
     */
    void addEndpointFields() {
        Map<Integer,Double> xy = new HashMap<>();
        // The clone is only read for coordinates, so the feature's own geometry is left untouched.
        Geometry geometry = feature.GetGeometryRef().Clone();
        xy = getEndpointCoordinates(geometry);
        // A non-LineString geometry yields null, and then the four endpoint fields are not set.
        if ( xy != null && !xy.isEmpty()) {
            feature.SetField("Dnstream_x", xy.get(1));
            feature.SetField("Dnstream_y", xy.get(2));
            feature.SetField("Upstream_x", xy.get(3));
            feature.SetField("Upstream_y", xy.get(4));
        }
    }

    /**
     * Find the first and last point coordinates within the supplied geometry.  This only works for 2-D
     * OGR geometry line objects
     * @param geometry Feature geometry
     * @return A map with the first point coordinates under key 1 and 2; end point under keys 3 nd 4.
     */
    private Map<Integer, Double> getEndpointCoordinates(Geometry geometry) {
        // The 2.5D flag is cleared first, so a LineString with Z values is accepted too.
        if (PathUtil.clearSignBit(geometry.GetGeometryType()) != ogr.wkbLineString) {
            System.out.println("Geometry type LineString is required for adding TauDEM stream end points.");
            return null;
        }

        Map<Integer, Double> point_coord = new HashMap<>();

        // A LineString has no sub-geometries, so this branch runs for every accepted line. For
        // (0,0)->(5,2)->(9,4) the map holds 1=0, 2=0, 3=9, 4=4.
        if (geometry.GetGeometryCount() == 0) {
            point_coord.put(1, geometry.GetPoint(0)[0]);
            point_coord.put(2, geometry.GetPoint(0)[1]);
            int n = geometry.GetPointCount();
            point_coord.put(3, geometry.GetPoint(n - 1)[0]);
            point_coord.put(4, geometry.GetPoint(n - 1)[1]);
        }
        return point_coord;
    }

    /**
     * The basin feature
     * @return Current feature
     */
    public Feature getFeature() {
        return feature;
    }

    /**
     * Get the last point in the feature
     * @return The x,y coordinates of the last point in the geometry
     */
    double[] getLastPoint() {
        Geometry geometry = feature.GetGeometryRef();
        return geometry.GetPoint(geometry.GetPointCount() - 1);
    }

    /**
     * Get x and y coordinates of the first point
     * @return x and y coordinates
     */
    double [] getFirstPoint() {
        return feature.GetGeometryRef().GetPoint(0);
    }

    /**
     * Add a point to beginning of the line string, shifting subsequent existing points to the right.
     * @param pt x,y coordinates
     */
    void prependPoint(double pt[])
    {
        Geometry current = feature.GetGeometryRef();
        // The line is rebuilt from x and y only, so any Z values are dropped.
        Geometry replace = new Geometry(ogr.wkbLineString);
        replace.AddPoint(pt[0], pt[1]);
        // For a line A->B, prepending P gives P->A->B.
        for(int i = 0; i < current.GetPointCount(); ++i) {
            double []p = current.GetPoint(i);
            replace.AddPoint(p[0], p[1]);
        }
        feature.SetGeometry(replace);
    }

    /**
     * Remove the last point on the line string
     */
    public void removeLastPoint()
    {
        Geometry current = feature.GetGeometryRef();
        Geometry replace = new Geometry(ogr.wkbLineString);
        // A three-point line becomes two points. A one-point line becomes an empty LineString.
        for(int i = 0; i < current.GetPointCount() - 1; ++i) {
            double []p = current.GetPoint(i);
            replace.AddPoint(p[0], p[1]);
        }
        feature.SetGeometry(replace);
    }

    /**
     * Reverse the order of the points of the line string, so the last point becomes the first.
     */
    void reverse()
    {
        Geometry current = feature.GetGeometryRef();
        Geometry replace = new Geometry(ogr.wkbLineString);
        // As in prependPoint, the line is rebuilt from x and y only.
        for(int i = current.GetPointCount() - 1; i >= 0; --i) {
            double []p = current.GetPoint(i);
            replace.AddPoint(p[0], p[1]);
        }
        feature.SetGeometry(replace);
    }

    /**
     * The number of points in geometry
     * @return Number of points in the geometry
     */
    public int getPointCount() {
        return feature.GetGeometryRef().GetPointCount();
    }

}
