package hms.model.met.gage;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.grid.FloatGrid;
import hms.model.CellIndexCache;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.GridSnapshot;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.data.timeshift.TimeShiftType;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetGridMethod;
import hms.model.met.MetModel;
import hms.model.met.MetMethod;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class extends {@link ElementBase} and implements 
 * {@link MetGridMethod}.
 * <p>
 * All components of this method use the same time offset
 * when selecting grids.
 * </p> 
 */
public class DewPointGridMethod extends ElementBase implements MetGridMethod {
  
  /** The method to use to select the grid for a time step. */
  private TimeShiftMethod gridSelection;
  
  /** The time offset applied when selecting grids. */
  private int timeOffset;
  
  private String gridName;
  
  private GridSnapshot cachedGrid;
  
  private final Map<Element2, Double> valueCache = new HashMap<>();
  
  /**
   * Volatile so that a reader sees a new interpolator without holding the lock.
   */
  private volatile CellIndexCache gridInterpolator;

  /**
   * Monitors the named grid for changes.
   */
  private DewPointGridListener gridListener;
  
  /**
   * Guards gridName, apart from the object monitor used by the synchronized methods.
   */
  private final ReentrantLock lock = new ReentrantLock();

  /**
   * Construct with the owning model.
   * 
   * @param model the MetModel that owns this element.
   */
  DewPointGridMethod(MetModel model) {
    super(model);
    gridName = "";
    gridListener = null;
    gridSelection = TimeShiftMethod.create(TimeShiftType.NONE);
  }

  /**
   * Copy constructor.
   * 
   * @param other the original element to be copied.
   * @param model the MetModel that owns this element.
   */
  DewPointGridMethod(DewPointGridMethod other, MetModel model) {
    super(other, model);
    gridName = other.getGridName();
    // The copy watches the same grid through a listener of its own.
    updateListener(gridName);
    // The selection method object is shared with the original, not copied.
    gridSelection = other.gridSelection;
  }

  /**
   * Called by the grid listener when the dew point grid changes: the cached grid and values are
   * dropped so they are read again.
   */
  void invalidateValues() {
    cachedGrid = null;
    reset();
  }

  /**
   * Clears the interpolator and the cached values.
   */
  @Override
  public void reset() {
    super.reset();
    if (gridInterpolator != null) {
      gridInterpolator.disable();
    }
    // Cached values would otherwise outlive the grid they were read from.
    valueCache.clear();
  }

  /**
   * Get the method type.
   * @return the method type.
   */
  @Override
  public DewPointMethodType getDewPointType() {
    return DewPointMethodType.GRID_DEW_POINT;
  }

  /**
   * Indicates that NO STATION DATA will be used 
   * to generate any component-specific data.
   */
  @Override
  public boolean isGageBased() {
  	return false;
  }

  /**
   * Indicates that this component uses gridded 
   * data as its initial data source.
   */
  @Override
  public boolean isGridded() {
  	return true;
  }

  /**
   * Returns the type of data used by this 
   * method. 
   * <p>The grids hold dew point temperatures.</p>
   * @return the data type derived from the grid.
   */
  @Override
  public HumidityMeasureType getVariable() {
    return HumidityMeasureType.DEW_POINT;
  }

  @Override
  public AbstractGageMet createElementData(MetComponent owner) {
    AbstractGageMet dewPoint = new GageDewPoint(owner, getUnitSystem());
    dewPoint.setDataSource(getModel().getDataSources());
    return dewPoint;
  }
  
  @Override
  public AbstractGageMet copyElementData(AbstractGageMet original,
      MetComponent owner) {
    return new GageDewPoint(original, owner);
  }

  /**
   * Checks that a dew point grid is named and that its 
   * data set exists and is valid.
   * 
   * @return the number of errors found, zero if none.
   */
  @Override
  public int validateElements(List<? extends MetComponent> components) {
    int errs = 0;
    String name = getGridName();
    if ((name == null) || (name.length() == 0)) {
      errs++;
      reportError(24600, new Object[] {}, ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
    }
    else {
      TimeStamp data = getGridDataSet();
      if (data == null) {
        errs++;
        reportError(24601, new Object[] {name}, ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
      } else if (!data.isValid()) {
        errs++;
        reportError(24602, new Object[] {name}, ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
      }
    }
    return errs + super.validateElements(components);
  }
  
  
  
  @Override
  public void resetElementCounters(List<? extends MetComponent> owners) {
    super.resetElementCounters(owners);
    // The offset is computed once here and reused for every grid lookup during the run.
    timeOffset = getTimeOffset();
    invalidateValues();
  }

  /**
   * Sets the components' gages to be overridden, 
   * if the gage's data are available.
   * @param diagnostic a description of this gage source.
   */
  @Override
  public void applyTimeWindow(
      List<? extends MetComponent> components, String diagnostic, 
      Set<MetComponentType2> dependentTypes) {
    
    List<MetComponent> selections;
    
    // -- if the dependent type is the same as ours,
    // -- there is no need to further filter the components
    if (dependentTypes.contains(getComponentType())) {
      selections = new ArrayList<MetComponent>(components);
    } else {
      selections = new ArrayList<MetComponent>(selectUnflagged(components));
    }
    if (selections.isEmpty()) {
      return;
    }
    Project2 project = getProject();
    HecTime start = project.getStartTime();
    if (start.isDefined() && start.greaterThan(getLatestTime(selections))) {
      // -- no data to be loaded
       return;
     }
    List<AbstractGageMet> stations = new ArrayList<AbstractGageMet>();
    List<MetComponent> singleton = new ArrayList<MetComponent>();
    for (MetComponent component : selections) {
      singleton.clear();
      singleton.add(component);
      if (start.isDefined() && start.greaterThan(getLatestTime(singleton))) {
        continue;
      } else {
        stations.add(component.getGage());
      }
    }
    TimeStamp gridData = getGridDataSet();
    LocalDateTime end = project.getEndTime().getLocalDateTime();
    TimeStep time = TimeStep.first(project);
    while (time.getStart().isBefore(end)) {
      // Grids are searched at the shifted step, but values are stored at the unshifted one.
      TimeStep interval = time.shiftBy(timeOffset);
      FloatGrid grid = gridData.findGrid(interval.getStart(),
      		interval.getEnd(), 2);
      if (grid != null) {
        // The snapshot covers the shifted interval, so getSnapshot will not match it for an
        // unshifted step and will rebuild.
        cachedGrid = GridSnapshot.builder().grid(grid).start(interval.getStart())
            .end(interval.getEnd()).build();
        for (AbstractGageMet station : stations) {
          Element2 element = station.getOwner().getHydrologicModel();
          int[] index = getInterpolator().getIndices(element);
          double value = cachedGrid.valueAt(index);
          station.getDewPointSeries().setValueAfter(time, value);
        }
      } else {
        // -- no grid for this step: store the missing-value marker
        double value = -3.4028234663852886E38;
        for (AbstractGageMet station : stations) {
          station.getDewPointSeries().setValueAfter(time, value);
        }
      }
      // -- advance the time step
      time = time.next();
    }
    // -- now force the components with data to be overridden
    for (AbstractGageMet station : stations) {
      // The buffer is refreshed before the availability check below.
      station.getDewPointSeries().refreshBuffer();
      if (station.getDewPointSeries().isAvailable()) {
        // Overridden gages are then read from their series instead of being recomputed.
        station.setLoaded(true);
      }
    }
  }

  /**
   * Returns the dew point value for the given time 
   * and element.  Values are cached per element until
   * the grid for another time step is selected.
   * 
   * @param element the element in the basin model used to 
   * compute the dew point value.
   * @param time the timestep of the requested value.
   *  
   * @return the dew point value.
   */
  @Override
  public double computeHumidity(Element2 element, TimeStep time) {
    AbstractGageMet series = findElement(element.getId().getName());
    // A derived element whose gage holds loaded data is read from that series and bypasses the
    // cache.
    if (element.isBasinDefined() && series.isLoaded()) {
      return series.getDewPointAt(time);
    }
    // Fetching the snapshot first clears valueCache when the step has changed.
    GridSnapshot grid = getSnapshot(time);
    // Cached values are valid only for the step of the current snapshot.
    if (valueCache.containsKey(element)) {
      return valueCache.get(element);
    } else {
      double value = grid.valueAt(
          getInterpolator().getIndices(element));
      valueCache.put(element, value);
      return value;
    }
  }
  
  /**
   * Returns the dew point values of the elements.
   * 
   * @param elements an array of basin model elements used 
   * to compute the dew point value.
   * @param time the timestep of the requested values.
   * @return double [] an array of values in the same order as the elements.
   */
  @Override
  public double[] computeHumidities(Element2[] elements, TimeStep time) {
    double[] values = new double[elements.length];
    Arrays.fill(values, Double.NaN);
    // The snapshot is fetched before the loop so the cache is cleared once when the step changes.
    GridSnapshot grid = getSnapshot(time);
    for (int i = 0; i < elements.length; i++) {
      Element2 element = elements[i];
      if (valueCache.containsKey(element)) {
        values[i] = valueCache.get(element);
      } else {
        AbstractGageMet series = findElement(
            element.getId().getName());
        if (element.isBasinDefined() && series.isLoaded()) {
          values[i] = series.getDewPointAt(time);
        } else {
          values[i] = grid.valueAt(
              getInterpolator().getIndices(element));
        }
        // The series value of a derived element is cached too, so later calls at this step return
        // it without checking the series.
        valueCache.put(element, values[i]);
      }
    }
    return values;
  }
  
  
  /**
   * Returns the "snapshot" of the dew point grid for the given time
   * step, reusing the cached one when it covers the same step.
   * @param time
   * @return the grid snapshot, empty when no grid is found.
   */
  private GridSnapshot getSnapshot(TimeStep time) {
    GridSnapshot grid;
    // The snapshot is reused only when both its start and its end equal this step's.
    if ((cachedGrid == null) ||
        (!cachedGrid.getStart().equals(time.getStart())) ||
        !cachedGrid.getEnd().equals(time.getEnd())) {
      valueCache.clear();
      TimeStamp gridData = getGridDataSet();
      if (gridData == null) {
        // An empty snapshot is returned but not cached, so the next call tries again.
        return GridSnapshot.empty();
      } else {
	      // The shift applies only to the search; the snapshot is labelled with the unshifted step
	      // so the check above matches it.
	      TimeStep shifted = time.shiftBy(timeOffset);
	      FloatGrid originalGrid = gridData.findGrid(shifted.getStart(),
	      		shifted.getEnd(), 2);
	      if (originalGrid == null) {
	        return GridSnapshot.empty();
	      } else {
          grid = GridSnapshot.builder().grid(originalGrid)
              .start(time.getStart()).end(time.getEnd()).build();
          cachedGrid = grid;
	      }
      }
    } else {
      grid = cachedGrid;
    }

    return grid;
  }
  
  /**
   * Returns the humidity computed from the dew point and the
   * model's value at the element.
   */
  @Override
  public double computeRate(Element2 element, TimeStep time) {
    return DewPointMath.relativeHumidity(computeHumidity(element, time), 
        getModel().getTemperature(element, time));
  }

  /** 
   * Returns the humidity values in the same order as the elements.
   */
  @Override
  public double[] computeRates(Element2[] elements, TimeStep time) {
    double [] original = computeHumidities(elements, time);
    // The second input comes from the model's secondary method, taken in the same element order.
    double [] resistance = getModel().getTemperatureMethod()
        .getValues(elements, time);
    double [] values = new double [elements.length];
    for (int i = 0; i < values.length; i++) {
      values[i] = DewPointMath.relativeHumidity(original[i], 
          resistance[i]);
    }
    return values;
  }
  
  @Override
  public synchronized void setGridSelection(TimeShiftMethod method) {
    // No notice is sent when the new method equals the current one.
    if (!this.gridSelection.equals(method)) {
      this.gridSelection = method;
      notifyGridSelection();
    }
  }
  
  /**
   * Returns the method used to apply time shifts to grids
   * in our data source. 
   * @return a time shift method.
   */
  @Override
  public TimeShiftType getGridSelectionType() {
    return gridSelection.getMethod();
  }
  
  /**
   * Returns the offset of the current time step from the grids in
   * the data set, as computed by the grid selection method.
   * 
   * @return int the time offset.
   */
  @Override
  public synchronized int getTimeOffset() {
    // The offset depends on both the project and the current grid data set, so it changes with
    // either.
    return gridSelection.computeMinutes(getProject(), getGridDataSet());
  }
  
  @Override
  public LocalDateTime getEndTime() {
    return getGridDataSet().getEndDate().toLocalDateTime();
  }

  
  /**
   * Returns the interpolator for the shape of the grid data set,
   * creating a new one when there is none or it is no longer valid.
   */
  private CellIndexCache getInterpolator() {
    CellIndexCache current = gridInterpolator;
    // Fast path without locking; the interpolator is rebuilt when it is missing or no longer
    // valid.
    if (current != null && current.isEnabled()) {
      return current;
    }
    synchronized (this) {
      // Each caller that finds it invalid builds a new one, even if another thread has just done
      // so.
      gridInterpolator = new CellIndexCache(getGridDataSet().getIndexer());
    }
    return gridInterpolator;
  }

  TimeStamp getGridDataSet() {
    String name = getGridName();
    // The grid is looked up by name on each call, so renaming or removing the data set takes
    // effect at once.
    return ProjectDataRegistry.getSettings()
        .getTypedElement(name, DataType.TEMPERATURE);
  }
  
  /**
   * Grab the current name.
   */
  @Override
  public String getGridName() {
    lock.lock();
    try {
      return gridName;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Sets the name of the dew point grid and notifies the
   * observers when it changes.
   * 
   * @param name the name of the grid.
   */
  @Override
  public void setGridName(final String name) {
    String grid = null;
    boolean notified = false;
    lock.lock();
    try {
      // Names equal under the data name comparator cause no change and no notice; a null on either
      // side always updates.
      if (gridName != null && name != null) {
        if (DataUtil.getNameComparator().equals(gridName, name)) {
          return;
        }
      }
      gridName = name;
      updateListener(gridName);
      notified = true;
      grid = gridName;
    } finally {
      lock.unlock();
      if (notified) {
        // Observers are notified after the lock is released, so their handlers run without holding
        // it.
        notifyGridName(grid);
      }
    }
  }
      
  private void updateListener(String name) {
    // The old listener is reset and dropped before a new one is attached.
    if (gridListener != null) {
      gridListener.reset();
      gridListener = null;
    }
    if (name != null && name.length() > 0) {
      CropGrid grid = ProjectDataRegistry.getSettings()
          .getElementFor(name, DataType.TEMPERATURE);
      if (grid != null) {
        // No listener is made when the name is empty or no temperature grid has that name.
        gridListener = new DewPointGridListener(this, grid);
      }
    }
  }

  @Override
  public int replaceDataCategories(String oldName, String newName, DataType dataType) {
    int objectsChanged = super.replaceDataCategories(oldName, newName, dataType);
    if (dataType.equals(DataType.TEMPERATURE) &&
        DataUtil.getNameComparator().equals(oldName, getGridName())) {
      // An empty new name clears the grid name.
      if (newName.length() > 0) {
        setGridName(newName);
      } else {
        setGridName("");
      }
      // Counts this method as changed on top of what the superclass counted.
      ++objectsChanged;
    }
    return objectsChanged;
  }

  /**
   * Registers a reference to the current grid with the source.
   */
  @Override
  public void attachListener(DataSource2 source) {
    String name = getGridName();
    if (name != null && name.length() > 0) {
      // A source is needed only when a grid is named.
      Objects.requireNonNull(source);
      GageReference reference = new GageReference(source, name, 
          DataType.TEMPERATURE);
      source.register(reference);
    }
  }

  @Override
  public void attachStore(DataSource2 store) {
    super.collectRecords(store);
    attachListener(store);
  }

  /** The data sources are collected through attachStore: the components' series and the grid. */
  @Override
  public void collectRecords(DataSource2 store) {
    attachStore(store);
  }


  @Override
  public void readParameters(List<ParsedLine> parsed) {
    setNotificationsEnabled(false);
    readBaseProperties(parsed);
    for (ParsedLine line : parsed) {
      if (line.used) {
        continue;
      }
      if (line.key.equalsIgnoreCase("DewPointGridName")) {
        setGridName(line.value);
        line.used = true;
        continue;
      }
      if (line.key.equalsIgnoreCase("End")) {
        line.used = true;
        break;
      }
    }
   
    // The selection method is read from all lines, including those already used above.
    gridSelection = TimeShiftMethod.readFrom(parsed);
    setNotificationsEnabled(true);
  }

  /**
   * Write out the method parameters, plus global parameters.
   * @param writer the PrintWriter that parameters will be written to
   */
  @Override
  public synchronized int writeParameters(PrintWriter writer) {
    super.writeParameters(writer);
    String value = getGridName();
    if ((value != null) && (value.length() > 0)) {
      // An empty name writes no line, so reading back leaves the name as it was.
      writer.println("     Dew Point Grid Name: " + value);
    }
    gridSelection.print(writer);
    writer.println("End:");
    return 0;
  }
  
  /**
   * Returns a new list each call, so observers may change the observer set during notification.
   */
  private synchronized List<DewPointGridObserver> getGridObservers() {
    List<DewPointGridObserver> observers =
      new ArrayList<DewPointGridObserver>();
    for (MetMethod element : getMethods()) {
      if (element instanceof DewPointGridObserver) {
        observers.add((DewPointGridObserver) element);
      }
    }
    return observers;
  }


  /**
   * This notification is called in response to changing the name
   * of the grid that is loaded to provide data for the meteorology
   * model.
   * @param name the new name of the grid
   */
  private void notifyGridName(String name) {
    invalidateData();
    for (DewPointGridObserver observer : getGridObservers()) {
      observer.onGridNameChanged(name);
    }
  }

  /**
   * This notification is called in response to a change in the way
   * grids are selected from the source data set.
   */
  private void notifyGridSelection() {
    invalidateData();
    for (DewPointGridObserver observer : getGridObservers()) {
      observer.onGridSelectionChanged(gridSelection);
    }
  }

  @Override
  public void setGridNameValue(String newName) {
    setGridName(newName);
  }

  @Override
  public String getName() {
    return getGridName();
  }

  @Override
  public DataType getVariableType() {
    return DataType.TEMPERATURE;
  }

  @Override
  public int countOf(List<BasinElement2> basins) {
    return 0;
  }

  @Override
  public void setCount(int precision) { }
}
