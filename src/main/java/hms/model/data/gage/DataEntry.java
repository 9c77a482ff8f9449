/*
 * Keeps one gage's settings in a mutable GageDefinitionBuilder and answers every getter from
 * currentSpec, which hands out an immutable GageDefinition rebuilt only when the builder has
 * changed. While the VariantManager reports isSameAsAlternate, currentSpec instead returns a
 * definition copied from the builder with its data source taken from the alternate series, cached
 * apart in liveSpec. Most setters write to the builder and then call forEachListener, which marks
 * the entry modified and tells every DataEntryListener. applyOverride and clearOverride work as a
 * pair: the first saves the gage's own data source before replacing it, the second puts it back.
 */
package hms.model.data.gage;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.geo.DataSource2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.TimestampTracker;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.entry.EntryType;
import hms.model.data.variant.SeriesRecord;
import hms.model.data.variant.SeriesValue;
import hms.model.data.variant.TimeWindow;
import hms.model.data.variant.VariantManager;
import hms.model.met.gridded.PrecipType;
import hms.util.DateFormatter;
import hms.util.FileUtil;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import mil.army.usace.hec.vortex.util.DssUtil;
import mil.army.usace.hec.vortex.util.UnitUtil;

/**
 * Gage data entry. Holds a {@link GageDefinitionBuilder} and exposes the
 * current {@link GageDefinition} through {@link GageTimeSeriesSource}.
 */
public class DataEntry extends TimestampTracker implements DataSource2 {

    /** Spec last built from the builder. */
    private GageDefinition cachedSpec;

    /** Working mutable builder. */
    private final GageDefinitionBuilder builder;

    /** Variant / series overlay manager. */
    private final VariantManager seriesList = new VariantManager();
    /**
     * File and DSS pathname that applyOverride places on the gage's own source; both are read only
     * there, so set them before calling it.
     */
    private String overrideFile;
    private String overridePath;
    /**
     * The gage's own data source, saved by the first applyOverride and cleared by clearOverride;
     * non-null exactly while an override is in place, so repeated applyOverride calls still build
     * from the original source.
     */
    private DataSourceFactory ownSource;

    /** Cached derived spec when series is selected. */
    private GageDefinition liveSpec;

    // ═══════════════════════════════════════════════════════════════════════
    //  Construction
    // ═══════════════════════════════════════════════════════════════════════

    private DataEntry(GageDefinition source) {
        // Latitude and longitude are rewrapped in CoordinateValue objects owned by this entry,
        // which is how their changes reach execute.
        this.builder = GageDefinition.toBuilder(source)
                .setLatitude(new CoordinateValue(this, source.getLatitude()))
                .setLongitude(new CoordinateValue(this, source.getLongitude()));
    }

    private DataEntry(DataEntry original) {
        // Copies the builder and the cached definitions, but not the series manager or override
        // state: the copy starts with a new VariantManager and no saved source.
        super(original);
        this.builder = GageDefinitionBuilder.copyOf(original.builder)
                .setLatitude(new CoordinateValue(this, original.getWindowStart()))
                .setLongitude(new CoordinateValue(this, original.getWindowEnd()));
        // The shared definitions are reused only while the copied builder matches them; baseSpec
        // and derivedSpec rebuild as soon as it differs.
        this.cachedSpec = original.cachedSpec;
        this.liveSpec = original.liveSpec;
    }

    /**
     * Wraps the definition built by the given builder.
     */
    static DataEntry fromBuilder(GageDefinitionBuilder builder) {
        return new DataEntry(builder.build());
    }

    /** Creates a new DataEntry with the given name and gage type. */
    public static DataEntry create(String name, GageType gageType) {
        GageDefinitionBuilder b = GageDefinition.builder(name, gageType);
        return new DataEntry(b.build());
    }

    /** Copies the given entry. */
    public static DataEntry copyOf(DataEntry original) {
        return new DataEntry(original);
    }

    /**
     * Returns a copy under a new name.
     */
    public static DataEntry copyWithName(DataEntry original, String newName) {
        DataEntry copy = copyOf(original);
        copy.setName(newName);
        // The rename runs before the record copy, so for a DSS source the copy's pathname already
        // carries the new name as its B part when DataEntryCopier sees it.
        if (original.getPathname().getSourceType().isDss()) {
            DataEntryCopier.copyRecords(original, copy);
        }
        return copy;
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Detach
    // ═══════════════════════════════════════════════════════════════════════

    @Override
    public void detachListeners() {
        // The base class detaches listeners first; then the builder drops both coordinates, and an
        // event naming the entry and its pathname is passed to AbutmentType's invalidate.
        super.detachListeners();
        // Clear the coordinate back-references to this entry.
        builder.setLatitude(null);
        builder.setLongitude(null);
        DataEntryChangedEvent event = new DataEntryChangedEvent(getName(), getPathname());
        AbutmentType.INSTANCE.invalidate(event);
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Setters
    // ═══════════════════════════════════════════════════════════════════════

    public void setName(String name) {
        // Same name: returns at once, with no builder change, no listener call and no modified
        // mark.
        if (getName().equals(name)) return;
        builder.setName(name);
        // For DSS sources the pathname's B part follows the name, e.g. renaming to NEW turns
        // /A/OLD/C/D/E/F/ into /A/NEW/C/D/E/F/; other sources keep their path.
        if (getPathname().getSourceType().isDss()) {
            builder.setDataSource(withBPart(name, getPathname()));
        }
        forEachListener(l -> l.onNameChanged(name));
    }

    /**
     * Stores the value as the definition's description, the same field getBPart and getDescription
     * read back.
     */
    public void setBPart(String value) {
        builder.setDescription(value);
        forEachListener(l -> l.onPathChanged(value));
    }

    public void setDescription(String value) { setBPart(value); }

    public String getDescription() { return getBPart(); }

    public void setDPart(String value) { setBPart(value); }

    public void setEntryType(EntryType part) { setPathPart(part); }

    public void setDssFile(String file) { setDirectoryPath(file); }

    public void setDssFileName(String file) { setDirectoryPath(file); }

    public SeriesRecord getActiveSeries() { return getCurrentSeries(); }

    public void setEPart(String value) {
        // Listeners get the station ID read back through currentSpec, after the builder's change
        // is picked up.
        builder.setStationId(value);
        forEachListener(l -> l.onPartChanged(currentSpec().getStationId()));
    }

    public void setQuantity(HecDouble value) {
        // Compares against the stored reference height with exact double equality; an equal value,
        // e.g. 10.0 over 10.0, returns with no event.
        ParameterValue cur = getDefaultQuantity();
        if (cur.getValue().value() == value.value()) return;
        ParameterValue updated = new ParameterValue(cur);
        updated.setValue(value);
        builder.setReferenceHeight(updated);
        // Listeners hear of the change through onWindowChanged with the current coordinates, the
        // same callback notifyListenersRefresh uses.
        forEachListener(l -> l.onWindowChanged(getWindowStart(), getWindowEnd()));
    }

    public void setUnits(String value) {
        // The text check is against the current elevation's string form, ignoring case, so
        // retyping the same text causes no parse and no event.
        ParameterValue cur = getQuantity();
        if (cur.toString().equalsIgnoreCase(value)) return;
        ParameterValue updated = new ParameterValue(cur);
        // The text is parsed in the project's unit system, whatever system getUnitSystem reports
        // for the gage.
        updated.parse(value, ProjectDataRegistry.getSettings().getUnitSystem());
        builder.setElevation(updated);
        forEachListener(l -> l.onWindowChanged(getWindowStart(), getWindowEnd()));
    }

    public void setIndex(int value) {
        // Only a different interval is written; no listener is told and notifyModified is not
        // called here, unlike the setters that use forEachListener.
        if (currentSpec().getInterval() != value) {
            builder.setInterval(value);
        }
    }

    public void setPathname(DataSourceFactory pathname) {
        builder.setDataSource(pathname);
        forEachListener(l -> l.onChange(pathname));
    }

    /**
     * A data variant's file and pathname take the place of the gage's own source for a compute;
     * clearOverride puts the gage's own source back.
     */
    public void setOverrideFile(String file) {
        overrideFile = file;
    }

    public void setOverridePath(String path) {
        overridePath = path;
    }

    public void applyOverride() {
        // Only the first call saves the source, so applying twice in a row still builds on the
        // gage's own source and not on the previous override.
        if (ownSource == null) {
            ownSource = getPathname();
        }
        // Built from the saved source with the override file and pathname applied by withFile and
        // withDssPathname; setPathname then fires onChange.
        setPathname(ownSource.withFile(overrideFile).withDssPathname(overridePath));
    }

    public void clearOverride() {
        // With no override in place this does nothing, so an extra call leaves the current source
        // alone.
        if (ownSource != null) {
            setPathname(ownSource);
            ownSource = null;
        }
    }

    public void resolveProjectPath() {
        // The definition's default DSS file path is resolved against the project directory and
        // stored as the source's file path.
        String filePath = currentSpec().defaultDssFilePath();
        setDirectoryPath(FileUtil.resolvePath(ProjectDataRegistry.getProject().projectDirectory(), filePath));
    }

    public void resetPath() {
        // Regenerates the DSS pathname from the definition and stores it through setRelativePath,
        // which fires onFilePathChanged.
        setRelativePath(currentSpec().dssPathname());
    }

    public void setPathPart(EntryType part) {
        // Replaces only the entry type of the data source, with no listener call.
        builder.setDataSource(getPathname().withEntryType(part));
    }

    public void setDirectoryPath(String value) {
        builder.setDataSource(getPathname().withFilePath(value));
        forEachListener(l -> l.onNameChanged2(value));
    }

    public void setRelativePath(String value) {
        builder.setDataSource(getPathname().withDssPathname(value));
        forEachListener(l -> l.onFilePathChanged(value));
    }

    void setTimeFromStrings(String dateStr, String timeStr) {
        HecTime time = DateFormatter.parse(dateStr, timeStr);
        // An undefined parse result leaves the last-modified time as it was.
        if (time.isDefined()) {
            setLastModified(time);
        }
    }

    boolean addTimeWindow(HecTime start, HecTime end) {
        // Preconditions are checked by GageValidator
        GageDefinition spec = currentSpec();
        TimeWindow window = TimeWindow.of(start, end);
        // A true result from checkTimeRangeValid or checkRangeOrder rejects the window;
        // checkRangeIncluded must then return true for it to be added.
        if (GageValidator.checkTimeRangeValid(getName(), window) ||
                GageValidator.checkRangeOrder(spec, window)) {
            return false;
        }

        // Alignment comes before the inclusion check, so the window checked is the one stored.
        window = GageValidator.alignToInterval(spec, window);
        if (!GageValidator.checkRangeIncluded(spec, window)) {
            return false;
        }
        // No listener is told of the added window.
        builder.addTimeRange(window);
        return true;
    }

    /**
     * Takes out the window start to end when it passes checkTimeRangeValid and is already among
     * the definition's time ranges, matched by TimeWindow equality; otherwise returns false and
     * changes nothing. No listener is told.
     */
    boolean addNonOverlapping(HecTime start, HecTime end) {
        GageDefinition spec = currentSpec();
        TimeWindow newRange = TimeWindow.of(start, end);

        // Pre-conditions: the range must be valid and must already exist
        boolean validFailed = GageValidator.checkTimeRangeValid(getName(), newRange);
        boolean overlapSkip = !spec.getTimeRanges().contains(newRange);

        if (validFailed || overlapSkip) return false;

        builder.removeTimeRange(TimeWindow.of(start, end));
        return true;
    }

    /** Swaps one time window for another. */
    boolean addTwoTimeWindows(HecTime oldStart, HecTime oldEnd,
                                HecTime newStart, HecTime newEnd) {
        GageDefinition spec = currentSpec();
        TimeWindow oldRange = TimeWindow.of(oldStart, oldEnd);
        TimeWindow newRange = TimeWindow.of(newStart, newEnd);

        // Pre-conditions
        boolean oldValidFailed = GageValidator.checkTimeRangeValid(getName(), oldRange);
        boolean newValidFailed = GageValidator.checkTimeRangeValid(getName(), newRange);
        // The old window does not have to exist; removing a window that is not there still lets
        // the new one be added. Only a valid new window has an order to check.
        boolean newNotIncluded = newValidFailed || GageValidator.checkRangeOrder(spec, newRange);

        if (oldValidFailed || newValidFailed || newNotIncluded) return false;

        // The new window is aligned to the interval and checked against the windows left once the
        // old one is removed.
        GageDefinitionBuilder remaining = GageDefinitionBuilder.copyOf(builder);
        remaining.removeTimeRange(oldRange);
        TimeWindow aligned = GageValidator.alignToInterval(spec, newRange);
        // The inclusion check runs on the copy with the old window removed, so a rejection leaves
        // the real builder, old window included, untouched.
        if (!GageValidator.checkRangeIncluded(remaining.build(), aligned)) return false;

        // Remove old, add new, then a single event
        builder.removeTimeRange(oldRange);
        builder.addTimeRange(aligned);
        // Among the time-window methods only this one notifies listeners, passing both the removed
        // window and the aligned new one.
        forEachListener(l -> l.onTimeWindowsChanged(oldRange, aligned));
        return true;
    }

    void clearTimeWindows() {
        // Drops every time window with no listener call and no modified mark.
        builder.clearTimeRanges();
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  View access (GageTimeSeriesSource)
    // ═══════════════════════════════════════════════════════════════════════

    public GageTimeSeriesSource getView() {
        // Hands out whichever definition currentSpec picks, so with an alternate series selected
        // the view reads that series' data source.
        return currentSpec();
    }

    private GageDefinition currentSpec() {
        return seriesList.isSameAsAlternate()
                ? derivedSpec()
                : baseSpec();
    }

    private GageDefinition baseSpec() {
        // Rebuilding only on a difference lets repeated getters share one GageDefinition until a
        // setter changes the builder.
        if (GageDefinition.differs(cachedSpec, builder)) {
            cachedSpec = builder.build();
        }
        return cachedSpec;
    }

    private GageDefinition derivedSpec() {
        // The data source and a builder copy are made afresh on each call; liveSpec is replaced
        // only when the copy differs from it.
        DataSourceFactory liveDef = DataSourceFactory.from(
                seriesList.getAlternate());
        GageDefinitionBuilder derived = GageDefinitionBuilder.copyOf(builder);
        derived.setDataSource(liveDef);
        if (GageDefinition.differs(liveSpec, derived)) {
            liveSpec = derived.build();
        }
        return liveSpec;
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Series / variant management — delegates to VariantManager
    // ═══════════════════════════════════════════════════════════════════════

    public SeriesRecord findSeries(String label, String units, String note) {
        return seriesList.getOrCreate(label, units, note);
    }

    public SeriesRecord getSeries(String name) {
        return seriesList.getVariant(name);
    }

    public SeriesRecord getCurrentSeries() {
        return seriesList.getDefault();
    }

    public boolean hasSeries() {
        return seriesList.isDefaultActive();
    }

    public void clearSeries() {
        seriesList.selectAlternate();
    }

    public void removeSeries(String name) {
        seriesList.setActiveNote(name);
    }

    public void resetSeries() {
        seriesList.selectDefault();
    }

    public void setSeriesName(String name) {
        seriesList.setActiveLabel(name);
    }

    public void setSeriesUnits(String units) {
        seriesList.setAlternateLabel(units);
    }

    public void setSeriesType(String type) {
        seriesList.setAlternateNote(type);
    }

    public void putSeries(String note, SeriesValue expression) {
        seriesList.setFunction(note, expression);
    }

    public void addSeries(List<SeriesRecord> recordList) {
        recordList.forEach(seriesList::addVariant);
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Notification
    // ═══════════════════════════════════════════════════════════════════════

    void notifyListenersReset() {
        // Goes through forEachListener, so a reset also marks the entry modified.
        forEachListener(DataEntryListener::onReset);
    }

    /** Called by the coordinates when they change. */
    @Override
    public void execute() {
        // A coordinate change is reported as a window change carrying the current latitude and
        // longitude.
        notifyListenersRefresh();
    }

    public void notifyListenersRefresh() {
        forEachListener(l -> l.onWindowChanged(getWindowStart(), getWindowEnd()));
    }

    private void forEachListener(java.util.function.Consumer<DataEntryListener> action) {
        // The entry is marked modified before any listener runs, even when none is registered;
        // registered listeners of other types are skipped.
        notifyModified();
        getListeners().stream()
                .filter(DataEntryListener.class::isInstance)
                .map(DataEntryListener.class::cast)
                .forEach(action);
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Helpers
    // ═══════════════════════════════════════════════════════════════════════

    private static DataSourceFactory withBPart(String bPart, DataSourceFactory ds) {
        // Non-DSS sources come back unchanged; for DSS the pathname is parsed, its B part replaced
        // and the rebuilt string stored.
        if (!ds.getSourceType().isDss()) return ds;
        DSSPathname dss = new DSSPathname(ds.getDssPathname());
        dss.setBPart(bPart);
        return ds.withDssPathname(dss.pathname());
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Convenience accessors — all delegate to the current definition
    // ═══════════════════════════════════════════════════════════════════════

    public String getName()         { return currentSpec().getName(); }
    public String getSeriesName()   { return getName(); }
    public GageType getGageType()    { return currentSpec().getType(); }
    public DataSourceFactory getPathname() { return currentSpec().getDataSource(); }

    /** The file and record the series is read from: the same as getPathname. */
    public DataSourceFactory getDssLocation() { return getPathname(); }
    public String getBPart()        { return currentSpec().getDescription(); }
    public String getSourceFile()   { return currentSpec().dssCPart(); }

    /**
     * The unit system from getUnitSystem is set on the definition's elevation value, and a new
     * ParameterValue made from it is returned.
     */
    public ParameterValue getQuantity() {
        ParameterValue elevation = currentSpec().getElevation();
        elevation.setUnitSystem(getUnitSystem());
        return new ParameterValue(elevation);
    }

    public ParameterValue getDefaultQuantity() {
        ParameterValue height = currentSpec().getReferenceHeight();
        height.setUnitSystem(getUnitSystem());
        return new ParameterValue(height);
    }

    public String getEPart()        { return currentSpec().getStationId(); }
    public DssDataType getDataType()     { return currentSpec().dssDataType(); }

    public boolean isPeriodic() {
        // Only PER_CUM and PER_AVER count as periodic; INST_VAL, INST_CUM and INVAL give false.
        DssDataType dataType = getDataType();
        return dataType.equals(DssDataType.PER_CUM)
                || dataType.equals(DssDataType.PER_AVER);
    }

    public PrecipType getPrecipType() { return currentSpec().precipType(); }
    public List<TimeWindow> getTimeWindows() { return currentSpec().getTimeRanges(); }
    public int getIntervalMinutes()           { return currentSpec().intervalMinutes(); }
    public String getBPartText()    { return currentSpec().defaultDssFilePath(); }
    public String getFileName()     { return currentSpec().dssPathname(); }

    /**
     * The unit system comes from the units parsed out of the source file string. A gage with no
     * units yet (a new manual gage, whose editor shows its type's units of the project's unit
     * system) is in the project's unit system, so its heights show and are typed in it.
     */
    public int getUnitSystem() {
        int system = HecDataConversion.getUnitSystem(
                DssUtil.getUnitsString(UnitUtil.parse(getSourceFile())));
        return system != 0 ? system : ProjectDataRegistry.getSettings().getUnitSystem();
    }

    public int getIndex()           { return currentSpec().validationErrors(); }

    /** Checks the gage's series definition; returns the number of errors found. */
    public int validate()           { return currentSpec().validationErrors(); }
    public int getPosition()        { return currentSpec().getRecordType(); }
    public CoordinateValue getWindowStart() { return currentSpec().getLatitude(); }
    public CoordinateValue getWindowEnd()   { return currentSpec().getLongitude();  }

    public static Comparator<DataEntry> byName() {
        // Orders by getName with String's natural, case-sensitive order.
        return Comparator.comparing(DataEntry::getName);
    }

    public void reportError() {
        GageDefinition spec = currentSpec();
        DataSourceFactory ds = spec.getDataSource();
        Object[] args = {getName(), ds.getFilePath(), ds.getDssPathname()};
        // Message 10619 is raised at NOTE level to the display list, with the gage name, file path
        // and DSS pathname as its three arguments.
        ErrorProcessor.notifyError(10619, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    }
}
