/*
 * Chained builder for ZoneStats; each setter stores one value and returns this builder. build
 * checks nothing, so an unset statistic stays 0.0 and an unset id stays null.
 */
package hms.basin.zones;

public class ZoneStatsBuilder
{
    String zoneId;
    double average;
    double minimum;
    double maximum;

    public ZoneStatsBuilder zoneId(String zoneId)
    {
        this.zoneId = zoneId;
        return this;
    }

    public ZoneStatsBuilder average(double average)
    {
        this.average = average;
        return this;
    }

    public ZoneStatsBuilder minimum(double minimum)
    {
        this.minimum = minimum;
        return this;
    }

    public ZoneStatsBuilder maximum(double maximum)
    {
        this.maximum = maximum;
        return this;
    }

    public ZoneStats build()
    {
        return new ZoneStats(this);
    }
}
