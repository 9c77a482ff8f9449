package hms.model.met.interpolation;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.doubleArrayContainer;

import hms.model.data.SimulationTimeSeries;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;

import java.time.LocalDateTime;

/**
 * A data source that wraps a memory buffer of gage values.
 *
 */
public class InterpolatedGage implements GageTimeSeriesSource {
    private final GageType type;
    private final DataSourceFactory sensor;
    private final doubleArrayContainer data;

    /**
     * The data source is built from the series' DSS file and pathname and is used only when the
     * buffer is not valid.
     */
    public InterpolatedGage(doubleArrayContainer array, GageType type, SimulationTimeSeries series) {
        this.type = type;
        this.sensor = DataSourceFactory.create(series.getDssFileName(), series.getPathname());
        this.data = array;
    }

    @Override
    public int readValuesArray(LocalDateTime start,
                               LocalDateTime end,
                               int skip,
                               int duration,
                               int shiftMinutes,
                               doubleArrayContainer tempArray) {
        // A valid buffer is returned from its second slot, and start, end, skip, duration and shift
        // are ignored. Otherwise values are read through the default source path.
        if(data.isValidValue())
            return copyValues(tempArray);
        else
            return GageTimeSeriesSource.super.readValuesArray(start, end, skip, duration, shiftMinutes, tempArray);
    }

    @Override
    public int readValuesByName(LocalDateTime start,
                                LocalDateTime end,
                                int skip,
                                String valueName,
                                int shiftMinutes,
                                doubleArrayContainer tempArray) {
        if(data.isValidValue())
            return copyValues(tempArray);
        else
            return GageTimeSeriesSource.super.readValuesByName(start, end, skip, valueName, shiftMinutes, tempArray);
    }

    @Override
    public String getName() {
        return "InterpolatedGage";
    }

    @Override
    public DataSourceFactory getDataSource() {
        return sensor;
    }

    /**
     * Interval 0 and PER_AVER are fixed and do not depend on the buffer's contents.
     */
    @Override
    public int intervalMinutes() {
        return 0;
    }

    @Override
    public int validationErrors() {
        return 0;
    }

    @Override
    public GageType getType() {
        return type;
    }

    @Override
    public DssDataType dssDataType() {
        return DssDataType.PER_AVER;
    }

    /**
     * The buffer's slot 0 is the run start; the values from one interval after it are copied, as
     * the gage readers ask for.
     */
    private int copyValues(doubleArrayContainer output) {
        output.resize(data.array.length - 1);
        System.arraycopy(data.array, 1, output.array, 0, data.length - 1);
        return output.array.length;
    }
}
