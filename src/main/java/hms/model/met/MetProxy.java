package hms.model.met;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataType;
import hms.model.data.PairedData;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.AnnualPatternData;
import hms.model.data.TimeStepPatternData;
import hms.model.data.gage.DataEntry;
import hms.model.data.grid.CropGrid;
import hms.util.FileUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stands in for a meteorologic model that is loaded on the first acquire, then saved and unloaded
 * when its last usage is released. Ordering and equality use the collator on the name.
 */
public class MetProxy implements Comparable
{
	static final Logger logger = Logger.getLogger(MetProxy.class.getName());

	/** The name and description of the meteorologic model. */
	private String name;
	private String description;
	/** The current filename for the meteorologic model */
	private String filename;
	private HecTime lastModified;

	/** The meteorologic model, or null if not loaded. */
	private MetModel model;
	/** The cache entry for the meteorologic model, or null. */
	private Keyed cache;

	/**
	 * usageCount, model and cache change only under usageLock. Name, description and filename are
	 * read and written under fieldLock.
	 */
	private final AtomicInteger usageCount;
	private final ReentrantLock usageLock;
	private final ReentrantLock fieldLock;

	/** The list of registered explorer listeners, if any. */
	private final List<ExplorerTreeModel> listeners;
	private final List<MetListener2> dataItems;

	private final ItemListener2 timeSeriesRefs;
	private final PairedDataListener pairedDataRefs;
	private final ParamType gridRefs;

	/**
	 * Copies the descriptive fields only. The copy starts unloaded, with no usages and its own
	 * registry listeners. Reading the other timestamp may briefly load the other model if that
	 * timestamp is undefined.
	 */
	public MetProxy(MetProxy other)
	{
		model = null;
		cache = null;
		usageCount = new AtomicInteger(0);
		usageLock = new ReentrantLock();
		fieldLock = new ReentrantLock();
		listeners = new ArrayList<ExplorerTreeModel>(20);
		dataItems = new ArrayList<>(20);

		this.name = other.rawName();
		this.description = other.rawDescription();
		this.filename = other.rawFilename();
		this.lastModified = new HecTime(other.getLastModified());

		timeSeriesRefs = new ItemListener2(this, ProjectDataRegistry.getGageData());
		pairedDataRefs = new PairedDataListener(this, ProjectDataRegistry.getPairedDataContainer());
		gridRefs = new ParamType(this, ProjectDataRegistry.getGridData());
	}

	/**
	 * Create a new meteorologic model shell from known information about the
	 * meteorologic model. This does not load the model itself.
	 *
	 * @param name The meteorologic model name.
	 * @param description The meteorologic model description, or null.
	 * @param directory The default directory for meteorologic model files, or null.
	 * @param filename The name of the .met file, or null.
	 * @param lastModifiedDate The last modified date.
	 * @param lastModifiedTime The last modified time.
	 */
	public MetProxy(String name, String description, String directory, String filename, String lastModifiedDate,
					String lastModifiedTime)
	{
		model = null;
		cache = null;
		usageCount = new AtomicInteger(0);
		usageLock = new ReentrantLock();
		fieldLock = new ReentrantLock();
		listeners = new ArrayList<ExplorerTreeModel>(20);
		dataItems = new ArrayList<>(20);

		this.name = name;
		this.description = description;
		this.filename = filename;

		// Date and time are used only when both are non-empty. They are converted with
		// FileUtil.toLocalTime, and dateText and timeText convert back with toUtcTime.
		if (lastModifiedDate != null && lastModifiedDate.length() > 0 &&
			lastModifiedTime != null && lastModifiedTime.length() > 0)
		{
			HecTime timestamp = new HecTime();
			timestamp.setDate(lastModifiedDate);
			timestamp.setTime(lastModifiedTime);
			timestamp = FileUtil.toLocalTime(timestamp);

			this.lastModified = timestamp;
		}
		else
			this.lastModified = new HecTime(10);

		timeSeriesRefs = new ItemListener2(this, ProjectDataRegistry.getGageData());
		pairedDataRefs = new PairedDataListener(this, ProjectDataRegistry.getPairedDataContainer());
		gridRefs = new ParamType(this, ProjectDataRegistry.getGridData());
	}

	/**
	 * Create a new meteorologic model wrapper around a known model. The model is
	 * marked as already loaded.
	 *
	 * @param model The already loaded meteorologic model.
	 */
	public MetProxy(MetModel model)
	{
		// Starts with one usage held for the caller, so a matching release is needed before the
		// model can unload.
		this.model = model;
		this.cache = new Keyed(this, this.model);

		usageCount = new AtomicInteger(1);
		usageLock = new ReentrantLock();
		fieldLock = new ReentrantLock();
		listeners = new ArrayList<ExplorerTreeModel>(20);
		dataItems = new ArrayList<>(20);

		this.name = model.name();
		this.description = model.description();
		this.filename = model.getFilePath();
		this.lastModified = new HecTime(model.getLastModifiedTime());

		// lastModified becomes the latest defined one of the model, component and dependent times.
		HecTime timestamp = model.getLastComponentModifiedTime();
		if (timestamp.isDefined())
		{
			if (lastModified.isDefined() == false)
				lastModified.set(timestamp);
			else if (timestamp.greaterThan(lastModified) == true)
				lastModified.set(timestamp);
		}
		timestamp = model.getLastDependentModifiedTime();
		if (timestamp.isDefined())
		{
			if (lastModified.isDefined() == false)
				lastModified.set(timestamp);
			else if (timestamp.greaterThan(lastModified) == true)
				lastModified.set(timestamp);
		}

		timeSeriesRefs = new ItemListener2(this, ProjectDataRegistry.getGageData());
		pairedDataRefs = new PairedDataListener(this, ProjectDataRegistry.getPairedDataContainer());
		gridRefs = new ParamType(this, ProjectDataRegistry.getGridData());
	}

	/**
	 * Get the name of this meteorologic model without locking.
	 *
	 * @return The meteorologic model name.
	 */
	private String rawName()
	{
		return name;
	}

	/**
	 * Get the description for this meteorologic model without locking.
	 *
	 * @return The meteorologic model description.
	 */
	private String rawDescription()
	{
		return description;
	}

	/**
	 * Get the filename for this meteorologic model without locking.
	 *
	 * @return The meteorologic model filename.
	 */
	private String rawFilename()
	{
		return filename;
	}

	/**
	 * Converts back to UTC for the text summary, reversing the constructor's toLocalTime.
	 */
	private String dateText()
	{
		return FileUtil.toUtcTime(lastModified).date();
	}

	private String timeText()
	{
		return FileUtil.toUtcTime(lastModified).time();
	}

	/**
	 * Compare this meteorologic model entry against another entry by name using
	 * a sorting order.
	 *
	 * @param right The other entry.
	 *
	 * @return A standard negative/zero/positive comparison result.
	 */
	public int compareByName(MetProxy right)
	{
		// Get the original values.
		String leftName = getName();
		// Each getName takes its own proxy's fieldLock in turn, never both locks at once.
		String rightName = right.getName();

		// Compare the names with an appropriate compare method.
		return DataUtil.getCollator().compare(leftName, rightName);
	}

	/**
	 * Compares this object against the specified object. The result is <code>true</code>
	 * if and only if the argument is not <code>null</code> and is a
	 * {@code MetProxy} object that represents the same meteorologic model entry as
	 * this object.
	 *
	 * @param right The object to compare this entry against.
	 *
	 * @return {@code true} if the given object represents a meteorologic model
	 *   entry name equivalent to that of this entry, <code>false</code> otherwise.
	 */
	@Override
	public boolean equals(Object right)
	{
		if (this == right)
			return true;

		// Two proxies are equal when the collator ranks their names equal, which can hold for
		// strings that differ.
		if (right instanceof MetProxy)
		{
			MetProxy other = (MetProxy)right;
			int value = compareByName(other);
			return value == 0;
		}

		return false;
	}

	/**
	 * Returns a hash code for this meteorologic model entry.
	 *
	 * @return A hash code for this meteorologic model entry.
	 */
	@Override
	public int hashCode()
	{
		String value = getName();
		return value == null ? 0 : DataUtil.getCollator().getCollationKey(value).hashCode();
	}

	/**
	 * Get the meteorologic model name.
	 *
	 * @return The meteorologic model name.
	 */
	public String getName()
	{
		fieldLock.lock();
		try
		{
			return name;
		}
		finally
		{
			fieldLock.unlock();
		}
	}

	/**
	 * Get the meteorologic model description.
	 *
	 * @return The meteorologic model description, or null if none.
	 */
	public String getDescription()
	{
		fieldLock.lock();
		try
		{
			return description;
		}
		finally
		{
			fieldLock.unlock();
		}
	}

	/**
	 * Get the meteorologic model filename.
	 *
	 * @return The current meteorologic model filename.
	 */
	public String getFilename()
	{
		fieldLock.lock();
		try
		{
			return filename;
		}
		finally
		{
			fieldLock.unlock();
		}
	}

	public HecTime getLastModifiedTime()
	{
		return getLastModified();
	}

	public String getFileName()
	{
		return getFilename();
	}

	/**
	 * Get the timestamp for the when the meteorologic model was last modified.
	 *
	 * @return The meteorologic model last modified time.
	 */
	public HecTime getLastModified()
	{
		// When the proxy is model-backed, the time is recomputed from the loaded model on every
		// call rather than cached.
		if (isInUse() == true)
		{
			MetModel metModel = acquire();

			HecTime lastModifiedTime = new HecTime(metModel.getLastModifiedTime());
			HecTime modelCriticalTime = metModel.getLastComponentModifiedTime();
			if (modelCriticalTime.isDefined())
			{
				if (lastModifiedTime.isDefined() == false)
					lastModifiedTime.set(modelCriticalTime);
				else if (modelCriticalTime.greaterThan(lastModifiedTime) == true)
					lastModifiedTime.set(modelCriticalTime);
			}

			modelCriticalTime = metModel.getLastDependentModifiedTime();
			if (modelCriticalTime.isDefined())
			{
				if (lastModifiedTime.isDefined() == false)
					lastModifiedTime.set(modelCriticalTime);
				else if (modelCriticalTime.greaterThan(lastModifiedTime) == true)
					lastModifiedTime.set(modelCriticalTime);
			}

			release();

			// To get here, the proxy is model-backed.
			return lastModifiedTime;
		}
		else
		{
			// And to get here, the proxy is attribute-backed.
			if (lastModified.isDefined() == false)
			{
				// Loads the model just to read its times. The release below saves and unloads it
				// again when no other usage is open, and the result stays cached in lastModified.
				MetModel metModel = acquire();

				lastModified = new HecTime(metModel.getLastModifiedTime());
				HecTime modelCriticalTime = metModel.getLastComponentModifiedTime();
				if (modelCriticalTime.isDefined())
				{
					if (lastModified.isDefined() == false)
						lastModified.set(modelCriticalTime);
					else if (modelCriticalTime.greaterThan(lastModified) == true)
						lastModified.set(modelCriticalTime);
				}

				modelCriticalTime = metModel.getLastDependentModifiedTime();
				if (modelCriticalTime.isDefined())
				{
					if (lastModified.isDefined() == false)
						lastModified.set(modelCriticalTime);
					else if (modelCriticalTime.greaterThan(lastModified) == true)
						lastModified.set(modelCriticalTime);
				}

				release();

				// Returns a copy so callers cannot change the cached timestamp.
				return new HecTime(lastModified);
			}
			else
				return new HecTime(lastModified);
		}
	}

	/**
	 * Add a tree model to receive events about when the meteorologic model is
	 * loaded and unloaded.
	 *
	 * @param listener The new listener to add.
	 */
	public void addListener(ExplorerTreeModel listener)
	{
		// The list is guarded by its own monitor. Duplicates are allowed, and each entry is
		// notified once.
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	/**
	 * Remove a tree model from this object.
	 *
	 * @param listener The listener to remove.
	 */
	public void removeListener(ExplorerTreeModel listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	/**
	 * Check whether the meteorologic model is currently acquired.
	 *
	 * @return {@code true} if the model has at least one open usage.
	 */
	public boolean isInUse()
	{
		usageLock.lock();
		try
		{
			return (usageCount.get() > 0);
		}
		finally
		{
			usageLock.unlock();
		}
	}

	/**
	 * Opens the meteorologic model for modification. If the model is not currently
	 * loaded, then it is loaded. Each call of this method must be followed by a
	 * call to release of this proxy class.
	 *
	 * @return The opened meteorologic model.
	 */
	public MetModel acquire()
	{
		usageLock.lock();
		try
		{
			// Every call counts one usage, whether or not it loads, and each must be paired with
			// release.
			usageCount.incrementAndGet();

			// Has the meteorologic model been loaded yet?
			if (model == null)
			{
				// load sets model and cache. Basins are synchronized only on this first load, not
				// on later acquires.
				load(null);
				model.synchronizeBasins();
			}

			return model;
		}
		finally
		{
			usageLock.unlock();
		}
	}

	/** Same as {@link #acquire()}; pair with release. */
	public MetModel acquireModel()
	{
		return acquire();
	}

	/** Same as {@link #acquire()}; pair with release. */
	public MetModel getModel()
	{
		return acquire();
	}

	/** Same as {@link #acquire()}; pair with release. */
	public MetModel getMetModel()
	{
		return acquire();
	}

	/** Same as {@link #discard(boolean)}. */
	public void reset(boolean reload)
	{
		discard(reload);
	}

	/** Same as {@link #loadFromProject()}. */
	public int save()
	{
		return loadFromProject();
	}

	/**
	 * Save the loaded meteorologic model to its file in the project folder.
	 *
	 * @return The save result, {@code 0} if the model is not loaded, or
	 *   {@code -1} if the model has no file.
	 */
	public int loadFromProject()
	{
		String directory = ProjectDataRegistry.getProject().projectDirectory();

		return loadFromPath(directory);
	}

	/**
	 * Save the loaded meteorologic model to its file in the given folder.
	 *
	 * @param directory The base path for the file, or null.
	 *
	 * @return The save result, {@code 0} if the model is not loaded, or
	 *   {@code -1} if the model has no file.
	 */
	public int loadFromPath(String directory)
	{
		usageLock.lock();
		try
		{
			// Is the model even loaded?
			if (model == null)
				return 0;

			// Does the model have a source file?
			String filename = FileUtil.joinPath(directory, model.getFilePath());
			// An empty joined path means the model has no file. The error is reported and nothing
			// is written.
			if (filename.length() == 0)
			{
				ErrorProcessor.notifyError(10144, new Object[] { model.name() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return -1;
			}

			// Save the model.
			return model.saveToFile(filename, true);
		}
		finally
		{
			usageLock.unlock();
		}
	}

	/**
	 * Write a plain text summary of this meteorologic model to the specified
	 * print writer.
	 *
	 * @param writer The stream to write to.
	 */
	public void writeSummary(PrintWriter writer)
	{
		// Reads the fields without fieldLock. The date and time come from lastModified directly,
		// without loading the model.
		writer.println("Precipitation: " + rawName());
		writer.println("     Filename: " + rawFilename());
		writer.println("     Description: " + rawDescription());
		writer.println("     Last Modified Date: " + dateText());
		writer.println("     Last Modified Time: " + timeText());

		writer.println("End:");
		writer.println();
	}

	/**
	 * Set a new name for the meteorologic model and derive the filename from it.
	 * A {@code null} name is ignored.
	 *
	 * @param newName The new value for this setting.
	 */
	protected void setName(String newName)
	{
		// Renaming also replaces the filename with one built from the name plus ".met". A null
		// name leaves both unchanged.
		fieldLock.lock();
		try
		{
			if (newName != null)
			{
				name = newName;
				filename = FileUtil.buildSafeFileName(name, ".met");
			}
		}
		finally
		{
			fieldLock.unlock();
		}
	}

	/**
	 * Set a new description for the meteorologic model. A {@code null}
	 * description is ignored.
	 *
	 * @param newText The new value for this setting.
	 */
	protected void setDescription(String newText)
	{
		fieldLock.lock();
		try
		{
			if (newText != null)
				description = newText;
		}
		finally
		{
			fieldLock.unlock();
		}
	}

	/**
	 * Update the basin connection information in the meteorologic model.
	 *
	 * @param oldName The old basin name.
	 * @param newName The new basin name.
	 */
	public void setLastModified(String oldName, String newName)
	{
		// Holds a usage around the rename. The model is loaded if needed, and if no other usage is
		// open, release saves and unloads it again. Unlike acquire, this load does not synchronize
		// basins.
		usageLock.lock();
		try
		{
			usageCount.incrementAndGet();

			// Is the model even loaded?
			if (model == null)
				model = load(null);

			// Update the meteorologic model with the new basin name.
			model.renameBasinEntry(oldName, newName);
			release();
		}
		finally
		{
			usageLock.unlock();
		}
	}

	/**
	 * Remove a basin connection from the meteorologic model.
	 *
	 * @param oldName The old basin name.
	 */
	public void applyEdit(String oldName)
	{
		// Same usage pattern as setLastModified. The model loads if needed, and release saves and
		// unloads it when this was the only usage.
		usageLock.lock();
		try
		{
			usageCount.incrementAndGet();

			// Is the model even loaded?
			if (model == null)
				model = load(null);

			// Remove the basin from the meteorologic model.
			model.removeBasinName(oldName);
			release();
		}
		finally
		{
			usageLock.unlock();
		}
	}

	/**
	 * Set the last modified time for the meteorologic model. If the new time is
	 * more recent than the last timestamp, then the last modified timestamp will
	 * be updated.
	 *
	 * @param newTime The new timestamp.
	 */
	protected void updateLastModified(HecTime newTime)
	{
		// Apply the change to the timestamp.
		if (lastModified.isDefined() == false)
		{
			lastModified.set(newTime);
		}
		else if (newTime.greaterThan(lastModified) == true)
		{
			lastModified.set(newTime);
			// Notify the UI.
			notifyModified(lastModified);
		}
	}

	/**
	 * Close one usage of the meteorologic model. When the last usage is closed,
	 * the model is saved and unloaded.
	 */
	public void release()
	{
		usageLock.lock();
		try
		{
			// Drop an opening.
			int count = usageCount.decrementAndGet();

			// At zero usages the order is: notify closing, save, drop the cache, register data
			// listeners, clear references, notify closed.
			if (count == 0)
			{
				notifyListenersClosing();

				// Must run while model is still set, because loadFromPath returns 0 without saving
				// once model is null.
				loadFromProject();

				if (cache != null)
				{
					cache.detach();
					cache = null;
				}

				// Register listeners for the data referenced by the model.
				if (model != null)
					loadDataItems(model);

				// The data summary has already been read. A null model raises NullPointerException
				// here, which is logged, and model becomes null either way.
				try
				{
					// Clear internal references.
					model.releaseReferences();
				}
				catch (NullPointerException logIt)
				{
					logger.log(Level.WARNING, logIt, logIt::getMessage);
				}
				finally
				{
					model = null;
				}

				notifyListenersClosed();
			}

			// A release without a matching acquire leaves the count negative. The count is reset
			// to zero without unloading anything.
			if (count < 0)
			{
				// Reset an unbalanced usage count.
				usageCount.set(0);
			}
		}
		finally
		{
			usageLock.unlock();
		}
	}

	/**
	 * Unloads the model, then detaches the registry listeners and drops every tree model and data
	 * item listener. No tree model is notified after this.
	 */
	public void close(boolean revert)
	{
		// revert becomes the reload flag of discard, so true saves the model before unloading.
		discard(revert);

		try
		{
			// Each detach has its own try, so a NullPointerException in one does not skip the
			// others.
			timeSeriesRefs.detach();
		}
		catch (NullPointerException logIt)
		{
			logger.log(Level.WARNING, logIt, logIt::getMessage);
		}
		try
		{
			pairedDataRefs.detach();
		}
		catch (NullPointerException logIt)
		{
			logger.log(Level.WARNING, logIt, logIt::getMessage);
		}
		try
		{
			gridRefs.detach();
		}
		catch (NullPointerException logIt)
		{
			logger.log(Level.WARNING, logIt, logIt::getMessage);
		}

		synchronized (listeners)
		{
			// proxyClosed runs on a copy, so a listener that removes itself does not disturb the
			// loop.
			for (ExplorerTreeModel listener : new ArrayList<ExplorerTreeModel>(listeners))
				listener.proxyClosed();
			listeners.clear();
		}
		synchronized (dataItems)
		{
			for (var item : new ArrayList<>(dataItems))
				item.release();
			dataItems.clear();
		}
	}

	/**
	 * Remove the meteorologic model from memory, optionally saving it first.
	 *
	 * @param reload Whether to save the model file before it is removed.
	 */
	public void discard(boolean reload)
	{
		// Unloads whatever usages are open and resets the count to zero. A later release from an
		// earlier acquire takes the count below zero, and release then resets it.
		usageLock.lock();
		try
		{
			// Notify the explorer that the meteorologic model editors are about to be closed.
			notifyListenersClosing();

			// Save the model to its file if requested.
			if (reload)
				loadFromProject();

			// Clear the cache entry for the model.
			if (cache != null)
			{
				cache.detach();
				cache = null;
			}

			// Free the model for garbage collection.
			if (model != null)
			{
				model.releaseReferences();
				model = null;
			}

			usageCount.set(0);

			// Notify the explorer that the meteorologic model editors have been closed.
			notifyListenersClosed();
		}
		finally
		{
			usageLock.unlock();
		}
	}

	/**
	 * Load the meteorologic model from its file, create its cache entry and
	 * notify each listener of the loading.
	 *
	 * @param directory The directory of the model file, or null for the project directory.
	 *
	 * @return The loaded meteorologic model.
	 */
	private MetModel load(String directory)
	{
		// usageLock is reentrant, so acquire and the basin update methods can call this while
		// holding it. A null or empty directory means the project directory.
		usageLock.lock();
		try
		{
			// Set the model filename.
			String defaultPath;
			if (directory != null && directory.length() > 0)
				defaultPath = directory;
			else
				defaultPath = ProjectDataRegistry.getProject().projectDirectory();

			// Build the full filepath.
			String fullPath = FileUtil.joinPath(defaultPath, filename);

			// getName takes fieldLock while usageLock is held. Taking them in the opposite order
			// elsewhere could deadlock.
			this.model = MetModel.load(getName(), fullPath, ProjectDataRegistry.getProject(), false, true);

			// Prepare the snowmelt data when a snowmelt method is set.
			if (model != null && model.getSnowmeltType() != SnowMethod.NONE)
			{
				model.clearSnowmeltData();
				model.splitSnowmeltBasins();
			}

			// Add the model to the cache.
			cache = new Keyed(this, this.model);

			// Make sure the timestamp is defined.
			if (lastModified.isDefined() == false)
				lastModified.set(model.getLastModifiedTime());

			// Drops the data listeners registered at the last unload, which exist only while the
			// model is not loaded.
			activateItems();
			notifyListenersLoaded();
			return model;
		}
		finally
		{
			usageLock.unlock();
		}
	}

	/**
	 * Registers one listener per referenced data item that can be found, and skips items that
	 * cannot. These listeners live only until the next load or close.
	 */
	private void loadDataItems(MetModel model)
	{
		DataSource2 dataSummary = model.getDataSummary();
		if (dataSummary.size() < 1)
			return;

		Iterator iterator = dataSummary.iterator();

		synchronized (dataItems)
		{
			while (iterator.hasNext())
			{
				PatternDataListener patternItem = null;
				GageReference entry = (GageReference) iterator.next();
				// Rank 0 is gage data, 1 is paired data and 2 is grid data.
				if (entry.getType().getRank() == 0)
				{
					DataEntry item = entry.getLookupData();
					if (item == null)
						continue;
					MetItem metItem = new MetItem(this, item);
					dataItems.add(metItem);
				}
				else if (entry.getType().getRank() == 1)
				{
					PairedData item = ProjectDataRegistry.getPairedDataContainer().findPairedData(entry.getName(), (PairedDataType)entry.getType());
					if (item == null)
						continue;

					// The checks run in this order, so a type matching several of them gets the
					// first matching constructor. Other paired data types get no listener.
					if (item instanceof AnnualPatternData)
						patternItem = new PatternDataListener(this, (AnnualPatternData)item);
					else if (item instanceof TimeStepPatternData)
						patternItem = new PatternDataListener(this, (TimeStepPatternData)item);
					else if (item instanceof DataObserver)
						patternItem = new PatternDataListener(this, (DataObserver)item);

					if (patternItem != null)
						dataItems.add(patternItem);
				}
				else if (entry.getType().getRank() == 2)
				{
					CropGrid item = entry.getTableData();
					if (item == null)
						continue;

					CropGridListener gridItem = new CropGridListener(this, item);
					dataItems.add(gridItem);
				}
			}
		}
	}

	/**
	 * Release and clear the data item listeners.
	 */
	private void activateItems()
	{
		synchronized (dataItems)
		{
			for (MetListener2 item : dataItems)
				item.release();
			dataItems.clear();
		}
	}

	/**
	 * Notify all listeners that the meteorologic model has been loaded for editing.
	 */
	private void notifyListenersLoaded()
	{
		// The list is copied under its monitor and the listeners are called outside it. A callback
		// can then change the list without ConcurrentModificationException.
		List<ExplorerTreeModel> copy = null;

		synchronized (listeners)
		{
			copy = new ArrayList<ExplorerTreeModel>(listeners);
		}

		for (ExplorerTreeModel listener : copy)
			listener.modelLoaded(model);
	}

	/**
	 * Notify all listeners that the meteorologic model is about to be unloaded.
	 */
	private void notifyListenersClosing()
	{
		List<ExplorerTreeModel> copy = null;

		synchronized (listeners)
		{
			copy = new ArrayList<ExplorerTreeModel>(listeners);
		}

		for (ExplorerTreeModel listener : copy)
			listener.modelClosing();
	}

	/**
	 * Notify all listeners that the meteorologic model has been unloaded.
	 */
	private void notifyListenersClosed()
	{
		List<ExplorerTreeModel> copy = null;

		synchronized (listeners)
		{
			copy = new ArrayList<ExplorerTreeModel>(listeners);
		}

		for (ExplorerTreeModel listener : copy)
			listener.modelClosed();
	}

	private void notifyModified(HecTime timestamp)
	{
		List<ExplorerTreeModel> copy = null;

		synchronized (listeners)
		{
			copy = new ArrayList<ExplorerTreeModel>(listeners);
		}

		for (ExplorerTreeModel listener : copy)
			listener.modelModified(timestamp);
	}
	
	
	/**
	 * Compares two objects by name for sorting.
	 *
	 * @param right The other object.
	 *
	 * @return A standard negative/zero/positive comparison result.
	 */
	@Override
	public int compareTo(Object right)
	{
		// Throws ClassCastException for a non-MetProxy and NullPointerException for null.
		return compareByName((MetProxy)right);
	}
}
