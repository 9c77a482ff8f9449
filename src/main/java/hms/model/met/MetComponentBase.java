package hms.model.met;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.data.gage.GageType;
import hms.MessageLog;
import hms.ParameterValue;
import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.gage.DataEntry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.project.Project2;
import hms.geo.ElementRecordMap;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base class for the components of a meteorologic model.
 * <p>
 * A component keeps track of its parent model, the time it was last modified,
 * whether it holds unsaved changes, and the listeners that are informed when
 * it is modified or changed.
 */
public abstract class MetComponentBase  extends Object implements MessageLog{

  /** The model that provides the parent context for the model. */
  protected MetModel model;

  /** The date/time that the model was modified. */
  private HecTime modifiedTime;

  /** A flag indicating unsaved changes have been made to this model. */
  private boolean dirty;

  /** A list of supporting listener objects. */
  protected final List<MetMethod> listeners;

 
  /**
   * Create a new component.
   * 
   */
  public MetComponentBase(MetModel m) {
    // A new component starts out stamped with the current time and not dirty, so nothing is
    // broadcast until setDirty(true) is called.
    super();
    model = m;
    modifiedTime = new HecTime(10);
    modifiedTime.setCurrent();


    dirty = false;
    listeners = new ArrayList<>();
  }


  /** @returns the presentation type for the model. */
  public abstract MetComponentType2 getMetType();

  public abstract Set<MetComponentType2> getMetTypes();
  
  public MetModel getModel() {
    return model;
  }

  /** Methods used to notify users of errors. */
  @Override
  public void report(int messageID, Object[] params, ErrorLevel errorLevel,
                     ErrorDestination errorDestination) {
    // Messages go through the owning model, so this works only until dispose clears the model.
    getModel().report(messageID, params, errorLevel, errorDestination);
  }

  public void reportError(int messageID, Object[] params, ErrorLevel errorLevel, ErrorDestination errorDestination) {
    report(messageID, params, errorLevel, errorDestination);
  }

  public void notifyError(int messageID, Object[] params, ErrorLevel errorLevel, ErrorDestination errorDestination) {
    report(messageID, params, errorLevel, errorDestination);
  }

  public void addMessage(int messageID, Object[] params, ErrorLevel errorLevel, ErrorDestination errorDestination) {
    report(messageID, params, errorLevel, errorDestination);
  }

  /**
   * Points this method's references to the gage of the old name at the new name and returns the
   * number changed. A method that references no gages changes none.
   */
  public int replaceDataRecords(String oldName, String newName, GageType type) {
    return 0;
  }

  /** As replaceDataRecords, for grids. */
  public int replaceDataCategories(String oldName, String newName, DataType type) {
    return 0;
  }

  /** As replaceDataRecords, for paired data. */
  public int replaceDataVariables(String oldName, String newName, PairedDataType type) {
    return 0;
  }


 /** Support notification of various changes that require updates to the UI. */


  public void addListener(MetMethod listener) {
    // Every access to the list locks on the list itself; the notify methods take their snapshots
    // under the same lock.
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  public void removeListener(MetMethod listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  /** Copy the listeners for notification. */
  protected List<MetMethod> copyListeners() {
    // The snapshot lets listeners detach or register while the copy is walked, without a
    // ConcurrentModificationException.
    List<MetMethod> copy = null;
    synchronized (listeners) {
      copy = new ArrayList<>(listeners);
    }
    return copy;
  }

  /** Called to dispose of the underlying model object. */
  public void dispose() {

    // The model is cleared first; later notifications then reach the NullPointerException handlers
    // below.
    model = null;

    // detach calls removeListener, which locks this same list; Java monitors are reentrant, so
    // holding the lock here does not deadlock.
    if (listeners != null && listeners.size() > 0) {
      synchronized (listeners) {
        // Iterate over a copy, since detaching removes the listener.
        for (MetMethod m : copyListeners()) {
          m.detach();
        }
        // Clearing afterwards leaves the list empty even for a listener whose detach did not
        // remove it.
        listeners.clear();
      }
    }

  }

  /** Notify all listeners when the model has been modified. */
  public void notifyListenersModified() {
  

    /*
     * If the model is not flagged dirty, then don't notify listeners.
     */
    if (!dirty)
      return;

    // Update modified time
    modifiedTime.setCurrent();

    // Start loop
    List<MetMethod> listenerCopy;
    // Listeners are called outside the lock so a callback may add or remove listeners.
    synchronized (listeners) {
      listenerCopy = new ArrayList<>(listeners);
    }
    // Every listener gets the held modifiedTime object itself, not a copy, so a change made by a
    // listener changes this component's stamp.
    for (MetMethod m : listenerCopy)
      m.onTimeChanged(modifiedTime);

    try {
      getModel().componentDataModified();
    } catch (NullPointerException e) {
      // The model may already have been disposed.
    }
  }

  /** Notify all listeners when the model has been changed. */
  public void notifyListenersChanged() {
   
    // Unlike notifyListenersModified, this leaves the modified time alone. Neither method clears
    // the dirty flag; callers reset it.
    if (!dirty)
      return;
    List<MetMethod> listenerCopy;
    synchronized (listeners) {
      listenerCopy = new ArrayList<>(listeners);
    }
    for (MetMethod m : listenerCopy)
      m.onDataChanged();

    try {
    getModel().componentDataModified();
    } catch (NullPointerException e) {
      // The model may already have been disposed.
    }
  }



  /** Support saving and restoring to/from a file. */
  public void setModifiedTime(HecTime modifiedTime) {
    // Neither sets the dirty flag nor notifies listeners.
    this.modifiedTime.set(modifiedTime);
  }

  /**
   * The notify methods do nothing unless this has been set to true first.
   */
  public void setDirty(boolean dirtyIn) {
    dirty = dirtyIn;
   
  }

  // Other names the methods use for the flag above: it is cleared while a method reads its lines,
  // so the reading sends no notices, and set again afterwards.

  public void setEventsEnabled(boolean enabled) {
    setDirty(enabled);
  }

  public void setNotificationsEnabled(boolean enabled) {
    setDirty(enabled);
  }

  public void setNotifyEnabled(boolean enabled) {
    setDirty(enabled);
  }

  public void setNotifying(boolean enabled) {
    setDirty(enabled);
  }

  public void setNotify(boolean enabled) {
    setDirty(enabled);
  }

  public void setChangeTracking(boolean enabled) {
    setDirty(enabled);
  }

  /** Sets when the method was last changed from its text form, as the file gives it. */
  public void setLastModified(String date) {
    HecTime time = new HecTime();
    time.set(date);
    setModifiedTime(time);
  }

  public boolean isDirty() {
    return dirty;
  }

  /** The name the method goes by: that of its meteorologic model; gridded methods give their grid's. */
  public String getName() {
    return getModel().name();
  }

  /** The listeners of the method, copied. */
  public List<MetMethod> getMethods() {
    return copyListeners();
  }

  /** The kind of data the method gives. */
  public MetComponentType2 getComponentType() {
    return getMetType();
  }

  public MetComponentType2 getCategory() {
    return getMetType();
  }

  /** Stamps the method modified and tells its listeners and met model. */
  public void markModified() {
    setDirty(true);
    notifyListenersModified();
  }


  /** The meteorologic model the method belongs to. */
  public MetModel getMetModel() {
    return getModel();
  }

  /** The unit system of the meteorologic model. */
  public int getUnitSystem() {
    return getModel().getUnitSystem();
  }

  /** The listeners that depend on the method, copied. */
  public List<MetMethod> getDependents() {
    return getMethods();
  }

  /** Reads the lines every method block holds: its last modified time. */
  public void readBaseProperties(List<ParsedLine> lines) {
    readLastModifiedProperties(lines);
  }

  public int writeProperties(PrintWriter out) {
    return writeParameters(out);
  }

  public void registerData(DataSource2 recordMap) {
    loadRecords(recordMap);
  }

  public void addError(int messageID, Object[] params, ErrorLevel errorLevel, ErrorDestination errorDestination) {
    reportError(messageID, params, errorLevel, errorDestination);
  }

  public void setReadOnly(boolean enabled) {
    setDirty(enabled);
  }

  public int writeOutput(PrintWriter out) {
    // the base lines only: methods call it from their own writeParameters
    return writeLastModified(out);
  }

  // Other names the methods use for the lines every method block holds.

  public int writeBaseParameters(PrintWriter out) {
    return writeLastModified(out);
  }

  public int writeBaseSummary(PrintWriter out) {
    return writeLastModified(out);
  }

  public int writeHeader(PrintWriter out) {
    return writeLastModified(out);
  }

  public int writeSummary(PrintWriter out) {
    return writeParameters(out);
  }

  public int write(PrintWriter out) {
    return writeParameters(out);
  }

  public int printParameters(PrintWriter out) {
    return writeParameters(out);
  }

  /** Writes the lines every method block ends with: its last modified time. */
  public int writeParameters(PrintWriter out) {
    return writeLastModified(out);
  }

  /** Write the last modified time into the specified file. */
  public int writeLastModified(PrintWriter out) {
    // Nothing is written while the time is undefined. The result is always 0.
    if (getModifiedTime().isDefined()) {
      // Stored in UTC; readLastModifiedProperties converts back to local time.
      HecTime tt = FileUtil.toUtcTime(getModifiedTime());
      out.println("     Last Modified Date: " + tt.date());
      out.println("     Last Modified Time: " + tt.time());
    }
    return 0;
  }

  /** Read the last modified time from the specified file. */
  public void readLastModifiedProperties(
          List<ParsedLine> lines) {

    // Initialize properties
    HecTime lastModified = new HecTime(0);

    // Loop through lines
    ParsedLine line;
    // Date and time may come on separate lines in either order and build up one HecTime. Lines
    // marked used are claimed, so other readers of the same list skip them.
    for (Iterator<ParsedLine> iter = lines.iterator(); iter.hasNext();) {
      line = iter.next();

      // Skip used lines
      if (line.used)
        continue;

      // Null key
      if (line.key == null || line.key.length() < 1) {
        // Keyless lines are claimed here so no later reader handles them.
        line.used = true;
        continue;
      }

      // Last modified date
      if (line.key.compareToIgnoreCase("lastmodifieddate") == 0) {
        // A matching key with an empty value leaves the line unused for another reader.
        if (line.value != null && line.value.length() > 0) {
          lastModified.setDate(line.value);
          line.used = true;
        }
      }

      // Last modified time
      else if (line.key.compareToIgnoreCase("lastmodifiedtime") == 0)
        if (line.value != null && line.value.length() > 0) {
          lastModified.setTime(line.value);
          line.used = true;
        }
    }

    // Convert to local time and store
    if (lastModified.isDefined())
      setModifiedTime(FileUtil.toLocalTime(lastModified));
  }


  /**
   * @return 0 if the data was handled successfully or -1 if any errors
   *         occurred.
   */

  public int processRecord(String key, String value, PairedDataType type) {
    // The default handles nothing and reports success; subclasses override to accept records.
    return 0;
  }


  /**
   * @return 0 if the data was handled successfully or -1 if any errors
   *         occurred.
   */

  public int processRecordD(String key, String value, DataType type) {
    return 0;

  }

  
  /** Determine the latest date that has been assigned to this object. */
  public HecTime latestDataTime() {

    // Intialize output
    HecTime latest = new HecTime(10);

    // Collect records.
    DataSource2 recordMap = new DataSource2();
    // Built from loadRecords. Order index 0 is gage data, 1 paired data and 2 crop grid; records
    // of any other type are ignored.
    loadRecords(recordMap);

    // Loop through records.
    GageReference r;
    Iterator<GageReference> iter = recordMap.iterator();
    for (; iter.hasNext();) {
      r = iter.next();

      // Gage data
      if (r.getType().getRank() == 0) {

        // Get gage data entry
        DataEntry entry = r.getLookupData();
        if (entry == null)
          continue;

        // Determine latest date
        HecTime lm = entry.getLastModified();
        // The first time seen is taken as is; after that only a defined, later time replaces it.
        // With no records the result stays undefined.
        if (!latest.isDefined())
          latest.set(lm);
        else if (lm.isDefined() && lm.greaterThan(latest))
          latest.set(lm);
      }

      // Paired Data
      else if (r.getType().getRank() == 1) {

        // Get paired data
        PairedData pd = (PairedData) r.getData();
        if (pd == null)
          continue;

        // Determine latest date
        HecTime lm = pd.getTimeStamp();
        if (!latest.isDefined())
          latest.set(lm);
        else if (lm.isDefined() && lm.greaterThan(latest))
          latest.set(lm);
      }
      
      // Crop Grid Coefficients
      else if (r.getType().getRank() == 2) {

        // Get table data entry
        CropGrid cg = r.getTableData();
        if (cg == null)
          continue;

        // Determine latest date
        HecTime lm = cg.getLastModified();
        if (!latest.isDefined())
          latest.set(lm);
        else if (lm.isDefined() && lm.greaterThan(latest))
          latest.set(lm);
      }
      
    }

    // Return
    return latest;
  }

  /** Whether the method reads its values from station (gage) data; methods that do say so. */
  public boolean isGageBased() {
    return false;
  }

  /** Is data gridded? */
  public boolean isGridded() {
    // These capability flags all default to false; subclasses override the ones that apply.
    return false;
  }

  /** Is data point based (station). */
  public boolean isPointBased() {
    return false;
  }

  /** Is data spatially distributed? */
  public boolean isSpatial() {
    return false;
  }

  /**
   * Should data be aligned to compute time window (usually the case for real
   * time data).
   */
  public boolean isAlignedToTimeWindow() {
    return false;
  }

  /** Is data a cumulative period average value. */
  public boolean isCumulative() {
    return false;
  }

  /** Is data interpolated spatially or temporally. */
  public boolean isInterpolated() {
    return false;
  }

  /** Is data defined over the whole grid rather than element by element? */
  public boolean isDefined2() {
    return false;
  }

  /** Is the method computed element by element? */
  public boolean isActive() {
    return !isDefined2();
  }

  /** Is this the method its meteorologic model uses for its kind of data? */
  public boolean isEnabled() {
    return model != null && model.getMethods().contains(this);
  }

  /** The data of the method changed: its listeners and met model are told. */
  public void invalidateData() {
    setDirty(true);
    notifyListenersChanged();
  }

  /** Hands the data source to the model's data series of this method's kind. */
  public void setDataSource(DataSource2 dataSource) {
    for (MetComponent2 component : getModel().getComponents(getMetType())) {
      component.setDataSource(dataSource);
    }
  }

  // Other names the methods use for the two hooks above: handing the data source on to the
  // model's data series of their kind, and telling listeners that the data changed.

  public void attachData(DataSource2 dataSource) {
    setDataSource(dataSource);
  }

  public void addTimeSeries(DataSource2 dataSource) {
    setDataSource(dataSource);
  }

  public void setTimeSeries(DataSource2 dataSource) {
    setDataSource(dataSource);
  }

  public void propagateSettings(DataSource2 dataSource) {
    setDataSource(dataSource);
  }

  public void applyTimeSeries(DataSource2 dataSource) {
    setDataSource(dataSource);
  }

  public void onDataUpdate(DataSource2 dataSource) {
    setDataSource(dataSource);
  }

  public void applyDataSource(DataSource2 dataSource) {
    setDataSource(dataSource);
  }

  public void loadInto(DataSource2 dataSource) {
    setDataSource(dataSource);
  }

  public void markComplete() {
    invalidateData();
  }

  public void refreshMets() {
    invalidateData();
  }

  public void recompute() {
    invalidateData();
  }

  public void update() {
    invalidateData();
  }

  /** Does the method have all it needs to compute? */
  public boolean isComplete() {
    return true;
  }

  /** A method is valid when it has all it needs to compute. */
  public boolean isValid() {
    return isComplete();
  }

  public boolean isIncomplete() {
    return !isComplete();
  }

  public boolean isDisabled() {
    return !isEnabled();
  }

  /** Does the method read data records? */
  public boolean needsRecords() {
    return !isDisabled();
  }

  public boolean isNonGridded() {
    return !isGridded();
  }

  /** Are the method's values fixed rather than read from time series? */
  public boolean hasFixedValues() {
    return false;
  }

  public boolean hasVaryingValues() {
    return !hasFixedValues();
  }

  public int applyParameterValue(Parameter<?> parameter, HecDouble value) {
    return setParameterValue(parameter, value);
  }

  public ParameterValue compute(Parameter<?> parameter) {
    return getParameterValue(parameter);
  }

  /** Prints the method's parameters, one per line. */
  public int printComponentParameters(PrintWriter out) {
    for (Parameter<?> parameter : getParameters()) {
      out.println(parameter.toString() + ": " + getParameterValue(parameter));
    }
    return 0;
  }


  /**
   * Collect references to all data objects. The MAP keys should be unique data
   * keys.
   */
  public void collectRecords(DataSource2 recordMap) {
    loadRecords(recordMap);
  }

  public List<Parameter<?>> getParameterList() {
    return getParameters();
  }

  /**
   * Collect all model parameters.
   * 
   * @return List of all model parameters.
   */
  public List<Parameter<?>> getParameters() {
    // A fresh empty list is returned on each call, so callers may add to it.
    return new ArrayList<>();
  }

  /**
   * Collect references to all data related to the underlying model.
   * 
   * @return List of data linking parameters.
   */
  public List<ModelParameter> getDataLinks() {
    return new ArrayList<>();
  }

  /** Return the grid description, if suitible for the underlying component. */
  public GridInfo getGridInfo() {
    // Null means the component has no grid.
    return null;
  }


  /** The project to which this seriesModel is assigned. */
  public Project2 getProject() {
    return getModel().getComputeRun();
  }
  

  /** Load the component data into the data source; a method that uses no data adds none. */
  public void loadRecords(DataSource2 recordMap) {
  }

  /** return the latest data time to modify the underlying model. */
  public abstract HecTime getDataTime(List<?> scope);

  /** @returns true if all records exist. */
  public abstract boolean hasAllRecords(Project2 p, List<MetComponent2> series);

  /** @return the last modified time of the object. */
  public HecTime getModifiedTime() {
    // Callers get a separate object, so changing it does not move the stored stamp.
    return new HecTime(modifiedTime);
  }

  /** Get the latest time to modify the underlying model. */
  public HecTime getLatestTime(List<?> scope) {

    // Last modified time
    HecTime out = getModifiedTime();

    // Reference time
    HecTime ref = latestDataTime();
    // The result is the latest of the modified time, the record times and the data time. Undefined
    // times never win.
    if (ref.isDefined()) {
      if (!out.isDefined())
        out.set(ref);
      else if (ref.greaterThan(out))
        out.set(ref);
    }

    // Data time
    ref = getDataTime(scope);
    if (ref.isDefined()) {
      if (!out.isDefined())
        out.set(ref);
      else if (ref.greaterThan(out))
        out.set(ref);
    }

    // Return
    return out;
  }


  /** @returns true if any of the provided subbasins is flagged. */
  protected static boolean anyFlagged(List<Subbasin> subbasins) {
    // A subbasin counts as flagged when isGridded is true. An empty list gives false.
    boolean flagged = false;
    for (Iterator<Subbasin> iter = subbasins.iterator(); iter.hasNext();) {
      Subbasin sb = iter.next();
      if (sb.isGridded()) {
        flagged = true;
        break;
      }
    }
    return (flagged);
  }


  /** Select the records whose element is a subbasin that is not flagged. */
  protected static List<SubbasinMet> selectUnflagged(
          List<? extends MetComponent> items) {
    // Items that are not SubbasinMet, or whose element is not a Subbasin, are dropped. An empty
    // input gives an empty list.
    List<SubbasinMet> out = new ArrayList<>();
    for (Iterator<? extends MetComponent> iter = items.iterator(); iter
            .hasNext();) {
      Object o = iter.next();
      if (o instanceof SubbasinMet) {
        SubbasinMet sr = (SubbasinMet) o;
        if (sr.getBasin() instanceof Subbasin) {
          Subbasin sb = sr.getBasin();
          if (!sb.isGridded())
            out.add(sr);
        }
      }
    }
    return out;
  }


  protected int setDoubleValue(Parameter<ParameterValue> parameter,
                               HecDouble d) {
    // Don't change the value if it is the same as the current value.
    HecDouble current = parameter.getValue().toHecDouble();
    // Both precision and value must match for a no-op, so a change in precision alone is still
    // written. A no-op returns 0 without calling parameterModified.
    if (current.precision() == d.precision() && current.equals(d))
      return 0;

    // Modify status
    int status = 0;

    // Set the value for the parameter.
    status = parameter.getValue().setHecDouble(d);

    // Update parameter
    parameterModified(parameter);

    // Return
    return status;

  }

  protected int setStringValue(Parameter<?> parameter, String value) {
    try {
      // A parse that returns false returns 0 with no notification, the same code as success. A
      // NumberFormatException is reported as -3.
      if (!parameter.parse(value))
        return 0;
    } catch (NumberFormatException nfe) {
      return -3;
    }
    // Update parameter
    parameterModified(parameter);

    // Return
    return 0;
  }


  // The names the methods use for setting one of their parameters.

  public int setParameter(ModelParameter parameter, HecDouble value) {
    return setDoubleValue(parameter, value);
  }

  public int setParameter(ModelParameter parameter, String value) {
    return setStringValue(parameter, value);
  }

  public int setParameterText(ModelParameter parameter, String value) {
    return setStringValue(parameter, value);
  }

  /** Called after the value of a parameter has been changed. */
  protected void parameterModified(Parameter<?> p) {
  }

  /** modify the parameter value to match. */
  public int setParameterValue(Parameter<?> parameter, HecDouble value) {
    // Default ignores the value and returns 0.
    return 0;
  }


  public int setVariableValue(Parameter<?> parameter, HecDouble value) {
    return setParameterValue(parameter, value);
  }

  /** Retrieve the value of the parameter. */
  public ParameterValue getParameterValue(Parameter<?> parameter) {
    return new ParameterValue();
  }

  public ParameterValue getValue(Parameter<?> parameter) {
    return getParameterValue(parameter);
  }

  public int setValue(Parameter<?> parameter, HecDouble value) {
    return setParameterValue(parameter, value);
  }

  public int setValue(Parameter<?> parameter, String value) {
    return setStringValue(parameter, value);
  }

  /** When the data records the method reads were last changed: the same as latestDataTime. */
  public HecTime getDataModifiedTime() {
    return latestDataTime();
  }

  /** return true if this item has some data: only gridded methods hold data of their own. */
   public boolean hasData() {
     return isGridded();
   }
 
  /** return true if this item is missing some data: every method reports it as having none. */
   public boolean isMissingData() {
     return !hasData();
   }
   

   /** return true if the data for this item is storm based; only storm methods are. */
   public boolean isStormBased() {
     return false;
   }

  /** The time new elements of the method start at: undefined unless a method gives one. */
  public HecTime getDefaultTime() {
    return new HecTime(10);
  }

  /** Clears computed values before a new compute. Does nothing by default. */
  public void reset() {
  }
   
  /** request a fresh version of the model. */
  public void refreshModel() {
    getModel().componentDataModified();
 
  }


  /** Return the list of listeners. */
  protected List<MetMethod> getListeners() {
    // This is the live list, not a copy; iterate it only while locked on it.
    return listeners;
  }

     /** @returns the basin element record map from the underlying computerun datasource. */
    public ElementRecordMap getBasin() {
      // Requires the model, its couple and its source to be present.
      return getModel().getCouple().getBasin().getTerrainData();
    }

  

}
