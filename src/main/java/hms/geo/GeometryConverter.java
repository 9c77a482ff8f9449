/*
 * Converts geometries between JTS and GDAL OGR by passing them through WKB. Conversions out of JTS
 * write two dimensions unless some coordinate carries a Z value, in which case they write three.
 * Conversions into JTS log a parse failure and then throw. Several public methods only forward to
 * fromGdal, fromWkb, toGdal or toWkb, and two helpers flatten a geometry into lists of 2D points
 * or into its rings.
 */
package hms.geo;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.ogr.Geometry;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;

/**
 * Converts geometries to multiple formats.
 *
 */
public class GeometryConverter {

    private static final Logger logger = Logger.getLogger(GeometryConverter.class.getName());

    private GeometryConverter() {
    }

    /**
     * Convert JTS Geometry to GDAL Geometry.
     *
     * @param geometry JTS Geometry
     * @return GDAL Geometry
     */
    public static org.gdal.ogr.Geometry toGdal(org.locationtech.jts.geom.Geometry geometry) {
        org.locationtech.jts.geom.Coordinate[] coords = geometry.getCoordinates();

        // One non-NaN Z on any coordinate switches the whole geometry to 3D output; a line whose
        // coordinates all have NaN Z is written as 2D.
        boolean has3D = false;
        for (org.locationtech.jts.geom.Coordinate coord : coords) {
            if (!Double.isNaN(coord.getZ())) {
                has3D = true;
                break;
            }
        }

        int dimensions;
        if (has3D) {
            dimensions = 3;
        } else {
            dimensions = 2;
        }

        return org.gdal.ogr.Geometry.CreateFromWkb(
                new WKBWriter(dimensions).write(geometry)
        );
    }

    /**
     * Convert GDAL Geometry to JTS Geometry.
     *
     * @param geometry GDAL Geometry
     * @return JTS Geometry
     */
    public static org.locationtech.jts.geom.Geometry fromGdal(org.gdal.ogr.Geometry geometry) {
        // A null GDAL geometry yields an empty JTS point rather than null.
        if (geometry == null) {
            return new GeometryFactory().createPoint();
        }

        WKBReader reader = new WKBReader();

        try {
            return reader.read(geometry.ExportToWkb());
        } catch (ParseException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            // The native GDAL geometry is deleted after export, even when parsing fails, so
            // callers must not use it after this call.
            geometry.delete();
        }

        // If JTS geometry has not been returned, then conversion failed
        throw new IllegalStateException("Conversion to JTS Geometry failed.");
    }

    public static org.gdal.ogr.Geometry toOgrGeometry(org.locationtech.jts.geom.Geometry geometry) {
        return toGdal(geometry);
    }

    /**
     * This and the next three methods return the same result as fromGdal, including its deletion
     * of the passed GDAL geometry.
     */
    public static org.locationtech.jts.geom.Geometry toJts(org.gdal.ogr.Geometry geometry) {
        return fromGdal(geometry);
    }

    public static org.locationtech.jts.geom.Geometry toJtsGeometry(org.gdal.ogr.Geometry geometry) {
        return fromGdal(geometry);
    }

    public static org.locationtech.jts.geom.Geometry toGeometry(org.gdal.ogr.Geometry geometry) {
        return fromGdal(geometry);
    }

    public static org.locationtech.jts.geom.Geometry toGeometry(byte[] wkb) {
        return fromWkb(wkb);
    }

    public static org.locationtech.jts.geom.Geometry fromBytes(byte[] wkb) {
        return fromWkb(wkb);
    }

    public static byte[] toBytes(org.locationtech.jts.geom.Geometry geometry) {
        return toWkb(geometry);
    }

    /**
     * A byte array that does not parse as WKB is logged and then raises IllegalStateException.
     */
    public static org.locationtech.jts.geom.Geometry fromWkb(byte[] wkb) {
        org.locationtech.jts.io.WKBReader reader = new org.locationtech.jts.io.WKBReader();

        try {
            return reader.read(wkb);
        } catch (ParseException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }

        // If JTS geometry has not been returned, then conversion failed
        throw new IllegalStateException("Conversion to JTS Geometry failed.");
    }

    public static byte[] toWkb(org.locationtech.jts.geom.Geometry geometry) {
        org.locationtech.jts.geom.Coordinate[] coords = geometry.getCoordinates();

        boolean has3D = false;
        for (org.locationtech.jts.geom.Coordinate coord : coords) {
            if (!Double.isNaN(coord.getZ())) {
                has3D = true;
                break;
            }
        }

        int dimensions;
        if (has3D) {
            dimensions = 3;
        } else {
            dimensions = 2;
        }

        return new WKBWriter(dimensions).write(geometry);
    }

    /**
     * The first coordinate must exist. Collecting stops at the first coordinate equal in x and y
     * to the start, so a ring A, B, C, A becomes [A, B, C], and a polygon's holes are dropped
     * because its shell closes first.
     */
    public static List<List<Point2D>> toPointLists(org.locationtech.jts.geom.Geometry geometry) {
        List<List<Point2D>> result = new ArrayList<>();

        if (!(geometry instanceof GeometryCollection)) {
            Coordinate[] coordinates = geometry.getCoordinates();
            List<Point2D> points = new ArrayList<>();
            Coordinate start = coordinates[0];
            points.add(new Point2D.Double(start.x, start.y));
            for (int i = 1; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                if (coordinate.equals(start)) {
                    break;
                }
                points.add(new Point2D.Double(coordinate.x, coordinate.y));
            }
            result.add(points);
            return result;
        }

        // Each member of a collection gives its own list, trimmed the same way.
        int parts = geometry.getNumGeometries();
        for (int i = 0; i < parts; i++) {
            Coordinate[] coordinates = geometry.getGeometryN(i).getCoordinates();
            List<Point2D> points = new ArrayList<>();
            Coordinate start = coordinates[0];
            points.add(new Point2D.Double(start.x, start.y));
            for (int j = 1; j < coordinates.length; j++) {
                Coordinate coordinate = coordinates[j];
                if (coordinate.equals(start)) {
                    break;
                }
                points.add(new Point2D.Double(coordinate.x, coordinate.y));
            }
            result.add(points);
        }

        return result;
    }

    /**
     * Get the rings of a geometry. For MultiPolygons and MultiLineStrings the
     * sub-geometries are evaluated recursively.
     *
     * @param geometry the geometry
     * @return a list of geometries
     */
    public static List<org.locationtech.jts.geom.Geometry> getRings(org.locationtech.jts.geom.Geometry geometry) {
        // Multi-geometries recurse member by member; a polygon gives its exterior ring followed by
        // its interior rings, and a line, including a linear ring, is returned as is.
        if (geometry instanceof MultiPolygon || geometry instanceof MultiLineString) {
            List<org.locationtech.jts.geom.Geometry> result = new ArrayList<>();
            int numGeometries = geometry.getNumGeometries();
            for (int i = 0; i < numGeometries; i++) {
                result.addAll(getRings(geometry.getGeometryN(i)));
            }
            return result;
        } else if (geometry instanceof Polygon) {
            Polygon polygon = (Polygon) geometry;
            List<org.locationtech.jts.geom.Geometry> result = new ArrayList<>();
            result.add(polygon.getExteriorRing());
            int numInteriorRing = polygon.getNumInteriorRing();
            for (int i = 0; i < numInteriorRing; i++) {
                result.add(polygon.getInteriorRingN(i));
            }
            return result;
        } else if (geometry instanceof org.locationtech.jts.geom.LineString) {
            List<org.locationtech.jts.geom.Geometry> result = new ArrayList<>();
            result.add(geometry);
            return result;
        }

        // Points, multipoints and general geometry collections reach here and yield an empty list.
        logger.warning(
                () -> String.format("Geometry %s not recognized", geometry.getGeometryType())
        );

        return new ArrayList<>();
    }
}
