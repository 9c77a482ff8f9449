/*
 * Lists the geometry kinds used for styling, each with a fill flag that is true only for polygon
 * and multipolygon.
 */
package hms.map.feature;

/**
 * Enumeration identifying the type of geometry
 */

public enum GeometryType
{
    unknown (false),
    point (false),
    line (false),
    multiline (false),
    polygon (true),
    multipolygon (true);

    boolean _isFillable;

    GeometryType(boolean isFillable)
    {
        _isFillable = isFillable;
    }

    public boolean isFillable()
    {
        return _isFillable;
    }
}
