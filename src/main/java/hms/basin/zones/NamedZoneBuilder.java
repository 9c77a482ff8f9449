/*
 * Collects a zone id and geometry for a NamedZone. The with-prefixed methods are aliases that
 * forward to zoneId or geometry, so withName also sets the zone id. build checks nothing, so unset
 * values stay null.
 */
package hms.basin.zones;

import org.locationtech.jts.geom.Geometry;

public class NamedZoneBuilder
{
    String zoneId;
    Geometry geometry;

    public NamedZoneBuilder zoneId(String zoneId)
    {
        this.zoneId = zoneId;
        return this;
    }

    public NamedZoneBuilder geometry(Geometry geometry)
    {
        this.geometry = geometry;
        return this;
    }

    public NamedZoneBuilder withZoneId(String zoneId)
    {
        return zoneId(zoneId);
    }

    public NamedZoneBuilder withName(String name)
    {
        return zoneId(name);
    }

    public NamedZoneBuilder withGeometry(Geometry geometry)
    {
        return geometry(geometry);
    }

    public NamedZone build()
    {
        return new NamedZone(this);
    }
}
