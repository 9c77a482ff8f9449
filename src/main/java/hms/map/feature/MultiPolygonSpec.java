package hms.map.feature;

/**
 * Interface for the display properties of a map feature
 */

public interface MultiPolygonSpec
        extends PolygonSpec
{
}
