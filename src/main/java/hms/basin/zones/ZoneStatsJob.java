/*
 * Computes ZoneStats for a list of zones against one raster source. Each zone geometry is
 * transformed from the zone CRS to the raster CRS, checked against the raster extent, and passed
 * to a ZoneStatsCalculator. Results come back in zone order. Progress and errors reach listeners
 * as "progress" and "error" property changes, and getErrorCount reports how many zones fell
 * outside the extent.
 */
package hms.basin.zones;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.transform.CoordinateTransform;
import app.raster.io.RasterSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public class ZoneStatsJob
{
    private final RasterSource reader;
    private final List<NamedZone> zones;
    private final String zoneCrs;
    private final PropertyChangeSupport changeSupport;
    private final AtomicInteger processedCount;
    private final AtomicInteger progressTotal;
    private final AtomicInteger errorCount;

    ZoneStatsJob(ZoneStatsJobBuilder builder)
    {
        this.reader = builder.reader;
        this.zones = builder.zones;
        this.zoneCrs = builder.zoneCrs;
        changeSupport = new PropertyChangeSupport(this);
        processedCount = new AtomicInteger();
        progressTotal = new AtomicInteger();
        errorCount = new AtomicInteger();
    }

    public static ZoneStatsJobBuilder builder() { return new ZoneStatsJobBuilder(); }

    public List<ZoneStats> computeStats()
    {
        List<ZoneStats> results = Collections.synchronizedList(new ArrayList<>());
        GeometryFactory factory = new GeometryFactory();
        // The extent is the grid envelope in the raster CRS, which is why zone geometries are
        // transformed before being compared with it.
        Geometry extent = factory.toGeometry(reader.getGrid().getEnvelope());

        // The transform goes from the CRS named by zoneCrs to the raster CRS, and is closed
        // when the method returns.
        try (CoordinateTransform transform = CoordinateTransform.builder()
                                                                .from(zoneCrs)
                                                                .to(reader.getGrid()
                                                                          .getCrs())
                                                                .build())
        {
            final int size = zones.size();
            zones.forEach(zone ->
            {
                String zoneId = zone.getZoneId();

                Geometry zoneGeometry = transform.transform(zone.getGeometry());

                // A zone not wholly inside the extent is counted and reported, but its statistics
                // are still computed and added.
                if (!extent.contains(zoneGeometry))
                {
                    errorCount.incrementAndGet();
                    String sourcePath = reader.getSourcePath();
                    Object[] os = { sourcePath, zone.getZoneId() };
                    String s = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 49100, os);
                    changeSupport.firePropertyChange("error", null, s);
                }

                ZoneStatsCalculator statsCalculator = ZoneStatsCalculator.builder()
                                                                         .zoneId(zoneId)
                                                                         .reader(reader)
                                                                         .geometry(zoneGeometry)
                                                                         .build();
                results.add(statsCalculator.computeStats());

                // Both counters start at zero and advance once per zone; with 4 zones, the first
                // fires progress 0 to 25 and the last 75 to 100. firePropertyChange skips equal
                // values, so with more than 100 zones some steps fire no event.
                int oldProgress = (int) (((float) progressTotal.getAndIncrement() / (float) size) * 100f);
                int newProgress = (int) (((float) processedCount.incrementAndGet() / (float) size) * 100f);
                changeSupport.firePropertyChange("progress", oldProgress, newProgress);
            });
            return results;
        }
    }

    /**
     * Counts only zones outside the raster extent. It is never reset, so repeated computeStats
     * calls add up.
     */
    public int getErrorCount()
    {
        return errorCount.get();
    }

    /**
     * Listeners must be added before computeStats is called to receive its progress and error
     * events.
     */
    public void addChangeListener(PropertyChangeListener l)
    {
        changeSupport.addPropertyChangeListener(l);
    }

}
