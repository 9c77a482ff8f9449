package hms.model.data.grid;

import hec.heclib.util.HecTime;

import hms.model.data.TimestampTracker;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.entry.EntryType;
import hms.model.data.gridmapping.GridMapping;
import hms.model.data.variant.SeriesRecord;
import hms.model.data.variant.SeriesValue;
import hms.model.data.variant.VariantManager;
import hms.util.DateFormatter;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.measure.Unit;

import org.locationtech.jts.geom.Coordinate;

/**
 * A gridded dataset managed by this program.
 */
public final class CropGrid extends TimestampTracker implements GridEntry {
  
  /** Builder instance for setter calls. */
  private final GridBuilder builder;
  
  /** Storage for grid entries used by this object. */
  private final VariantManager store;
  private String overrideFile;
  private String overridePath;
  private DataSourceFactory ownSource;
  
  /**
   * Descriptor built from the builder, rebuilt only when GridDescriptor.isDifferent reports that
   * the builder has changed since.
   */
  private GridDescriptor definition;
  
  /**
   * Same cache as definition but for the alternate time window; kept apart so switching between
   * the two does not force a rebuild each time.
   */
  private GridDescriptor derivedDefinition;
  
  /**
   * Creates a new {@code CropGrid} model with a default state.
   *
   * @param name name value
   * @param type type value
   */
  private CropGrid(String name, DataType type) {
    builder = GridDescriptor.builder().withName(name).withType(type);
    store = new VariantManager();
  }
  
  /**
   * The builder is copied but the entry store is shared, so entries and alternate selection
   * changed through either grid show up in both.
   */
  private CropGrid(CropGrid grid) {
    builder = GridBuilder.copyOf(grid.builder);
    store = grid.store;
    definition = grid.definition;
    derivedDefinition = grid.derivedDefinition;
  }
  
  /**
   * Returns a new {@code CropGrid} model with a default state.
   *
   * @param name name value
   * @param type type value
   */
  public static CropGrid create(String name, DataType type) {
    return new CropGrid(name, type);
  }
  
  public static CropGrid copyOf(CropGrid grid) {
    return new CropGrid(grid);
  }
  
  @Override
  public void detachListeners() {
    super.detachListeners();
    // Drops the cache of the current state's window, which is the alternate window when the
    // store's alternate is selected, and of the grid's own window.
    GridReaderCache.INSTANCE.invalidate(getWindow());
    GridReaderCache.INSTANCE.invalidate(buildState().getWindow());
  }
  
  /** The units and no-data test of this grid's values. */
  public GridInfo getInfo() {
    return new GridInfo(getUnit());
  }

  /** Called by the user a grid was created for when it drops the grid: its listeners go and its cached values with them. */
  public void release() {
    detachListeners();
  }

  /**
   * Sets the name of this grid and notifies listeners.
   *
   * @param name name of the grid
   */
  public void setName(String name) {
    // Each setter returns without notifying when the value already matches the current state, so
    // listeners fire only on a real change.
    if (Objects.equals(currentState().getName(), name)) {
      return;
    }
    
    // Modify state
    builder.withName(name);
    
    // Act on state change event
    forEachListener(listener -> listener.onNameChanged(name));
  }
  
  /**
   * Sets the pathname of this grid and notifies listeners.
   *
   * @param pathname pathname of the grid
   */
  public void setDescription(String pathname) {
    if (Objects.equals(currentState().getPathname(), pathname)) {
      return;
    }
    
    // Modify state
    builder.withDescription(pathname);
    
    // Act on state change event
    forEachListener(listener -> listener.onPathChanged(pathname));
  }
  
  /**
   * Sets this grid's time window and notifies listeners.
   *
   * @param dataSource new time window to set
   */
  public void setWindow(DataSourceFactory dataSource) {
    // The check is against the builder's base window, which is where the new value goes.
    if (Objects.equals(buildState().getWindow(), dataSource)) {
      return;
    }
    
    // Modify state
    builder.withWindow(dataSource);
    
    // Act on state change event
    forEachListener(listener -> listener.onChange(dataSource));
  }
  
  /**
   * A data variant's file and pathname take the place of the grid's own source for a compute;
   * clearOverride puts the grid's own source back.
   */
  public void setOverrideFile(String file) {
    overrideFile = file;
  }

  public void setOverridePath(String path) {
    overridePath = path;
  }

  public void applyOverride() {
    if (ownSource == null) {
      ownSource = buildState().getWindow();
    }
    setWindow(ownSource.withFile(overrideFile).withDssPathname(overridePath));
  }

  public void clearOverride() {
    if (ownSource != null) {
      setWindow(ownSource);
      ownSource = null;
    }
  }

  public void setWindowFromPeriod(EntryType type) {
    if (Objects.equals(buildState().getWindow().getEntryType(), type)) {
      return;
    }
    
    // Modify state
    DataSourceFactory timeWindow = builder.build().getWindow().withEntryType(type);
    builder.withWindow(timeWindow);
    
    // Act on state change event
    forEachListener(listener -> listener.onChange(timeWindow));
  }
  
  public void setWindowFromCode(String code) {
    if (Objects.equals(buildState().getWindow().getCode(), code)) {
      return;
    }
    
    // Modify state
    DataSourceFactory timeWindow = builder.build().getWindow().withCode(code);
    builder.withWindow(timeWindow);
    
    // Act on state change event
    forEachListener(listener -> listener.onChange(timeWindow));
  }
  
  public void setWindowFromLabel(String label) {
    if (Objects.equals(buildState().getWindow().getLabel(), label)) {
      return;
    }
    
    // Modify state
    DataSourceFactory timeWindow = builder.build().getWindow().withLabel(label);
    builder.withWindow(timeWindow);
    
    // Act on state change event
    forEachListener(listener -> listener.onChange(timeWindow));
  }
  
  public void setUnit(Unit<?> unit) {
    if (Objects.equals(currentState().getUnit(), unit)) {
      return;
    }
    
    // Modify state
    builder.withUnit(unit);
    
    // Act on state change event
    forEachListener(listener -> listener.onUnitChanged(unit));
  }
  
  /**
   * Sets this grid's projection and notifies listeners.
   *
   * @param location new projection to set
   */
  public void setProjection(GridMapping location) {
    if (Objects.equals(currentState().getProperties(), location)) {
      return;
    }
    
    // Modify state
    builder.withProjection(location);
    
    // Act on state change event
    forEachListener(listener -> listener.onProjectionChanged(location));
  }
  
  /**
   * Sets the storm center point for this grid and notifies listeners.
   *
   * @param location location of the storm center point
   */
  public void setLocation(Coordinate location) {
    if (Objects.equals(currentState().getLocation(), location)) {
      return;
    }
    
    // Modify state
    builder.withLocation(location);
    
    // Act on state change event
    forEachListener(listener -> listener.onLocationChanged(location));
  }
  
  void setTimeFromStrings(String date, String time) {
    HecTime timeObj = DateFormatter.parseHecTime(date, time);
    // A date and time that do not parse to a defined time leave the last-modified time as it was.
    if (!timeObj.isDefined()) {
      return;
    }
    
    setLastModified(timeObj);
  }
  
  
  // <editor-fold desc="Library Implementation">
  
  /**
   * Returns the cached grid state of this object, creating a new object if necessary. When the
   * store's alternate is selected, the state is created with respect to the alternate time window.
   *
   * @return cached grid state
   */
  public TimeStamp getSnapshot() {
    return currentState();
  }
  
  /**
   * Returns the contents of this grid in the form of a {@link GridDescriptor}. When the store's
   * alternate is selected, this method uses the alternate time window to populate the descriptor.
   *
   * @return object containing grid contents
   */
  private GridDescriptor currentState() {
    // Every getter and every setter comparison but the window's goes through here, so while the
    // store's alternate is selected they see the alternate window.
    return store.isSameAsAlternate() ? buildDerivedState() : buildState();
  }
  
  private GridDescriptor buildState() {
    boolean isDifferent = GridDescriptor.isDifferent(definition, builder);
    if (isDifferent) {
      definition = builder.build();
    }
    
    return definition;
  }
  
  /**
   * Copies the main builder on every call, which also fills the main builder's missing defaults.
   * Only the window is replaced.
   */
  private GridDescriptor buildDerivedState() {
    DataSourceFactory timeWindow = DataSourceFactory.fromRecord(store.getAlternate());
    
    GridBuilder derivedBuilder = GridBuilder.copyOf(builder);
    derivedBuilder.withWindow(timeWindow);
    
    boolean isDifferent = GridDescriptor.isDifferent(derivedDefinition, derivedBuilder);
    if (isDifferent) {
      derivedDefinition = derivedBuilder.build();
    }
    
    return derivedDefinition;
  }
  
  public void putEntry(String key, SeriesValue entry) {
    store.setFunction(key, entry);
  }
  
  public void removeEntry(String key) {
    store.setAlternateLabel(key);
  }
  
  public void updateEntry(String key) {
    store.setAlternateNote(key);
  }
  
  public void clearEntries() {
    store.selectAlternate();
  }
  
  public void clearAll() {
    store.selectDefault();
  }
  
  public void addEntries(List<SeriesRecord> list) {
    list.forEach(store::addVariant);
  }
  
  public SeriesRecord findEntry(String year, String range, String name) {
    return store.getOrCreate(year, range, name);
  }
  
  public SeriesRecord lookupEntry(String key) {
    return store.getVariant(key);
  }
  
  public SeriesRecord createEntry() {
    return store.getDefault();
  }
  
  public boolean hasPending() {
    return store.isDefaultActive();
  }
  
  /**
   * Returns the name of this grid.
   *
   * @return grid name
   */
  public String getName() {
    return currentState().getName();
  }
  
  /**
   * Returns the grid type.
   *
   * @return grid type
   */
  public DataType getType() {
    return currentState().getType();
  }

  public DataType getGridType() {
    return getType();
  }

  public DataType getDataType() {
    return getType();
  }
  
  /**
   * Returns the data source window of this grid.
   *
   * @return data source window of this grid
   */
  public DataSourceFactory getWindow() {
    return currentState().getWindow();
  }
  
  /**
   * Returns the pathname of this grid.
   *
   * @return pathname
   */
  public String getDescription() {
    return currentState().getPathname();
  }
  
  /**
   * Returns the unit of measurement for stored data.
   *
   * @return unit of grid values
   */
  public Unit<?> getUnit() {
    return currentState().getUnit();
  }
  
  /**
   * Returns the projection information for this grid.
   *
   * @return grid coordinate system
   */
  public GridMapping getProjection() {
    return currentState().getProperties();
  }
  
  /**
   * Returns the storm center location.
   *
   * @return location
   */
  public Coordinate getLocation() {
    return currentState().getLocation();
  }
  
  /**
   * Returns {@code true} if this grid is saved in a local cache. Otherwise, returns {@code false}.
   *
   * @return {@code true} if cached
   */
  public boolean isCached() {
    return getSnapshot().isStoredLocally();
  }
  
  public Collection<String> getKeys() {
    return getSnapshot().getStoredKeys();
  }
  
  // </editor-fold>
  
  private void forEachListener(Consumer<GridModelListener> eventHandler) {
    // Runs before any callback, so listeners already see the new modification time. Only
    // GridModelListener instances receive the event.
    notifyModified();
    
    getListeners().stream()
        .filter(GridModelListener.class::isInstance)
        .map(GridModelListener.class::cast)
        .forEach(eventHandler);
  }
  
  /**
   * Equality and hash use only name and type from the current state. Renaming a grid changes its
   * hash, so it must not be renamed while stored in a hash-based collection.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    CropGrid grid = (CropGrid) o;
    return Objects.equals(getName(), grid.getName())
        && Objects.equals(getType(), grid.getType());
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(getName(), getType());
  }

  // The grid's members under the names the panels, elements and commands call.

  public DataSourceFactory getDataSource() { return getWindow(); }

  public DataSourceFactory getSource() { return getWindow(); }

  public void setSource(DataSourceFactory source) { setWindow(source); }

  public void setDataSource(DataSourceFactory source) { setWindow(source); }

  public GridMapping getGridMapping() { return getProjection(); }

  public Coordinate getCoordinate() { return getLocation(); }

  public void setCoordinate(Coordinate coordinate) { setLocation(coordinate); }

  public TimeStamp getTimeStamp() { return getSnapshot(); }

  public String getGridName() { return getName(); }

  public void setDssFileName(String file) { setOverrideFile(file); }

  public void setDssPathname(String path) { setOverridePath(path); }

  /** Sets the kind of source the grid is read from (see setWindowFromPeriod). */
  public void setEntryType(EntryType type) { setWindowFromPeriod(type); }

  /** The file and record the grid is read from. */
  public DataSourceFactory getDssDescriptor() { return getWindow(); }

  public DataSourceFactory getDssLocation() { return getWindow(); }

  public void setGridMapping(GridMapping mapping) { setProjection(mapping); }

  /** The validation messages of the grid's records (see getKeys); empty when they are all found. */
  public Collection<String> getMessages() { return getKeys(); }

  /** True when the grid's records validate (see isCached). */
  public boolean isValid() { return isCached(); }

  public boolean isAvailable() { return isCached(); }

  /** The source the grid is read from; its getPath() is the file. */
  public DataSourceFactory getSourceFile() { return getWindow(); }

  /** Points the grid's source at another file (see setWindowFromCode). */
  public void setPath(String file) { setWindowFromCode(file); }
}
