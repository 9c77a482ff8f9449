/*
 * Presents one dew point gage to its callers while forwarding almost every call to a delegate,
 * which rebuild swaps between a stored-gage reader and a buffer fed by value-listener callbacks.
 * Series names and the time window passed in are remembered in fields, so a delegate created later
 * by rebuild gets the same settings at once. setValue and clearAt reach the delegate only when it
 * is the buffer and do nothing otherwise. Methods such as applySettings, loadSeries, getDewPointAt
 * and setIndex use the delegate without a null check, so they need a delegate set first by rebuild
 * or by the copying constructor.
 */
package hms.model.met.gage;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;
import hms.model.data.HmsTimeSeries;
import hms.model.data.DssRecord;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.interpolation.ValueListener;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class DewPointInterpolator extends AbstractGageMet implements ValueListener {

    /**
     * Null until rebuild runs or the copying constructor copies one; the null checks in several
     * methods rely on this.
     */
    private AbstractGageMet delegate;
    /**
     * Last values given to addSeriesData and fillSeries, replayed onto a new delegate by rebuild;
     * a null gridName or startTime means that call has not happened yet.
     */
    private String gridName = null;
    private String secondPart = null;
    private String thirdPart = null;
    private LocalDateTime startTime = null;
    private LocalDateTime endTime = null;
    private int interval = 0;

    public DewPointInterpolator(MetComponent observer, int gageId) {
        super(observer, gageId);
    }

    /**
     * Copies the delegate by kind: a buffer source gives a new buffer, and any other delegate is
     * wrapped in a GageDewPoint built from it. The remembered names and time window are not
     * copied, so they start null here.
     */
    public DewPointInterpolator(AbstractGageMet gage, MetComponent newObserver) {
        super(gage, newObserver);
        if (gage instanceof DewPointInterpolator) {
            DewPointInterpolator g = (DewPointInterpolator) gage;
            if (g.delegate != null) {
                AbstractGageMet c = g.delegate;
                if (c instanceof DewPointBuffer) {
                    delegate = new DewPointBuffer((DewPointBuffer) c, newObserver);
                } else {
                    delegate = new GageDewPoint(c, newObserver);
                }
            }
        }
    }

    AbstractGageMet getDelegate() {
        return delegate;
    }

    @Override
    public DewPointMethodType getGageType() {
        return DewPointMethodType.INTERPOLATED_DEW_POINT;
    }

    @Override
    public HumidityMeasureType getMetType() {
        return HumidityMeasureType.DEW_POINT;
    }

    @Override
    public void applySettings() {
        delegate.applySettings();
    }

    @Override
    public void loadSeries(Project2 m) {
        delegate.loadSeries(m);
    }

    @Override
    public void setModified(boolean b) {
        if (delegate != null) {
            delegate.setModified(b);
        }
    }

    /**
     * Reports false while no delegate exists, so an interpolator that has not been built looks
     * unloaded.
     */
    @Override
    public boolean isLoaded() {
        return delegate != null && delegate.isLoaded();
    }

    @Override
    public double getDewPointAt(TimeStep dt) {
        return delegate.getDewPointAt(dt);
    }

    @Override
    public double getHumidityAt(TimeStep dt) {
        return delegate.getHumidityAt(dt);
    }

    @Override
    public double getMinimum() {
        return 0;
    }

    @Override
    public double getMaximum() {
        return 1.6;
    }

    @Override
    public void readInput(List<ParsedLine> input) {
        
    }

    @Override
    public int writeParameters(PrintWriter output) {
        return 0;
    }

    /**
     * The names are stored even without a delegate, so rebuild can apply them later.
     */
    @Override
    public void addSeriesData(String riverine, String estuarine, String ocean) {
        gridName = riverine;
        secondPart = estuarine;
        thirdPart = ocean;
        
        if (delegate != null) {
            delegate.addSeriesData(riverine, estuarine, ocean);
        }
    }

    /**
     * Same pattern as addSeriesData: the window is kept for rebuild and forwarded only when a
     * delegate exists.
     */
    @Override
    public void fillSeries(LocalDateTime dpStart, LocalDateTime dpEnd, int dpInterval) {
        startTime = dpStart;
        endTime = dpEnd;
        interval = dpInterval;
        
        if (delegate != null) {
            delegate.fillSeries(dpStart, dpEnd, dpInterval);
        }
    }

    /**
     * Falls back to the series held by the base class when no delegate exists.
     */
    @Override
    public SimulationTimeSeries getDewPointSeries() {
        if (delegate != null) {
            return delegate.getDewPointSeries();
        }
        return super.getDewPointSeries();
    }

    @Override
    public DssRecord getHumiditySeries() {
        if (delegate != null) {
            return delegate.getHumiditySeries();
        }
        return super.getHumiditySeries();
    }

    /**
     * The parameter is ignored; the list holds at most the dew point series and is empty when that
     * series has no time-series form.
     */
    @Override
    public List<HmsTimeSeries> getTimeSeries(String param) {
        ArrayList output = new ArrayList();
        HmsTimeSeries otp = getDewPointSeries().asTimeSeries();
        if (otp != null) {
            output.add(otp);
        }
        return output;
    }

    @Override
    public List<SeriesType> getDataTypes() {
        List<SeriesType> output = new ArrayList<>();
        output.add(SeriesType.of(SeriesKind.DEW_POINT_TEMPERATURE));
        return output;
    }

    /**
     * Replaces any current delegate with a fresh one for the same owner and index: true picks the
     * stored-gage reader, false the buffer that setValue fills. Values held by a previous buffer
     * are not carried over. The remembered names are applied before the time window, and each only
     * if it was ever set, so the new delegate receives the same settings the old one was given.
     */
    public void rebuild(boolean useGage) {
        if (useGage) {
            delegate = new GageDewPoint(getOwner(), getIndex());
            delegate.setLastModified(getLastModified());
        } else {
            delegate = new DewPointBuffer(getOwner(), getIndex());
        }
        delegate.setLastModified(getLastModified());
        if (gridName != null) {
            delegate.addSeriesData(gridName, secondPart, thirdPart);
        }
        if (startTime != null) {
            delegate.fillSeries(startTime, endTime, interval);
        }
    }

    @Override
    public void setIndex(int index) { delegate.setIndex(index); }

    @Override
    public void resetData() { delegate.resetData(); }

    @Override
    public void onBasinUpdated(BasinQuantities quantities) { delegate.onBasinUpdated(quantities); }

    @Override
    public void onHumidityChanged(TimeStep time) { delegate.onHumidityChanged(time); }

    /**
     * Writes into the buffer's container at index i; when the delegate is a stored gage or null,
     * the value is dropped.
     */
    @Override
    public void setValue(int i, float d) {
        if (delegate instanceof DewPointBuffer) {
            ((DewPointBuffer) delegate).values.set(i, d);
        }
    }

    /**
     * Resizes the buffer's container to sz entries, so 0 empties it before a new set of values
     * arrives; it has no effect on other delegates.
     */
    @Override
    public void clearAt(int sz) {
        if (delegate instanceof DewPointBuffer) {
            ((DewPointBuffer) delegate).values.setSize(sz);
        }
    }
}
