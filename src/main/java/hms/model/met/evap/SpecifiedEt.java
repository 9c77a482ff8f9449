/*
 * Supplies a subbasin's ET by reading values from a named ET gage rather than computing them. When
 * the project or a step changes, computeSeries reads the gage over the project window into the
 * method's series, in chunks when the run is longer than the buffer length; computeForUnit then
 * copies each step's stored value into lastEt. A GageEtListener is kept bound to the gage entry
 * under the current name so renames, path changes and resets trigger refresh, and setGageName and
 * the copy constructor rebuild that binding. Validation counts a blank name, an unknown gage or
 * the gage's own errors.
 */
package hms.model.met.evap;

import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.MetListener;
import hms.model.met.MetGageType;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Specified ET is specified time series of an ET gage
 *
 */
public class SpecifiedEt extends EtMethod {

    /**
     * Name of the ET gage; an empty name means no gage, which validate reports as an error.
     */
    private String gageName;
    /**
     * Bound to the gage entry when the name resolves; null when the name is blank or no such gage
     * exists, and detached before replacement or on dispose.
     */
    private GageEtListener gageListener;

    /**
     * Forward constructor
     *
     * @param centralIndex central index
     * @param parent       subbasin met
     */
    public SpecifiedEt(int centralIndex, SubbasinMet parent) {
        super(centralIndex, parent);

        gageName = "";
        gageListener = null;
    }

    /**
     * Copy constructor
     *
     * @param other  other specified ET
     * @param parent parent subbasin met
     */
    public SpecifiedEt(SpecifiedEt other, SubbasinMet parent) {
        super(other, parent);

        gageName = other.getGageName();
        gageListener = null;

        // find the gage reference, create a listener.
        if (gageName != null && gageName.length() > 0) {
            GageTimeSeriesSource src = findGage(gageName);
            if (src != null) {
                // The entry is looked up again by the found source's own name and type.
                DataEntry entry = ProjectDataRegistry.getGageData().findEntry(src.getName(), src.getType());
                gageListener = new GageEtListener(this, entry);
            }
        }
    }

    @Override
    public void dispose() {
        // The listener is detached and dropped before the base class disposes the method.
        if (gageListener != null) {
            gageListener.detach();
            gageListener = null;
        }

        super.dispose();
    }

    @Override
    public EtType getType() {
        return EtType.SPECIFIED_ET;
    }

    @Override
    public Set<MetGageType> getSourceMethods() {
        return Collections.emptySet();
    }

    @Override
    public int validate() {
        // Returns the number of problems, each reported to the display list: 1 for a null or blank
        // name, 1 for a name with no ET gage, or the gage's own error count. Example: a gage with
        // 3 validation errors yields 3.
        int method = 0;
        String gName = getGageName();
        if (gName != null && gName.length() != 0) {
            GageTimeSeriesSource src = findGage(gName);
            if (src == null) {                                  // couldn't find it.
                reportError(22553, new Object[]{gName, getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++method;        // null gage
            } else {
                int len = src.validationErrors();
                if (len > 0) {
                    reportError(22554, new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    method += len;
                }
            }
        } else {
            reportError(22552, new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++method;        // gage name blank
        }

        return method;
    }

    /**
     * Searches only ET gages, so a gage of another type with the same name is not found.
     */
    GageTimeSeriesSource findGage(String gName) {
        return ProjectDataRegistry.getGageData().getSeriesData(gName, GageType.ET_GAGE);
    }

    @Deprecated(since = "4.1")
    @Override
    public int computeLegacy() {
        throw new UnsupportedOperationException("SpecifiedEt.compute()");
    }

    @Override
    public void onProjectChanged(Project2 project) {
        // fetch the entire series using times from project
        computeSeries();
    }

    /**
     * Reads the value already stored after this step and writes it back through setUnitValue,
     * which also sets lastEt; computeSeries must have filled the series first. Always returns 0.
     */
    @Override
    public int computeForUnit(TimeStep unit) {
        // put results back into the series.
        setUnitValue(unit, getSeriesSource().getValueAfter(unit));
        return 0;
    }

    @Override
    public void onUnitChanged(TimeStep unit) {
        computeSeries();
    }

    /**
     * Covers the whole project window at the project interval. len is the number of intervals: a
     * 1-day window at 60 minutes gives 1440 / 60 = 24. When that exceeds the registry's buffer
     * length the series is read in chunks, otherwise in one read; undefined values raise an error
     * after the series has been updated.
     */
    private void computeSeries() {
        Project2 project = getProject();
        int intvl = project.getIntervalMinutes();
        LocalDateTime startDate = project.getStartTime().getLocalDateTime();
        LocalDateTime endDate = project.getEndTime().getLocalDateTime();

        int len = (int) (startDate.until(endDate, ChronoUnit.MINUTES) / intvl);
        int chunk = ProjectDataRegistry.getSettings().getArrayBufferLength();
        String gage = getGageName();
        GageType type = GageType.ET_GAGE;
        SimulationTimeSeries tss = getSeriesSource();
        int missing = 0;
        int numcomputed = 0;

        // Example: len 24 with chunk 10 reads chunks of 10, 10 and 4 intervals, len dropping 24,
        // 14, 4, 0.
        if (chunk < len) {
            // read the series in chunks of at most chunk intervals
            LocalDateTime chunkStart = startDate;
            LocalDateTime chunkEnd;

            while (len > 0) {
                // Each read starts one interval after chunkStart, so a chunk's first instant is
                // not read; at 60 minutes a chunk starting at 00:00 reads 01:00 through the chunk
                // end.
                LocalDateTime currentStart = chunkStart.plusMinutes(intvl);  // shift start past current end
                chunkEnd = chunkStart.plusMinutes((long) intvl * Math.min(len, chunk));
                double[] values = fetchSeries(gage, type, currentStart, chunkEnd, intvl);
                if (values.length > 0) {
                    // numcomputed counts the first non-empty chunk in full and each later one less
                    // one value.
                    if (numcomputed == 0)
                        numcomputed += values.length;
                    else
                        numcomputed += values.length - 1;
                    for (double v : values) {
                        if (v == -3.4028234663852886E38)      // undefined value marker
                            ++missing;
                    }

                    // The series window is set to each chunk before its values go in; after the
                    // loop the full-window call below replaces it.
                    tss.setTimeWindow(chunkStart, chunkEnd, intvl);
                    // Read values are tagged as unit system 2, then converted to the method's
                    // output unit system.
                    tss.setUnitSystem(2);
                    tss.setOutputUnitSystem(getOutputUnitSystem());
                    tss.setValues(values);
                    tss.applyOutputUnitSystem(getOutputUnitSystem());
                    tss.refreshBuffer();
                }
                chunkStart = chunkEnd;
                len -= Math.min(len, chunk);
            }

        } else {
            // pull the entire time series
            double[] values = fetchSeries(gage, type, startDate.plusMinutes(intvl), endDate, intvl);       // start after first period
            if (values.length > 0)
                for (double v : values) {
                    if (v == -3.4028234663852886E38)      // time series has undefined data, possibly a wrong interval
                        ++missing;
                }

            // An empty read leaves the series unchanged; a missing gage entry has already been
            // reported by fetchSeries.
            if (values.length > 0) {
                tss.setTimeWindow(startDate, endDate, intvl);
                tss.setUnitSystem(2);
                tss.setOutputUnitSystem(getOutputUnitSystem());
                tss.setValues(values);
                tss.applyOutputUnitSystem(getOutputUnitSystem());
            }
        }

        // By the time this throws, the values read, undefined ones included, are already in the
        // series.
        if (missing > 0) {
            Object[] args = new Object[]{getName(), Integer.toString(missing)};
            ErrorProcessor.notifyError(22550, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(22550, args));
        }

        // Both branches end with the series window set to the full project window.
        getSeriesSource().setTimeWindow(startDate, endDate, intvl);

    }

    /**
     * Reports an error and returns an empty array when no entry has this name and type; otherwise
     * copies the view's values into an array of the container's reported length.
     */
    double[] fetchSeries(String gage, GageType type, LocalDateTime startDate, LocalDateTime endDate, int intvl) {
        DataEntry entry = ProjectDataRegistry.getGageData().findEntry(gage, type);
        if (entry == null) {
            ErrorProcessor.notifyError(22551, new Object[]{type.toString(), gage, getMethodName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return new double[0];
        } else {
            doubleArrayContainer dbl = new doubleArrayContainer();
            entry.getView().readValuesArray(startDate, endDate, intvl, 2, 2, dbl);
            double[] data = new double[dbl.length];
            System.arraycopy(dbl.array, 0, data, 0, data.length);
            return data;
        }
    }

    /**
     * Assign data from property reader
     *
     * @param propLines list of parsed lines
     */
    @Override
    public void readProperties(List<ParsedLine> propLines) {
        // Scans only lines not yet used: an ETGage line sets the gage name and the first unused
        // EndET ends the scan, both marked used so other readers skip them. A later ETGage before
        // EndET overrides an earlier one.
        setNotificationsEnabled(false);
        for (ParsedLine line : propLines) {
            if (line.used) {
                continue;
            }
            if (line.key.equalsIgnoreCase("ETGage")) {
                setGageName(line.value);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("EndET")) {
                line.used = true;
                break;
            }
        }
        setNotificationsEnabled(true);
    }

    @Override
    public synchronized int writeSummary(PrintWriter pw) {
        pw.println();
        pw.println("     Begin ET: " + getType().toString());
        String s = getGageName();
        if (s != null && s.length() > 0)
            pw.println("     ET Gage: " + s);
        pw.println("     End ET:");
        return 0;
    }

    public synchronized String getGageName() {
        return gageName;
    }

    public synchronized void setGageName(String s) {
        // A change is judged with the data string comparer, so names it treats as equal cause no
        // update; a null current name always counts as a change. On a change the listener is
        // rebound and observers are told the new name.
        if (gageName == null || DataUtil.getStringComparer().compare(gageName, s) != 0) {
            gageName = s;
            // find the gage reference, create a listener.
            updateListener(gageName);
            pushGageToMethods(gageName);
        }
    }

    /**
     * Called by the gage listener when the ET gage is renamed, moved or reset: the listener is
     * bound again to the gage now under this name and listeners are told.
     */
    void refresh() {
        updateListener(gageName);
        notifyUpdated();
    }

    /**
     * Detaches the old listener first, so at most one is bound; a new one is created only when the
     * name resolves to an ET gage.
     */
    private void updateListener(String gage) {
        if (gageListener != null) {
            gageListener.detach();
            gageListener = null;
        }

        if (gage != null && gage.length() > 0) {
            GageTimeSeriesSource src = findGage(gage);
            if (src != null) {
                DataEntry entry = ProjectDataRegistry.getGageData().findEntry(src.getName(), src.getType());
                gageListener = new GageEtListener(this, entry);
            }
        }
    }

    /**
     * Keeps the base rename count and adds 1 when this method's own name matches oldName for an ET
     * gage; an empty newName sets the name to an empty string, which clears the listener.
     */
    @Override
    public int importData(String oldName, String newName, GageType type) {
        int renamed = super.renameGage(oldName, newName, type);
        if (type.equals(GageType.ET_GAGE)) {
            // this ET only has a gage, see if we have one of the gages to rename.
            String name = getGageName();
            if (name != null && DataUtil.getStringComparer().equals(oldName, name)) {
                if (newName.length() > 0)
                    setGageName(newName);       // refresh the listener
                else
                    setGageName("");
                ++renamed;
            }
        }
        return renamed;
    }

    @Override
    public void collectData(DataSource2 references) {
        // Adds an ET gage reference after the base references, only when a gage name is set.
        super.collectData(references);

        String gageName = getGageName();
        if (gageName != null && gageName.length() > 0)
            references.add(new GageReference(references, gageName, GageType.ET_GAGE));

    }

    /**
     * Resets the method and its listeners, then tells each listener that is an EtGageObserverBase
     * the new name; other listeners are skipped through the caught cast exception.
     */
    private void pushGageToMethods(String gageName) {
        resetListeners();
        for (MetListener listener : getListeners()) {
            try {
                EtGageObserverBase observer = (EtGageObserverBase) listener;
                observer.onGageChanged(gageName);
            } catch(ClassCastException ce) {}
        }

    }

}
