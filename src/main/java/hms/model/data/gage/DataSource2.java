/*
 * Holds gage data entries in a DataRegistry under keys built from gage type and name, and tells
 * observers about each change. Adds, renames and removals go through the registry first, then mark
 * the model modified and call the matching hook on every GageChangeEvent observer. Time-window
 * updates notify without marking the model modified. Static methods hand writing to
 * GageRecordWriter and cache work to AbutmentType.INSTANCE, and the later alias methods delegate
 * to the core lookup, listing, adding and naming methods.
 */
package hms.model.data.gage;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.cache2.DataRegistry;
import hms.cache2.EntryKey;
import hms.model.ModelBase;
import hms.model.data.DataUtil;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.variant.TimeWindow;
import hms.model.io.DssWriter;
import hms.util.DataFileUtils;
import hms.util.FileUtil;
import hms.util.UniqueNames;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Gage data collection. */
public class DataSource2 extends ModelBase {
    /**
     * Sole store of entries; every lookup, listing and count reads from it.
     */
    private final DataRegistry registry;

    private DataSource2() {
        super("");
        registry = new DataRegistry();
    }

    public static DataSource2 create() {
        return new DataSource2();
    }

    @Override
    public HecTime getLastComponentModifiedTime() {
        // Starts undefined, so the first entry's time is taken whatever it is; after that, only
        // later defined times replace it.
        HecTime latestModified = new HecTime();

        List<DataEntry> seriesList = getSeriesList();

        for (DataEntry data : seriesList) {
            HecTime lastModified = data.getLastModified();

            boolean isLatestModifiedAfterSeriesLM = !latestModified.isDefined();
            boolean isSeriesLMAfterLatestModified = lastModified.isDefined()
                && lastModified.greaterThan(latestModified);
            boolean seriesModifiedTimeLaterThanLatestModifiedTime =
                isLatestModifiedAfterSeriesLM || isSeriesLMAfterLatestModified;

            if (seriesModifiedTimeLaterThanLatestModifiedTime) {
                latestModified.set(lastModified);
            }
        }

        return latestModified;
    }

    @Override
    public HecTime getLastDependentModifiedTime() {
        // No dependents are tracked, so a fresh HecTime is returned on each call.
        return new HecTime();
    }

    // region Model
    // List

    public int count() {
        return getSeriesList().size();
    }

    // Add and Remove

    public DataEntry addSeries(String name, String pathname,
            GageType type) {
        DataEntry newSeries = DataEntry.create(name, type);
        // The pathname argument is passed to setDPart before the entry is stored.
        newSeries.setDPart(pathname);
        return addStoredSeries(newSeries);
    }

    public DataEntry addStoredSeries(DataEntry series) {
        // The existing entry under the same key is fetched before save, so its removal can be
        // reported after the new entry replaces it.
        var existingSeries = registry
            .findById(EntryKey.of(series));

        registry.save(series);

        if (existingSeries.isPresent()) {
            // Observers see the removal of the replaced entry before the addition, and each notice
            // marks the model modified.
            notifyRemoved(existingSeries.get());
        }
        notifyAdded(series);

        return series;
    }

    /** The stored entry of that name and type, or a new empty one stored under them. */
    public DataEntry getOrCreateEntry(String name, GageType type) {
        DataEntry entry = getSeries(name, type);
        return entry != null ? entry : addStoredSeries(DataEntry.create(name, type));
    }

    public DataEntry copyStoredSeries(DataEntry dataEntry, boolean makeACopy) {
        var dataEntryPathname = dataEntry.getPathname();
        // With makeACopy the file is copied into the project directory and the new entry points at
        // the copy; otherwise both entries share one pathname.
        var filename = makeACopy ? DataFileUtils.copyToProjectDir(dataEntryPathname) : dataEntryPathname;
        // The name is made unique within the gage type, so the copy never replaces the source
        // entry.
        var legal_name = findUniqueName(dataEntry.getGageType(), dataEntry.getName());

        var newData = DataEntry.create(legal_name, dataEntry.getGageType());
        newData.setPathname(filename);
        addStoredSeries(newData);
        return newData;
    }

    public void addNewSeries(String originalDataName, String newDataName,
            GageType gageType) {
        DataEntry dataEntry = getSeries(
            originalDataName,
            gageType
        );
        // No unique-name check is made, so a copy under an existing name replaces that entry
        // through addStoredSeries.
        DataEntry copy = DataEntry.copyWithName(dataEntry, newDataName);
        addStoredSeries(copy);
    }

    public DataEntry renameSeries(String oldDataName, String newName,
            GageType gageType) {
        var data = registry.findById(
            EntryKey.of(gageType, oldDataName)
        );

        // An unknown old name returns null with no notice.
        if (data.isEmpty()) {
            return null;
        }

        var dto = data.get();

        // hasSeries is true when no entry holds the new name. In that case a renamed copy is
        // saved, the old entry is disposed (clearing its DSS records if any), and the copy is
        // returned.
        if (hasSeries(gageType, newName)) {
            var copy = DataEntry.copyWithName(dto, newName);
            registry.save(copy);
            disposeSeries(dto);
            notifyRenamed(oldDataName, copy);
            return copy;
        }

        var oldDataNameClean =
            FileUtil.replaceUnsafeChars(dto.getName());
        var newNameClean =
            FileUtil.replaceUnsafeChars(newName);

        // The name is taken. Only when the two names, after unsafe characters are replaced, are
        // equal under DataUtil.equalsCollated is the entry renamed in place; otherwise error 10402
        // names the requested name.
        if (DataUtil.equalsCollated(oldDataNameClean, newNameClean)) {
            dto.setName(newName);
            notifyRenamed(oldDataName, dto);
        } else {
            Object[] args = new Object[1];
            args[0] = newName;
            ErrorProcessor.notifyError(10402, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        // On the error path the original entry is returned unchanged.
        return dto;
    }

    public void removeSeries(String name, GageType gageType) {
        var data = registry.findById(
            EntryKey.of(gageType, name)
        );

        // Removing an absent name is silent.
        if (data.isEmpty()) {
            return;
        }

        var dto = data.get();

        disposeSeries(dto);
        notifyRemoved(dto);
    }

    private void disposeSeries(DataEntry series) {
        // For DSS-type pathnames the entry's records are cleared through DataEntryCopier before
        // the registry drops the entry.
        if (series.getPathname().getType().isDssType()) {
            DataEntryCopier.create(series).clearRecords();
        }

        registry.dispose(series);
    }

    public void recomputeAfter(GageType gageType, ZonedDateTime source) {
        // Only entries of the type with a non-empty E part are written; the writer runs on the
        // calling thread.
        Set<DataEntry> gages = getSeriesList()
            .stream()
            .filter(dto -> dto.getGageType().equals(gageType))
            .filter(dto -> !dto.getEPart().isEmpty())
            .collect(Collectors.toSet());
        var dssWriter = DssWriter
            .builder()
            .withGages(gages)
            .withStart(source)
            .build();
        dssWriter.run();
    }

    public void updateWindow(DataEntry entry,
        TimeWindow timeWindow) {
        var startTime = timeWindow.getStartTime();
        var endTime = timeWindow.getEndTime();
        boolean timeWindowChanged = entry.addTimeWindow(startTime, endTime);

        // Observers hear of the change only when addTimeWindow reports one.
        if (timeWindowChanged) {
            notifyObservers(listener -> listener.onTimeRangeChanged(entry, startTime, endTime));
        }
    }

    public void updateTimeRange(String name, GageType gageType, HecTime startTime, HecTime endTime) {
        // When saving is not permitted, warning 10215 is raised and the range is left as is.
        if (!savePermitted()) {
            ErrorProcessor.notifyError(10215, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return;
        }

        var entry = getSeries(name, gageType);

        // An unknown name, or a range that addNonOverlapping does not take, sends no notice.
        if (entry != null && entry.addNonOverlapping(startTime, endTime)) {
            notifyRangeChanged(entry, startTime, endTime);
        }
    }

    public void replaceTimeRange(String name, GageType gageType,
            HecTime oldStart, HecTime oldEnd, HecTime newStart, HecTime newEnd) {
        var dto = getSeries(name, gageType);

        var oldWindow = TimeWindow.of(oldStart, oldEnd);
        var newWindow = TimeWindow.of(newStart, newEnd);

        // Identical windows and unknown names are skipped; observers are told only when
        // addTwoTimeWindows reports a change.
        if (dto != null && !oldWindow.equals(newWindow)) {
            if (dto.addTwoTimeWindows(oldStart, oldEnd, newStart, newEnd)) {
                notifyWindowChanged(dto, oldWindow, newWindow);
            }
        }
    }

    public void refresh(DataEntry dto) {
        // Windows are cleared without notifying observers or marking the model modified.
        dto.clearTimeWindows();
    }

    public Set<String> getDataSourceKeys() {
        // Distinct file names across all entries; entries sharing a file give one key.
        return getSeriesList()
            .stream()
            .map(DataEntry::getPathname)
            .map(DataSourceFactory::getFileName)
            .collect(Collectors.toSet());
    }

    // endregion

    public boolean hasSeries(GageType gageType, String id) {
        // True when no entry is registered under this type and id, that is, when the name is free.
        return registry
            .findById(EntryKey.of(gageType, id))
            .isEmpty();
    }

    /**
     * Window and range notices call observers directly without calling modelModified.
     */
    private void notifyWindowChanged(DataEntry entry, TimeWindow window, TimeWindow window2) {
        notifyObservers(listener -> listener.onWindowChanged(entry, window, window2));
    }

    private void notifyRangeChanged(DataEntry entry, HecTime startTime, HecTime endTime) {
        notifyObservers(listener -> listener.onTimeRangeUpdated(entry, startTime, endTime));
    }

    private void notifyAdded(DataEntry store) {
        // The model is marked modified before observers run, so they see the modified state.
        modelModified();
        notifyObservers(listener -> listener.onAdded(store));
    }

    private void notifyRemoved(DataEntry store) {
        modelModified();
        notifyObservers(listener -> listener.onRemoved(store));
    }

    private void notifyRenamed(String oldDataName, DataEntry store) {
        modelModified();
        notifyObservers(listener -> listener.onRenamed(oldDataName, store));
    }

    public String findUniqueName(GageType gageType, String originalName) {
        // The predicate passes names that no entry of this type holds.
        Predicate<String> isNameUnique = s -> hasSeries(gageType, s);

        if (originalName == null || originalName.isBlank()) {
            // A null or blank name gets a counted name built on "Gage".
            return UniqueNames
                .generateUniqueCountName(
                    "Gage",
                    isNameUnique
                );
        }
        return UniqueNames.generateUniqueCopyName(originalName, isNameUnique);
    }

    // Get

    public DataEntry getSeries(String name, GageType gageType) {
        return registry
            .findById(EntryKey.of(gageType, name))
            .orElse(null);
    }

    public GageTimeSeriesSource getSeriesData(String name, GageType gageType) {
        var dto = getSeries(name, gageType);
        if (dto == null) { return null; }
        // The view of the stored entry, or null when none exists.
        return dto.getView();
    }

    public List<DataEntry> getSeriesList() {
        // A new list on each call, so callers can change it without touching the registry.
        return new ArrayList<>(registry.findAll());
    }

    private void notifyObservers(Consumer<GageChangeEvent> consumer) {
        // Observers are copied first, and only those that are GageChangeEvent receive the call.
        var copy = getObserversCopy();

        copy.stream()
            .filter(GageChangeEvent.class::isInstance)
            .map(GageChangeEvent.class::cast)
            .forEach(consumer);
    }

    public static void writeTo(DataSource2 entry, String target) {
        // The saved version is set before writing, so the written record carries it.
        entry.setSavedModelVersion(HmsVersion.getVersion(3));
        GageRecordWriter.of(entry, target).write();
    }

    public static void save(DataSource2 entry, String target) {
        writeTo(entry, target);
    }

    public static void saveTo(DataSource2 entry, String target) {
        writeTo(entry, target);
    }

    public static void clearCache() {
        AbutmentType.INSTANCE.clearCaches();
    }

    /**
     * Invalidates the DSS file reader for the specified {@code DataEntry}.
     *
     * @param entry the {@link DataEntry} whose associated cache entry should be invalidated.
     */
    public static void invalidateCache(DataEntry entry) {
        // The event is built from the entry's name and pathname, the same inputs AbutmentType
        // turns into its cache keys.
        DataEntryChangedEvent key = new DataEntryChangedEvent(entry.getName(), entry.getPathname());
        AbutmentType.INSTANCE.invalidate(key);
    }

    // View
    public List<DataEntry> getSeriesFor(GageType gageType) {
        return getSeriesList()
            .stream()
            .filter(dto -> dto.getGageType().equals(gageType))
            .collect(Collectors.toCollection(ArrayList::new));
    }

    // Other names the callers use for the members above.

    public DataEntry getGage(String name, GageType gageType) {
        return getSeries(name, gageType);
    }

    public DataEntry getEntry(String name, GageType gageType) {
        return getSeries(name, gageType);
    }

    public DataEntry findEntry(String name, GageType gageType) {
        return getSeries(name, gageType);
    }

    public DataEntry getTypedElement(String name, GageType gageType) {
        return getSeries(name, gageType);
    }

    public DataEntry findGage(String name, GageType gageType) {
        return getSeries(name, gageType);
    }

    public DataEntry find(String name, GageType gageType) {
        return getSeries(name, gageType);
    }

    public DataEntry findGageEntry(String name, GageType gageType) {
        return getSeries(name, gageType);
    }

    public DataEntry findSource(String name, GageType gageType) {
        return getSeries(name, gageType);
    }

    public DataEntry findRecord(String name, GageType gageType) {
        return getSeries(name, gageType);
    }

    public DataEntry get(String name, GageType gageType) {
        return getSeries(name, gageType);
    }

    public DataEntry getElement(String name, GageType gageType) {
        return getSeries(name, gageType);
    }

    public DataEntry getGageEntry(String name, GageType gageType) {
        return getSeries(name, gageType);
    }

    public List<DataEntry> getGages(GageType gageType) {
        return getSeriesFor(gageType);
    }

    public List<DataEntry> listElements(GageType gageType) {
        return getSeriesFor(gageType);
    }

    public List<DataEntry> entriesOf(GageType gageType) {
        return getSeriesFor(gageType);
    }

    public List<DataEntry> listGages(GageType gageType) {
        return getSeriesFor(gageType);
    }

    public List<DataEntry> listByType(GageType gageType) {
        return getSeriesFor(gageType);
    }

    public List<DataEntry> getGagesOfType(GageType gageType) {
        return getSeriesFor(gageType);
    }

    public List<DataEntry> getGageList(GageType gageType) {
        return getSeriesFor(gageType);
    }

    public List<DataEntry> getEntries(GageType gageType) {
        return getSeriesFor(gageType);
    }

    public List<DataEntry> getElements(GageType gageType) {
        return getSeriesFor(gageType);
    }

    public List<DataEntry> getEntriesOfType(GageType gageType) {
        return getSeriesFor(gageType);
    }

    public List<DataEntry> getGages() {
        return getSeriesList();
    }

    public List<DataEntry> getGageEntries() {
        return getSeriesList();
    }

    public List<DataEntry> getEntries() {
        return getSeriesList();
    }

    public int getCount() {
        return count();
    }

    public DataEntry createGage(String name, String pathname, GageType gageType) {
        return addSeries(name, pathname, gageType);
    }

    public DataEntry addGage(String name, String pathname, GageType gageType) {
        return addSeries(name, pathname, gageType);
    }

    public DataEntry addGage(DataEntry series) {
        return addStoredSeries(series);
    }

    public void deleteGage(String name, GageType gageType) {
        removeSeries(name, gageType);
    }

    public void copyGage(String name, String newName, GageType gageType) {
        addNewSeries(name, newName, gageType);
    }

    public void addTimeWindow(DataEntry entry, TimeWindow timeWindow) {
        updateWindow(entry, timeWindow);
    }

    public void assignTimeWindow(DataEntry entry, TimeWindow timeWindow) {
        updateWindow(entry, timeWindow);
    }

    public void setTimeWindow(DataEntry entry, TimeWindow timeWindow) {
        updateWindow(entry, timeWindow);
    }

    public String makeUniqueName(GageType gageType, String name) {
        return findUniqueName(gageType, name);
    }

    public String uniqueName(GageType gageType, String name) {
        return findUniqueName(gageType, name);
    }

    public String defaultName(GageType gageType, String name) {
        return findUniqueName(gageType, name);
    }

    public String defaultGageName(GageType gageType, String name) {
        return findUniqueName(gageType, name);
    }

    public boolean isNameFree(GageType gageType, String name) {
        // All four name checks return hasSeries, which is true when no entry holds the name.
        return hasSeries(gageType, name);
    }

    public boolean isUniqueName(GageType gageType, String name) {
        return hasSeries(gageType, name);
    }

    public boolean isValidName(GageType gageType, String name) {
        return hasSeries(gageType, name);
    }

    public boolean isNameAvailable(GageType gageType, String name) {
        return hasSeries(gageType, name);
    }
}
