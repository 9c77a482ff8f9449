/*
 * Holds the precipitation gages of a met model and keeps listeners in step with that list. Each
 * gage added gets a PrecipGageListener that routes its events into the notify methods here, and a
 * PrecipStoreListener on the project gage data calls removeGage and renameGage when store entries
 * change. The notify methods then call the matching callback on each parent listener that is a
 * PrecipGageObserver. Gages are created with getOrCreateGage and linked by name to project gage
 * data; dispose detaches every listener and disposes each gage. collectRecords hands gage data
 * references to a data source, plus kept references when enabled.
 */
package hms.model.data;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentBase;
import hms.model.met.MetComponentType2;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A met component that holds precipitation gage information.
 */
public class DataContext extends MetComponentBase {
  /**
   * Time step given to each new gage and pushed to every existing gage by setInterval.
   */
  protected int interval;
  /**
   * Gages in insertion order; name lookups use the shared collator and return the first match.
   */
  protected List<DataSeriesModel> gages;
  protected String name = "";
  protected String description = "";
  /**
   * One listener per gage, matched back to its gage by name in notifyRemoved.
   */
  private List<PrecipGageListener> gageListeners;
  private PrecipStoreListener storeListener;
  /** References to project data read with the model, handed on when references are resolved. */
  private final DataSource2 references = new DataSource2();
  /**
   * False by default, so collectRecords hands on only the gages' own references until
   * setResolveReferences(true).
   */
  private boolean resolveReferences;

  public DataContext(int interval, MetModel parent) {
    super (parent);
    this.interval = interval;
    gages = new ArrayList<>();
    gageListeners = new ArrayList<>();
    // Store removals and renames of precipitation entries reach removeGage and renameGage through
    // this listener.
    storeListener = new PrecipStoreListener(this, this,
        ProjectDataRegistry.getGageData());
  }

  public DataContext(DataContext prevContext, MetModel parent)
  {
    super(parent);
    interval = prevContext.interval;
    name = new String(prevContext.name);
    description = new String(prevContext.description);
    gages = new ArrayList<DataSeriesModel>();
    gageListeners = new ArrayList<PrecipGageListener>();
    storeListener = new PrecipStoreListener(this, this,
                                            ProjectDataRegistry.getGageData());

    List<DataSeriesModel> oldGages = prevContext.getGages();
    DataSeriesModel newGage;
    PrecipGageListener gageListener;
    for (DataSeriesModel oldGage : oldGages) {
      newGage = null;
      gageListener = null;
      // Each old gage is rebuilt by the copy constructor for its kind; the casts require
      // TOTAL_STORM gages to be DefaultElement and NON_RECORDING ones ReachInterpolatedPairedData,
      // and a gage of any other kind gets no copy.
      if (oldGage.getKind().equals(ComputationCategory.RECORDING)) {
        newGage = new DataSeriesModel(oldGage, this);
      }
      else if (oldGage.getKind().equals(ComputationCategory.TOTAL_STORM)) {
        newGage = new DefaultElement((DefaultElement)oldGage, this);
      }
      else if (oldGage.getKind().equals(ComputationCategory.NON_RECORDING)) {
        newGage = new ReachInterpolatedPairedData
            ((ReachInterpolatedPairedData)oldGage, this);
      }

      if (newGage != null) {
        gages.add(newGage);
        // Copies skip notifyAdded, so listeners are attached directly and observers are not told.
        gageListener = new PrecipGageListener(this, this, newGage);
        gageListeners.add(gageListener);
      }
    }
  }

  @Override
  public void dispose () {
    super.dispose();
    if (storeListener != null) {
      storeListener.detach();
      storeListener = null;
    }
  
    if (gageListeners.size() > 0) {
      // Detaching works over a copy, so the loop does not depend on gageListeners staying
      // unchanged while listeners detach.
      List<PrecipGageListener> oldListeners = new ArrayList<PrecipGageListener>(gageListeners);
      PrecipGageListener gageListener;
      Iterator<PrecipGageListener> iter = oldListeners.iterator();
      while (iter.hasNext()) {
        gageListener = iter.next();
        gageListener.detach();
        gageListener = null;
      }
    }
    gageListeners.clear();
  
    if (gages.size() > 0) {
      for (DataSeriesModel gage : gages) {
        gage.dispose();
      }
    }
    // After dispose the context holds no gages and no listeners, so getGageCount returns 0.
    gages.clear();
  }

  //----------------------------------
  //  Read-only properties
  //----------------------------------

  @Override
  public MetComponentType2 getMetType() {
    // Fixed answers: together with hasData, isStormBased and isMissingData, which all return
    // false, the context reports an undefined type and no data of its own.
    return MetComponentType2.UNDEFINED;
  }

  @Override
  public boolean hasData() {
    return false;
  }

  @Override
  public boolean isStormBased() {
    return false;
  }

  @Override
  public boolean isMissingData() {
    return  false;
  }

  public synchronized void applyStartTime(HecTime time) {
    for (DataSeriesModel gage : gages) {
      // The same HecTime object is passed to every gage; with no gages nothing happens.
      gage.setStartTime(time);
    }
  }

  public synchronized void applyEndTime(HecTime time) {
    for (DataSeriesModel gage : gages) {
      gage.setEndTime(time);
    }
  }

  public synchronized void setInterval(int interval) {
    for (DataSeriesModel gage : gages) {
      // Each gage gets the new value through setCategory before the field changes, and gages
      // created later read the field.
      gage.setCategory(interval);
    }
    this.interval = interval;
  }

  //----------------------------------
  //  Gages
  //----------------------------------

  public synchronized int getGageCount() {
    return gages.size();
  }

  public synchronized DataSeriesModel getGage(String name) {
    return findGage(name);
  }

  public synchronized DataSeriesModel findGage(String name) {
    for (DataSeriesModel gage : gages) {
      // Names the collator treats as equal match, not only identical strings; null is returned
      // when nothing matches.
      if (DataUtil.getCollator().compare(name, gage.getName()) == 0) {
        return gage;
      }
    }
    return null;
  }

  public synchronized List<DataSeriesModel> getGages() {
    // A copy, so callers can iterate or change it without holding this object's lock or touching
    // the held list.
    return new ArrayList<DataSeriesModel>(gages);
  }

  public synchronized List<DataSeriesModel> getGagesByCategory(ComputationCategory kind)
  {
    List<DataSeriesModel> returnGages = new ArrayList<DataSeriesModel>();
    DataSeriesModel gage;
    Iterator<DataSeriesModel> it = gages.iterator();
    while (it.hasNext()) {
      gage = it.next();
      // Matches by ordinal through ComputationCategory.equals; the result is a new list, empty
      // when no gage matches.
      if (gage.getKind().equals(kind)) {
        returnGages.add(gage);
      }
    }
    return returnGages;
  }

  public void refresh() {
    // Works on a copy from getGages, so the lock is not held while caches are cleared; gages
    // without a data set are skipped.
    List<DataSeriesModel> gages = getGages();
    DataSeriesModel gage;
    Iterator<DataSeriesModel> it = gages.iterator();
    while (it.hasNext()) {
      gage = it.next();
      if (gage.getDataSet() != null) {
        gage.clearCache();
      }
    }
  }

  //----------------------------------
  //  add/removeGage
  //----------------------------------

  /**
   * Note: Default assumption is RECORDING. To instantiate and add a
   * NON_RECORDING or TOTAL_STORM, use two-arg method.
   * @see getOrCreateGage
   */
  public synchronized DataSeriesModel getOrCreateGage(String name) {
    DataSeriesModel gage;
    DataEntry gageData;

    // An existing gage with a collator-equal name is returned as is, so this never adds a
    // duplicate name and never changes the gage's kind.
    for (DataSeriesModel g : gages) {
      if (DataUtil.getCollator().compare(name, g.getName()) == 0) {
        return g;
      }
    }
    try {
      gage = new DataSeriesModel(name, interval, this, 0.0, 0.0, 0.0, 0.0);
    } catch (Exception whatever) {
      gage = null;
    }

    if (gage == null) {
      return gage;
    }

    gageData = null;
    gageData = ProjectDataRegistry.getGageData()
        .getSeries(name, GageType.PRECIP_GAGE);
    // Missing project data is only a warning: code 10351 is reported with the name, and the gage
    // is still added without a data set.
    if (gageData == null) {
      report(10351,
          new Object[]{name},
          ErrorLevel.WARNING,
          ErrorDestination.DISPLAYLIST);
    } else {
      gage.setDataSet(gageData);
    }
    gages.add(gage);
    // Attaches the per-gage listener and tells observers; a gage added without it would have its
    // changes go unforwarded.
    notifyAdded(gage);

    return gage;
  }

  public synchronized DataSeriesModel getOrCreateGage(String name,
                                                         ComputationCategory kind)
  {
    DataSeriesModel gage = null;
    for (DataSeriesModel g : gages) {
      if (DataUtil.getCollator().compare(name, g.getName()) == 0) {
        return g;
      }
    }
    // Kind picks the class: NON_RECORDING gives ReachInterpolatedPairedData, TOTAL_STORM gives
    // DefaultElement, anything else gives a plain DataSeriesModel. A null kind throws inside the
    // try and returns null.
    try {
      if (kind.equals(ComputationCategory.NON_RECORDING)) {
        gage = new ReachInterpolatedPairedData(name, interval, this);
      }
      else if (kind.equals(ComputationCategory.TOTAL_STORM)) {
        gage = new DefaultElement(name, interval, this);
      }
      else {
        gage = new DataSeriesModel(name, interval, this, 0.0, 0.0, 0.0, 0.0);
      }
    } catch (Exception whatever) {
      return null;
    }

    DataEntry gageData = null;
    // TOTAL_STORM gages are never linked to project gage data and never raise warning 10351.
    if ( ! kind.equals(ComputationCategory.TOTAL_STORM)) {
      gageData = ProjectDataRegistry.getGageData()
          .getSeries(name, GageType.PRECIP_GAGE);
      if (gageData == null) {
        report(10351,
            new Object[]{name},
            ErrorLevel.WARNING,
            ErrorDestination.DISPLAYLIST);
      } else {
        gage.setDataSet(gageData);
      }
    }
    gages.add(gage);
    notifyAdded(gage);

    return gage;
  }

  /**
   * Remove a gage from the gages list having the same name
   * @param name
   * @return 0 if successful
   */
  public synchronized int removeGage(String name) {
    // Returns -1 when no gage has that name; otherwise the result of removing that gage object.
    DataSeriesModel gage = getGage(name);
    if (gage == null) {
      return -1;
    }
    return removeGage(gage);
  }

  public synchronized int removeGage(DataSeriesModel gage) {
    int val = -1;
    // Observers are told before the gage is disposed, and notifyRemoved also drops its listener;
    // -1 means the gage was not in the list.
    if (gages.remove(gage)) {
      notifyRemoved(gage);
      gage.dispose();
      gage = null;
      val = 0;
    }
    return val;
  }

  /**
   * Rename a gage that belongs to this context.
   * @param oldName
   * @param newName
   * @return 0 if successful
   */
  public synchronized int renameGage(String oldName, String newName) {
    DataSeriesModel gage = null;

    for (DataSeriesModel g : gages) {
      // Collator.equals gives the same match as compare returning 0.
      if (DataUtil.getCollator().equals(g.getName(), oldName)) {
        gage = g;
        break;
      }
    }
    if (gage != null) {
      // After the rename the gage is relinked to project data under the new name when such data
      // exists; otherwise it keeps its old data set. Observers are told only on success.
      gage.setName(newName);

      DataEntry gageData = null;
      gageData = ProjectDataRegistry.getGageData()
          .getSeries(newName, GageType.PRECIP_GAGE);
      if (gageData != null) {
        gage.setDataSet(gageData);
      }
      notifyRenamed(oldName, newName);
      return 0;
    }
    return -1;
  }

  /**
  * Sets the dirty flag of all gages in this DataContext.
     * @param active true to make dirty.
     */
    public void setActive(boolean active) {
      // Walks a copy from getGages, so this method itself takes no lock.
      Iterator<DataSeriesModel> iter = getGages().iterator( );
      while (iter.hasNext( )) {
    ( iter.next( ) ).setDirty( active );
      }
    }


  //----------------------------------
  //  Validation
  //----------------------------------

  public synchronized int validate() {
    int errorCount = 0;
    int numRecording = 0;
    for (DataSeriesModel gage : gages) {
      // Sums each gage's own errors, then adds one for code 10352 when no gage is RECORDING. For
      // example, two non-recording gages with no errors give 1, and an empty context also gives 1.
      errorCount += gage.validate();
      if (gage.getKind().equals(ComputationCategory.RECORDING)) {
        numRecording++;
      }
    }

    if (numRecording == 0) {
      report (10352, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errorCount++;
    }

    return errorCount;
  }

  @Override
  public final Set<MetComponentType2> getMetTypes() {
    // An empty, immutable set.
    return Collections.emptySet();
  }

  //----------------------------------
  //  Output
  //----------------------------------

  public synchronized int writeTo(PrintWriter writer) {
    Iterator<DataSeriesModel> iter = gages.iterator( );
    while (iter.hasNext( ) ) {
      // Writes a blank line before each gage's details; the result is always 0.
      writer.println();
      iter.next().writeDetails(writer);
    }
    return 0;
  }

  /**
   * NOTIFICATION METHODS
   */

  protected void notifyRemoved(DataSeriesModel sender) {
    PrecipGageListener gageListener;
    // Removes and detaches only the first listener whose gage has the sender's name, and breaks
    // out of the loop right after removing from the list being indexed.
    for (int i = 0; i < gageListeners.size(); i++) {
      gageListener = gageListeners.get(i);
      if ( DataUtil.getCollator().equals(gageListener.getOwner( ).getName( ), sender.getName()) ) {
        gageListeners.remove(gageListener);
      gageListener.detach( );
        gageListener = null;
        break;
      }
    }
    notifyListenersModified();

    // Observers come from copyListeners; the cast throws for any that is not a PrecipGageObserver,
    // and that listener is skipped, so only observers get the callback.
    List<MetMethod> listeners = copyListeners();
    Iterator<MetMethod> iter = listeners.iterator( );
    while (iter.hasNext( )) {
      try {
        ((PrecipGageObserver) iter.next()).onGageRemoved( sender );
      } catch (ClassCastException cce) {
      }
    }
  }

  protected void notifyAdded(DataSeriesModel sender) {
    // The listener routes this gage's events back into notifyDataChanged, notifyStatusChanged,
    // notifyNameChanged and notifyTypeChanged.
    PrecipGageListener listener = new PrecipGageListener(this, this, sender);
    gageListeners.add(listener);
    notifyListenersModified();

    List<MetMethod> listeners = copyListeners( );
    Iterator<MetMethod> iter = listeners.iterator( );
    while (iter.hasNext( )) {
      try {
        ((PrecipGageObserver) iter.next()).onGageAdded( sender );
      } catch (ClassCastException cce) {
      }
    }
  }

  protected void notifyRenamed(String oldName, String newName) {
    notifyListenersModified();
    List<MetMethod> listeners = copyListeners( );
    Iterator<MetMethod> iter = listeners.iterator( );
    while (iter.hasNext( )) {
      try {
        ((PrecipGageObserver) iter.next()).onGageRenamed( oldName, newName );
      } catch (ClassCastException cce) {
      }
    }
  }

  protected void notifyDataChanged( DataSeriesModel gage ) {
    notifyListenersModified( );
    List<MetMethod> listeners = copyListeners();
    Iterator<MetMethod> iter = listeners.iterator( );
    while (iter.hasNext( )) {
      try {
        ((PrecipGageObserver) iter.next()).onDataChanged( gage );
      } catch (ClassCastException cce) {
      }
    }
  }

  protected void notifyStatusChanged( DataSeriesModel gage ) {
    notifyListenersModified( );
    List<MetMethod> listeners = copyListeners();
    Iterator<MetMethod> iter = listeners.iterator( );
    while (iter.hasNext( )) {
      try {
        ((PrecipGageObserver) iter.next()).onStatusChanged( gage );
      } catch (ClassCastException cce) {
      }
    }
  }

  protected void notifyTypeChanged( String gageName ) {
    DataSeriesModel gage = null;
    // Each step takes fresh copies from getGages. The gage is reset to null when its name does not
    // match, so it ends null when no gage matches, and then nobody is notified.
    for (int i=0; i<getGages().size(); i++) {
      gage = getGages().get(i);
      if (DataUtil.getCollator().equals(gage.getName(), gageName)) {
        break;
      }
      gage = null;
    }
    if (gage != null) {
      notifyListenersModified();
      List<MetMethod> listeners = copyListeners( );
      Iterator<MetMethod> iter = listeners.iterator( );
      while (iter.hasNext( )) {
        try {
          ((PrecipGageObserver) iter.next()).onTypeChanged( gage );
        } catch (ClassCastException cce) {
        }
      }
    }
  }

  protected void notifyNameChanged( String gageName ) {
    DataSeriesModel gage = null;
    // Same lookup as notifyTypeChanged: no matching name means no notifications.
    for (int i=0; i<getGages().size(); i++) {
      gage = getGages().get(i);
      if (DataUtil.getCollator().equals(gage.getName(), gageName)) {
        break;
      }
      gage = null;
    }
    if (gage != null) {
      notifyListenersModified( );
      List<MetMethod> listeners = copyListeners( );
      Iterator<MetMethod> iter = listeners.iterator( );
      while (iter.hasNext( )) {
        try {
          ((PrecipGageObserver) iter.next()).onNameChanged( gage );
        } catch (ClassCastException cce) {
        }
      }
    }
  }

  /**
   * Returns the latest defined start time among the given gages.
   */
  @Override
  public HecTime getDataTime( List<?> precipGages ) {
    // Keeps the latest defined start time, so gages starting at T1 and a later T2 give T2. When no
    // gage has a defined start, the HecTime built here is returned as is.
    HecTime latestTime = new HecTime (10);
    HecTime thisTime;
    DataSeriesModel precipGage;

    int size = precipGages.size();
    for (int i = 0; i < size; ++i) {
      try {
        precipGage = (DataSeriesModel) precipGages.get (i);
        thisTime = precipGage.getStartTime();
        if (thisTime.isDefined()) {
          if (latestTime.isDefined()) {
            if (latestTime.lessThan (thisTime)) {
              latestTime.set (thisTime);
            }
          }
          else {
            latestTime.set (thisTime);
          }
        }
      }
      catch (NullPointerException npe) { }
      catch (ClassCastException cce) { }
    }
    return latestTime;
  }

  @Override
  public void collectRecords (DataSource2 dataSource) {
    // Only RECORDING gages with a data set add a reference, because the data set's name is
    // read.
    for (DataSeriesModel data : gages) {
      if (data.getKind().equals(ComputationCategory.RECORDING) && data.getDataSet() != null) {
        dataSource.addItem(
            new GageReference(dataSource, data.getDataSet().getName(), GageType.PRECIP_GAGE));
      }
    }
    // Kept references are added after the gages' own, and only when resolveReferences is set; this
    // loop does no duplicate check.
    if (resolveReferences) {
      Iterator<GageReference> iter = references.iterator();
      while (iter.hasNext()) {
        dataSource.addItem(iter.next());
      }
    }
  }

  /** Keeps the references read with the model so they are found when references are resolved. */
  public synchronized void addReferences(DataSource2 refs) {
    // A null argument is ignored; otherwise each reference is added to the kept set through
    // addReference.
    if (refs == null) {
      return;
    }
    Iterator<GageReference> iter = refs.iterator();
    while (iter.hasNext()) {
      references.addReference(iter.next());
    }
  }

  /** Registers the gage data a specified average precipitation names. */
  public synchronized void addPairedData(String name) {
    // The reference's source is the kept set, not the data source passed later to collectRecords.
    references.addReference(new GageReference(references, name, GageType.PRECIP_GAGE));
  }

  /** When set, the kept references are handed on with the gages' own. */
  public void setResolveReferences(boolean resolve) {
    resolveReferences = resolve;
  }

  /**
   * Empty: gage data is linked by name in getOrCreateGage and renameGage instead.
   */
  @Override
  public void loadRecords(DataSource2 source) {
  }

  @Override
  public boolean hasAllRecords (Project2 project, List<MetComponent2> mcs) {
    // Always true, so this component never reports missing records.
    return true;
  }

}
