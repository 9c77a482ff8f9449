/*
 * Gives any named gage with a data source default ways to read its time series, totals and DSS
 * metadata. Implementers supply the name, source, type and validation count. Each default wraps
 * name and source in a new DataEntryChangedEvent and delegates to AbutmentType.INSTANCE,
 * converting LocalDateTime bounds to HecTime first. GageDefinition uses precipType and
 * intervalMinutes to build its default pathname, and GageValidator uses the metadata readers.
 */
package hms.model.data.gage;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.doubleContainer;
import hec.io.TimeSeriesContainer;

import hms.model.data.HmsTimeSeries;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.variant.TimeWindow;
import hms.model.met.gridded.PrecipType;
import hms.util.TimeConverter;

import java.time.LocalDateTime;

/**
 * Time series access for a named gage backed by a {@link DataSourceFactory}.
 */
public interface GageTimeSeriesSource {

    String getName();

    DataSourceFactory getDataSource();

    default TimeSeriesContainer toContainer(TimeWindow window) {
        DataEntryChangedEvent event = new DataEntryChangedEvent(getName(), getDataSource());
        return AbutmentType.INSTANCE.readWindow(event, window);
    }

    default int readValues(
            LocalDateTime startTime,
            LocalDateTime endTime,
            int intervalMinutes,
            int blockSize,
            doubleContainer valueCount) {
        DataEntryChangedEvent event = new DataEntryChangedEvent(getName(), getDataSource());
        HecTime start = TimeConverter.toHecTime(startTime);
        HecTime end = TimeConverter.toHecTime(endTime);
        return AbutmentType.INSTANCE.readConvertedValue(event, start, end, intervalMinutes, blockSize, valueCount);
    }

    default int readValuesArray(
            LocalDateTime startTime,
            LocalDateTime endTime,
            int intervalMinutes,
            int blockSize,
            int valueCount,
            doubleArrayContainer container) {
        HecTime start = TimeConverter.toHecTime(startTime);
        HecTime end = TimeConverter.toHecTime(endTime);
        // Delegates to readValuesRaw, so an implementation that overrides readValuesRaw also
        // changes this method and computeTotal.
        return readValuesRaw(start, end, intervalMinutes, blockSize, valueCount, container);
    }

    default int readValuesByName(
            LocalDateTime startTime,
            LocalDateTime endTime,
            int intervalMinutes,
            String pathname,
            int blockSize,
            doubleArrayContainer container) {
        HecTime start = TimeConverter.toHecTime(startTime);
        HecTime end = TimeConverter.toHecTime(endTime);
        DataEntryChangedEvent event = new DataEntryChangedEvent(getName(), getDataSource());
        return AbutmentType.INSTANCE.readValuesInUnits(event, start, end, intervalMinutes, pathname, blockSize, container);
    }

    default int readValuesRaw(
            HecTime startTime,
            HecTime endTime,
            int intervalMinutes,
            int blockSize,
            int valueCount,
            doubleArrayContainer container) {
        DataEntryChangedEvent event = new DataEntryChangedEvent(getName(), getDataSource());
        return AbutmentType.INSTANCE.readConvertedValues(
                event, startTime, endTime, intervalMinutes, blockSize, valueCount, container);
    }

    /**
     * Sums the gage's values from start to end at its own interval into total. Returns 0 when
     * every value is defined; otherwise 1, with total set to the missing-value marker.
     */
    default int computeTotal(LocalDateTime start, LocalDateTime end, int blockSize, int valueCount,
            doubleContainer total) {
        doubleArrayContainer values = new doubleArrayContainer();
        // Reads at the source's own interval, not a caller-given one, and the returned count, not
        // the array length, bounds the loop.
        int count = readValuesArray(start, end, intervalMinutes(), blockSize, valueCount, values);
        double sum = 0.0;
        // The first missing value ends the sum. For example, 1.0, missing, 2.0 sets total to the
        // marker and returns 1, while 1.0, 2.5, 0.5 gives 4.0 and returns 0. Reading no values at
        // all also gives the marker and 1.
        for (int i = 0; i < count; i++) {
            if (values.array[i] == -3.4028234663852886E38) {
                total.value = -3.4028234663852886E38;
                return 1;
            }
            sum += values.array[i];
        }
        total.value = count > 0 ? sum : -3.4028234663852886E38;
        return count > 0 ? 0 : 1;
    }

    default boolean isValid() {
        return GageValidator.checkDssFile(getName(), getType(), getDataSource());
    }

    default PrecipType precipType() {
        // Only precipitation gages read DSS metadata; every other type gets UNSPECIFIED_PRECIP
        // without touching the source.
        if (!getType().equals(GageType.PRECIP_GAGE)) {
            return PrecipType.UNSPECIFIED_PRECIP;
        }

        DssDataType type = dssDataType();

        // A precipitation data type that is neither incremental nor cumulative also falls back to
        // UNSPECIFIED_PRECIP.
        if (type.equals(PrecipType.INCREMENTAL_PRECIP.getDataType())) {
            return PrecipType.INCREMENTAL_PRECIP;
        } else if (type.equals(PrecipType.CUMULATIVE_PRECIP.getDataType())) {
            return PrecipType.CUMULATIVE_PRECIP;
        } else {
            return PrecipType.UNSPECIFIED_PRECIP;
        }
    }

    default int intervalMinutes() {
        DataSourceFactory source = getDataSource();
        // A missing source or an empty pathname gives 0, which GageDefinition.dssPathname turns
        // into a 15MIN E part.
        if (source == null || source.getPathname() == null || source.getPathname().isEmpty()) {
            return 0;
        }

        return AbutmentType.getIntervalMinutes(source);
    }

    default DssDataType dssDataType() {
        // Each call builds a new event and asks for metadata again; dssCPart does the same, so a
        // caller needing both makes two requests.
        DataEntryChangedEvent event = new DataEntryChangedEvent(getName(), getDataSource());
        return AbutmentType.INSTANCE.getMetadata(event).getDataType();
    }

    default String dssCPart() {
        DataEntryChangedEvent event = new DataEntryChangedEvent(getName(), getDataSource());
        return AbutmentType.INSTANCE.getMetadata(event).getCPart();
    }

    int validationErrors();

    GageType getType();

    /**
     * Reads the time series of this source.
     *
     * @return the time series or <code>null</code>
     */
    default HmsTimeSeries timeSeries() {
        return AbutmentType.INSTANCE.getTimeSeriesReader(new DataEntryChangedEvent(getName(), getDataSource()));
    }

}
