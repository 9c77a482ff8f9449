package hms.model.met;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.model.Identifiable;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.project.AnalysisRunner;
import hms.util.FileUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base met component. Subclasses override the hooks that do nothing here. The listener list is
 * guarded by synchronizing on it, and notifications iterate a copy. That lets a listener detach
 * during a callback without a ConcurrentModificationException.
 */
public class MetComponent2 implements MessageLog {
	/** Owner of this model. **/
	private MetComponent owner;

	/** The component name. **/
	private String name;

	/** The order of this component. **/
	protected int order;

	/** The date/time this model was last modified. **/
	private HecTime lastModified;

	/** Whether this component has been modified. **/
	private boolean modified;

	/** <code>boolean</code> flag if this object is read-only. **/
	private boolean readOnly;

	/** The <code>List</code> of listeners for this model. **/
	protected final List<MetListener> listeners;

	/** The owning project for this met component. **/
	private AnalysisRunner project;

	/** Lock for preventing concurrent access to this component in memory. **/
	protected ReentrantLock lock;

	/**
	 * Creates a new <code>MetComponent2</code>.
	 * 
	 * @param owner
	 *            the owning component that takes the component data.
	 * @param order
	 *            the order of this component.
	 */
	public MetComponent2(MetComponent owner, int order) {
		this.owner = owner;
		// owner must not be null here. The name is copied once and changes only through setName.
		this.name = owner.getName();
		this.order = order;

		lastModified = new HecTime(10);
		lastModified.setCurrent();

		modified = false;
		readOnly = false;
		listeners = new ArrayList<>();
		project = null;
		lock = new ReentrantLock();
	}

	/**
	 * Creates a new <code>MetComponent2</code> object with the same order and
	 * last modified time as another <code>MetComponent2</code>.
	 * 
	 * @param source
	 *            the <code>MetComponent2</code> to clone.
	 * @param owner
	 *            the owning component that holds the data for this model.
	 */
	public MetComponent2(MetComponent2 source, MetComponent owner) {
		this.owner = owner;
		this.name = owner.getName();
		this.order = source.order;
		this.lastModified = new HecTime(10);
		// Copies the source's time into this component's own HecTime, so the two objects do not
		// share one instance.
		this.setLastModified(source.getLastModified());
		this.modified = false;
		this.readOnly = false;
		this.listeners = new ArrayList<>();
		this.project = null;
		this.lock = new ReentrantLock();
	}

	/**
	 * Creates a new <code>MetComponent2</code> that is not associated to an
	 * owning <code>MetComponent</code>.
	 *
	 * @param name
	 *            the component name.
	 * @param order
	 *            the component order.
	 */
	public MetComponent2(String name, int order) {
		// With no owner, report throws NullPointerException. The owner-based notifications in
		// notifyModified and notifyUpdated are skipped by their catch.
		this.owner = null;
		this.name = name;
		this.order = order;

		lastModified = new HecTime(10);
		lastModified.setCurrent();

		modified = false;
		readOnly = false;
		listeners = new ArrayList<>();
		project = null;
		lock = new ReentrantLock();

	}

	/**
	 * Detaches all listeners and releases the owning project.
	 */
	public void dispose() {
		// Iterating a copy is required because detach calls removeListener, which changes this
		// list. The lock is reentrant for the same thread, so that nested removal does not block.
		if (listeners != null && listeners.size() > 0) {
			synchronized (listeners) {
				final List<MetListener> temp = new ArrayList<>(
						listeners);

				for (final MetListener listener : temp) {
					listener.detach();
				}

				listeners.clear();
			}
		}

		project = null;
	}

	/**
	 * Clears computed values before a new compute. Does nothing by default.
	 */
	public void reset() {
	}

	/**
	 * Checks the component before a compute.
	 *
	 * @return the number of errors found by countErrors.
	 */
	public int validate() {
		return countErrors();
	}

	/**
	 * Counts the problems that would stop a compute; the base has nothing to check.
	 */
	public int countErrors() {
		return 0;
	}

	/**
	 * Returns the <code>MetComponent</code> that owns the data for this
	 * component.
	 *
	 * @return the <code>MetComponent</code> that owns the data for this
	 *         component.
	 */
	public MetComponent getOwner() {
		return owner;
	}

	@Override
	public void report(final int id, final Object[] args,
			final ErrorLevel level, final ErrorDestination dest) {
		// Forwards to the owner, so this needs a non-null owner.
		getOwner().report(id, args, level, dest);
	}

	public void reportError(final int id, final Object[] args, final ErrorLevel level, final ErrorDestination dest) {
		report(id, args, level, dest);
	}

	public void notifyError(final int id, final Object[] args, final ErrorLevel level, final ErrorDestination dest) {
		report(id, args, level, dest);
	}

	public void addMessage(final int id, final Object[] args, final ErrorLevel level, final ErrorDestination dest) {
		report(id, args, level, dest);
	}

	/**
	 * Sets the name of this component.
	 *
	 * @param name
	 *            the name of this component.
	 */
	public void setName(final String name) {
		// Names the collator treats as equal leave the name unchanged and send no events.
		if (DataUtil.getCollator().compare(this.name, name) == 0) {
			return;
		}

		this.name = name;
		// This updates the time only when the modified flag is set. onNameChanged below fires
		// either way.
		notifyModified();
		final List<MetListener> tempList;

		synchronized (listeners) {
			tempList = new ArrayList<>(listeners);
		}

		for (final MetListener listener : tempList) {
			listener.onNameChanged(name);
		}
	}

	/**
	 * Sets the component's own name to that of its owner; unlike setName, which a gage-based
	 * component takes for its gage name, it sends no events.
	 */
	public void setOwnerName(final String name) {
		this.name = name;
	}

	/**
	 * Sets the order of this component within the model data.
	 *
	 * @param order
	 *            the order of this component within the model data.
	 */
	public synchronized void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Gets the order of this component within the model data.
	 *
	 * @return the order of this component within the model data.
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * Updates the last modified time and notifies listeners that this
	 * component has changed, if the modified flag is set.
	 *
	 */
	public void notifyModified() {
		// Does nothing unless setModified(true) was called first. The flag is not cleared here, so
		// each later call notifies again.
		if (!modified) {
			return;
		}

		lastModified.setCurrent();
		final List<MetListener> tempList;

		synchronized (listeners) {
			tempList = new ArrayList<>(
					listeners);
		}

		final Iterator<MetListener> iterator = tempList
				.iterator();

		// Every listener receives the same copy, so none can alter lastModified.
		final HecTime temp = new HecTime(lastModified);

		while (iterator.hasNext()) {
			iterator.next().onModified(temp);
		}

		// Notify the met model that this component has been modified.
		try {
			// A null owner or met model is passed over by this catch, and listeners have already
			// been told.
			getOwner().getMetModel().componentDataModified();
		}
		catch (NullPointerException npe) {
		}
	}

	/****
	 * 
	 * Notifies listeners that this component has changed.
	 * 
	 ****/
	public void notifyUpdated() {
		// Unlike notifyModified, this leaves the last modified time as it is.
		if (!modified) {
			return;
		}
		final List<MetListener> tempList;

		synchronized (listeners) {
			tempList = new ArrayList<>(listeners);
		}

		for (final MetListener listener : tempList) {
			listener.onUpdated();
		}

		try {
			getOwner().getMetModel().componentDataModified();
		}
		catch (NullPointerException npe) {
		}
	}

	/**
	 * Sets the time which this component was last modified.
	 *
	 * @param date
	 *            the time which this component was last modified.
	 */
	public void setLastModified(HecTime date) {
		lastModified.set(date);
	}

	/**
	 * Sets the modified flag to true of false.
	 *
	 * @param modified
	 *            if this component has been modified.
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	// Other names the methods use for the flag above: it is cleared while a component reads its
	// lines, so the reading sends no notices, and set again afterwards.

	public void setEventsEnabled(boolean enabled) {
		setModified(enabled);
	}

	public void setNotificationsEnabled(boolean enabled) {
		setModified(enabled);
	}

	public void setNotifyEnabled(boolean enabled) {
		setModified(enabled);
	}

	public void setNotifying(boolean enabled) {
		setModified(enabled);
	}

	public void setNotify(boolean enabled) {
		setModified(enabled);
	}

	public void setChangeNotification(boolean enabled) {
		setModified(enabled);
	}

	/** Sets when the component was last changed from its text form, as the file gives it. */
	public void setLastModified(String date) {
		HecTime time = new HecTime();
		time.set(date);
		setLastModified(time);
	}

	/**
	 * Returns the modified flag for this component.
	 *
	 * @return <code>true</code> if this component has been modified.
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Returns the date and time this component was last modified.
	 *
	 * @return the date and time this component was last modified.
	 */
	public HecTime getLastModified() {
		// Returns a copy so callers cannot change the stored time.
		return new HecTime(lastModified);
	}

	/****
	 * 
	 * Fills the given set with the gages used by this component object.
	 * 
	 * @param gageSet
	 *            the set of gages used.
	 * 
	 ****/
	public void collectData(DataSource2 gageSet) {
		// Do nothing for now.
	}

	// Other names the methods use for the two times above: when the component itself was last
	// changed, and when the data it uses were last changed. Callers take the latest of the two.

	public HecTime getStartTime() {
		return getLastModified();
	}

	public HecTime getEndTime() {
		return getLatestDataTime();
	}

	public HecTime getComputeEndTime() {
		return getLastModified();
	}

	public HecTime getDataEndTime() {
		return getLatestDataTime();
	}

	public HecTime getFirstTime() {
		return getLastModified();
	}

	public HecTime getLastTime() {
		return getLatestDataTime();
	}

	public HecTime getDataStart() {
		return getLastModified();
	}

	public HecTime getDataEnd() {
		return getLatestDataTime();
	}

	public HecTime getLatestTime() {
		return getLastModified();
	}

	public HecTime getLatestUpdateTime() {
		return getLatestDataTime();
	}

	/** The owning met component: the subbasin or station this component computes for. */
	public MetComponent getStation() {
		return getOwner();
	}

	public MetComponent getMet() {
		return getOwner();
	}

	public MetComponent getInput() {
		return getOwner();
	}

	/** The unit system of the meteorologic model that holds this component. */
	public int getUnitSystem() {
		return getOwner().getMetModel().getUnitSystem();
	}

	public void setDirty(boolean dirty) {
		setModified(dirty);
	}

	/** True when validation finds no problem. */
	public boolean isValid() {
		return validate() == 0;
	}

	public void addError(final int id, final Object[] args, final ErrorLevel level, final ErrorDestination dest) {
		report(id, args, level, dest);
	}

	/**
	 * Returns the latest last modified time of the data used by this
	 * component.
	 *
	 * @return the latest last modified time of the data.
	 */
	public HecTime getLatestDataTime() {
		// Takes the latest time across referenced data. Rank 0 uses the lookup entry, rank 1
		// paired data, and rank 2 the crop grid. Other ranks and null data are skipped. The result
		// stays undefined if nothing supplies a defined time.
		final HecTime time = new HecTime(10);
		final DataSource2 gageSet = new DataSource2();

		// collectData adds nothing in this class, so the base result is always undefined.
		// Subclasses fill the set.
		collectData(gageSet);

		for (final GageReference ref : (Iterable<GageReference>) gageSet) {
			if (ref.getType().getRank() == 0) {
				final DataEntry data = ref.getLookupData();

				if (data == null) {
					continue;
				}

				final HecTime temp = data.getLastModified();

				if (!time.isDefined()) {
					time.set(temp);
				}
				else if (temp.isDefined() && temp.greaterThan(time)) {
					time.set(temp);
				}
			}
			else if (ref.getType().getRank() == 1) {
				// Rank 1 data is cast to PairedData. Data of any other type throws
				// ClassCastException.
				final PairedData data = (PairedData) ref.getData();

				if (data == null) {
					continue;
				}

				final HecTime temp = data.getTimeStamp();

				if (!time.isDefined()) {
					time.set(temp);
				}
				else if (temp.isDefined() && temp.greaterThan(time)) {
					time.set(temp);
				}
			}
			else if (ref.getType().getRank() == 2) {
				final CropGrid cropGrid = ref.getTableData();

				if (cropGrid == null) {
					continue;
				}

				final HecTime temp = cropGrid.getLastModified();

				if (!time.isDefined()) {
					time.set(temp);
				}
				else if (temp.isDefined() && temp.greaterThan(time)) {
					time.set(temp);
				}
			}
		}

		return time;
	}

	/**
	 * Tests a flag if the object can be modified.
	 *
	 * @return <code>true</code> if this object is NOT modifiable.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Tests to see if this object is modifiable.
	 *
	 * @return <code>true</code> if this object is modifiable.
	 */
	public boolean isWritable() {
		return !readOnly;
	}

	/**
	 * Sets if this object is read-only.
	 *
	 * @param readOnly
	 *            if this met component is read-only.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Returns the name of this component.
	 *
	 * @return the name of this component.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the type of this component.
	 *
	 * @return the type of this component.
	 */
	public MetComponentType getComponentType() {
		return getCategory();
	}

	/** The kind of component; each method names its own. */
	public MetComponentType getCategory() {
		return MetComponentType.UNSPECIFIED;
	}

	/**
	 * Determines if two <code>MetComponent2</code> objects are equal.
	 * 
	 * @param obj
	 *            the <code>MetComponent2</code> object to compare.
	 * 
	 * @return <code>true</code> if the name and type are the same; otherwise
	 *         <code>false</code>.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}

		try {
			final MetComponent2 other = (MetComponent2) obj;
			// Names are compared with the collator and types with getComponentType. Base instances
			// are all UNSPECIFIED, so two with collator-equal names are equal.
			if (!DataUtil.getCollator().equals(name, other.getName())) {
				return false;
			}

			if (!getComponentType().equals(other.getComponentType())) {
				return false;
			}
		}
		catch (ClassCastException cce) {
			return super.equals(obj);
		}

		return true;
	}

	/**
	 * Returns a hash code consistent with equals; names equal under the collator may differ
	 * in characters, so only the type is used.
	 *
	 * @return the hash code of this component's type.
	 */
	@Override
	public int hashCode() {
		return getComponentType().hashCode();
	}

	/**
	 * Returns the maximum count for this component.
	 *
	 * @return the maximum count for this component.
	 */
	public int getMaxCount() {
		return 0;
	}

	/**
	 * Returns the minimum count for this component.
	 *
	 * @return the minimum count for this component.
	 */
	public int getMinCount() {
		return 0;
	}

	/****
	 * 
	 * Writes this components last modified date and time.
	 * 
	 * @param out
	 *            The writer that is used to write this components last modified
	 *            date and time.
	 * 
	 * @return 0.
	 * 
	 ****/
	public int writeLastModified(final PrintWriter out) {
		// Writes nothing when the time is undefined. The stored time is converted to UTC before
		// printing. The method always returns 0.
		if (getLastModified().isDefined()) {
			final HecTime time = FileUtil.toUtcTime(getLastModified());
			out.println("     Last Modified Date: " + time.date());
			out.println("     Last Modified Time: " + time.time());
		}

		return 0;
	}

	protected int updateValue(final Parameter<ParameterValue> parameter,
			final HecDouble value) {
		// The lock is held across compare and set so concurrent updates of one parameter do not
		// interleave.
		lock.lock();

		try {
			final HecDouble current = parameter.getValue().toHecDouble();

			// The equality shortcut applies only at equal precision. The same number at a
			// different precision is still written and reported through valueChanged.
			if (current.precision() == value.precision()) {
				if (current.equals(value)) {
					return 0;
				}
			}

			final int count = parameter.getValue().setHecDouble(value);
			valueChanged(parameter);
			return count;
		}
		finally {
			lock.unlock();
		}
	}

	protected int updateValueFromText(
			final Parameter<ParameterValue> parameter,
			final String text) {
		lock.lock();

		try {
			try {
				// A false parse returns 0, the same as success, but without calling valueChanged.
				// Only NumberFormatException yields -3.
				if (!parameter.parse(text)) {
					return 0;
				}
			}
			catch (NumberFormatException nfe) {
				return -3;
			}

			valueChanged(parameter);
			return 0;
		}
		finally {
			lock.unlock();
		}
	}

	/****
	 * 
	 * Method for subclasses.
	 * 
	 ****/
	public int importData(final String id, final String units,
			final GageType type) {
		return 0;
	}

	/****
	 * 
	 * Method for subclasses.
	 * 
	 ****/
	public int importData(final String title, final String xAxisValues,
			final PairedDataType type) {
		return 0;
	}

	/****
	 * 
	 * Method for subclasses.
	 * 
	 ****/
	public int importData(final String path, final String fpart,
			final DataType type) {
		return 0;
	}

	/**
	 * Method for subclasses.
	 *
	 * @param parameter
	 *            the changed parameter.
	 */
	protected void valueChanged(final Parameter<?> parameter) {
		// Do nothing for now.
	}

	/**
	 * Stores a parameter's value (subclasses add their own parameters).
	 *
	 * @param parameter
	 *            the parameter to validate.
	 * @param value
	 *            the value to validate.
	 */
	@SuppressWarnings("unchecked")
	public int validateValue(final Parameter<?> parameter,
			final HecDouble value) {
		if (parameter.getValue() instanceof ParameterValue) {
			return updateValue((Parameter<ParameterValue>) parameter, value);
		}
		return 0;
	}

	/****
	 * 
	 * Returns a list of this components input parameter values.
	 * 
	 * @return a list of this components input parameter values.
	 * 
	 ****/
	public List<Parameter<?>> getValues() {
		// Base class has no values; each call returns a new empty list.
		return new ArrayList<>();
	}

	/****
	 * 
	 * Returns a list of this components model input parameters.
	 * 
	 * @return a list of this components model input parameters.
	 * 
	 ****/
	public List<ModelParameter> getInputs() {
		return new ArrayList<>();
	}

	/****
	 * 
	 * Returns a list of this components model output parameters.
	 * 
	 * @return a list of this components model output parameters.
	 * 
	 ****/
	public List<ModelParameter> getOutputs() {
		return new ArrayList<>();
	}

	/****
	 * 
	 * Adds a listener to this component.
	 * 
	 * @param listener
	 *            to add to this component.
	 * 
	 ****/
	public void addListener(final MetListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/****
	 * 
	 * Removes a listener from this component.
	 * 
	 * @param listener
	 *            to removed from to this component.
	 * 
	 ****/
	public void removeListener(final MetListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/****
	 * 
	 * Returns the list of listeners for this component.
	 *
	 * @return the list of listeners for this component.
	 * 
	 ****/
	protected List<MetListener> getListeners() {
		// Returns the live list. Callers must synchronize on it while iterating.
		return listeners;
	}

	/****
	 * 
	 * Creates and returns a copy of the listeners for this component.
	 *
	 * @return a copy of the listeners for this component.
	 * 
	 ****/
	protected List<MetListener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<>(listeners);
		}
	}

	/****
	 * 
	 * Sets the owning project of this component.
	 * 
	 * @param project
	 *            the owning project.
	 * 
	 ****/
	public void setProject(final AnalysisRunner project) {
		this.project = project;
	}

	/****
	 * 
	 * Convenience method for notifying listeners that this components data has
	 * been refreshed.
	 * 
	 ****/
	protected void notifyListenersRefresh() {
		final List<MetListener> tempList;

		synchronized (listeners) {
			tempList = new ArrayList<>(listeners);
		}

		for (final MetListener listener : tempList) {
			listener.onRefresh();
		}
	}

	/****
	 * 
	 * Notifies the owning project and any listeners that this component has
	 * changed.
	 * 
	 ****/
	protected void notifyChanged(final boolean editable) {
		// project is null before setProject and after dispose. Then only the listeners are told.
		if (project != null) {
			project.incrementFirstCount();
		}

		final List<MetListener> tempList;

		synchronized (listeners) {
			tempList = new ArrayList<>(listeners);
		}

		for (final MetListener listener : tempList) {
      listener.onChanged(editable);
    }
  }

  /** Tells the owning project and the listeners that this component has changed and stays editable. */
  public void notifyChanged() {
    notifyChanged(true);
  }

  protected int checkEditable()
  {
    // Identifiable's flags are static, so this check applies to every component. The note is
    // posted once, until the reloading flag is cleared. Returns -1 when read-only, else 0.
    if (Identifiable.isReadOnly()) {
      if (!Identifiable.isReloading()) {
        ErrorProcessor.notifyError(20325, null, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        Identifiable.setReloading(true);
      }
      
      return -1;
    }
    
    return 0;
  }

  protected void onModelAttached(final hms.model.TimeStep model) { /* Do nothing for now. */ }

	/** Whether the owner has loaded this component's data. **/
	private boolean loaded;

	public void setLoaded(final boolean loaded) {
		this.loaded = loaded;
	}

	/** Drops the loaded data, so the owner loads and computes it again. **/
	public void invalidate() {
		setLoaded(false);
	}

	/** Stamps the component modified and tells its listeners and met model. **/
	public void markModified() {
		setModified(true);
		notifyModified();
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Hooks for subclasses; the base holds no time, index, window or data. **/
	public void setTime(final HecTime time) {
	}

	/** The same as setIndex, the form the data series (temperature, wind, dew point) implement. **/
	public void setTimeStep(final int index) {
		setIndex(index);
	}

	public void setIndex(final int index) {
	}

	/** The index this component was built with, which is its order within the model data. */
	public int getIndex() {
		return getOrder();
	}

	/** The run the owning component computes in. */
	protected hms.model.project.Project2 getProject() {
		return getOwner().getProject();
	}

	public void setTimeWindow(final java.time.LocalDateTime start, final java.time.LocalDateTime end, final int interval) {
	}

	public void updateStep(final hms.model.TimeStep timeStep) {
	}

	public int writeData(final PrintWriter writer) {
		return 0;
	}

	public List<ModelParameter> getModelParameters() {
		return getInputs();
	}

	public List<ModelParameter> getOutputParameters() {
		return getOutputs();
	}

	public List<? extends Parameter<?>> getParameterList() {
		return getValues();
	}

	public int writeProperties(final PrintWriter writer) {
		return writeData(writer);
	}

	public void registerData(final DataSource2 gageSet) {
		collectData(gageSet);
	}

	public void setDataSource(final DataSource2 gageSet) {
		collectData(gageSet);
	}

	/** The base names no gage; the subclasses' importData, which writeSeries calls, call this first. */
	public int renameGage(final String oldName, final String newName, final GageType type) {
		return 0;
	}

	public int writeOutput(final PrintWriter writer) {
		return writeData(writer);
	}

	/** The name of the element the component computes for. */
	public String getElementName() {
		return getName();
	}

	/** The name of the subbasin that owns the component. */
	public String getSubbasinName() {
		return getOwner().getName();
	}

	/** Writes the component's parameter block; the same as writeData. */
	public int writeParameters(final PrintWriter writer) {
		return writeData(writer);
	}

	public int printParameters(final PrintWriter writer) {
		return writeData(writer);
	}

	/** Writes the component's block; the same as writeData. */
	public int writeSummary(final PrintWriter writer) {
		return writeData(writer);
	}

	/** Renames a gage reference: the same as importData, which the subclasses override. */
	public int writeSeries(final String oldPart, final String newPart, final GageType type) {
		return importData(oldPart, newPart, type);
	}

	public int writeRecords(final String oldPart, final String newPart, final DataType type) {
		return importData(oldPart, newPart, type);
	}

	public int writeGrids(final String oldPart, final String newPart, final hms.model.data.GridType type) {
		return 0;
	}

	public int setValueAt(final Parameter<?> parameter, final HecDouble value) {
		return validateValue(parameter, value);
	}

	// Other names the components use for setting a parameter's value.

	public int setParameter(final Parameter<?> parameter, final HecDouble value) {
		return setValueAt(parameter, value);
	}

	public int setParameterValue(final Parameter<?> parameter, final HecDouble value) {
		return setValueAt(parameter, value);
	}

	public int applyParameterValue(final Parameter<?> parameter, final HecDouble value) {
		return setValueAt(parameter, value);
	}

	public int evaluate(final Parameter<?> parameter, final HecDouble value) {
		return setValueAt(parameter, value);
	}

	/**
	 * Sets a parameter from its text: 0 when it is taken or unchanged, -3 when the text is not a
	 * number. A taken value marks the component modified.
	 */
	public int setParameter(final Parameter<?> parameter, final String text) {
		try {
			if (!parameter.parse(text)) {
				return 0;
			}
		} catch (NumberFormatException nfe) {
			return -3;
		}
		markModified();
		return 0;
	}

	public int evaluate(final Parameter<?> parameter, final String text) {
		return setParameter(parameter, text);
	}

	/** The basin quantities and time units the owner has registered with this component. **/
	private final List<hms.model.basin.BasinQuantities> basinListeners = new ArrayList<>();
	private final List<hms.model.TimeStep> unitListeners = new ArrayList<>();

	/** Marks the component's data loaded for the compute and tells the listeners it is fresh. **/
	public void loadData() {
		setLoaded(true);
		notifyListenersRefresh();
	}

	/** Drops the loaded data, so the next compute loads it again. **/
	public void releaseData() {
		setLoaded(false);
	}

	public void addBasinListener(final hms.model.basin.BasinQuantities quantities) {
		synchronized (basinListeners) {
			if (!basinListeners.contains(quantities)) {
				basinListeners.add(quantities);
			}
		}
	}

	public void removeBasinListener(final hms.model.basin.BasinQuantities quantities) {
		synchronized (basinListeners) {
			basinListeners.remove(quantities);
		}
	}

	/** Registers the time unit and attaches the component to it. **/
	public void addUnitListener(final hms.model.TimeStep unit) {
		synchronized (unitListeners) {
			if (!unitListeners.contains(unit)) {
				unitListeners.add(unit);
			}
		}
		onModelAttached(unit);
	}

	public void removeUnitListener(final hms.model.TimeStep unit) {
		synchronized (unitListeners) {
			unitListeners.remove(unit);
		}
	}

	/** Moves the component to the given time step. **/
	public void onUnitChanged(final hms.model.TimeStep unit) {
		updateStep(unit);
	}

	/** Clears the computed values and starts again at the given time step. **/
	public void resetForUnit(final hms.model.TimeStep unit) {
		reset();
		updateStep(unit);
	}
}
