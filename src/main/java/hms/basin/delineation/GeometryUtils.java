/*
 * Sorts OGR geometry type codes into polygon, line and point families, and reduces a JTS geometry
 * to its largest part. The three type checks are independent lookups against OGR constants. Each
 * accepts eight codes: the single and multi forms, each plain, 25D, M and ZM. largestPart measures
 * parts by area for polygonal input and by length for lineal input.
 */
package hms.basin.delineation;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Lineal;
import org.locationtech.jts.geom.Polygonal;

public class GeometryUtils {

    /**
     * Check for polygon subtypes.
     * @param geometryType to check.
     * @return whether a geometry type is a polygon type.
     */
    public static boolean isPolygonType(int geometryType) {
        boolean result = false;
        // Any code not listed, such as a geometry collection or a curve type, leaves result false.
        if (geometryType == org.gdal.ogr.ogrConstants.wkbPolygon)
            result = true;
        else if (geometryType == org.gdal.ogr.ogrConstants.wkbPolygon25D)
            result = true;
	else if (geometryType == org.gdal.ogr.ogrConstants.wkbPolygonM)
            result = true;
	else if (geometryType == org.gdal.ogr.ogrConstants.wkbPolygonZM)
            result = true;
        else if (geometryType == org.gdal.ogr.ogrConstants.wkbMultiPolygon)
            result = true;
	else if (geometryType == org.gdal.ogr.ogrConstants.wkbMultiPolygon25D)
            result = true;
	else if (geometryType == org.gdal.ogr.ogrConstants.wkbMultiPolygonM)
            result = true;
	else if (geometryType == org.gdal.ogr.ogrConstants.wkbMultiPolygonZM)
            result = true;
        return result;
    }

    /**
     * Check for line-string subtypes.
     * @param geometryType to check.
     * @return whether a geometry type is a line type.
     */
    public static boolean isLineType(int geometryType) {
        boolean result = false;
        // Same eight-code pattern as isPolygonType, applied to line strings.
        if (geometryType == org.gdal.ogr.ogrConstants.wkbLineString)
            result = true;
        else if (geometryType == org.gdal.ogr.ogrConstants.wkbLineString25D)
            result = true;
        else if (geometryType == org.gdal.ogr.ogrConstants.wkbLineStringM)
            result = true;
	else if (geometryType == org.gdal.ogr.ogrConstants.wkbLineStringZM)
            result = true;
        else if (geometryType == org.gdal.ogr.ogrConstants.wkbMultiLineString)
            result = true;
	else if (geometryType == org.gdal.ogr.ogrConstants.wkbMultiLineString25D)
            result = true;
	else if (geometryType == org.gdal.ogr.ogrConstants.wkbMultiLineStringM)
            result = true;
	else if (geometryType == org.gdal.ogr.ogrConstants.wkbMultiLineStringZM)
            result = true;
        return result;
    }
	
    /**
     * Check for point subtypes.
     * @param geometryType to check.
     * @return whether a geometry type is a point type.
     */
    public static boolean isPointType(int geometryType) {
        // Multi-point codes count as points too, so this check cannot tell single from multi
        // geometries apart.
        boolean result = false;
        if (geometryType == org.gdal.ogr.ogrConstants.wkbPoint)
            result = true;
        else if (geometryType == org.gdal.ogr.ogrConstants.wkbPoint25D)
            result = true;
        else if (geometryType == org.gdal.ogr.ogrConstants.wkbPointM)
            result = true;
	else if (geometryType == org.gdal.ogr.ogrConstants.wkbPointZM)
            result = true;
        else if (geometryType == org.gdal.ogr.ogrConstants.wkbMultiPoint)
            result = true;
	else if (geometryType == org.gdal.ogr.ogrConstants.wkbMultiPoint25D)
            result = true;
	else if (geometryType == org.gdal.ogr.ogrConstants.wkbMultiPointM)
            result = true;
	else if (geometryType == org.gdal.ogr.ogrConstants.wkbMultiPointZM)
            result = true;
        return result;
    }

    /** 
     * Return only the largest part of a multi-part geometry.
     * @param geometry to get the largest part from.
     * @return geometry of the largest part - no change if the given geometry is not multi-part.
     */
    public static Geometry largestPart(Geometry geometry) {
        // A single-part geometry reports one part, so the scans below find nothing larger and
        // getGeometryN(0) returns the geometry itself.
        int n = geometry.getNumGeometries();
        // An empty geometry has no part to index, so it is returned unchanged.
        if (n == 0) { 
            return geometry;
        } 
        // Stays 0 for geometries that are neither polygonal nor lineal, such as points or mixed
        // collections, so their first part is returned.
        int i_max = 0;
        if (geometry instanceof Polygonal) {
            // Areas are in the square of the coordinate units, and no projection is applied.
            double[] areas = new double[geometry.getNumGeometries()];
            for (int i = 0; i < areas.length; i++) { 
                areas[i] = geometry.getGeometryN(i).getArea();
            }
	    for (int i = 1; i < areas.length; i++) {
                // The strict comparison keeps the earliest of equal parts: areas 2, 5, 5 give
                // index 1.
                if (areas[i] > areas[i_max]) {
                    i_max = i;
                }
            }
        } else if (geometry instanceof Lineal) {
            double[] lengths = new double[geometry.getNumGeometries()];
            for (int i = 0; i < lengths.length; i++) { 
                lengths[i] = geometry.getGeometryN(i).getLength();
            }
	    for (int i = 1; i < lengths.length; i++) {
                // Same scan by length: lengths 3, 1, 3 keep index 0.
                if (lengths[i] > lengths[i_max]) {
                    i_max = i;
                }
            }
        }
        return geometry.getGeometryN(i_max);
    }

}
