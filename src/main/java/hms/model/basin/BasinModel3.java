package hms.model.basin;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.DataSource2;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.TimeStepPatternData;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.data.gage.DataEntry;
import hms.model.data.grid.CropGrid;
import hms.util.FileUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Summary of a basin model that opens the underlying model on demand and
 * counts the references to it.
 */
public class BasinModel3 implements Comparable {
	static Logger LOGGER = Logger.getLogger(BasinModel3.class.getName());

	private static boolean verbose = false;

	private String name;
	private String description;

	private HecTime lastModified;

	private AtomicInteger refCount;
	private String filename;
	private BasinModel2 model;
	private BasinModelListener listener;
	private BasinDataListener elevationData;
	private BasinRecordListener sinkData;
	private BasinGridListener linkData;

	private ReentrantLock refLock;
	private ReentrantLock fieldLock;

	private List<BasinAdapter> listeners;
	private List<Releasable> releasables;

	/** All fields are initialized from the populated basin model. */
	public BasinModel3(BasinModel2 model) {
		this.model = model;
		this.listener = new BasinModelListener(this, this.model);
		this.refCount = new AtomicInteger(1);
		this.refLock = new ReentrantLock();
		this.fieldLock = new ReentrantLock();
		this.listeners = new ArrayList<>(20);
		this.releasables = new ArrayList<>(20);

		this.name = model.name();
		this.description = model.description();
		this.filename = model.getFilename();

		this.lastModified = new HecTime(model.getLastModifiedTime());

		// The base model's modification time is technically defined
		// as "most recent of model modified time, self&child modified time"
		HecTime compFeature = model.getLastComponentModifiedTime();
		if (compFeature.isDefined()) {
			if (!lastModified.isDefined()) {
				lastModified.set(compFeature);
			} else if (compFeature.greaterThan(lastModified)) {
				lastModified.set(compFeature);
			}
		}

		// The base model's modification time is technically defined
		// as "most recent of model modified time, self&child modified time"
		HecTime depFeature = model.getLastDependentModifiedTime();
		if (depFeature.isDefined()) {
			if (!lastModified.isDefined()) {
				lastModified.set(depFeature);
			} else if (depFeature.greaterThan(lastModified)) {
				lastModified.set(depFeature);
			}
		}

		this.elevationData = new BasinDataListener(this, ProjectDataRegistry.getGageData());
		this.linkData = new BasinGridListener(this, ProjectDataRegistry.getPairedDataContainer());
		this.sinkData = new BasinRecordListener(this, ProjectDataRegistry.getGridData());
	}

	// Constructor used when summary info is available initially
	public BasinModel3(String name, String description, String checksum, String filename, String date, String clock) {
		this.refCount = new AtomicInteger(0);
		this.refLock = new ReentrantLock();
		this.fieldLock = new ReentrantLock();
		this.listeners = new ArrayList<>(20);
		this.releasables = new ArrayList<>(20);

		this.name = name;
		this.description = description;
		this.filename = filename;

		// Both date and clock must be non-empty. Otherwise the time is left as constructed here,
		// and if it is undefined, getLastModifiedTime later opens the model to fill it in.
		if (date != null && date.length() > 0 && clock != null && clock.length() > 0) {
			HecTime time = new HecTime();
			time.setDate(date);
			time.setTime(clock);

			this.lastModified = FileUtil.fromFileTime(time);
		} else {
			this.lastModified = new HecTime(10);
		}

		this.elevationData = new BasinDataListener(this, ProjectDataRegistry.getGageData());
		this.linkData = new BasinGridListener(this, ProjectDataRegistry.getPairedDataContainer());
		this.sinkData = new BasinRecordListener(this, ProjectDataRegistry.getGridData());
	}

	// Deep copy only of the basin summary info
	public BasinModel3(BasinModel3 target) {
		this.refCount = new AtomicInteger(0);
		this.refLock = new ReentrantLock();
		this.fieldLock = new ReentrantLock();
		this.listeners = new ArrayList<>(20);
		this.releasables = new ArrayList<>(20);

		this.name = target.getName();
		this.description = target.getDescription();
		this.filename = target.getFilename();

		this.lastModified = new HecTime(target.getLastModifiedTime());

		this.elevationData = new BasinDataListener(this, ProjectDataRegistry.getGageData());
		this.linkData = new BasinGridListener(this, ProjectDataRegistry.getPairedDataContainer());
		this.sinkData = new BasinRecordListener(this, ProjectDataRegistry.getGridData());
	}

	/** This is designed for internal use only. */
	private String getName() {
		return this.name;
	}

	/** This is designed for internal use only. */
	private String getDescription() {
		return this.description;
	}

	/** This is designed for internal use only. */
	private String getFilename() {
		return this.filename;
	}

	/** This is designed for internal use only. */
	private String getLastModifiedDate() {
		return FileUtil.toDisplayTime(this.lastModified).date();
	}

	/** This is designed for internal use only. */
	private String getLastModifiedClock() {
		return FileUtil.toDisplayTime(this.lastModified).time();
	}

	public int compareByName(BasinModel3 other) {
		String name1 = getNameSync();
		String name2 = other.getNameSync();

		return DataUtil.nameComparator().compare(name1, name2);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof BasinModel3)) {
			return false;
		}

		return compareByName((BasinModel3) obj) == 0;
	}

	@Override
	public int hashCode() {
		return this.name == null ? 0 : DataUtil.nameComparator().getCollationKey(this.name).hashCode();
	}

	/**
	 * Reads fields under fieldLock, so a name change made by the model listener is seen whole.
	 */
	public String getNameSync() {
		fieldLock.lock();
		try {
			return getName();
		} finally {
			fieldLock.unlock();
		}
	}

	public String getDescriptionSync() {
		fieldLock.lock();
		try {
			return getDescription();
		} finally {
			fieldLock.unlock();
		}
	}

	public String getFilenameSync() {
		fieldLock.lock();
		try {
			return getFilename();
		} finally {
			fieldLock.unlock();
		}
	}

	/**
	 * While open, the time is recomputed on every call and never cached. When closed with no
	 * defined time, the model is opened once and the result cached. Each branch balances
	 * acquireModel with release, and callers always get a copy.
	 */
	public HecTime getLastModifiedTime() {
		if (isOpen()) {
			BasinModel2 model = acquireModel();
			HecTime feature = new HecTime(model.getLastModifiedTime());

			// The base model's modification time is technically defined
			// as "most recent of model modified time, self&child modified time"
			HecTime compFeature = model.getLastComponentModifiedTime();
			if (compFeature.isDefined()) {
				if (!feature.isDefined()) {
					feature.set(compFeature);
				} else if (compFeature.greaterThan(feature)) {
					feature.set(compFeature);
				}
			}

			// The base model's modification time is technically defined
			// as "most recent of model modified time, self&child modified time"
			HecTime depFeature = model.getLastDependentModifiedTime();
			if (depFeature.isDefined()) {
				if (!feature.isDefined()) {
					feature.set(depFeature);
				} else if (depFeature.greaterThan(feature)) {
					feature.set(depFeature);
				}
			}

			this.release();
			return feature;
		} else if (!this.lastModified.isDefined()) {
			BasinModel2 model = acquireModel();
			this.lastModified = new HecTime(model.getLastModifiedTime());

			// The base model's modification time is technically defined
			// as "most recent of model modified time, self&child modified time"
			HecTime compFeature = model.getLastComponentModifiedTime();
			if (compFeature.isDefined()) {
				if (!this.lastModified.isDefined()) {
					this.lastModified.set(compFeature);
				} else if (compFeature.greaterThan(this.lastModified)) {
					this.lastModified.set(compFeature);
				}
			}

			// The base model's modification time is technically defined
			// as "most recent of model modified time, self&child modified time"
			HecTime depFeature = model.getLastDependentModifiedTime();
			if (depFeature.isDefined()) {
				if (!this.lastModified.isDefined()) {
					this.lastModified.set(depFeature);
				} else if (depFeature.greaterThan(this.lastModified)) {
					this.lastModified.set(depFeature);
				}
			}

			this.release();
			return new HecTime(this.lastModified);
		}

		return new HecTime(lastModified);
	}

	public void addListener(BasinAdapter listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(BasinAdapter listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * True only when a reference is held and the model is loaded. Either condition alone is not
	 * enough.
	 */
	public boolean isOpen() {
		refLock.lock();
		try {
			return refCount.get() > 0 && model != null;
		} finally {
			refLock.unlock();
		}
	}

	/**
	 * Every call must be paired with exactly one release. The count rises before any open, so the
	 * model stays open for this caller.
	 */
	public BasinModel2 acquireModel() {
		refLock.lock();
		try {
			refCount.incrementAndGet();
			if (model == null) {
				openModel(null);
			}

			return model;
		} finally {
			refLock.unlock();
		}
	}

	/** Holds one more reference to the model, opening it when needed; pair with release. */
	public BasinModel2 acquire() {
		return acquireModel();
	}

	/** The same as acquireModel; pair with release. */
	public BasinModel2 getBasin() {
		return acquireModel();
	}

	public BasinModel2 getBasinModel() {
		return acquireModel();
	}

	/** The same as acquireModel (its callers release it, as MetProxy.getModel's do); pair with release. */
	public BasinModel2 getModel() {
		return acquireModel();
	}

	// Calls made on the proxy that the model answers.
	public boolean savePermitted() {
		BasinModel2 basin = getBasin();
		try {
			return basin.savePermitted();
		} finally {
			release();
		}
	}

	public int getUnitSystem() {
		BasinModel2 basin = getBasin();
		try {
			return basin.getUnitSystem();
		} finally {
			release();
		}
	}

	public BasinElement2 getElement(String name) {
		BasinModel2 basin = getBasin();
		try {
			return basin.getElement(name);
		} finally {
			release();
		}
	}

	/** The model's element registry; holds a reference, as acquireModel, that the caller releases. */
	public ElementRegistry getElements() {
		return getBasin().getElementRegistry();
	}

	/** The reaches routing sediment with the given method, among the named elements. */
	public List<BasinModel> getBasins(List<String> names, SedimentMethod method) {
		BasinModel2 basin = getBasin();
		try {
			return basin.getBasins(names, method);
		} finally {
			release();
		}
	}

	public List<BasinModel> getSelectedElements(List<String> names, SedimentMethod method) {
		return getBasins(names, method);
	}

	public List<BasinModel> filterElements(List<String> names, SedimentMethod method) {
		return getBasins(names, method);
	}

	/** The reaches routing sediment with the given method. */
	public List<BasinModel> getBasins(SedimentMethod method) {
		BasinModel2 basin = getBasin();
		try {
			return basin.getBasins(method);
		} finally {
			release();
		}
	}

	public List<BasinModel> getElements(SedimentMethod method) {
		return getBasins(method);
	}

	public List<BasinModel> listElements(SedimentMethod method) {
		return getBasins(method);
	}

	/** The unit system code of the model (the form the sediment tables ask for). */
	public int getUnitSystemCode() {
		return getUnitSystem();
	}

	public String getFileName() {
		return getFilenameSync();
	}

	/** Lets go of one reference to the model; the same as release. */
	public void releaseModel() {
		release();
	}

	public String name() {
		return getNameSync();
	}

	public int loadFromProjectDirectory() {
		return loadFromDirectory(ProjectDataRegistry.getProject().projectDirectory());
	}

	/**
	 * Returns 0 when no model is loaded. Returns -1 after reporting error 10141 with the basin
	 * name when the path cannot be resolved. Otherwise returns the model's own load result.
	 */
	public int loadFromDirectory(String directory) {
		refLock.lock();
		try {
			if (model == null) {
				return 0;
			}

			String filename = FileUtil.resolvePath(directory, model.getFilename());
			if (filename.length() == 0) {
				Object[] array = new Object[1];
				array[0] = model.name();
				ErrorProcessor.notifyError(10141, array, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return -1;
			}

			return model.saveToFile(filename);
		} finally {
			refLock.unlock();
		}
	}

	/**
	 * Reads the fields directly without taking fieldLock.
	 */
	public void writeSummary(PrintWriter writer) {
		writer.println("Basin: " + getName());
		writer.println("     Filename: " + getFilename());
		writer.println("     Description: " + getDescription());
		writer.println("     Last Modified Date: " + getLastModifiedDate());
		writer.println("     Last Modified Time: " + getLastModifiedClock());
		writer.println("End:");
		writer.println();
	}

	/**
	 * Changes the basin name and derives the filename from it.
	 */
	protected void setName(String name) {
		this.fieldLock.lock();
		try {
			if (name != null) {
				// update name
				this.name = name;
				this.filename = FileUtil.toFilename(this.name, ".basin");
			}
		} finally {
			this.fieldLock.unlock();
		}
	}

	protected void setDescription(String description) {
		this.fieldLock.lock();
		try {
			if (description != null) {
				this.description = description;
			}
		} finally {
			this.fieldLock.unlock();
		}
	}

	/**
	 * Only a later time replaces a defined one, so the value never moves backwards. Listeners are
	 * notified only when a defined time advances, not when the first time is set.
	 */
	protected void updateLastModified(HecTime lastChanged) {
		if (!this.lastModified.isDefined()) {
			this.lastModified.set(lastChanged);
		} else if (lastChanged.greaterThan(this.lastModified)) {
			this.lastModified.set(lastChanged);
			notifyTimeChanged(this.lastModified);
		}
	}

	/**
	 * Release one provider.
	 * 
	 * If this is the last provider referencing the cached model, the model is
	 * reloaded and closed.
	 */
	public void release() {
		this.refLock.lock();
		try {
			int count = refCount.decrementAndGet();
			if (count == 0) {
				// Notify listeners
				notifyClosing();

				// Reload from project directory
				loadFromProjectDirectory();

				try {
					// Release the listener
					this.listener.release();
					this.listener = null;
				} catch (NullPointerException excptn) {
					LOGGER.log(Level.WARNING, excptn, excptn::getMessage);
				}

				if (this.model != null) {
					// Track the data referenced by the model
					loadComponents(model);
				}

				try {
					this.model.releaseReferences();
				} catch (NullPointerException excptn) {
					LOGGER.log(Level.WARNING, excptn, excptn::getMessage);
				} finally {
					this.model = null;
				}

				// Notify listeners
				notifyClosed();

				if (verbose) {
					HecTime time = new HecTime(10);
				    time.setCurrent();
				    System.out.println("Closing basin model \"" + this.getNameSync() + "\" at " + time.dateAndTime());
				}
			}

			// Extra release calls can push the count negative. Resetting it to 0 lets the next
			// acquireModel reopen the model normally.
			if (count < 0) {
				refCount.set(0);
			}
		} finally {
			refLock.unlock();
		}
	}

	/**
	 * This method releases all resources.
	 * 
	 * @param loadFromProject - Reloads the base model from the project directory
	 *                          before releasing the model used by observers.
	 */
	public void close(boolean loadFromProject) {
		reset(loadFromProject);

		try {
			this.elevationData.detach();
		} catch (NullPointerException excptn) {
			LOGGER.log(Level.WARNING, excptn, excptn::getMessage);
		}

		try {
			this.linkData.detach();
		} catch (NullPointerException excptn) {
			LOGGER.log(Level.WARNING, excptn, excptn::getMessage);
		}

		try {
			this.sinkData.detach();
		} catch (NullPointerException excptn) {
			LOGGER.log(Level.WARNING, excptn, excptn::getMessage);
		}

		List<BasinAdapter> listeners = null;
		// Disposes from a copy so a listener can deregister itself during dispose. The real list
		// is cleared afterwards.
		synchronized (this.listeners) {
			listeners = new ArrayList<>(this.listeners);
			for (BasinAdapter listener : listeners) {
				listener.unregister();
			}

			this.listeners.clear();
		}

		listeners = null;
		List<Releasable> releasables = null;
		// Releases any sources still pending, because the model will not be reopened to flush
		// them.
		synchronized (this.releasables) {
			releasables = new ArrayList<Releasable>(this.releasables);
			for (Releasable releasable : releasables) {
				releasable.release();
			}

			this.releasables.clear();
		}

		releasables = null;
	}

	/**
	 * This method resets this basin back to its closed state.
	 * 
	 * @param loadFromProject - Reloads the base model from the project directory
	 *                          before releasing the model used by observers.
	 */
	public void reset(boolean loadFromProject) {
		this.refLock.lock();
		try {
			// Notify listeners
			notifyClosing();

			// Reload from project directory
			if (loadFromProject) {
				loadFromProjectDirectory();
			}

			try {
				// Release the listener
				Optional.ofNullable(this.listener).ifPresent(BasinModelListener::release);
				this.listener = null;
			} catch (NullPointerException excptn) {
				LOGGER.log(Level.WARNING, excptn, excptn::getMessage);
			}

			try {
				Optional.ofNullable(this.model).ifPresent(BasinModel2::releaseReferences);
			} catch (NullPointerException excptn) {
				LOGGER.log(Level.WARNING, excptn, excptn::getMessage);
			} finally {
				this.model = null;
			}

			// Reset the reference count
			refCount.set(0);

			// Notify listeners
			notifyClosed();
		} finally {
			this.refLock.unlock();
		}
	}

	/**
	 * A null or empty directory falls back to the project directory. Callers hold refLock, and
	 * this lock is reentrant.
	 */
	private BasinModel2 openModel(String projecDir) {
		this.refLock.lock();
		try {
			if (verbose) {
				HecTime time = new HecTime(10);
				time.setCurrent();
				System.out.println("Begin opening basin model \"" + this.getNameSync() + "\" at " + time.dateAndTime());
			}

			String projectDir;
			if (projecDir != null && projecDir.length() > 0)
				projectDir = projecDir;
			else
				projectDir = ProjectDataRegistry.getProject().projectDirectory();

			String pathname = FileUtil.resolvePath(projectDir, this.filename);

			this.model = BasinModel2.open(pathname, projectDir, ProjectDataRegistry.getSettings().getDecimalSeparatorMode(), true,
					false);
			this.listener = new BasinModelListener(this, this.model);

			// Clears the modified flag before prepare and initialize run.
			this.model.setModified(false);
			this.model.prepare();
			this.model.initialize();

			if (!this.lastModified.isDefined()) {
				this.lastModified.set(this.model.getLastModifiedTime());
			}

			// Sources recorded at the last close are released only after the model is back.
			// Listeners hear basinOpened last, so they see a fully initialized model.
			flushPending();
			notifyOpened();

			if (verbose) {
				HecTime time = new HecTime(10);
				time.setCurrent();
				System.out
						.println("Finished opening basin model \"" + this.getNameSync() + "\" at " + time.dateAndTime());
			}

			return this.model;
		} finally {
			this.refLock.unlock();
		}
	}

	/**
	 * Records what the model references so it can be released later. Type 0 adds a data entry,
	 * type 1 adds paired data found by name, and type 2 adds a crop grid. Missing data and any
	 * other type are skipped.
	 */
	private void loadComponents(BasinModel2 model) {
		DataSource2 dataSources = model.getDataSources();
		if (dataSources.size() < 1) {
			return;
		}

		Iterator iterator1 = dataSources.iterator();

		ScsTransform relos = null;
		SGraphTransform delos = null;
		BasinRecordWrapper clos = null;

		synchronized (this.releasables) {
			while (iterator1.hasNext()) {
				GageReference geref = (GageReference) iterator1.next();
				if (geref.getType().equals(0)) {
					DataEntry dataEntry = geref.getDataEntry();
					if (dataEntry == null) {
						continue;
					}

					delos = new SGraphTransform(this, dataEntry);
					this.releasables.add(delos);
				} else if (geref.getType().equals(1)) {
					PairedData data = ProjectDataRegistry.getPairedDataContainer().findPairedData(geref.getName(),
							(PairedDataType) geref.getType());
					if (data == null) {
						continue;
					}

					// Paired data of none of the three listed kinds is not tracked.
					relos = null;
					if (data instanceof AnnualPatternData) {
						relos = new ScsTransform(this, (AnnualPatternData) data);
					} else if (data instanceof TimeStepPatternData) {
						relos = new ScsTransform(this, (TimeStepPatternData) data);
					} else if (data instanceof DataObserver) {
						relos = new ScsTransform(this, (DataObserver) data);
					}

					if (relos != null) {
						this.releasables.add(relos);
					}
				} else if (geref.getType().equals(2)) {
					CropGrid data = geref.getCropGrid();
					if (data == null) {
						continue;
					}

					clos = new BasinRecordWrapper(this, data);
					this.releasables.add(clos);
				}
			}
		}
	}

	private void flushPending() {
		synchronized (this.releasables) {
			for (Releasable releasable : this.releasables) {
				releasable.release();
			}

			this.releasables.clear();
		}
	}

	/**
	 * Listeners are called on a copy taken under the lock. This lets a callback add or remove
	 * listeners and keeps callbacks out of that lock.
	 */
	private void notifyOpened() {
		List<BasinAdapter> copy = null;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}

		for (BasinAdapter adapter : copy) {
			adapter.onSimulationChanged(this.model);
		}
	}

	private void notifyClosing() {
		List<BasinAdapter> copy = null;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}

		for (BasinAdapter adapter : copy) {
			adapter.onRunStarted();
		}
	}

	private void notifyClosed() {
		List<BasinAdapter> copy = null;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}

		for (BasinAdapter adapter : copy) {
			adapter.onRunEnded();
		}
	}

	private void notifyTimeChanged(HecTime lastChanged) {
		List<BasinAdapter> copy = null;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}

		for (BasinAdapter adapter : copy) {
			adapter.onTimeChanged(lastChanged);
		}
	}

	@Override
	public int compareTo(Object obj) {
		return compareByName((BasinModel3) obj);
	}
}
