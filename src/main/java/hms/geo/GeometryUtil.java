package hms.geo;

import hms.Bootstrap;
import hms.geo.transform.CoordinateTransform;

import org.gdal.osr.SpatialReference;

/**
 * Coordinate systems the program names by itself: the default geographic system and the
 * Standard Hydrologic Grid (Albers equal-area conic on NAD83, EPSG 5070).
 */
public final class GeometryUtil {

    /** EPSG code of the Standard Hydrologic Grid's Albers projection. */
    public static final int ALBERS_CODE = 5070;

    private static final String ALBERS_WKT = "PROJCS[\"USA_Contiguous_Albers_Equal_Area_Conic_USGS_version\","
            + "GEOGCS[\"NAD83\",DATUM[\"North_American_Datum_1983\",SPHEROID[\"GRS 1980\",6378137,298.257222101,"
            + "AUTHORITY[\"EPSG\",\"7019\"]],AUTHORITY[\"EPSG\",\"6269\"]],PRIMEM[\"Greenwich\",0,AUTHORITY[\"EPSG\",\"8901\"]],"
            + "UNIT[\"degree\",0.0174532925199433,AUTHORITY[\"EPSG\",\"9122\"]],AUTHORITY[\"EPSG\",\"4269\"]],"
            + "PROJECTION[\"Albers_Conic_Equal_Area\"],PARAMETER[\"latitude_of_center\",23],PARAMETER[\"longitude_of_center\",-96],"
            + "PARAMETER[\"standard_parallel_1\",29.5],PARAMETER[\"standard_parallel_2\",45.5],PARAMETER[\"false_easting\",0],"
            + "PARAMETER[\"false_northing\",0],UNIT[\"metre\",1,AUTHORITY[\"EPSG\",\"9001\"]],"
            + "AXIS[\"Easting\",EAST],AXIS[\"Northing\",NORTH]]";

    private GeometryUtil() {
    }

    /** The default geographic system (WGS84) as WKT. */
    public static String defaultCrs() {
        return CoordinateTransform.DEFAULT_CRS;
    }

    public static String getDefaultCrs() {
        return defaultCrs();
    }

    /** The Standard Hydrologic Grid's Albers projection as WKT. */
    public static String albersCrs() {
        return ALBERS_WKT;
    }

    /** The WKT of an EPSG code; the Albers code needs no lookup, others go through GDAL. */
    public static String projectionFromCode(int code) {
        if (code == ALBERS_CODE) {
            return ALBERS_WKT;
        }
        Bootstrap.init();
        SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(code);
        String wkt = srs.ExportToWkt();
        srs.delete();
        return wkt;
    }

    public static String projectionName(int code) {
        return projectionFromCode(code);
    }
}
