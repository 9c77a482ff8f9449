/*
 * Collects the raster source, zones and zone CRS for a ZoneStatsJob. The with-prefixed methods are
 * aliases; withRaster forwards to reader and withProjection to zoneCrs. build checks nothing, and
 * the job keeps the given zones list itself, so later changes to that list show up in the job.
 */
package hms.basin.zones;

import app.raster.io.RasterSource;

import java.util.List;

public class ZoneStatsJobBuilder
{
    RasterSource reader;
    List<NamedZone> zones;
    String zoneCrs;

    public ZoneStatsJobBuilder reader(RasterSource reader)
    {
        this.reader = reader;
        return this;
    }

    public ZoneStatsJobBuilder zones(List<NamedZone> zones)
    {
        this.zones = zones;
        return this;
    }

    public ZoneStatsJobBuilder zoneCrs(String zoneCrs)
    {
        this.zoneCrs = zoneCrs;
        return this;
    }

    public ZoneStatsJobBuilder withReader(RasterSource reader)
    {
        return reader(reader);
    }

    public ZoneStatsJobBuilder withZones(List<NamedZone> zones)
    {
        return zones(zones);
    }

    public ZoneStatsJobBuilder withZoneCrs(String zoneCrs)
    {
        return zoneCrs(zoneCrs);
    }

    public ZoneStatsJobBuilder withProjection(String projection)
    {
        return zoneCrs(projection);
    }

    public ZoneStatsJobBuilder withRaster(RasterSource reader)
    {
        return reader(reader);
    }

    public ZoneStatsJob build()
    {
        return new ZoneStatsJob(this);
    }
}
