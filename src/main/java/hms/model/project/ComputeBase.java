/*
 * Keeps the shared bookkeeping for a compute: the last-modified and last-execution timestamps, an
 * enabled flag, a running flag, the registered ComputeListeners, the project variables and the
 * results exporter. Timestamp changes go through updateLastModified and updateLastExecution. These
 * update the field under the ReentrantLock, then notify a snapshot of the listener list outside
 * the lock. Naming a basin or met model attaches a BasinComputeListener or MetComputeListener,
 * whose time changes come back as notifyInputChanged calls. isUpToDate compares the two
 * timestamps, and readTimeProperties and printTimes load and write them as date and time lines.
 */
package hms.model.project;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.util.HecTime;

import hms.gui.results.export.SpatialResultsExporter;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.met.MetProxy;
import hms.results.ResultsManagerFactory;
import hms.results.TimeSeriesResultsManager;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

/**
 * This is an abstract base class that provides a base
 * implementation of the ComputeSpecification interface.<BR>
 *
 *
 **/

public abstract class ComputeBase
        implements ComputeSpecification
{

    /**
     * Moves only forward through updateLastModified, but readTimeProperties sets it directly.
     * Guarded by lock.
     */
    private HecTime lastModified;

    /**
     * When false, updateLastModified and both updateLastExecution methods return at once, so
     * neither timestamp moves and no listener hears of it.
     */
    protected boolean  enabled;
    private   HecTime lastExecution;

    /**
     * Guards lastModified and lastExecution. It is reentrant, which lets printTimes call the
     * getters while holding it. The listener list is guarded separately by its own monitor.
     */
    protected ReentrantLock             lock;
    protected List<ComputeListener>     listeners;
    private   BasinComputeListener      basinListener;
    private   MetComputeListener        metListener;
    /**
     * Guarded by this object's monitor through the synchronized setRunning and getRunning, not by
     * lock.
     */
    private   boolean                   running;
    private   ProjectVariables          dataStore;
    private TimeSeriesResultsManager              dataExport;

    public ComputeBase() {
        lastModified = new HecTime(10);
        lastModified.setCurrent();
        enabled = true;

        lastExecution = new HecTime(10);
        lock = new ReentrantLock();
        listeners = new ArrayList<>();
        basinListener = null;
        metListener = null;
        running = false;
        // dataStore and dataExport are both bound to this compute when it is built.
        dataStore = new ProjectVariables(this);
        dataExport =
                ResultsManagerFactory.createFor(this, null);
    }

    /**
     * Copies the source's last-modified time, variables and export settings. The copy starts
     * enabled and not running, with no listeners or model listeners, and with a fresh
     * lastExecution rather than the source's.
     */
    public ComputeBase(ComputeBase source) {
        lastModified = new HecTime(source.lastModified);
        enabled = true;

        lastExecution = new HecTime(10);
        lock = new ReentrantLock();
        listeners = new ArrayList<>();
        basinListener = null;
        metListener = null;
        running = false;
        dataStore = new ProjectVariables(source.getDataStore(), this);
        dataExport = ResultsManagerFactory.createFor(this, source.getDataExport());
    }

    /**
     * Replaces the results exporter used by this compute.
     *
     * @param export New export configuration
     */
    public void setDataExport(TimeSeriesResultsManager export) {
        dataExport = export;
    }

    /**
     * Returns a snapshot, so callers can iterate while listeners are added or removed.
     */
    protected List<ComputeListener> getListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    public void addListener(ComputeListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public void removeListener(ComputeListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }


    /**
     * Should cleanly dispose of all resources associated with this compute.
     */
    @Override
    public void dispose()
    {
        // Model listeners are released first, so no more input-changed notifications arrive while
        // the compute listeners are detached.
        clearBasinListener();
        clearMetListener();

        if (listeners != null && listeners.size() > 0) {
            synchronized (listeners) {
                // Iterates a copy because each detach calls removeListener, which changes
                // listeners. The monitor is reentrant, so this thread can enter it again.
                List<ComputeListener> list = new ArrayList<>(listeners);
                Iterator<ComputeListener> it = list.iterator();
                while (it.hasNext()) {
                    ComputeListener cl = (ComputeListener) it.next();
                    cl.detach();
                }
                listeners.clear();
                list = null;
            }
        }
    }

    /** Closing a compute releases what dispose releases. */
    @Override
    public void close() {
        dispose();
    }

    /**
     * Unconditionally sets the Last Modified timestamp to the current time
     */
    public void setModifiedNow() {
        HecTime t = new HecTime(10);
        t.setCurrent();
        updateLastModified(t);
    }

    /**
     * Sets the last modified time stamp to the specified time, only if
     * it is more recent than the current value. Sending in a null value
     * is equivalent to sending a time stamp for right now. Sending in
     * an undefined time stamp is equivalent to sending a time stamp for now.<BR>
     * True is returned if the times-stamp was updated, otherwise false.
     *
     * @param t New time to update to
     * @return Boolean indicating whether the update succeeded.
     */
    protected boolean updateLastModified(HecTime t) {
        // A disabled compute keeps its timestamp and reports false.
        if (!enabled) return false;
        HecTime lastModifiedCopy = new HecTime();
        lock.lock();
        try {
            if (t == null) {
                t = new HecTime(10);
                t.setCurrent();
            } else if (!t.isDefined()) {
                // An undefined time is set to now in place, so the caller's object changes too.
                t.setCurrent();
            } else if (lastModified.isDefined() && t.lessThan(lastModified)) {
                return false;
            }

            lastModified.set(t);
            // The copy is taken under the lock, so listeners receive a value that later updates
            // cannot change.
            lastModifiedCopy.set(lastModified);
        }
        finally {
            lock.unlock();
        }

        // Listeners are called after lock is released, so callbacks never run while this compute's
        // timestamps are locked.
        List<ComputeListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        Iterator<ComputeListener> it = list.iterator();
        while (it.hasNext()) {
            ComputeListener cl = (ComputeListener) it.next();
            cl.onLastModifiedChanged(lastModifiedCopy);
        }       
        return true;
    }

    /**
     * Returns false and clears the last execution when the DSS file is absent or holds zero
     * records. On an enabled compute, isUpToDate then reports false.
     */
    protected boolean validateDssFile(String dssFilename) {
        boolean flag = true;
        if (!HecDSSFileAccess.doesDSSFileExist(dssFilename)) {
            clearLastExecution();
            flag = false;
        } else {
            HecDSSFileAccess dssfile = new HecDSSFileAccess(dssFilename);
            if (dssfile.numberRecords() == 0) {
                clearLastExecution();
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Passes an undefined time, which skips the older-than check in updateLastExecution, so the
     * timestamp becomes undefined and listeners hear of it.
     */
    public void clearLastExecution() {
        HecTime t = new HecTime(10);
        t.setUndefined();
        updateLastExecution(t);
    }

    @Override
    public void setLastExecution(HecTime t) {
        updateLastExecution(t);
    }

    @Override
    public HecTime getLastRunTime() {
        return getLastExecution();
    }

    @Override
    public void setLastRunTime(HecTime t) {
        setLastExecution(t);
    }


    /**
     * Unlike updateLastModified, a null time is ignored rather than read as now, and an undefined
     * time is stored. Example: with lastExecution at 12:00, a defined 11:00 is dropped, 13:00 is
     * stored, and an undefined time clears it.
     */
    protected void updateLastExecution(HecTime t) {
        if (!enabled) return;

        HecTime lastExecutionCopy = new HecTime();
        lock.lock();
        try {
            if (t == null) {
                return;
            }

            if (lastExecution.isDefined() && t.isDefined() &&
                t.lessThan(lastExecution)) {
                return;
            }

            lastExecution.set(t);
            lastExecutionCopy = new HecTime(lastExecution);
        }
        finally {
            lock.unlock();
        }

        List<ComputeListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        Iterator<ComputeListener> it = list.iterator();
        while (it.hasNext()) {
            ComputeListener cl = (ComputeListener) it.next();
            cl.onLastExecutionChanged(lastExecutionCopy);
        }
    }

    /**
     * Same update rules as updateLastExecution(HecTime), but listeners get onStatusChanged with
     * the variant instead of onLastExecutionChanged.
     */
    protected void updateLastExecution(SimulationVariant sim, HecTime t) {
        if (!enabled) return;

        HecTime lastExecutionCopy = new HecTime();
        lock.lock();
        try {
            if (t == null) {
                return;
            }

            if (lastExecution.isDefined() && t.isDefined() &&
                t.lessThan(lastExecution)) {
                return;
            }

            lastExecution.set(t);
            lastExecutionCopy = new HecTime(lastExecution);
        }
        finally {
            lock.unlock();
        }

        List<ComputeListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        Iterator<ComputeListener> it = list.iterator();
        while (it.hasNext()) {
            ComputeListener cl = (ComputeListener) it.next();
            cl.onStatusChanged(sim, lastExecutionCopy);
        }
    }

    /**
     *
     * Notifies any listeners attached to this compute that
     * this compute has started running
     *
     * @param event The compute event that occurred
     */
    public void notifyStart(Project2 event)
    {
        // Running is set before listeners hear the start event, so a listener calling getRunning
        // sees true.
        setRunning(true);
        List<ComputeListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        Iterator<ComputeListener> it = list.iterator();
        while (it.hasNext()) {
            ComputeListener cl = (ComputeListener) it.next();
            cl.onComputeEvent(event);
        }
    }


    /**
     *
     * Notifies any listeners attached to this compute that
     * this compute has finished running
     *
     * @param event The compute event that occurred
     * @param interruptedStatus Whether or not the compute completed successfully
     */
    public void notifyEnd(Project2 event, boolean interruptedStatus)
    {
        // Running is cleared before the end event, so listeners see false whatever
        // interruptedStatus says.
        setRunning(false);
        List<ComputeListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        Iterator<ComputeListener> it = list.iterator();
        while (it.hasNext()) {
            ComputeListener cl = (ComputeListener) it.next();
            cl.onComputeEventFlag(event, interruptedStatus);
        }
    }

    /**
     * Called by the basin and met listeners when their model's time changes. It does not touch
     * lastModified.
     */
    protected void notifyInputChanged() {
        List<ComputeListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        Iterator<ComputeListener> it = list.iterator();
        while (it.hasNext()) {
            ComputeListener cl = (ComputeListener) it.next();
            cl.onInputChanged();
        }
    }

    protected void notifyNamePairChanged(String oldName, String newName) {
        // Listeners hear the rename only if the modified time was updated. With a null argument
        // that holds whenever the compute is enabled, since null skips the older-than check.
        if (updateLastModified(null)) {
            List<ComputeListener> workers = getListeners();
            Iterator<ComputeListener> oompaLoompas = workers.iterator();

            while (oompaLoompas.hasNext()) {
                ComputeListener selected = oompaLoompas.next();
                selected.onNamePairChanged(oldName, newName);
            }
        }
    }

    /**
     * Tells each listener that the execution time is now, each with its own HecTime, without
     * changing lastExecution.
     */
    protected void notifyCurrentTime() {
        List<ComputeListener> workers = getListeners();
        Iterator<ComputeListener> oompaLoompas = workers.iterator();
        while (oompaLoompas.hasNext()) {
            ComputeListener selected = oompaLoompas.next();
            HecTime now = new HecTime(10);
            now.setCurrent();
            selected.onLastExecutionChanged(now);
        }
    }

    protected void notifyNameChanged(String name) {
        // As in notifyNamePairChanged, a disabled compute announces no rename.
        if (updateLastModified(null)) {
            List<ComputeListener> workers = getListeners();
            Iterator<ComputeListener> oompaLoompas = workers.iterator();

            while (oompaLoompas.hasNext()) {
                ComputeListener selected = oompaLoompas.next();
                selected.onNameChanged(name);
            }
        }
    }

    private synchronized void setRunning(boolean flag)
    {
        running = flag;
    }

    public synchronized boolean getRunning()
    {
        return running;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    /**
     * Reports false when lastExecution is undefined, as after clearLastExecution.
     */
    public boolean hasLastExecution() {
        lock.lock();
        try {
            boolean flag = false;
            if (lastExecution != null && lastExecution.isDefined()) {
                flag = true;
            }
            return flag;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * True only when both times are defined and the last change is not after the last run.
     * Example: modified 09:00 and executed 10:00 gives true; modified 11:00 gives false, as does
     * any undefined time.
     */
    public boolean isUpToDate() {
        lock.lock();
        try {
            boolean flag = false;
            if (lastModified != null && lastModified.isDefined() &&
                lastExecution != null && lastExecution.isDefined() &&
                lastModified.lessThanEqualTo(lastExecution)) {
                flag = true;
            }
            return flag;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Returns a new HecTime, so callers cannot change the held timestamp through it.
     */
    public HecTime getLastModified() {
        lock.lock();
        try {
            HecTime t = new HecTime();
            t.set(lastModified);
            return t;
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public HecTime getLastExecution() {
        lock.lock();
        try {
            HecTime t = new HecTime();
            t.set(lastExecution);
            return t;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * A null or empty name, or one not in the project's basin list, leaves the compute without a
     * basin listener. Any previous listener is released before a new one is made.
     */
    protected void setBasinName(String basinName) {
        if (basinName == null || basinName.length() < 1) {
            clearBasinListener();
        } else {
            BasinModel3 bmv = null;
            if (ProjectDataRegistry.getProject().getBasinNameList().contains(basinName)) {
                bmv = ProjectDataRegistry.getProject().getBasinProxy(basinName);
            }

            clearBasinListener();
            if (bmv != null) {
                // This compute is both parent and owner, so the basin's time changes call its own
                // notifyInputChanged.
                basinListener = new BasinComputeListener(this, bmv, this);
            }
        }
    }

    protected void clearBasinListener() {
        if (basinListener != null) {
            basinListener.release();
            basinListener = null;
        }
    }

    /**
     * Same rules as setBasinName, applied to the project's met list and MetComputeListener.
     */
    protected void setMetName(String metName) {
        if (metName == null || metName.length() < 1) {
            clearMetListener();
        } else {
            MetProxy mv = null;
            if (ProjectDataRegistry.getProject().getMetNameList().contains(metName)) {
                mv = ProjectDataRegistry.getProject().getMetProxy(metName);
            }

            clearMetListener();
            if (mv != null) {
                metListener = new MetComputeListener(this, mv, this);
            }
        }
    }

    protected void clearMetListener() {
        if (metListener != null) {
            metListener.release();
            metListener = null;
        }
    }

    /**
     * Writes each time only when it is defined, converted by FileUtil.toDisplayTime. The getters
     * take lock again, which works because it is reentrant.
     */
    protected void printTimes(PrintWriter fout) {
        lock.lock();
        try {
            if (getLastModified().isDefined()) {
                HecTime t = FileUtil.toDisplayTime(getLastModified());
                fout.println("     Last Modified Date: " + t.date());
                fout.println("     Last Modified Time: " + t.time());
            }

            if (getLastExecution().isDefined()) {
                HecTime t = FileUtil.toDisplayTime(getLastExecution());
                fout.println("     Last Execution Date: " + t.date());
                fout.println("     Last Execution Time: " + t.time());
            }
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Collects date and time parts from unused lines whose key matches case-insensitively, and
     * marks those lines used. Lines with a null or empty key are marked used too, while lines with
     * an empty value stay unused. The results, converted back from display time, are set directly,
     * bypassing enabled, the ordering check and listener notification.
     */
    protected void readTimeProperties(List<ParsedLine> lines) {
        int currentLine;
        int numberLines = lines.size();
        HecTime modTime = new HecTime(0);
        HecTime calcTime = new HecTime(0);

        for (currentLine = 0; currentLine < numberLines; currentLine++) {
            ParsedLine temp = lines.get(currentLine);
            if (!temp.used) {
                if ( (temp.key == null) ||
                    (temp.key.length() < 1)) {
                    temp.used = true;
                    continue;
                }

                if (temp.key.compareToIgnoreCase("lastmodifieddate") ==
                    0) {
                    if ( (temp.value != null) && (temp.value.length() > 0)) {
                        modTime.setDate(temp.value);
                        temp.used = true;
                    }
                }
                else if (temp.key.compareToIgnoreCase("lastmodifiedtime") ==
                         0) {
                    if ( (temp.value != null) && (temp.value.length() > 0)) {
                        modTime.setTime(temp.value);
                        temp.used = true;
                    }
                }
                else if (temp.key.compareToIgnoreCase("lastexecutiondate") ==
                         0) {
                    if ( (temp.value != null) && (temp.value.length() > 0)) {
                        calcTime.setDate(temp.value);
                        temp.used = true;
                    }
                }
                else if (temp.key.compareToIgnoreCase("lastexecutiontime") ==
                         0) {
                    if ( (temp.value != null) && (temp.value.length() > 0)) {
                        calcTime.setTime(temp.value);
                        temp.used = true;
                    }
                }
            }
        }

        if (modTime.isDefined()) {
            setLastModified(FileUtil.fromDisplayTime(
                    modTime));
        }
        if (calcTime.isDefined()) {
            assignLastExecution(FileUtil.fromDisplayTime(calcTime));
        }
    }

    private void setLastModified(HecTime t) {
        lastModified.set(t);
    }

    private void assignLastExecution(HecTime t) {
        lastExecution.set(t);
    }

    /**
     * Returns whether this compute has spatial data that
     * matches a given series kind and class name. This base
     * implementation never does.
     * @param rs The kind to match against
     * @param className The class name to match against.
     * @return Always false here.
     */
    @Override
    public boolean matchesSpec(SeriesKind rs, String className) {
        return false;
    }

    @Override
    public boolean matchesParameter(SeriesKind kind, String name) {
        // Delegates, so overriding matchesSpec also changes parameter matching.
        return matchesSpec(kind, name);
    }

    protected ProjectVariables getDataStore() {
        return dataStore;
    }

    /** The variables the compute writes: those set for it and those its basin's methods imply. */
    @Override
    public Collection<SpatialVariable> getSpatialVariables() {
        return getAllDataSets();
    }

    public Collection<SpatialVariable> getDataSets() {
    return getDataStore().getItems();
    }

    @Override
    public Collection<SpatialVariable> getAllDataSets() {
        // The variables set for the run and those the basin implies that are not set yet.
        Collection<SpatialVariable> all = new ArrayList<>(getDataStore().getItems());
        all.addAll(getDataStore().getMissingItems());
        return all;
    }

    /**
     * Returns the results exporter of this compute.
     * @return Results exporter.
     */
    @Override
    public TimeSeriesResultsManager getOutputWriter() {
        return getDataExport();
    }

    @Override
    public TimeSeriesResultsManager getDataExport() {
        return dataExport;
    }

    /**
     * Passes the incoming lines to the results export settings, provided
     * the basin model of this compute exists.
     *
     * @param lines all lines associated with this object
     */
    protected void applyProperties(List<ParsedLine> lines)
    {
        // The basin proxy is only a gate for loading export settings: its model is not acquired,
        // so it is not released (a release would free the model others hold).
        BasinModel3 bmv = ProjectDataRegistry.getProject().getBasinProxy(getBasinName());
        if (null != bmv)
        {
            TimeSeriesResultsManager resultsSettings = getDataExport();
            resultsSettings.loadFrom(lines, getOutputType());
        }
    }

    /**
     * Exports the spatial results of the given types, one grid for each
     * output time step of the time window.
     *
     * @param gridDirectory directory to write results into
     * @param spatialComponents variable types to export
     */
    @Override
    public void exportSpatialResults(String gridDirectory,
        Set<SpatialVariableType> spatialComponents) {

        // The interval is used as minutes by plusMinutes below.
        int expectedInterval = getTimeWindow().getInterval();
        var expectedTimes = new ArrayList<ZonedDateTime>();
        LocalDateTime start = getTimeWindow().getStartTime().getLocalDateTime();

        // Integer division drops any partial interval, and the start itself is not included.
        // Example: 00:00 to 06:00 with interval 60 gives n = 6 and times 01:00 through 06:00. An
        // interval of 0 throws ArithmeticException.
        int n = (int) (Duration.between(
            start,
            getTimeWindow().getEndTime().getLocalDateTime()).toMinutes()
            / expectedInterval);
        for (int i = 0; i < n; ++i) {
            // Local times are read as UTC through zone Z, without any conversion.
            ZonedDateTime time = ZonedDateTime.of(
                start.plusMinutes(expectedInterval * (i + 1L)),
                ZoneId.of("Z")
            );
            expectedTimes.add(time);
        }

        // Only the variables set in the data store are exported, not the missing items that
        // getAllDataSets adds. The Set drops duplicates by equals.
        Set<SpatialVariable> sets = getDataSets().stream()
            .filter(set -> spatialComponents.contains(set.getType()))
            .collect(Collectors.toSet());

        SpatialResultsExporter exporter = new SpatialResultsExporter(gridDirectory, this);
        for (SpatialVariable dataSet : sets) {
            // Each data set is given its own array holding the same times.
            var times = new ZonedDateTime[expectedTimes.size()];
            expectedTimes.toArray(times);
            exporter.export(dataSet, times);
        }
    }

}
