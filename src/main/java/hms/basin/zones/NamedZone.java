/*
 * Holds a zone id and its geometry in final fields set from NamedZoneBuilder. ZoneExtractor
 * creates these per basin or subbasin, and ZoneStatsJob reads both values.
 */
package hms.basin.zones;

import org.locationtech.jts.geom.Geometry;

public class NamedZone
{
    private final String zoneId;
    private final Geometry geometry;

    NamedZone(NamedZoneBuilder builder)
    {
        zoneId = builder.zoneId;
        geometry = builder.geometry;
    }

    public static NamedZoneBuilder builder() { return new NamedZoneBuilder(); }

    public String getZoneId()
    {
        return zoneId;
    }

    public Geometry getGeometry()
    {
        return geometry;
    }
}
