/*
 * Supplies the spread of values for one spatial variable type from a grid file opened through
 * GridReader. getValues gathers every record of that type and aggregates each over its full time
 * range. It drops zero and lowest-float cells and hands all remaining values to
 * JenksBreaks.sampleSorted. The first and last entries of that result are kept as the minimum and
 * maximum, so getMinimum and getMaximum reuse one read until a different type is asked for.
 */
package hms.stats.spatial;

import hms.cache.SpatialValueSource;
import hms.d.a.spatial.GridReader;
import hms.hydro.raster.flow.JenksBreaks;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.util.NumberUtils;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ModelSpatialSource implements SpatialValueSource, AutoCloseable {
    private final GridReader reader;
    private static final Logger LOG = Logger.getLogger(
            ModelSpatialSource.class.getName());

    /**
     * Reset only by readValues; getMinimum and getMaximum reuse it only for the type last read.
     */
    private boolean computed = false; //NOSONAR
    private SpatialVariableType computedType;
    private float minimum;
    private float maximum;

    public ModelSpatialSource(String path) {
        this.reader = new GridReader(path, false);
    }

    @Override
    public float[] getValues(SpatialVariableType type) {
        List<SpatialVariable> series = getSeries(type);
        // A synchronized list because the parallel stream appends from several threads; each
        // record's values arrive sorted, but the order in which records are appended is not fixed.
        List<Float> sorted = Collections.synchronizedList(new ArrayList<>());
        series.parallelStream().forEach(variable ->
                sorted.addAll(sortedValues(readSeriesValues(variable))));
        float[] values = JenksBreaks.sampleSorted(NumberUtils.toFloatArray(sorted));
        // These fields together let getMinimum and getMaximum skip a repeat read for the same
        // type.
        minimum = values[0];
        maximum = values[values.length - 1];
        computed = true;
        computedType = type;
        return values;
    }

    private List<Float> sortedValues(float[] timeSeries) {
        // skip zero cells and cells holding the lowest float value
        return NumberUtils.toList(timeSeries)
                .stream()
                .filter(val -> val != 0f && val != -Float.MAX_VALUE)
                .sorted()
                .collect(Collectors.toList());
    }

    private float[] readSeriesValues(SpatialVariable variable) {
        // An empty time set makes first() throw NoSuchElementException, so every record of the
        // type needs at least one time.
        NavigableSet<ZonedDateTime> times = reader.getTimes(variable);
        return reader.aggregate(
                variable, times.first(), times.last());
    }

    private List<SpatialVariable> getSeries(SpatialVariableType type) {
        return reader.getRecords().stream()
                .filter(variable -> variable.getType().equals(type))
                .collect(Collectors.toList());
    }

    @Override
    public float getMinimum(SpatialVariableType type) {
        // The first call for a type triggers a full read; later calls for the same type return
        // the cached value.
        if (!computed || !Objects.equals(type, computedType)) getValues(type);
        return minimum;
    }

    @Override
    public float getMaximum(SpatialVariableType type) {
        if (!computed || !Objects.equals(type, computedType)) getValues(type);
        return maximum;
    }

    @Override
    public void close() throws Exception {
        // Clearing the reader leaves computed, minimum and maximum as they were.
        reader.clear();
    }
}
