/*
 * Reads gage time series from DSS files and keeps three caches per entry: open readers, metadata,
 * and the file time seen at the last read. getTimeSeriesReader and getMetadata compare a file's
 * current modification time with the time recorded under a key built from the cache kind and the
 * event, and reread only when the two differ. invalidate and clearCaches close readers and drop
 * entries. The read methods all go through fillArray, which reads a padded window, rejects
 * cumulative data holding negatives, resamples onto a regular grid, converts units and copies the
 * result into the caller's container.
 */
package hms.model.data.gage;

import hec.heclib.dss.DSSErrorMessage;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.doubleContainer;
import hec.hecmath.HecMath;
import hec.hecmath.HecMathException;
import hec.hecmath.TimeSeriesMath;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.DssCatalogCache;
import hms.model.data.FileStatusCache;
import hms.model.data.HmsTimeSeries;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.variant.TimeWindow;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * Facade for computing time-series data sources.
 *
 * <p>Handles caching of file readers and metadata based on file modification times
 * to avoid unnecessary re-reading. Automatically invalidates cache entries when
 * source files change.</p>
 */
enum AbutmentType {
    /**
     * Single shared instance; DataSource2's static cache methods reach these caches through it.
     */
    INSTANCE;

    private static final Logger LOGGER = Logger.getLogger(AbutmentType.class.getName());
    private static final FileStatusCache FILE_STATUS_CACHE = FileStatusCache.getInstance();

    /**
     * Open readers per key; the shown code calls done() on each before it is replaced or dropped.
     */
    private final Map<CacheKey, HmsTimeSeries> readerCache = new ConcurrentHashMap<>();
    private final Map<CacheKey, SourceMetadata> metadataCache = new ConcurrentHashMap<>();
    /**
     * Time-series and metadata keys differ by kind, so each tracks its own file time, and
     * refreshing one does not mark the other as current.
     */
    private final Map<CacheKey, Instant> lastModifiedTimeCache = new ConcurrentHashMap<>();

    HmsTimeSeries getTimeSeriesReader(DataEntryChangedEvent event) {
        var key = new CacheKey(CacheKind.HMS_TIME_SERIES, event);
        var source = event.getSource();
        // A missing file returns null before anything is cached or closed; a previously cached
        // reader for the key stays where it is.
        var fileStatus = FILE_STATUS_CACHE.getStatus(source.getFileName());

        // If file doesn't exist, return null
        if (!fileStatus.exists()) {
            return null;
        }

        final var currentLastModified = fileStatus.getLastModified();
        // With no recorded time the comparison is against Instant.MIN, so the first request for a
        // key takes the read path.
        final var knownLastModified = lastModifiedTimeCache.getOrDefault(key, Instant.MIN);

        // A changed file time closes the old reader, if any, before the new one replaces it, so a
        // stale handle on the rewritten file is not left open.
        if (!currentLastModified.equals(knownLastModified)) {
            // Invalidate the cache entry
            Optional.ofNullable(
                readerCache.get(key)
            ).ifPresent(HecDSSFileAccess::done);
            // create new series
            var series = createSeries(source);
            lastModifiedTimeCache.put(key, currentLastModified);
            readerCache.put(key, series);
            return series;
        }

        // Unchanged file: the reader built on an earlier call is reused as is.
        return readerCache.get(key);
    }

    SourceMetadata getMetadata(DataEntryChangedEvent event) {
        var key = new CacheKey(CacheKind.METADATA, event);
        var source = event.getSource();

        // A null source or a missing file yields empty units with type INVAL instead of null, and
        // nothing is cached for it.
        if (source == null) {
            return new SourceMetadata("", DssDataType.INVAL);
        }

        var fileStatus = FILE_STATUS_CACHE.getStatus(source.getFileName());

        if (!fileStatus.exists()) {
            return new SourceMetadata("", DssDataType.INVAL);
        }

        var currentLastModified = fileStatus.getLastModified();
        var knownLastModified = lastModifiedTimeCache.getOrDefault(key, Instant.MIN);

        if (!currentLastModified.equals(knownLastModified)) {
            // The metadata is reread in full whenever the file time moves; there is nothing to
            // close for this kind.
            var sourceMetadata = readMetadata(source);
            lastModifiedTimeCache.put(key, currentLastModified);
            metadataCache.put(key, sourceMetadata);
            return sourceMetadata;
        }

        return metadataCache.get(key);
    }

    void clearCaches() {
        // close all file readers
        for (var entry: readerCache.entrySet()) {
            entry.getValue().done();
            // The cached file status is invalidated along with each reader, so the next status
            // check does not reuse it.
            var filename = entry.getKey().getEvent().getSource().getFileName();
            FILE_STATUS_CACHE.invalidate(filename);
        }

        // Maps are cleared only after every cached reader has been closed.
        readerCache.clear();
        metadataCache.clear();
        lastModifiedTimeCache.clear();
    }

    void invalidate(DataEntryChangedEvent event) {
        // Both kinds of key are dropped for the event. The reader is closed first, then its file
        // status, the reader entry and its time are removed, then the metadata entry and its time,
        // so the next request of either kind rereads the file.
        var key = new CacheKey(CacheKind.HMS_TIME_SERIES, event);
        Optional.ofNullable(readerCache.get(key))
            .ifPresent(HecDataManager::done);
        var filename = key.getEvent().getSource().getFileName();
        FILE_STATUS_CACHE.invalidate(filename);
        readerCache.remove(key);
        lastModifiedTimeCache.remove(key);

        key = new CacheKey(CacheKind.METADATA, event);
        metadataCache.remove(key);
        lastModifiedTimeCache.remove(key);
    }

    int readConvertedValue(DataEntryChangedEvent event, HecTime startTime, HecTime endTime, int requestedUnits,
            int transform, doubleContainer targetContainer) {
        // One value via readValueInto; the integer unit code is applied by
        // HecDataConversion.convertUnits to the resampled container before the value is picked.
        return readValueInto(event, startTime, endTime, transform, targetContainer, filled ->
            HecDataConversion.convertUnits(filled, requestedUnits)
        );
    }

    int readConvertedValues(DataEntryChangedEvent event, HecTime startTime, HecTime endTime, int intervalMinutes,
            int requestedUnits, int transform, doubleArrayContainer targetContainer) {
        return fillArray(event, startTime, endTime, intervalMinutes, transform, targetContainer, filled ->
            HecDataConversion.convertUnits(filled, requestedUnits)
        );
    }

    int readValuesInUnits(DataEntryChangedEvent event, HecTime startTime, HecTime endTime, int intervalMinutes,
            String requestedUnits, int transform, doubleArrayContainer targetContainer) {
        // Conversion by unit name through convertUnits, which changes values only between the four
        // speed units it maps.
        return fillArray(event, startTime, endTime, intervalMinutes, transform, targetContainer, filledContainer ->
            convertUnits(filledContainer, requestedUnits)
        );
    }

    TimeSeriesContainer readWindow(DataEntryChangedEvent event, TimeWindow timeWindow) {
        // Exact window with no padding or resampling; readRange returns whatever was read, with
        // quality arrays removed.
        return readRange(event, timeWindow.getStartTime(), timeWindow.getEndTime());
    }

    private DssDataType getDataType(DataEntryChangedEvent event) {
        // Ensure the reader is initialized for the current data source
        HmsTimeSeries reader = getTimeSeriesReader(event);

        // Read an empty container just to get metadata (type)
        var container = new TimeSeriesContainer();
        if (reader != null) {
            reader.read(container, true);
        }

        // Return the type associated with this reader
        return DssDataType.fromString(container.getType());
    }

    private TimeSeriesContainer readWithPadding(DataEntryChangedEvent event, HecTime startTime, HecTime endTime, int interval) {
        // Padding is the larger of the grid interval and the path's own interval. For a 60-minute
        // grid on an IR-MONTH path it is max(60, 1440) = 1440, so a day is read on each side of
        // the window, giving the transform points outside it.
        int padding = Math.max(interval, getEPartInterval(event.getSource()));
        var bufferedStart = new HecTime(startTime);
        bufferedStart.subtractMinutes(padding);
        var bufferedEnd = new HecTime(endTime);
        bufferedEnd.addMinutes(padding);
        return readRange(event, bufferedStart, bufferedEnd);
    }

    private TimeSeriesContainer readRange(DataEntryChangedEvent event, HecTime startTime, HecTime endTime) {
        var source = event.getSource();
        // A fresh reader per call, not the cached one, opened and closed within this method.
        var reader = new HecTimeSeries();
        reader.setDSSFileName(source.getFileName());
        var container = new TimeSeriesContainer();
        container.setStartTime(startTime);
        container.setEndTime(endTime);
        container.setFullName(source.getPathname());

        // Read the time series data
        int retVal = reader.read(container, false);

        // Log the error message of a failed read
        var errorMessage = reader.getLastError();

        // Only a negative return with a nonzero error code is logged; the container is returned
        // either way.
        if (retVal < 0 && errorMessage.errorCode != 0) {
            LOGGER.warning(errorMessage::message);
        }

        reader.done();
        // Quality arrays are set to null, so callers never receive quality flags from this read.
        container.quality = null;
        container.quality7 = null;
        return container;
    }

    private int readValueInto(DataEntryChangedEvent event,
                               HecTime startTime,
                               HecTime endTime,
                               int transform,
                               doubleContainer target,
                               Consumer<TimeSeriesContainer> postProcessor) {

        // The whole span becomes the interval, so the grid has only start and end. For 00:00 to
        // 06:00 the interval is 360, countIntervals gives 1 + 1 = 2 slots, and index 1 is the end
        // point.
        int intervalInMin = minutesBetween(startTime, endTime);
        var tempArray = new doubleArrayContainer();

        int numPoints = fillArray(event, startTime, endTime, intervalInMin, transform, tempArray, postProcessor);

        // Zero means fillArray rejected the data or the transform failed; target is left
        // untouched.
        if (numPoints == 0) {
            return 0;
        }

        DssDataType dataType = getDataType(event);

        // Index 1 is read in every case; for transform 2 on INST_CUM data it holds the increment
        // from startTime to endTime.
        // For other types the grid is [start, end], so index 1 is the value at endTime.
        if ((transform == 2) && dataType.equals(DssDataType.INST_CUM)) {
            target.value = tempArray.array[1];
        } else {
            target.value = tempArray.array[1];
        }

        // Success always reports one value, taken from index 1 of the temporary array.
        return 1;
    }

    private int fillArray(DataEntryChangedEvent event,
                           HecTime startTime,
                           HecTime endTime,
                           int intervalInMin,
                           int transform,
                           doubleArrayContainer target,
                           Consumer<TimeSeriesContainer> postProcessor) {

        // The target is first sized to the grid and filled with the value that convertUnits and
        // hasNoNegatives skip, so an early return leaves it full-size with no data.
        resetArray(target, startTime, endTime, intervalInMin);

        var container = readWithPadding(event, startTime, endTime, intervalInMin);

        // Cumulative data containing a negative value gives zero points after a warning has been
        // raised.
        if (!hasNoNegatives(container)) {
            return 0;
        }

        var container2 = computeTransformed(container, startTime, endTime, intervalInMin, transform);

        if (container2 == null) {
            return 0;
        }

        // The post-processor, which converts units, runs on the resampled container before any
        // values are copied.
        postProcessor.accept(container2);

        // Accumulated cumulative data were differenced from the total one interval before the start,
        // whose slot has no value of its own and is left out.
        int first = transform == 2 && DssDataType.fromString(container.getType()).equals(DssDataType.INST_CUM) ? 1 : 0;
        // For 00:00 to 03:00 at 60 minutes, the cumulative grid starts at 23:00 the day before. If
        // the transformed container holds 5 values, 4 are copied, starting at index 1.
        int numVals = container2.numberValues - first;

        target.resize(numVals);
        System.arraycopy(container2.values, first, target.array, 0, numVals);

        return numVals;
    }

    static int getIntervalMinutes(DataSourceFactory pathname) {
        // Interval in minutes, parsed from the pathname's E part.
        var dssPathname = new DSSPathname(pathname.getPathname());
        return HecTimeSeriesBase.getIntervalFromEPart(dssPathname.ePart());
    }

    private static HmsTimeSeries createSeries(DataSourceFactory source) {
        // An invalid source still gets an HmsTimeSeries, with no file name or pathname set, so
        // callers never receive null from here.
        if (!DataSourceFactory.isValid(source)) {
            LOGGER.warning(() -> "Invalid DSS DataSource: " + source);
            return new HmsTimeSeries();
        }

        var series = new HmsTimeSeries();
        series.setDSSFileName(source.getFileName());
        series.setPathname(source.getPathname());

        return series;
    }

    private static SourceMetadata readMetadata(DataSourceFactory source) {
        var container = readContainer(source);

        // Empty units or type trigger a catalog search for records under the same path with any D
        // part and a longer E part. Each match is read in the set's iteration order, and the first
        // one with both fields set is returned.
        if (container.getUnits().isEmpty() || container.getType().isEmpty()) {
            // modify target pathname from the user-provided source to an exact match
            for (var pathname: findMatchingPathnames(source)) {
                // Only the pathname changes; the file stays the same.
                var container2 = readContainer(source.withPathname(pathname));
                if (!container2.getUnits().isEmpty() && !container2.getType().isEmpty()) {
                    return new SourceMetadata(container2.getUnits(), DssDataType.fromString(container2.getType()));
                }
            }
        }

        // If no candidate has both fields, the first read's values are used, even when they are
        // empty.
        var units = container.getUnits();
        var type = container.getType();
        return new SourceMetadata(units, DssDataType.fromString(type));
    }

    private static TimeSeriesContainer readContainer(DataSourceFactory source) {
        // Create the time series reader
        var timeSeries = createSeries(source);
        // Set the read window
        setReadWindow(timeSeries);
        // Create a new time series container
        var container = new TimeSeriesContainer();
        // The read passes true, as getDataType does, to fetch type and units; the reader is closed
        // immediately after.
        timeSeries.read(container, true);
        timeSeries.done();
        return container;
    }

    private static void setReadWindow(HmsTimeSeries timeSeries) {
        int interval = HecTimeSeriesBase.getIntervalFromEPart(
            timeSeries.ePart()
        );
        var startTime = new HecTime();
        // The window starts at midnight of the date held in the D part.
        startTime.setDate(timeSeries.dPart());
        startTime.setTime("00:00");
        var endTime = new HecTime();
        endTime.set(startTime);

        // Window length follows the interval: under 15 minutes reads 1 day, 60 minutes reads 30
        // days, and 1440 minutes or more reads 364 days.
        if (interval < 15) {
            // read a day
            endTime.addDays(1);
        } else if (interval < 24 * 60) {
            // minute intervals >= 15
            endTime.addDays(30);
        } else {
            // a year for any other interval
            endTime.addDays(364);
        }

        timeSeries.setStartTime(startTime);
        timeSeries.setEndTime(endTime);
    }

    private static Set<String> findMatchingPathnames(DataSourceFactory source) {
        var pathname = new DSSPathname(source.getPathname());
        // Inspect all DPart and EParts
        pathname.setDPart("*");
        // An E part of 1HOUR becomes 1HOUR*, matching any E part that begins with that text.
        pathname.setEPart(pathname.ePart().concat("*"));
        String canonicalPathname = pathname.toString();
        // Inspect relevant records from file(s)
        String fileName = source.getFileName();
        return DssCatalogCache.INSTANCE.findPathnames(fileName, canonicalPathname);
    }

    private static int getEPartInterval(DataSourceFactory source) {
        var ePart = new DSSPathname(source.getPathname())
            .ePart()
            .toUpperCase();
        // Irregular E parts get fixed minute counts: IR-MONTH 1440, IR-YEAR 14400, IR-DECADE 44640
        // and IR-CENTURY 525600. All others are parsed as regular intervals.
        int interval = switch (ePart) {
            case "IR-MONTH" -> 1440;
            case "IR-YEAR" -> 14400;
            case "IR-DECADE" -> 31 * 1440;
            case "IR-CENTURY" -> 365 * 1440;
            default -> HecTimeSeriesBase.getIntervalFromEPart(ePart);
        };
        return interval;
    }

    private static void convertUnits(TimeSeriesContainer container, String units) {
        // Comparison ignores case and surrounding spaces, so " M/S" and "m/s" count as the same
        // and nothing is converted.
        String currentUnits = container.units.toLowerCase().trim();
        String requestedUnits = units.toLowerCase().trim();

        if (currentUnits.equals(requestedUnits)) {
            return;
        }

        // Only these four unit names map to a code; any other name maps to -1.
        int srcUnitNum = switch (currentUnits) {
            case "mph" -> 190;
            case "ft/s" -> 191;
            case "kph" -> 290;
            case "m/s" -> 291;
            default -> -1;
        };

        int targetUnitNum = switch (requestedUnits) {
            case "mph" -> 190;
            case "ft/s" -> 191;
            case "kph" -> 290;
            case "m/s" -> 291;
            default -> -1;
        };

        // If either unit is unknown, the values are left unchanged.
        if (srcUnitNum == -1 || targetUnitNum == -1) {
            return;
        }

        // Arguments are given target first, then source.
        double factor = HecDataConversion.conversionFactor(targetUnitNum, srcUnitNum);

        // A factor equal to the skipped sentinel or to -1.0 leaves the data untouched, and
        // sentinel entries are never scaled. The container's units field is not changed here.
        if (factor != -3.4028234663852886E38 && factor != -1.0) {
            for (int i = 0; i < container.numberValues; i++) {
                if (container.values[i] != -3.4028234663852886E38) {
                    container.values[i] *= factor;
                }
            }
        }
    }

    private static int minutesBetween(HecTime startTime, HecTime endTime) {
        var startLDT = startTime.getLocalDateTime();
        var endLDT = endTime.getLocalDateTime();
        // Minutes are truncated to int, and the times are compared as local date-times.
        return (int) Duration.between(startLDT, endLDT).toMinutes();
    }

    private static void resetArray(doubleArrayContainer container, HecTime startTime,
                                   HecTime endTime, int interval) {
        int capacity = countIntervals(startTime, endTime, interval);
        container.resize(capacity);
        Arrays.fill(container.array, -3.4028234663852886E38);
    }

    private static int countIntervals(HecTime startTime, HecTime endTime, int interval) {
        // Equal times still produce two slots, matching readValueInto's use of index 1.
        if (startTime.equalTo(endTime)) {
            return 2;
        }
        // Both ends are counted: 00:00 to 03:00 at 60 minutes gives 3 + 1 = 4 slots.
        return startTime.computeNumberIntervals(endTime, interval) + 1;
    }

    private static boolean hasNoNegatives(TimeSeriesContainer container) {
        var type = DssDataType.fromString(container.getType());
        // Only INST_CUM data is checked; other types always pass.
        if (type.equals(DssDataType.INST_CUM)) {
            for (int i = 0; i < container.values.length; i++) {
                if (container.values[i] != -3.4028234663852886E38 && container.values[i] < 0.0) {
                    String gageName = "<Gage Name>";
                    Object[] args = new Object[1];
                    args[0] = gageName;
                    // The first negative value stops the scan: it raises warning 10620 to the
                    // display list and returns false.
                    ErrorProcessor.notifyError(10620, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    return false;
                }
            }
        }
        return true;
    }

    private static TimeSeriesContainer computeTransformed(TimeSeriesContainer inputTimeSeries,
            HecTime startTime, HecTime endTime, int intervalMinutes, int transformChoice) {
        try {
            var dataMath = new TimeSeriesMath();
            dataMath.setData(inputTimeSeries);

            var times = new TimeSeriesContainer();
            var startTime2 = new HecTime(startTime);
            var endTime2 = new HecTime(endTime);

            DssDataType dataType = DssDataType.fromString(inputTimeSeries.getType());

            // Cumulative data gets one extra slot before the start, so differencing can produce an
            // increment for the first real slot.
            if (dataType.equals(DssDataType.INST_CUM)) {
                startTime2.subtractMinutes(intervalMinutes);
            }

            // The target container carries only times; its values array stays at zero and is used
            // only as the resampling grid.
            int numberValues = countIntervals(startTime2, endTime2, intervalMinutes);
            times.interval = intervalMinutes;
            times.numberValues = numberValues;
            times.values = new double[numberValues];
            times.times = new int[numberValues];
            var time1 = new HecTime(startTime2);
            time1.setTimeGranularity(1);
            times.times[0] = time1.value();
            var time2 = new HecTime(time1);

            // Each time is one interval after the previous one, starting from the possibly shifted
            // start.
            for (int i = 1; i < times.numberValues; i++) {
                time2.addMinutes(intervalMinutes);
                times.times[i] = time2.value();
            }

            var timesMath = new TimeSeriesMath();
            timesMath.setData(times);
            HecMath transformedSeries = null;

            // Choice 0 interpolates, 1 averages and 2 accumulates; any other value leaves the
            // result null.
            if (transformChoice == 0) {
                transformedSeries = dataMath.transformTimeSeries(timesMath, "INT", true);
            } else if (transformChoice == 1) {
                transformedSeries = dataMath.transformTimeSeries(timesMath, "AVE", true);
            } else if (transformChoice == 2) {
                // INST_CUM totals are interpolated at each grid time and then differenced, turning
                // a running total into per-interval amounts; other types are accumulated directly.
                if (dataType.equals(DssDataType.INST_CUM)) {
                    HecMath accumulation = dataMath.transformTimeSeries(timesMath, "INT", true);
                    if (accumulation != null) {
                        transformedSeries = accumulation.successiveDifferences();
                    }
                } else {
                    transformedSeries = dataMath.transformTimeSeries(timesMath, "ACC", true);
                }
            }

            // Both a missing result and a result that is not a TimeSeriesContainer return null,
            // which fillArray reports as zero points.
            if (transformedSeries == null || !(transformedSeries.getData() instanceof TimeSeriesContainer tsc)) {
                return null;
            }

            return tsc;
        } catch (HecMathException e) {
            // A math failure is logged as severe and also ends with null.
            LOGGER.severe(() -> "Failed to compute time series: " + e.getMessage());
        }

        return null;
    }
}
