/*
 * Per-component pressure method that takes its values from a named air-pressure gage in the
 * project data registry. The gage name links the method to a registry entry watched by a
 * GageNameWatcher, which clears the cached entry when the gage changes; setGageName relinks and
 * notifies listeners. fillSeries reads the gage over the run window into the inherited series, and
 * valueAt reads it back per step. Parsing and writing add the gage-name key to the base's
 * lapse-rate handling.
 */
package hms.model.met.pressure;

import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.HmsModelData;
import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.MetLabeled;
import hms.model.met.MetListener;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class GagePressureMethod
        extends AtmosphericPressureMethod2
        implements MetLabeled {

    /**
     * Guarded by the inherited lock in getGageName and setGageName.
     */
    private String gageName;
    /**
     * Registry entry of the linked gage; null when no gage is linked or after invalidate.
     */
    private DataEntry gageSeries;
    private GageNameWatcher gageWatcher;

    public GagePressureMethod(MetComponent component, int level) {
        super(component, level);
        gageName = "";
        gageSeries = null;
        gageWatcher = null;
    }

    /**
     * Only the gage name is copied; linkGage builds a fresh entry link and watcher, so the new
     * watcher calls back this copy.
     */
    public GagePressureMethod(GagePressureMethod original, MetComponent component) {
        super(original, component);

        this.gageName = original.getGageName();
        this.gageSeries = null;
        this.gageWatcher = null;
        this.linkGage(gageName);
    }

    /**
     * Lookup by name, restricted to air-pressure gages; the result may be null.
     */
    GageTimeSeriesSource findGage(String targetName) {
        return ProjectDataRegistry.getGageData().getSeriesData(targetName, GageType.AIR_PRESSURE);
    }

    @Override
    public PressureMethod getType() {
        return PressureMethod.GAGE_PRESSURE;
    }

    @Override
    public int countErrors() {
        int errorCount = super.countErrors();
        String name = getGageName();

        if ((name != null) && (name.length() != 0)) {
            GageTimeSeriesSource t = findGage(name);
            if (t == null) {
                Object[] args = new Object[1];
                args[0] = name;
                reportError(24851, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else {
                int i = t.validationErrors();
                if (i > 0) {
                    Object[] args = new Object[1];
                    args[0] = getSeriesName();
                    reportError(24852, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount += i;
                }
            }
        } else {
            Object[] args = new Object[1];
            args[0] = getSeriesName();
            reportError(24850, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        return errorCount;
    }

    /**
     * Reads from one interval after the project start through the end at the project interval,
     * e.g. a 00:00 start with a 60-minute interval reads from 01:00. Any missing value reports the
     * gage, component and missing count, then throws ModelException2 before the series is touched.
     */
    public void fillSeries(Project2 project) {
        String name = getGageName();
        GageTimeSeriesSource source = findGage(name);
        int intervalMinutes = project.getIntervalMinutes();
        LocalDateTime startTime = project.getStartTime().getLocalDateTime().plusMinutes(intervalMinutes);
        LocalDateTime endTime = project.getEndTime().getLocalDateTime();
        doubleArrayContainer values = new doubleArrayContainer();

        source.readValuesArray(startTime, endTime, intervalMinutes, 2, 1, values);

        int index = FileUtil.countMissing(values.array);
        if (index != 0) {
            Object args[] = new Object[3];
            args[0] = name;
            args[1] = getSeriesName();
            args[2] = Integer.toString(index);
            reportError(24801, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(HmsModelData.formatMessage(24801, args));
        }
        // The buffer is refreshed after the values are set so later reads see the new data.
        getSeries().setValues(values.array);
        getSeries().refreshBuffer();
    }

    @Override
    public double valueAt(TimeStep timeStep) {
        return getSeries().getValueAfter(timeStep);
    }

    @Override
    double computeAverage() {
        GageTimeSeriesSource gage = findGage(getGageName());
        DataEntry series = ProjectDataRegistry.getGageData().getEntry(gage.getName(), gage.getType());
        return series.getQuantity().value();
    }

    @Override
    public String getGageName() {
        lock.lock();
        try {
            return gageName;
        } finally
        {
            lock.unlock();
        }
    }

    @Override
    public void setGageName(String str) {
        lock.lock();
        boolean changed = false;
        String oldName = "";

        try {
            if ((gageName != null) && (str != null) && (DataUtil.nameComparator().equals(gageName, str)))
                return;
            gageName = str;
            gageSeries = null;
            linkGage(gageName);
            changed = true;
            oldName = gageName;
        } finally {
            lock.unlock();
            if (changed) notifyGageChanged(oldName);
        }
    }

    /**
     * Called by the gage watcher when the gage changes; the series is looked up again on next use.
     */
    public void invalidate() {
        // Clears the entry reference so it no longer points at the changed entry.
        gageSeries = null;
    }

    /**
     * Any existing watcher is detached first, so each method keeps at most one. A new watcher is
     * attached only when the name is non-empty and a matching gage is found.
     */
    private void linkGage(String str) {
        if (gageWatcher != null) {
            gageWatcher.detach();
            gageWatcher = null;
        }
        if ((str != null) && (str.length() > 0)) {
            GageTimeSeriesSource t = findGage(str);
            if (t != null) {
                gageSeries = ProjectDataRegistry.getGageData().getEntry(t.getName(), t.getType());
                gageWatcher = new GageNameWatcher(this, gageSeries);
            }
        }
    }

    @Override
    public int importData(String ohsName, String replaceName, GageType gageType) {
        int count = super.importData(ohsName, replaceName, gageType);
        if ((gageType.equals(GageType.AIR_PRESSURE)) && (DataUtil.nameComparator().equals(ohsName, getGageName()))) {
            if (replaceName.length() > 0) {
                setGageName(replaceName);
            } else {
                setGageName("");
            }
            ++count;
        }
        return count;
    }

    @Override
    public void applyCommands(List<ParsedLine> lines) {
        setEventsEnabled(false);
        for (ParsedLine line : lines) {
            if (line.used) {
                continue;
            }

            if (line.key.equalsIgnoreCase("PressureGageName")) {
                setGageName(line.value);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("EndAtmosphericPressure")) {
                line.used = true;
                break;
            }
        }
        super.applyCommands(lines);
    }

    @Override
    public synchronized int writeData(PrintWriter printWriter) {
        super.writeData(printWriter);
        String str = getGageName();
        if ((str != null) && (str.length() > 0))
            printWriter.println("     Pressure Gage Name: " + str);
        printWriter.println("     End Atmospheric Pressure: ");
        return 0;
    }

    @Override
    public void setSeriesData(String part1, String part2, String part3) {
        getSeries().setLocation(part1, part2, DataUtil.getAirPressure(), part3);
    }

    @Override
    public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int window) {
        getSeries().setTimeWindow(startTime, endTime, window);
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries(String member) {
        List seriesList = new ArrayList();
        HmsTimeSeries series = getSeries().getSeries();
        if (series != null) {
            seriesList.add(series);
        }
        return seriesList;
    }

    @Override
    public List<SeriesType> getSeriesTypes() {
        List types = new ArrayList();

        types.add(SeriesType.of(SeriesKind.AIR_PRESSURE));
        return types;
    }

    /**
     * Collects GagePressureListener instances from the registered listeners into a new list for
     * callers to iterate.
     */
    private synchronized List<GagePressureListener> getGageListeners() {
        List<GagePressureListener> listeners = new ArrayList<>();

        for (MetListener listener : getListeners()) {
            if (listener instanceof GagePressureListener) {
                listeners.add((GagePressureListener) listener);
            }
        }

        return listeners;
    }

    /**
     * notifyChanged fires first, then the owner reports the source change, then each gage listener
     * gets the name.
     */
    private void notifyGageChanged(String name) {
        notifyChanged();
        getOwner().fireSourceChanged(name);
        for (GagePressureListener listener : getGageListeners()) {
            listener.onGageNameChanged(name);
        }
    }

    @Override
    public void setLabel(String name) {
        setGageName(name);
    }

    @Override
    public String getLabel() {
        return getGageName();
    }

    @Override
    public GageType getLabeledData() {
        return GageType.AIR_PRESSURE;
    }
}
