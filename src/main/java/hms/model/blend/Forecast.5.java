package hms.model.blend;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.cache.CacheEntry;
import hms.cache.ElementStateStore;
import hms.util.FileUtil;
import hms.model.MethodCategory;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinObserver;
import hms.model.basin.Reach;
import hms.model.basin.Reservoir;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ProjectModel;
import hms.model.project.RunState;
import hms.model.project.SimulationVariant;
import hms.model.project.TimeWindow;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

// A forecast alternative: its element entries, time window, computes, model names and files.
public class Forecast extends ComputeBase implements Comparable
{
	// Logger
	private static final Logger logger = Logger.getLogger(Forecast.class.getName());
	private String name;
	private String controlName;
	private String basinName;
	private String metName;
	private ReentrantLock nameLock = new ReentrantLock();
	private HecTime storedTime;
	private TimeWindow timeWindow;
	private ProjectModel projectModel;
	private String currentComputeName;
	private String variantName;
	private String description;
	private String lossMethod;
	private String transformMethod;
	private String baseflowMethod;
	private String routingMethod;
	private String snowMethod;
	private DataSource firstSource;
	private DataSource secondSource;
	private DataSource thirdSource;
	private DataSource fourthSource;
	private Map<ParameterKey, ElementBase> snowElements;
	private Map<ParameterKey, ElementBase> routingElements;
	private Map<ParameterKey, ElementBase> precipitationElements;
	private Map<ParameterKey, ElementBase> evaporationElements;
	private Map<ParameterKey, ElementBase> gridElements;
	private ReentrantLock entriesLock;
	private Map<String, ReservoirAdjustment> reservoirEntries;
	private Map<String, InitialBaseflow> subbasinEntries;
	private Map<String, InitialReachOutflow> reachEntries;
	private Map<CacheKey, SoilMoistureAdjustment> adjustments;
	private Map<CacheKey, SoilMoistureAdjustment> previousAdjustments;
	private boolean dirty;
	private MissingDataMethod state;
	private boolean ready;
	private List<BlendingElement> items;
	@Deprecated
	private String legacyName;
	private String dssFileName;
	private String comment;
	private boolean initialized;
	private int revision;
	private BasinObserver basinObserver;
	private BasinModel basinModel;
	private String sourceName;
	private boolean computing;
	private ForecastRunner runner;
	private ForecastChecker checker;
	private ForecastValidator validator;
	private ForecastReporter reporter;
	List<ElementContext> elementContexts;
	List<TableContext> reservoirs;
	private ForecastRecorder recorder;
	private RunState runState;
	private List<SimulationVariant> computes;
	private HashMap<String, CacheEntry> cacheEntries;
	private ReentrantLock cacheLock;

	private InitialReachOutflow createEntryFromBasin(Reach basinItem)
	{
		String name = basinItem.getName();
		InitialReachOutflow reachEntry = new InitialReachOutflow(name, this);
		return reachEntry;
	}

	private void copyReachEntries(Forecast src)
	{
		Map<String, InitialReachOutflow> map = new HashMap<>();
		Map<String, InitialReachOutflow> srcMap = src.getReachModels();
		for (String key : srcMap.keySet())
		{
			InitialReachOutflow entry = (InitialReachOutflow)srcMap.get(key);
			map.put(key, copyReachEntry(entry));
		}
		this.reachEntries = map;
	}

	private InitialReachOutflow copyReachEntry(InitialReachOutflow src)
	{
		return new InitialReachOutflow(src, this);
	}

	private boolean addReachEntry(InitialReachOutflow entry)
	{
		boolean found = false;
		if (entry == null) {
			return found;
		}
		this.entriesLock.lock();
		try
		{
			Map<String, InitialReachOutflow> map = getReachModels();
			map.put(entry.getReachName(), entry);
			found = true;
			fireReachEntryAdded(entry);
		}
		finally
		{
			this.entriesLock.unlock();
		}
		return found;
	}

	final boolean removeReachEntry(String key)
	{
		boolean found = false;
		this.entriesLock.lock();
		try
		{
			Map<String, InitialReachOutflow> map = getReachModels();
			if (map.containsKey(key))
			{
				fireReachEntryRemoving(key);
				map.remove(key);
				fireReachEntryRemoved(key);
			}
		}
		finally
		{
			this.entriesLock.unlock();
		}
		return found;
	}

	public synchronized MissingDataMethod getState() {
		return this.state;
	}

	public void setState(MissingDataMethod newState) {
		if (this.state.equals(newState)) {
			return;
		}
		this.state = newState;
		fireStateChanged(this.state);
	}

	public ReservoirAdjustment findReservoirEntry(String key) {
		ReservoirAdjustment entry = (ReservoirAdjustment)getEntries().get(key);
		return entry;
	}

	/**
	 * Loading is lazy and happens whenever the map is empty, so an alternative with no adjustable
	 * reservoirs reloads on every call.
	 */
	public Map<String, ReservoirAdjustment> getEntries() {
		if (this.reservoirEntries.size() == 0) {
			loadEntries();
		}
		return this.reservoirEntries;
	}

	/**
	 * Existing entries are disposed and the reservoir tables cleared before reloading, so a reload
	 * never keeps stale entries.
	 */
	private void loadEntries() {
		clearEntries();

		clearReservoirTables();
		BasinModel basin = getBasin();
		if (basin != null) {

			List<BasinElement> reservoirElements = basin.getElements(ElementType.RESERVOIR);

			for (BasinElement element : reservoirElements) {
				Reservoir reservoir = (Reservoir)element;
				if (reservoir.supportsAdjustment()) {
					ReservoirAdjustment reservoirEntry = createReservoirEntry(reservoir);
					if (reservoirEntry != null) {
						this.reservoirEntries.put(reservoir.getName(), reservoirEntry);
					}
				}
				// Every reservoir gets a table context, while only reservoirs that support
				// adjustment get an entry.
				TableContext rti = new TableContext(reservoir, this);
				this.reservoirs.add(rti);
			}
		}
	}

	private ReservoirAdjustment createReservoirEntry(Reservoir reservoirBasinElement)
	{
		ReservoirAdjustment entry = null;

		if (reservoirBasinElement.supportsAdjustment())
		{
			String resName = reservoirBasinElement.getName();
			entry = new ReservoirAdjustment(resName, this);
		}
		return entry;
	}

	private ReservoirAdjustment copyReservoirEntry(ReservoirAdjustment srcEntry)
	{
		// The source name must resolve to a reservoir element in this alternative's basin.
		String resName = ((Reservoir)getBasin().getElement(srcEntry.getName())).getName();
		ReservoirAdjustment newEntry = new ReservoirAdjustment(srcEntry, resName, this);
		return newEntry;
	}

	private void clearEntries()
	{
		if (this.reservoirEntries != null) {
			for (String name : this.reservoirEntries.keySet()) {
				ReservoirAdjustment entry = (ReservoirAdjustment)this.reservoirEntries.get(name);
				entry.dispose();
			}
			this.reservoirEntries.clear();
		}
	}

	private void copyReservoirEntries(Forecast alt)
	{
		Map<String, ReservoirAdjustment> map = alt.getEntries();
		Map<String, ReservoirAdjustment> tMap = new HashMap<>();
		for (String name : map.keySet())
		{
			ReservoirAdjustment sourceEntry = map.get(name);
			ReservoirAdjustment targetEntry = copyReservoirEntry(sourceEntry);
			if (targetEntry != null) {
				tMap.put(name, targetEntry);
			}
		}
		this.reservoirEntries = tMap;
	}

	private boolean addReservoirEntry(ReservoirAdjustment entry)
	{
		boolean found = false;

		if (entry == null) {
			return found;
		}
		this.entriesLock.lock();
		try
		{
			Map<String, ReservoirAdjustment> map = getEntries();
			String basinElementName = entry.getName();

			// An entry with the same reservoir name is replaced. The result is true for any
			// non-null entry.
			ReservoirAdjustment tempEntry = (ReservoirAdjustment)map.get(basinElementName);
			if (tempEntry != null) {
				map.remove(basinElementName);
			}
			map.put(basinElementName, entry);
			found = true;
			fireReservoirEntryAdded(entry);
		}
		finally
		{
			this.entriesLock.unlock();
		}
		return found;
	}

	final boolean removeReservoirEntry(String key)
	{
		boolean result = false;
		int i = 0;
		this.entriesLock.lock();
		try
		{
			Map<String, ReservoirAdjustment> map = getEntries();

			fireReservoirEntryRemoving(key);
			result = map.remove(key) != null;
			if (result) {
				fireReservoirEntryRemoved(key);
			}
		}
		finally
		{
			this.entriesLock.unlock();
		}
		return result;
	}

	public void renameItem(String oldName, String newName) {

		// The old element's stored state is dropped and saved, and cached results are cleared,
		// before any entries are rekeyed.
		ElementStateStore fd = this.getStateStore();
		fd.removeElement(oldName);
		if (fd.isDirty())
			fd.save();

		this.clearResultCache();

		clearBasinElements();

		renameMapKey(getSnowElements(), oldName, newName);
		renameMapKey(getRoutingElements(), oldName, newName);
		renameMapKey(getPrecipitationElements(), oldName, newName);
		renameMapKey(getEvaporationElements(), oldName, newName);
		renameMapKey(getGridElements(), oldName, newName);

		InitialBaseflow item = this.getSubbasinModel(oldName);
		if (item != null) {
			removeSubbasinModel(oldName);
			// An empty new name removes the entry without adding a replacement.
			if (newName.length() > 0) {
				addSubbasinModel(new InitialBaseflow(item, newName, this));
			}
		}

		InitialReachOutflow rEntry = getReachModel(oldName);
		if (rEntry != null) {
			removeReachEntry(oldName);
			if (newName.length() > 0) {
				addReachEntry(new InitialReachOutflow(rEntry, newName, this));
			}
		}
		ReservoirAdjustment resEntry = findReservoirEntry(oldName);
		if (resEntry != null) {
			removeReservoirEntry(oldName);
			if (newName.length() > 0) {
				addReservoirEntry(new ReservoirAdjustment(resEntry, newName, this));
			}
		}

		SoilMoistureAdjustment luEntry = this.getSubbasinAdjustment(oldName);
		if (luEntry != null) {
			this.removeSubbasinAdjustments(oldName);
			if (newName.length() > 0) {
				this.addSubbasinAdjustment(new SoilMoistureAdjustment(luEntry, newName, this));
			}
		}
	}

	// Moves every entry whose element name matches findKey to a key carrying newKey.
	private void renameMapKey(Map<ParameterKey, ElementBase> map, String findKey, String newKey)
	{
		// A null or empty name on either side leaves the map untouched, so an empty new name does
		// not remove these entries.
		if ((findKey == null) || (findKey.length() < 1) || (newKey == null) || (newKey.length() < 1)) {
			return;
		}

		// Matches are collected first and reinserted after the loop. Removal goes through the
		// iterator so the key set can change without a ConcurrentModificationException. For
		// example, a key (old, k, 2) is replaced by (new, k, 2) and its element is relabelled.
		Map<ParameterKey, ElementBase> foundElementMap = new HashMap<>();
		Iterator<ParameterKey> i = map.keySet().iterator();
		while (i.hasNext())
		{
			ParameterKey key = (ParameterKey)i.next();
			if (DataUtil.getCollator().equals(findKey, key.getName()))
			{
				foundElementMap.put(key, (ElementBase)map.get(key));
				i.remove();
			}
		}
		for (ParameterKey key : foundElementMap.keySet())
		{
			ElementBase be = (ElementBase)foundElementMap.get(key);
			ParameterKey remappedKey = new ParameterKey(newKey, key.getKey(), key.getOrder());

			be.setLabel(newKey);

			map.put(remappedKey, be);
		}
	}

	public boolean isReady()
	{
		return this.ready;
	}

	/**
	 * Items are rebuilt when the list is null or empty, and only elements marked as blended are
	 * included.
	 */
	public List<BlendingElement> getItems()
	{
		if ((this.items == null) || (this.items.size() < 1)) {
			loadItems();
		}
		return this.items;
	}

	public boolean addItem(BlendingElement litem)
	{
		boolean isChanged = false;
		List<BlendingElement> items = this.getItems();
		Collator collator = DataUtil.getCollator();

		for (BlendingElement array : items)
		{
			if (collator.equals(array.getElementName(), litem.getElementName()))
			{
				if (array.matches(litem))
				{
					// An identical entry is kept and false is returned; a differing entry with the
					// same name is replaced.
					return isChanged;
				}

				// Removing inside the for-each is followed at once by break, which avoids a
				// ConcurrentModificationException.
				items.remove(array);
				break;
			}
		}
		return items.add(litem);
	}

	public BlendingElement findItem(String litemId)
	{
		List<BlendingElement> items = getItems();
		Collator collator = DataUtil.getCollator();
		for (BlendingElement item : items)
		{
			if (collator.equals(item.getElementName(), litemId)) {
				return item;
			}
		}
		return null;
	}

	final void loadItems()
	{
		this.items = new ArrayList<>();
		boolean changed = false;
		for (BasinElement element : getBasinElements())
		{
			if (element.isBlended()) {
				if (updateItem(element, this.items))
					{
						changed = true;
					}
			}
		}
		// Listeners are told only when at least one item was added.
		if (changed) {
			fireItemsChanged();
		}
	}

	private boolean updateItem(BasinElement element, List<BlendingElement> litems)
	{
		boolean isChanged = false;
		Collator collator = DataUtil.getCollator();
		for (BlendingElement array : litems)
		{
			if (collator.equals(array.getElementName(), element.getName()))
			{
				if (!element.isBlended())
				{
					// The method returns right after a removal, so the list is not iterated after
					// it changes.
					isChanged = litems.remove(array);
				}
				return isChanged;
			}
		}
		if (element.isBlended()) {
			isChanged = litems.add(new BlendingElement(element.getName(), this));
		}
		return isChanged;
	}

	/**
	 * Only the category is validated here. Listed categories return with no change, and any other
	 * category throws.
	 */
	private void setZoneComputeDirty(MethodCategory method, String subbasinName, boolean state) {

		switch (method) {
		case LOSS_RATE:
		case TRANSFORM:
		case BASEFLOW:
		case CHANNEL_ROUTE:
		case SNOW:
			return;

		default:
			throw new IllegalArgumentException("ForecastAlternative.setZoneComputeDirty: method category = " + method);
		}
	}

	/**
	 * The current time is the start of the time window; changing it moves the window start.
	 */
	public synchronized HecTime getCurrentTime()
	{
		return this.timeWindow.getStartTime();
	}

	public synchronized void setCurrentTime(HecTime newTime)
	{
		if (getCurrentTime().equalTo(newTime)) {
			return;
		}
		this.timeWindow.setStartTime(newTime);
		fireCurrentTimeChanged(getCurrentTime());
	}

	public synchronized void setCurrentTimeString(String newTimeString)
	{
		if (getCurrentTime().time().compareToIgnoreCase(newTimeString) == 0) {
			return;
		}
		this.timeWindow.setStartTimeOfDay(newTimeString);
		fireCurrentTimeChanged(getCurrentTime());
	}

	public synchronized void setCurrentDate(String newDateString)
	{
		// A copy takes the new date so that the comparison sees the day alone. The start time
		// changes only if the Julian day differs, and the time of day is kept.
		HecTime lastModifiedTime = new HecTime(getCurrentTime());
		lastModifiedTime.set(newDateString);
		if (getCurrentTime().julian() == lastModifiedTime.julian()) {
			return;
		}
		this.timeWindow.setStartDate(newDateString);
		fireCurrentTimeChanged(getCurrentTime());
	}

	public synchronized HecTime getStoredTime()
	{
		return this.storedTime;
	}

	public synchronized void setStoredTime(HecTime newTime)
	{
		if (this.storedTime.equalTo(newTime)) {
			return;
		}
		// The stored time is updated in place rather than replaced, so callers holding the
		// returned reference see the change.
		this.storedTime.set(newTime);
		fireStoredTimeChanged(this.storedTime);
	}

	public synchronized void setStoredTimeString(String newTimeString)
	{
		if (this.storedTime.time().compareToIgnoreCase(newTimeString) == 0) {
			return;
		}
		this.storedTime.setTime(newTimeString);
		fireStoredTimeChanged(this.storedTime);
	}

	public synchronized void setStoredDate(String newDateString)
	{
		HecTime lastModifiedTime = new HecTime(this.storedTime);
		lastModifiedTime.set(newDateString);
		if (this.storedTime.julian() == lastModifiedTime.julian()) {
			return;
		}
		this.storedTime.setDate(newDateString);
		fireStoredTimeChanged(this.storedTime);
	}

	public synchronized HecTime getEndTime()
	{
		return this.timeWindow.getEndTime();
	}

	public synchronized void setEndTime(HecTime time) {
		if (getEndTime().equalTo(time)) {
			return;
		}
		this.timeWindow.setEndTime(time);
		fireEndTimeChanged(getEndTime());
	}

	public synchronized void setEndTimeString(String timeString) {
		if (getEndTime().time().compareToIgnoreCase(timeString) == 0) {
			return;
		}
		this.timeWindow.setEndTimeOfDay(timeString);
		fireEndTimeChanged(getEndTime());
	}

	public synchronized void setEndDate(String dateString) {
		HecTime lastModifiedTime = new HecTime(getEndTime());
		lastModifiedTime.set(dateString);
		if (getEndTime().julian() == lastModifiedTime.julian()) {
			return;
		}
		this.timeWindow.setEndDate(dateString);
		fireEndTimeChanged(getEndTime());
	}

	public synchronized int getInterval() {
		return this.timeWindow.getInterval();
	}

	public synchronized void setInterval(int i) {
		int oldInterval = getInterval();
		if (oldInterval == i) {
			return;
		}
		// An interval of zero or less counts as unset, so no records are cleared then. Otherwise
		// records under the current path are deleted before the interval changes.
		if (oldInterval > 0) {
			clearDssRecords();
		}
		this.timeWindow.setInterval(i);
		fireIntervalChanged(getInterval());
	}

	public synchronized TimeZone getTimeZone() {
		return this.timeWindow.getTimeZone();
	}

	public synchronized void setTimeZone(TimeZone timeZone) {
		TimeZone oldTimeZone = getTimeZone();
		// A null current zone never counts as equal, so setting a zone always goes through when
		// none is set.
		if ((oldTimeZone != null) && (oldTimeZone.equals(timeZone))) {
			return;
		}
		this.timeWindow.setTimeZone(timeZone);
		fireTimeZoneChanged(getTimeZone());
	}

	public void setComputeTime(SimulationVariant computeRecord, HecTime newTime)
	{
		updateComputeTime(computeRecord, newTime);
	}

	/**
	 * A copy is returned, so callers can change it without affecting the stored compute time.
	 */
	public HecTime getComputeTime(String compute)
	{
		HecTime computeTime = new HecTime();
		SimulationVariant computeRecord = findOrCreateCompute(compute);
		if (computeRecord != null) {
			computeTime.set(computeRecord.getExecutionTime());
		} else {
			computeTime.set(getLastComputeTime());
		}
		return computeTime;
	}

	public List<SimulationVariant> getComputes()
	{
		return this.computes;
	}

	@Override
	public SimulationVariant getCurrentCompute()
	{
		String compute = getCurrentComputeName();
		SimulationVariant computeRecord = findOrCreateCompute(compute);
		if (computeRecord == null)
		{
			computeRecord = new SimulationVariant();
			computeRecord.setSimulationVariant(compute);
			computeRecord.setDataVariantName(getName());
			getComputes().add(computeRecord);
		}
		computeRecord.setOutputFPart(buildPathName(compute));

		return computeRecord;
	}

	public SimulationVariant findOrCreateCompute(String compute)
	{
		// The localized default compute label is mapped to the empty name, so the default compute
		// uses the path without a compute suffix.
		if (compute.equalsIgnoreCase(Messages.getText("MainFrame_CurrentCompute_ForecastDefault"))) {
			compute = "";
		}
		SimulationVariant  computeRecord = null;
		List<SimulationVariant> computes = getComputes();
		boolean found = false;
		// Labels are matched case-insensitively above, but stored variant names are matched with
		// exact, case-sensitive equality here.
		for (SimulationVariant array : computes)
		{
			if (array.getSimulationVariant().equals(compute))
			{
				computeRecord = array;
				found = true;
				break;
			}
		}
		// An unmatched name is added to the computes list, so looking a name up also registers it.
		if (!found)
		{
			computeRecord = new SimulationVariant();
			computeRecord.setSimulationVariant(compute);
			computeRecord.setDataVariantName(getName());
			computeRecord.setOutputFPart(buildPathName(compute));
			computes.add(computeRecord);
		}
		return computeRecord;
	}

	private void updateCompute(SimulationVariant computeRecord)
	{
		List<SimulationVariant> computes = getComputes();
		boolean found = false;
		for (SimulationVariant array : computes)
		{
			if (array.equals(computeRecord))
			{
				array.setExecutionTime(computeRecord.getExecutionTime());
				found = true;
				break;
			}
		}
		if (!found)
		{
			computes.add(computeRecord);
			fireComputeAdded(computeRecord.getSimulationVariant());
		}
	}

	@Override
	public String getName()
	{
		return this.variantName;
	}

	public void setName(String name)
	{
		if (this.variantName.equalsIgnoreCase(name)) {
			return;
		}
		this.variantName = name;
		fireNameChanged(this.variantName);
	}

	public String getCurrentComputeName()
	{
		return this.currentComputeName;
	}

	public void setCurrentComputeName(String name)
	{
		if (this.currentComputeName.equalsIgnoreCase(name)) {
			return;
		}
		this.currentComputeName = name;
		ComputeSpecification computeRecord = ProjectDataRegistry.getComputeSpec();
		// This forecast becomes the registry's current alternative unless the registry's compute
		// spec is already a forecast with this run name. The current compute is always updated.
		if ((computeRecord == null) || (!computeRecord.getType().equals(ComputeType.FORECAST)) || (!DataUtil.getCollator().equals(computeRecord.getName(), getRunName()))) {
			ProjectDataRegistry.setCurrentAlternative(this, Forecast.class);
		}
		ProjectDataRegistry.setCurrentCompute(this.currentComputeName, Forecast.class);
		fireCurrentComputeChanged(this.currentComputeName);
	}

	@Override
	public synchronized String getDssFileName()
	{
		return this.dssFileName;
	}

	@Deprecated
	public synchronized String getLegacyName()
	{
		return this.legacyName;
	}

	protected void clearDssRecords()
	{
		deleteDssRecordsByPath(getDssPathName());
	}

	public int deleteDssRecords()
	{
		return deleteDssRecordsByPath(getDssPathName());
	}

	// Deletes the records of type 100 whose F part is the given value.
	private int deleteDssRecordsByPath(String value)
	{
		HecDataManager dssfile = new HecDataManager(getDssFileName());
		DSSPathname path = new DSSPathname();
		path.setAPart("*");
		path.setBPart("*");
		path.setCPart("*");
		path.setDPart("*");
		path.setEPart("*");
		path.setFPart(value);

		// Wildcards in parts A to E make the catalog return every record whose F part matches,
		// across all locations and parameters.
		String[] recList = dssfile.getCatalog(false, path.toString());

		List<String> newList = new ArrayList<>();
		for (String array : recList)
		{
			// Only records of type 100 are deleted; every other record type sharing this F part is
			// left in the file.
			if (dssfile.recordType(array) == 100) {
				newList.add(array);
			}
		}
		HecDSSUtilities dssutilities = new HecDSSUtilities();
		dssutilities.setDSSFileName(dssfile.DSSFileName());
		// Both handles are released after the delete, and the catalog is refreshed so later
		// lookups no longer list the removed records.
		int result = dssutilities.delete(new Vector(newList));
		dssutilities.done();
		dssfile.done();
		refreshCatalog();
		return result;
	}

	/**
	 * The return value reflects only the forecast file. The compute file is deleted regardless,
	 * and its result is ignored.
	 */
	protected boolean deleteForecastFiles()
	{
		boolean fileAltDeleted = false;
		String forecastFilePath = getFilePath();
		File file = new File(forecastFilePath);

		if (file.exists())
		{
			fileAltDeleted = file.delete();
			// When the file cannot be deleted but can be written, its contents are replaced with a
			// marker line. Write errors are ignored.
			if (!fileAltDeleted)
			{
				if (file.canWrite())
				{
					PrintWriter writer = null;
					try
					{
						writer = new PrintWriter(new FileWriter(file));
						writer.println("Forecast Alternative: -deleted-");
					}
					catch (FileNotFoundException e){}
					catch (IOException e) {}
					finally
					{
						if (writer != null) {
							writer.close();
						}
					}
				}
			}
		}
		File computeFile = new File(FileUtil.joinPath(DataUtil.getForecastDir(), getComputeFileName()));
		if (computeFile.exists()) {
			computeFile.delete();
		}
		return fileAltDeleted;
	}

	@Override
	public String getDssPathName()
	{
		return buildPathName(getCurrentComputeName());
	}

	public String buildPathName(String compute)
	{
		// The path is always prefixed with "FOR:". For run "Spring" and compute "Run1" the result
		// is "FOR:Spring:Run1"; with an empty compute it is "FOR:Spring".
		String path = "FOR:" + FileUtil.replaceUnsafeChars(getRunName());
		if (compute.length() > 0) {
			path = path + ":" + FileUtil.replaceUnsafeChars(compute);
		}
		return path;
	}

	@Override
	public String getRunName()
	{
		return this.name;
	}

	public synchronized void setRunName(String name)
	{
		if (DataUtil.getCollator().equals(this.name, name)) {
			return;
		}
		// These paths are built from the current run name, so the files must be deleted before the
		// name changes or they would be left behind under the old name.
		List<String> filePaths = new ArrayList<>(3);
		filePaths.add(getFilePath());
		filePaths.add(DataUtil.getForecastDir() + File.separator + getComputeFileName());
		filePaths.add(DataUtil.getResultsDir() + File.separator + this.getStateStore().getFileName());
		for (String path : filePaths)
		{
			// Only regular files are removed; a delete failure is printed and the rename still
			// goes ahead.
			if (path == null) {
				continue;
			}
			Path tpath = Paths.get(path);
			if (Files.isRegularFile(tpath)) {
				try
				{
					Files.deleteIfExists(tpath);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		String oldString = this.name;

		this.name = name;

		// The file name is cleared first so that updateFileName derives a fresh one from the new
		// run name.
		setFileName("");
		updateFileName();

		fireRunNameChanged(this.name);
		// The old name is kept so listeners can move anything stored under it.
		fireRunRenamed(oldString, this.name);
	}

	public synchronized String getControlName()
	{
		return this.controlName;
	}

	public synchronized void setControlName(String controlName)
	{
		if (DataUtil.getCollator().equals(this.controlName, controlName)) {
			return;
		}
		this.controlName = controlName;
		fireControlNameChanged(this.controlName);
	}

	public String getBasinName()
	{
		this.nameLock.lock();
		try
		{
			return this.basinName;
		}
		finally
		{
			this.nameLock.unlock();
		}
	}

	@Override
	public void setBasinName(String name)
	{
		boolean needToActivateName = false;
		this.nameLock.lock();
		try
		{
			// Null is treated as an empty name.
			if (name == null) {
				name = "";
			}
			if (DataUtil.getCollator().equals(this.basinName, name)) {
				return;
			}
			// An unknown basin raises error 15027 and leaves the name empty. The change event
			// still fires, and entries and data flags are reset either way.
			if (name.length() > 0) {
				if (ProjectDataRegistry.getProject().getBasinProxy(name) == null)
				{
					ErrorProcessor.notifyError(15027, new Object[] {name, getRunName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					this.basinName = "";
				}
				else
				{
					this.basinName = name;
					loadBasinProxy(this.basinName);
					updateBasinReference(this.basinName);
				}
			} else {
				this.basinName = "";
			}
			clearEntries();

			hasLossRateData(true);
			hasTransformData(true);
			hasBaseflowData(true);
			hasReachRoutingData(true);
			hasSnowData(true);

			needToActivateName = true;
		}
		finally
		{
			this.nameLock.unlock();
			// The event fires after the lock is released, so listeners do not run under the name
			// lock. An early return for an unchanged name fires nothing.
			if (needToActivateName) {
				fireBasinChanged(this.basinName);
			}
		}
	}

	public String getMetName()
	{
		this.nameLock.lock();
		try
		{
			return this.metName;
		}
		finally
		{
			this.nameLock.unlock();
		}
	}

	public void setMetName(String name)
	{
		boolean needToActivateName = false;
		this.nameLock.lock();
		try
		{
			if (name == null) {
				name = "";
			}
			if (DataUtil.getCollator().equals(this.metName, name)) {
				return;
			}
			if (name.length() > 0) {
				// An unknown meteorologic model raises error 15024 and leaves the name empty, and
				// the change event still fires.
				if (ProjectDataRegistry.getProject().getMetProxy(name) == null)
				{
					ErrorProcessor.notifyError(15024, new Object[] {name, getRunName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					this.metName = "";
				}
				else
				{
					this.metName = name;
					updateMetReference(this.metName);
				}
			} else {
				this.metName = "";
			}
			needToActivateName = true;
		}
		finally
		{
			this.nameLock.unlock();
			if (needToActivateName) {
				fireMetChanged(this.metName);
			}
		}
	}

	public synchronized String getLossMethod()
	{
		return this.lossMethod;
	}

	public synchronized void setLossMethod(String method)
	{
		if (DataUtil.getCollator().equals(this.lossMethod, method)) {
			return;
		}
		// Without a basin the requested method is discarded and stored as empty. Listeners then
		// receive the empty value, not the argument.
		if (getBasin() == null)
		{
			ErrorProcessor.notifyError(15015, new Object[] { getRunName() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			this.lossMethod = "";
			clearLossMethod();
		}
		else
		{
			this.lossMethod = method;
			applyLossMethod();
		}
		// Each method setter clears its own element map after the change, and the data flag is
		// reset after listeners are notified.
		clearMap(getInfiltrationElements());
		fireLossMethodChanged(this.lossMethod);
		hasLossRateData(true);
	}

	public synchronized String getTransformMethod()
	{
		return this.transformMethod;
	}

	public synchronized void setTransformMethod(String method)
	{
		if (DataUtil.getCollator().equals(this.transformMethod, method)) {
			return;
		}
		if (getBasin() == null)
		{
			ErrorProcessor.notifyError(15015, new Object[] { getRunName() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			this.transformMethod = "";
			clearTransformMethod();
		}
		else
		{
			this.transformMethod = method;
			applyTransformMethod();
		}
		clearMap(getSurfaceElements());
		fireTransformMethodChanged(this.transformMethod);
		hasTransformData(true);
	}

	public synchronized String getBaseflowMethod()
	{
		return this.baseflowMethod;
	}

	public synchronized void setBaseflowMethod(String method)
	{
		if (DataUtil.getCollator().equals(this.baseflowMethod, method)) {
			return;
		}
		if (getBasin() == null)
		{
			ErrorProcessor.notifyError(15015, new Object[] { getRunName() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			this.baseflowMethod = "";
			clearBaseflowMethod();
		}
		else
		{
			this.baseflowMethod = method;
			applyBaseflowMethod();
		}
		clearMap(getTransformElements());
		fireBaseflowMethodChanged(this.baseflowMethod);
		hasBaseflowData(true);
	}

	public synchronized String getRoutingMethod()
	{
		return this.routingMethod;
	}

	public synchronized void setRoutingMethod(String method)
	{
		if (DataUtil.getCollator().equals(this.routingMethod, method)) {
			return;
		}
		if (getBasin() == null)
		{
			ErrorProcessor.notifyError(15015, new Object[] { getRunName() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			this.routingMethod = "";
			clearRoutingMethod();
		}
		else
		{
			this.routingMethod = method;
			applyRoutingMethod();
		}
		clearMap(getBaseflowElements());
		fireRoutingMethodChanged(this.routingMethod);
		hasReachRoutingData(true);
	}

	public synchronized String getSnowMethod()
	{
		return this.snowMethod;
	}

	public synchronized void setSnowMethod(String method)
	{
		if (DataUtil.getCollator().equals(this.snowMethod, method)) {
			return;
		}
		if (getBasin() == null)
		{
			ErrorProcessor.notifyError(15015, new Object[] { getRunName() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			this.snowMethod = "";
			clearSnowMethod();
		}
		else
		{
			this.snowMethod = method;
			applySnowMethod();
		}
		clearMap(getTemperatureElements());
		fireSnowMethodChanged(this.snowMethod);
		hasSnowData(true);
	}

	public String getFilePath()
	{
		// The file name comes from the run name, so renaming the run changes this path.
		String fileName = FileUtil.buildSafeFileName(getRunName(), ".forecast");
		return FileUtil.joinPath(DataUtil.getForecastDir(), fileName);
	}

	public synchronized int save(boolean saveEntriesOption)
	{
		int saveFlag = 0;

		// Nothing is written and 0 is returned when no save is needed.
		if (!isSaveRequired()) {
			return saveFlag;
		}
		return saveToFile(getFilePath(), saveEntriesOption);
	}
}
