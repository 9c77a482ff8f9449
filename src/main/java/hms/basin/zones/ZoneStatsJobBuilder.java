package hms.basin.zones;

import app.raster.io.RasterSource;

import java.util.List;

/**
 * Chaining holder for job inputs. Nothing is checked, and the zone list is kept by reference.
 */
public class ZoneStatsJobBuilder
{
    RasterSource reader;
    List<NamedZone> zones;
    /**
     * Passed to CoordinateTransform.from as the source of the zone geometries.
     */
    String zoneIdPrefix;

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

    public ZoneStatsJobBuilder zoneIdPrefix(String zoneIdPrefix)
    {
        this.zoneIdPrefix = zoneIdPrefix;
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

    public ZoneStatsJobBuilder withZoneIdPrefix(String zoneIdPrefix)
    {
        return zoneIdPrefix(zoneIdPrefix);
    }

    public ZoneStatsJobBuilder withProjection(String projection)
    {
        return zoneIdPrefix(projection);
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
