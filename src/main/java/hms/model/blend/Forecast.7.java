package hms.model.blend;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.cache.DataSet;
import hms.cache.ElementStateStore;
import hms.model.MethodCategory;
import hms.model.basin.BasinModel2;
import hms.model.basin.ZoneConfiguration;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.ComputeType;
import hms.model.project.OutputControlMode;
import hms.model.project.Project2;
import hms.model.project.ProjectSettings;
import hms.model.project.SaveStateRatioSettings;
import hms.model.project.SaveTiming;
import hms.model.project.TimeWindow;
import hms.util.FileUtil;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * A forecast compute: its settings, result stores and the change
 * notifications sent to its listeners.
 */
public class Forecast extends ComputeBase implements Comparable {

    private static final Logger logger = Logger.getLogger(Forecast.class.getName());

    private String name;
    private String startDate;
    private String endDate;
    private ReentrantLock stateLock = new ReentrantLock();
    private HecTime executionTime;
    private TimeWindow alternative;
    private SaveStateRatioSettings computeStore;
    private String startTimeOfDay;
    private String endTimeOfDay;
    private String timeZoneId;
    private String units;
    private String notes;
    private ProjectListener lossModel;
    private ProjectListener transformModel;
    private ProjectListener baseflowElementModel;
    private ProjectListener baseflowModel;
    private ProjectListener routingModel;
    private Map<ElementId, ElementBase> lossElements;
    private Map<ElementId, ElementBase> transformElements;
    private Map<ElementId, ElementBase> baseflowElements;
    private Map<ElementId, ElementBase> routingElements;
    private Map<ElementId, ElementBase> snowElements;
    private Map<MethodGroup, Map<ElementId, ElementBase>> elementsByGroup;
    private ReentrantLock elementLock;
    private ReentrantLock resultLock;
    private Map<String, ReservoirAdjustment> reservoirAdjustments;
    private Map<String, InitialBaseflow> initialBaseflows;
    private Map<String, InitialReachOutflow> initialOutflows;
    private Map<CacheKey, SoilMoistureAdjustment> lossRateAdjustments;
    private Map<CacheKey, SoilMoistureAdjustment> elementStates;
    private boolean flagged;
    @Deprecated
    private String legacyName;
    private String description;
    private String label;
    private boolean initialized;
    private int intervalValue;
    private BasinModel2 basin;
    private String basinModelName;
    private boolean adjustmentsEnabled;
    private ForecastSettings settings;
    private ForecastTimes times;
    private ForecastState state;
    private BlendSettings blendSettings;
    List<ForecastZone> zones;
    List<ForecastAdjustment> adjustments;
    private ForecastOutput output;
    private ForecastSchedule schedule;
    private ProjectSettings projectSettings;

    /**
     * Result stores keyed by compute name.
     */
    private HashMap<String, hms.cache.ForecastResults> resultsCache;

    /**
     * Data set tied to this control.
     */
    private DataSet dataSet;

    /**
     * Only NoOpRunListener instances are returned; other listener types are left out, not
     * reported.
     */
    private List<NoOpRunListener> getTypedListeners() {
        ArrayList<NoOpRunListener> filtered = new ArrayList<NoOpRunListener>();

        for (ComputeListener listener : this.getListeners()) {
            if (listener instanceof NoOpRunListener) {
                filtered.add((NoOpRunListener) listener);
            }
        }

        return filtered;
    }

    private void notifyOutputControlMode(OutputControlMode mode) {

        // Every notifier with this gate sends nothing when updateLastModified reports no change.
        // Listeners therefore see only calls that really changed the compute.
        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        // Output control mode reaches only listeners of the filtered type, through
        // getTypedListeners.
        for (NoOpRunListener listener : this.getTypedListeners()) {
            listener.setOutputControlMode(mode);
        }

    }

    private void notifyStartTime(HecTime time) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            // The cast is the filter: listeners that are not NoOpRunListener throw
            // ClassCastException and are skipped by the empty catch. A ClassCastException raised
            // inside the listener's own method is swallowed the same way.
            try {
                ((NoOpRunListener) listener).setStartTime(time);
            } catch (ClassCastException e) {
            }
        }

        // Subbasin temperatures are reset only after listeners have the new start time, and only
        // when the change was recorded.
        this.resetSubbasinTemperatures();

    }

    private void notifyEndTime(HecTime time) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setEndTime(time);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyExecutionTime(HecTime time) {
        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setExecutionTime(time);
            } catch (ClassCastException e) {
            }
        }


    }

    private void notifyIntervalChanged(int interval) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setInterval(interval);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyTimeZoneChanged(TimeZone zone) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setTimeZone(zone);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyStartDateChanged(String date) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setStartDate(date);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyDescriptionChanged(String description) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setDescription(description);
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * Legacy name, run name, running, override, enabled, calibration, flag, description text,
     * name, path, coupled and adjustment removal skip the updateLastModified gate. Listeners hear
     * every such call, even one that changes nothing.
     */
    private void notifyLegacyNameChanged(String name) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setLegacyName(name);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyRunNameChanged(String name) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setRunName(name);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyControlNameChanged(String name) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setControlName(name);
            } catch (ClassCastException e) {
            }
        }

        // The forecast manager is told of the new control name after all listeners, and only when
        // the change was recorded.
        ProjectDataRegistry.getProject().getForecastManager().notifyChanged(this, name);
    }

    private void notifyBasinNameChanged(String name) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setBasinName(name);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyRunningChanged(boolean value) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setRunning(value);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyEndDateChanged(String date) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setEndDate(date);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyOverrideChanged(boolean value) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setOverrideFlag(value);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyStartTimeOfDayChanged(String date) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setStartTimeOfDay(date);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyEnabledChanged(boolean enabled) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setEnabled(enabled);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyEndTimeOfDayChanged(String date) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setEndTimeOfDay(date);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyCalibrationChanged(boolean value) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setCalibrationFlag(value);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyReportNameChanged(String name) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        // The listener list is copied under its own lock, so listeners added or removed during
        // delivery do not disturb the loop. Delivery itself runs outside the lock.
        List<ComputeListener> snapshot;

        synchronized (this.listeners) {
            snapshot = new ArrayList<ComputeListener>(this.listeners);
        }

        // Here non-NoOpRunListener entries are filtered by type instead of by a caught cast, so a
        // ClassCastException from a listener is not hidden.
        snapshot.stream().filter(NoOpRunListener.class::isInstance).map(NoOpRunListener.class::cast)
                .forEach(listener -> listener.updateLabel(name));

    }

    /**
     * Send notice that the flag value for this compute object has changed.
     *
     * @param value the new flag value
     */
    protected void notifyFlagChanged(boolean value) {

        List<ComputeListener> snapshot;

        synchronized (this.listeners) {
            snapshot = new ArrayList<ComputeListener>(this.listeners);
        }

        snapshot.stream().filter(NoOpRunListener.class::isInstance).map(NoOpRunListener.class::cast)
                .forEach(listener -> listener.updateFlag(value));

    }

    /**
     * Compute completion is announced only when updateLastModified records a change.
     */
    final void notifyComputeComplete() {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).finishCompute();
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyCategoryChanged(MethodCategory category) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setCategory(category);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyDssFileChanged(String dssFile) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setDssFile(dssFile);
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * A reset reaches listeners only when it is recorded as a modification.
     */
    final void notifyReset() {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).reset();
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyFinish() {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).finish();
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * Adding an element both adds it to each listener and refreshes that listener with the names
     * returned by getElementNamesOfType.
     */
    private void notifyElementAdded(ElementBase element) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();
        // The name list is built once, before the loop, and the same list goes to every listener
        // after its own add call.
        List<String> elements = this.getElementNamesOfType(element.getName(), element.getType());

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.addElement(element);
                listener.refreshElements(elements);
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * Renames refresh the list of names of the element's type.
     */
    protected void notifyElementRenamed(ElementBase element) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();
        List<String> elements = this.getElementNamesOfType(element.getName(), element.getType());

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.renameElement(element);
                listener.refreshElements(elements);
            } catch (ClassCastException e) {
            }
        }

    }

    protected void notifyElementUpdated(ElementBase element) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.updateElement(element);
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * A removed element is dropped from each listener and then the name list is refreshed.
     */
    private void notifyElementRemoved(ElementBase element) {
        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();
        List<String> elements = this.getElementNamesOfType(element.getName(), element.getType());

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.removeElement(element);
                listener.refreshElements(elements);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyElementReset(ElementBase element) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();

        // Reset, modify and clear refresh only the single affected element's name, not the list of
        // names of its type.
        List<String> elements = new ArrayList<String>();

        elements.add(element.getName());

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.resetElement(element);
                listener.refreshElements(elements);
            } catch (ClassCastException e) {
            }
        }

    }

    protected void notifyElementModified(ElementBase element) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();
        List<String> elements = new ArrayList<String>();
        elements.add(element.getName());

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.modifyElement(element);
                listener.refreshElements(elements);
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * Flagging sends no name list, unlike add, rename and remove.
     */
    protected void notifyElementFlagged(ElementBase element) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.flagElement(element);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyElementCleared(ElementBase element) {
        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();

        List<String> elements = new ArrayList<String>();

        elements.add(element.getName());

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.clearElement(element);
                listener.refreshElements(elements);
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * Baseflow tracking is announced only when the change was recorded.
     */
    private void notifyTracking(InitialBaseflow element) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).trackBaseflow(element);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyDescriptionUpdated(String description) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setDescriptionText(description);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyStageNameChanged(String name) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setStageName(name);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyAdjustmentAdded(SoilMoistureAdjustment adjustment) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).addAdjustment(adjustment);
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * @param adjustment Soil Moisture adjustment to remove from compute
     */
    private void notifyAdjustmentRemoved(SoilMoistureAdjustment adjustment) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).removeAdjustment(adjustment);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyAdjustmentChanged(SoilMoistureAdjustment adjustment) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).changeAdjustment(adjustment);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyOutflowChanged(InitialReachOutflow tracker) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setOutflow(tracker);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyNameChanged(String name) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setName(name);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyNoteChanged(String note) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setNote(note);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyDataChanged(ModelParameter parameter) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setData(parameter);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyReservoirChanged(ReservoirAdjustment param) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setReservoir(param);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyPathChanged(String note) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setPath(note);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyUnitsChanged(String units) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setUnits(units);
            } catch (ClassCastException e) {
            }
        }

    }

    public void notifyCoupledChanged(boolean result) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setCoupled(result);
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * The basin name is the basin model name.
     */
    @Override
    public String getBasinName() {
        return this.getBasinModelName();
    }

    /**
     * The met name is the met model name.
     */
    @Override
    public String getMetName() {
        return this.getMetModelName();
    }

    /**
     * Sets the DSS file name. When the file's folder cannot be read or written
     * the default name is used instead; a missing DSS file is created.
     *
     * @param path
     */
    @Override
    public synchronized void setDssFileName(String path) {

        // The DSS path is stored in the description field. A path equal to the current one,
        // ignoring case, returns here, so the last execution is kept and listeners hear nothing.
        if (this.description != null && this.description.equalsIgnoreCase(path)) {
            return;
        }

        String dir = FileUtil.getParentPath(path);
        File file = new File(dir);

        // A folder that cannot be both read and written is replaced by the path resolveDssFileName
        // gives for this compute's name. The supplied path is then dropped without an error being
        // reported.
        if (!file.canRead() || !file.canWrite()) {
            path = this.resolveDssFileName(this.name);
        }

        // The path is stored before the existence check, so that check and the file creation below
        // apply to the fallback path when one was chosen.
        this.description = path;

        boolean exists = HecDSSFileAccess.doesDSSFileExist(this.description);

        // Opening a HecDataManager on a path with no DSS file and closing it at once leaves an
        // empty DSS file there. Later readers can then open it without a missing-file case.
        if (!exists) {
            HecDataManager manager = new HecDataManager(this.description);
            manager.close();
            manager = null;
        }

        // Results of the last execution refer to the previous DSS file, so they are cleared before
        // listeners learn of the new path.
        this.clearLastExecution();
        this.notifyDssFileChanged(this.description);

    }

    @Deprecated
    public synchronized void setLegacyDssFileName(String path) {

        if (this.legacyName != null && this.legacyName.equalsIgnoreCase(path)) {
            return;
        }

        String dir = FileUtil.getParentPath(path);

        // A path with no parent folder, null or empty, falls back to
        // resolveLegacyDssFileName(null), as does a folder that cannot be read or written.
        if (dir == null || dir.length() < 1) {
            path = this.resolveLegacyDssFileName(null);
        } else {
            File file = new File(dir);

            if (!file.canRead() || !file.canWrite()) {
                path = this.resolveLegacyDssFileName(null);
            }
        }

        this.legacyName = path;

        // An empty legacy path never creates a file. This setter sends no notification and keeps
        // the last execution.
        if (this.legacyName.length() > 0 && !HecDSSFileAccess.doesDSSFileExist(this.legacyName)) {
            HecDataManager manager = new HecDataManager(this.legacyName);
            manager.close();
            manager = null;
        }

    }

    @Override
    public SaveStateRatioSettings getSaveSettings() {
        return this.computeStore;
    }

    @Override
    public TimeWindow getTimeWindow() {
        return this.alternative;
    }

    @Override
    public ComputeType getComputeType() {
        // A forecast always reports the standard compute type.
        return ComputeType.STANDARD;
    }

    /**
     * The ratio is always 1.0 because ratio computes are off for this type.
     */
    @Override
    public ParameterValue getRatio() {
        ParameterValue ratio = new ParameterValue();
        ratio.setValue(1.0, 0);
        return ratio;
    }

    /**
     * This type never runs as a ratio compute; getRatio's fixed 1.0 matches this.
     */
    @Override
    public boolean isRatioEnabled() {
        return false;
    }

    /**
     * This type never runs as an ensemble.
     */
    @Override
    public boolean isEnsemble() {
        return false;
    }

    public List<String> getFileLines() {

        List<String> lines = null;

        // An empty label gives null, not an empty list, so callers must check for null.
        if (this.getLabel().length() > 0) {
            lines = FileUtil.readLines(DataUtil.getForecastDir(), this.getLabel());
        }

        return lines;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {

        // Labels equal under the collator are not reassigned. A null on either side always
        // assigns.
        if (this.label != null
                && label != null
                && DataUtil.getCollator().equals(this.label, label)) {
            return;
        }

        this.label = label;

    }

    @Override
    public String getLogFilePath() {

        // A null label is turned into an empty string first, so getLabel below never returns null
        // from this path.
        if (this.label == null) {
            this.label = "";
        }

        String controlName = this.getRunName();
        String label = this.getLabel();

        // With no stored label, the log file name comes from the run name plus ".log". With both
        // empty, an empty name is returned and the disk is not touched.
        if (label.length() == 0) {

            if (controlName.length() == 0) {
                return label;
            }

            label = FileUtil.buildSafeFileName(controlName, ".log");

        }

        String path = FileUtil.joinPath(DataUtil.getForecastDir(), label);

        File file = new File(path);

        // A missing log file is created here. A failure is reported as error 15000, but the method
        // goes on and still returns the name.
        if (!file.exists()) {

            try {
                file.createNewFile();
            } catch (IOException e) {
                ErrorProcessor.notifyError(15000, new Object[]{label},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }

        }

        // Read or write access that is missing is only reported, as error 15001. The caller still
        // receives the name.
        if (!file.canWrite() || !file.canRead()) {
            ErrorProcessor.notifyError(15001, new Object[]{label},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        // The stored label is the file name, not the joined path, so later calls reuse it and skip
        // the run-name derivation.
        this.label = label;

        return label;

    }

    /**
     * @return true if a start state is used
     */
    @Override
    public boolean hasStartState() {
        // The save and start state accessors below all delegate to the settings returned by
        // getSaveSettings, so this class keeps no copy of that state.
        return this.getSaveSettings().hasStartState();
    }

    /**
     * @return the name of the start state.
     */
    @Override
    public String getStartStateName() {
        return this.getSaveSettings().getStartStateName();
    }

    public void setStartStateName(String name) {
        this.getSaveSettings().setStartStateName(name);
    }

    /**
     * Return the save state name.
     *
     * @return Name of the save state
     */
    @Override
    public String getSaveStateName() {
        return this.getSaveSettings().getSaveStateName();
    }

    public void setSaveStateName(String name) {
        this.getSaveSettings().setSaveStateName(name);
    }

    /**
     * @return the save state description.
     */
    @Override
    public String getSaveStateDescription() {
        return this.getSaveSettings().getSaveStateDescription();
    }

    public void setSaveStateDescription(String desc) {
        this.getSaveSettings().setSaveStateDescription(desc);
    }

    /**
     * @return the boolean save state flag as <tt>true</tt> or <tt>false</tt>.
     */
    @Override
    public boolean shouldSaveState() {
        return this.getSaveSettings().shouldSaveState();
    }

    /**
     * @return the HecTime for saving a state.
     */
    @Override
    public HecTime getSaveStateTime() {
        return this.getSaveSettings().getSaveStateTime();
    }

    /**
     * Sets the date at which the state is saved.
     *
     * @param date The required saved state date
     */
    public void setSaveStateDate(String date) {
        this.getSaveSettings().setSaveStateDate(date);
    }

    /**
     * Sets the time at which the state is saved.
     *
     * @param time The required saved state time
     */
    public void setSaveStateTime(String time) {
        this.getSaveSettings().setSaveStateTime(time);
    }

    /**
     * @return when the state is saved.
     */
    @Override
    public SaveTiming getSaveStateType() {
        return this.getSaveSettings().getSaveStateType();
    }

    public void setSaveStateType(SaveTiming type) {
        this.getSaveSettings().setSaveStateType(type);
    }

    /**
     * Ordering uses the run name under the project collator.
     */
    public int compareTo(Forecast control) {

        String s1 = this.getRunName();
        String s2 = control.getRunName();

        return DataUtil.getCollator().compare(s1, s2);

    }

    /**
     * @param object The object to compare this with
     */
    @Override
    public boolean equals(Object object) {

        // Equality uses the name field under the project collator. Null and objects that are not a
        // Forecast compare unequal, the latter through the caught cast.
        if (object == null) {
            return false;
        }

        try {
            Forecast control = (Forecast) object;

            if (!DataUtil.getCollator().equals(this.name, control.name)) {
                return false;
            }

            return true;
        } catch (ClassCastException e) {
            return false;
        }

    }

    /**
     * The old listener is disposed before a new one is made, so at most one listener per model
     * field is live. The field stays null when the method name is empty or the basin has no
     * element of that name.
     */
    private void rebuildLossModel() {

        if (this.lossModel != null) {
            this.lossModel.dispose();
            this.lossModel = null;
        }

        // A missing or empty loss method leaves no listener on any basin element.
        String name = this.getLossMethod();

        if (name != null && name.length() > 0) {

            ZoneConfiguration element = this.getBasin().getElementByName(name);

            if (element != null) {
                this.lossModel = new ProjectListener(element, this);
            }

        }

    }

    /**
     * Release is safe to call repeatedly; a null field is left alone.
     */
    private void releaseLossModel() {

        if (this.lossModel != null) {
            this.lossModel.dispose();
            this.lossModel = null;
        }

    }

    private void rebuildTransformModel() {

        if (this.transformModel != null) {
            this.transformModel.dispose();
            this.transformModel = null;
        }

        String name = this.getTransformMethod();

        if (name != null && name.length() > 0) {

            ZoneConfiguration element = this.getBasin().getElementByName(name);

            if (element != null) {
                this.transformModel = new ProjectListener(element, this);
            }

        }

    }

    private void releaseTransformModel() {

        if (this.transformModel != null) {
            this.transformModel.dispose();
            this.transformModel = null;
        }

    }

    private void rebuildBaseflowElementModel() {

        if (this.baseflowElementModel != null) {
            this.baseflowElementModel.dispose();
            this.baseflowElementModel = null;
        }

        String name = this.getBaseflowMethod();

        if (name != null && name.length() > 0) {

            ZoneConfiguration element = this.getBasin().getElementByName(name);

            if (element != null) {
                this.baseflowElementModel = new ProjectListener(element, this);
            }

        }

    }

    private void releaseBaseflowElementModel() {

        if (this.baseflowElementModel != null) {
            this.baseflowElementModel.dispose();
            this.baseflowElementModel = null;
        }

    }

    private void rebuildBaseflowModel() {

        if (this.baseflowModel != null) {
            this.baseflowModel.dispose();
            this.baseflowModel = null;
        }

        String name = this.getRoutingMethod();

        if (name != null && name.length() > 0) {

            ZoneConfiguration element = this.getBasin().getElementByName(name);

            if (element != null) {
                this.baseflowModel = new ProjectListener(element, this);
            }

        }

    }

    private void releaseBaseflowModel() {

        if (this.baseflowModel != null) {
            this.baseflowModel.dispose();
            this.baseflowModel = null;
        }

    }

    private void rebuildRoutingModel() {

        if (this.routingModel != null) {
            this.routingModel.dispose();
            this.routingModel = null;
        }

        String name = this.getSnowMethod();

        if (name != null && name.length() > 0) {

            ZoneConfiguration element = this.getBasin().getElementByName(name);

            if (element != null) {
                this.routingModel = new ProjectListener(element, this);
            }

        }

    }

    private void releaseRoutingModel() {

        if (this.routingModel != null) {
            this.routingModel.dispose();
            this.routingModel = null;
        }

    }

    @Override
    public ElementStateStore getElementStateStore() {
        // The store for the current compute name is created on first use, as in getStoreFor.
        return this.getStoreFor(this.getCurrentComputeName());
    }

    /**
     * Returns the results store for the given compute name, creating it when
     * there is none yet.
     */
    public ElementStateStore getStoreFor(String id) {

        // The map and each store are created lazily under basinLock, so concurrent callers asking
        // for the same id share one store. A store, once made, stays in the map for the life of
        // this compute.
        basinLock.lock();

        try {

            if (this.resultsCache == null) {
                this.resultsCache = new HashMap<String, hms.cache.ForecastResults>();
            }

            hms.cache.ForecastResults store = this.resultsCache.get(id);

            if (store == null) {
                store = new hms.cache.ForecastResults(this, id);
                this.resultsCache.put(id, store);
            }

            return store;

        } finally {
            this.basinLock.unlock();
        }

    }

    @Override
    public boolean isInitialized() {
        return this.initialized;
    }

    public void setInitialized(boolean value) {
        // The current time is announced on every call, even when the value does not change.
        this.initialized = value;
        this.notifyCurrentTime();
    }

    /**
     * Creates a new data set for this control and keeps it as the current one.
     *
     * @param project The project the data set is created for
     * @return The newly created data set
     */
    @Override
    public DataSet createDataSet(Project2 project) {

        basinLock.lock();

        try {
            // Each call replaces the current data set. Callers holding the previous one keep a
            // data set this control no longer returns.
            this.dataSet = new DataSet(this, project);
            return this.dataSet;
        } finally {
            this.basinLock.unlock();
        }

    }

    /**
     * Return the currently associated data set. If the data set
     * has not been previously created then it is created.
     *
     * @param project The project the data set is created for
     * @return The currently associated data set
     */
    @Override
    public DataSet getOrCreateDataSet(Project2 project) {

        // createDataSet takes basinLock again while it is held here, so this relies on the lock
        // being reentrant.
        basinLock.lock();

        try {

            // The data set is created only once. Later calls return it even when a different
            // project is passed.
            if (this.dataSet == null) {
                this.dataSet = this.createDataSet(project);
            }

            return this.dataSet;

        } finally {
            this.basinLock.unlock();
        }

    }

    public void setIntervalValue(int interval) {
        // No listener is told of this change and the last modified time is not touched.
        this.intervalValue = interval;
    }

    @Override
    public int getIntervalValue() {
        return this.intervalValue;
    }

    @Override
    public DataSet getDataSet() {

        // This returns null until createDataSet or getOrCreateDataSet has run.
        basinLock.lock();

        try {
            return this.dataSet;
        } finally {
            this.basinLock.unlock();
        }

    }

    final void notifyBasinChanged() {

        final String name = this.getBasinModelName();

        // A compute with no basin model name reports warning 15007 and skips all link checks and
        // syncing.
        if (name == null || name.length() == 0) {
            ErrorProcessor.notifyError(15007, new Object[]{this.getRunName()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return;
        }

        BasinModel2 basin = this.getBasin();

        // A basin name that resolves to no loaded basin reports warning 15008 and stops before any
        // check.
        if (basin == null) {
            ErrorProcessor.notifyError(15008, new Object[]{name, this.getRunName()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return;
        }

        // Target links are checked before reach routes are rebuilt and models are synced, so the
        // later steps work on links that have already been checked.
        this.validateFirstTargetLinks(basin);
        this.validateSecondTargetLinks(basin);
        this.validateThirdTargetLinks(basin);
        this.validateFourthTargetLinks(basin);
        this.validateFifthTargetLinks(basin);
        this.rebuildReachRoutes(basin);
        this.syncSubbasinModels(basin);
        this.syncReservoirModels(basin);

    }

}
