/*
 * Per-element series for the no-pressure method. It reports itself as disabled, yields NaN for
 * values and the average, and ignores commands, series paths and time windows. It exposes no time
 * series or series types.
 */
package hms.model.met.pressure;

import hms.model.TimeStep;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesType;
import hms.model.met.MetComponent;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

public class NoPressureElement extends AtmosphericPressureMethod2 {
    public NoPressureElement(MetComponent component, int count) {
        super(component, count);
    }


    public NoPressureElement(NoPressureElement source, MetComponent component) {
        super(source, component);
    }


    @Override
    public PressureMethod getType() {
        return PressureMethod.NO_PRESSURE;
    }


    @Override
    public boolean isDisabled() {
        // Always true, marking the element as having no pressure data.
        return true;
    }


    @Override
    public void refresh() {
    }


    @Override
    public double valueAt(TimeStep time) {
        // NaN for every time step, matching the controller's computeValue.
        return (0.0D / 0.0D);
    }


    @Override
    double computeAverage() {
        return (0.0D / 0.0D);
    }


    @Override
    public void applyCommands(List<ParsedLine> list) {
    }


    @Override
    public synchronized int writeData(PrintWriter writer) {
        return 0;
    }


    @Override
    public void setSeriesData(String pathPart1, String pathPart2, String pathPart3) {
    }


    @Override
    public void setTimeWindow(LocalDateTime oldStart, LocalDateTime oldEnd, int oldInterval) {
    }


    @Override
    public List<HmsTimeSeries> getTimeSeries(String vertDatum) {
        // Returns an empty, unmodifiable list, so callers see no series and must not add to it.
        return java.util.Collections.emptyList();
    }


    @Override
    public List<SeriesType> getSeriesTypes() {
        return java.util.Collections.emptyList();
    }
}
