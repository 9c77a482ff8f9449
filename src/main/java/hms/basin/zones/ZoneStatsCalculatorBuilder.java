/*
 * Collects the zone id, raster source and geometry for a ZoneStatsCalculator. build rejects a
 * missing value with IllegalArgumentException, checking id, then geometry, then reader, so only
 * the first missing value is named in the message.
 */
package hms.basin.zones;

import app.raster.io.RasterSource;

import org.locationtech.jts.geom.Geometry;

public class ZoneStatsCalculatorBuilder
{
    String zoneId;
    RasterSource reader;
    Geometry geometry;

    public ZoneStatsCalculatorBuilder zoneId(String zoneId)
    {
        this.zoneId = zoneId;
        return this;
    }

    public ZoneStatsCalculatorBuilder reader(RasterSource reader)
    {
        this.reader = reader;
        return this;
    }

    public ZoneStatsCalculatorBuilder geometry(Geometry geometry)
    {
        this.geometry = geometry;
        return this;
    }

    public ZoneStatsCalculator build()
    {
        if (zoneId == null)
        {
            throw new IllegalArgumentException("No id provided");
        }
        if (geometry == null)
        {
            throw new IllegalArgumentException("No geometry provided");
        }
        if (reader == null)
        {
            throw new IllegalArgumentException("No reader provided");
        }
        return new ZoneStatsCalculator(this);
    }
}
