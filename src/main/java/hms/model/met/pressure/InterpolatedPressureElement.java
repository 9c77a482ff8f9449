/*
 * Per-element pressure series for the interpolated method that forwards its work to a delegate.
 * rebuildDelegate picks a GridPressureMethod for gridded points or a PressureArrayElement
 * otherwise. Series path parts and the time window are remembered so they can be replayed onto
 * each new delegate. As a ValueListener it writes interpolated values into the array delegate.
 */
package hms.model.met.pressure;

import hms.model.TimeStep;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.MetComponent;
import hms.model.met.interpolation.ValueListener;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class InterpolatedPressureElement extends AtmosphericPressureMethod2
        implements ValueListener {
    /**
     * Null until rebuildDelegate runs or a copied source had one; setFlag, computeAverage and
     * valueAt use it unchecked, while isReady and getSeries test for null.
     */
    private AtmosphericPressureMethod2 delegate;

    /**
     * Kept so rebuildDelegate can replay them; pathPart1 being null means setSeriesData was never
     * called.
     */
    private String pathPart1 = null;
    private String pathPart2 = null;
    private String pathPart3 = null;

    /**
     * A null start means no time window has been set yet; end and interval are replayed along with
     * it.
     */
    private LocalDateTime startTime = null;
    private LocalDateTime endTime = null;
    private int interval = 0;

    public InterpolatedPressureElement(MetComponent component, int count) {
        super(component, count);
    }

    public InterpolatedPressureElement(AtmosphericPressureMethod2 source, MetComponent component) {
        super(source, component);
        // Only the delegate of another interpolated element is copied, keeping its kind; path
        // parts and time window fields are not carried over by this constructor.
        if ((source instanceof InterpolatedPressureElement)) {
            AtmosphericPressureMethod2 sourceDelegate = ((InterpolatedPressureElement) source).delegate;
            if (sourceDelegate != null) {
                if ((sourceDelegate instanceof PressureArrayElement)) {
                    this.delegate = new PressureArrayElement((PressureArrayElement) sourceDelegate, component);
                } else {
                    this.delegate = new GridPressureMethod(sourceDelegate, component);
                }
            }
        }
    }


    /**
     * Returns the raw delegate; InterpolatedPressureUpdater casts it to GagePressureMethod, which
     * holds only for the array delegate.
     */
    AtmosphericPressureMethod2 getLapseRateListeners() {
        return this.delegate;
    }


    @Override
    public PressureMethod getType() {
        return PressureMethod.INTERPOLATED_PRESSURE;
    }


    @Override
    public void setFlag(boolean flag) {
        this.delegate.setFlag(flag);
    }


    @Override
    public boolean isReady() {
        return (this.delegate != null) && (this.delegate.isReady());
    }


    @Override
    double computeAverage() {
        return this.delegate.computeAverage();
    }


    @Override
    public double valueAt(TimeStep time) {
        return this.delegate.valueAt(time);
    }


    @Override
    public void applyCommands(List<ParsedLine> list) {
    }


    @Override
    public int writeData(PrintWriter writer) {
        return 0;
    }


    @Override
    public List<HmsTimeSeries> getTimeSeries(String vertDatum) {
        java.util.ArrayList<HmsTimeSeries> list = new java.util.ArrayList();
        HmsTimeSeries series = getSeries().getSeries();
        if (series != null) {
            list.add(series);
        }
        return list;
    }


    @Override
    public List<SeriesType> getSeriesTypes() {
        List<SeriesType> list = new ArrayList();
        list.add(SeriesType.of(SeriesKind.AIR_PRESSURE));
        return list;
    }


    public void rebuildDelegate(boolean gridded) {
        // Each call replaces the delegate, so values held by the previous delegate are dropped.
        if (gridded) {
            this.delegate = new GridPressureMethod(getOwner(), getOrder());
            this.delegate.setLastModified(getLastModified());
        } else {
            this.delegate = new PressureArrayElement(getOwner(), getOrder());
        }
        this.delegate.setLastModified(getLastModified());

        // Replays stored settings so a delegate rebuilt at reset keeps the same series path and
        // window.
        if (this.pathPart1 != null) {
            this.delegate.setSeriesData(this.pathPart1, this.pathPart2, this.pathPart3);
        }

        if (this.startTime != null) {
            this.delegate.setTimeWindow(this.startTime, this.endTime, this.interval);
        }
    }


    @Override
    public void setValue(int position, float value) {
        // Interpolated values are stored only for the array delegate; with a grid delegate they
        // are ignored.
        if ((this.delegate instanceof PressureArrayElement)) {
            ((PressureArrayElement) this.delegate).values.set(position, value);
        }
    }


    @Override
    public void clearAt(int length) {
        // Resizes the array delegate's value container to the given length; no effect with a grid
        // delegate.
        if ((this.delegate instanceof PressureArrayElement)) {
            ((PressureArrayElement) this.delegate).values.setSize(length);
        }
    }


    @Override
    public void setSeriesData(String pathPart1, String pathPart2, String pathPart3) {
        this.pathPart1 = pathPart1;
        this.pathPart2 = pathPart2;
        this.pathPart3 = pathPart3;

        if (this.delegate != null) {
            this.delegate.setSeriesData(pathPart1, pathPart2, pathPart3);
        }
    }


    @Override
    public SimulationTimeSeries getSeries() {
        // Falls back to the base series while no delegate exists, so getTimeSeries still works
        // before reset.
        return this.delegate != null ? this.delegate.getSeries() : super.getSeries();
    }


    @Override
    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        this.startTime = start;
        this.endTime = end;
        this.interval = interval;

        if (this.delegate != null) {
            this.delegate.setTimeWindow(start, end, interval);
        }
    }
}
