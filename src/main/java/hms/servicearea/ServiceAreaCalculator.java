package hms.servicearea;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import app.raster.io.RasterSource;
import hms.basin.zones.NamedZone;
import hms.basin.zones.ZoneSet;
import hms.basin.zones.ZoneStats;
import hms.basin.zones.ZoneStatsJob;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.util.FileUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.quantity.Length;

/**
 * Calculate, for each zone of a zone set, the maximum value of each grid in a
 * set of grids keyed by duration in minutes, adding a separate row of data to
 * a tabular result for each zone.
 * <p>
 * Grid values are converted to the configured target length unit and rounded
 * to the project significant digits.
 */
public class ServiceAreaCalculator {

    /** Logger. */
    private static final Logger logger = Logger.getLogger(ServiceAreaCalculator.class.getName());
    /** Grids, keyed by duration in minutes. */
    private final Map<Integer, CropGrid> zones;
    /** Zones for which maximum values are calculated. */
    private final ZoneSet locations;
    /** Consistent linear unit of measurement for data in tabular output. */
    private final Unit<Length> targetUnit;
    /** Utility class to broadcast calculation progress and messages. */
    private final PropertyChangeSupport changeSupport;
    /** Number of errors encountered while calculating. */
    private final AtomicInteger errorCount;

    /**
     * Initialize fields.
     *
     * @param builder to configure settings and construct.
     */
    ServiceAreaCalculator(ServiceAreaBuilder builder) {
        // This is the builder's own map, not a copy, so grids added to the builder after build()
        // are also read by calculate().
        zones = builder.zones;
        locations = builder.source;
        targetUnit = builder.targetUnit;
        changeSupport = new PropertyChangeSupport(this);
        errorCount = new AtomicInteger();
    }

    /**
     * Create an instance from which to configure settings, then construct a
     * ServiceAreaCalculator instance.
     *
     * @return configuration.
     */
    public static ServiceAreaBuilder builder() {
        return new ServiceAreaBuilder();
    }

    /**
     * Do calculations.
     *
     * @return service-area results.
     */
    public ServiceArea[] calculate() {
        // Get service-area source names and a result builder for each
        List<NamedZone> locationList = Arrays.asList(this.locations.getZones());
        // There is one result builder per zone ID, and a repeated ID replaces the earlier builder,
        // so it yields a single row.
        Map<String, ServiceAreaResultBuilder> nameResultMap = new HashMap<>();
        for (NamedZone locationName : locationList) {
            ServiceAreaResultBuilder result = ServiceArea.newBuilder();
            result.setName(locationName.getZoneId());
            nameResultMap.put(locationName.getZoneId(), result);
        }
        // Get zone stats for each service-area source location, across each duration grid.
        AtomicInteger counter = new AtomicInteger();
        // Null grids are skipped below, so only non-null grids count toward the progress
        // denominator.
        int durationCount = (int) zones.values().stream().filter(Objects::nonNull).count();
        for (Map.Entry<Integer, CropGrid> entry : zones.entrySet()) {
            int duration = entry.getKey();
            CropGrid zone = entry.getValue();
            if (zone != null) {
                // Validate
                Collection<String> errors = zone.getKeys();
                // Every string from getKeys() is sent as an error and counted, and any one of them
                // skips this duration, so no value is set for it.
                errors.forEach(error -> changeSupport.firePropertyChange("error", null, error));
                errorCount.addAndGet(errors.size());
                if (!errors.isEmpty()) {
                    continue;
                }
                // Get in raster and cellsize
                String in = zone.getWindow().getFilePath();
                String cellsize = zone.getWindow().getPathname();
                // Compute stats
                UnitConverter converter = zone.getUnit().asType(Length.class).getConverterTo(targetUnit);
                try (RasterSource rasterSource = RasterSource.open(in, cellsize)) {
                    ZoneStatsJob zoneStatsJob = ZoneStatsJob.builder()
                            .withReader(rasterSource)
                            .withZones(locationList)
                            .withZoneCrs(locations.getName())
                            .build();
                    // Progress and error events from the job are re-fired to this calculator's
                    // listeners.
                    zoneStatsJob.addChangeListener(changeSupport::firePropertyChange);
                    List<ZoneStats> statsList = zoneStatsJob.computeStats();
                    errorCount.addAndGet(zoneStatsJob.getErrorCount());
                    // Update service area results
                    statsList.forEach(stats -> {
                        // Results are looked up by the stats zone ID, which has to equal a
                        // NamedZone ID used as a key above.
                        ServiceAreaResultBuilder result = nameResultMap.get(stats.getZoneId());
                        double max = stats.getMaximum();
                        if (isValidValue(max)) {
                            double converted = converter.convert(max);
                            result.setValue(duration, roundToPrecision(converted));
                        } else {
                            // A rejected maximum is counted and reported for that zone and
                            // duration, and that column gets no value.
                            errorCount.incrementAndGet();
                            Object[] messageArgs = {max, zone.getName(), stats.getZoneId()};
                            String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 20048, messageArgs);
                            changeSupport.firePropertyChange("error", null, message);
                        }
                    });
                    // Float division avoids integer truncation to 0. With 4 non-null grids, the
                    // third one completed gives 3 / 4 × 100 = 75.
                    int progress = (int) (((float) counter.incrementAndGet() / durationCount) * 100);
                    changeSupport.firePropertyChange("progress", null, progress);
                } catch (Exception e) {
                    // Exceptions are only logged, so they add nothing to the error count and fire
                    // no progress for this duration.
                    logger.log(Level.SEVERE, e, e::getMessage);
                }
            }
        }
        // Collect service area results
        List<ServiceArea> serviceAreaList = new ArrayList<>();
        // Rows come out in HashMap order, not in the order of the zone set.
        for (ServiceAreaResultBuilder builtResult : nameResultMap.values()) {
            serviceAreaList.add(builtResult.build());
        }
        // Report total errors
        if (getErrorCount() > 0) {
            Object[] messageArgs = {getErrorCount()};
            String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 20049, messageArgs);
            changeSupport.firePropertyChange("error", null, message);
        }
        // Done
        return serviceAreaList.toArray(ServiceArea[]::new);
    }

    /**
     * Exclude values that are not valid for the output table.
     *
     * @param value in the corresponding raster data unit.
     * @return whether the value should be added to the output table.
     */
    private boolean isValidValue(double value) {
        // NaN fails value >= 0, so it is rejected even if isDefinedValue accepts it. -999.0 is
        // matched exactly, and any other negative value fails the last test.
        return FileUtil.isDefinedValue(value) // Undefined values
                && Double.compare(value, -999.0) != 0 // Raster missing values
                && value >= 0; // Max stat values
    }

    /**
     * Round a value to the number of correct digits, based on the project
     * significant digits.
     * 
     * @param actual value for which the number does not reflect accuracy.
     * @return rounded value.
     */
    private double roundToPrecision(double actual) {
        // Precision is read from the project on every call. MathContext rounds HALF_UP on the
        // decimal string of the double: with 3 digits, 2.345 gives 2.35 and 0.0012345 gives
        // 0.00123. A precision of 0 leaves the value unrounded, and a negative one throws.
        int sigDigits = ProjectDataRegistry.getSettings().getSignificantDigits();
        return BigDecimal.valueOf(actual).round(new MathContext(sigDigits)).doubleValue();
    }

    /**
     * Return the number of calculation errors.
     *
     * @return number of errors.
     */
    public int getErrorCount() {
        return errorCount.get();
    }

    /**
     * Add a change listener to receive error messages and progress updates.
     *
     * @param listener The PropertyChangeListener to be added
     */
    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

}
