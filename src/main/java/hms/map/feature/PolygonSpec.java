package hms.map.feature;

/**
 * Interface for the display properties of a map feature
 */

public interface PolygonSpec
        extends AreaStyle
{
}
