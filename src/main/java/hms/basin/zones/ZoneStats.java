/*
 * Holds a zone id and three statistics in final fields set only through ZoneStatsBuilder. Only the
 * id and the maximum have getters.
 */
package hms.basin.zones;

public class ZoneStats
{
    private final String zoneId;
    private final double average;
    private final double minimum;
    private final double maximum;

    ZoneStats(ZoneStatsBuilder builder)
    {
        zoneId = builder.zoneId;
        average = builder.average;
        minimum = builder.minimum;
        maximum = builder.maximum;
    }

    public static ZoneStatsBuilder builder() { return new ZoneStatsBuilder(); }

    public String getZoneId()
    {
        return zoneId;
    }

    public double getMaximum()
    {
        return maximum;
    }
}
