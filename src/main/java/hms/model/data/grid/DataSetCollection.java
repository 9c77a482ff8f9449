package hms.model.data.grid;

import hec.heclib.util.HecTime;

import hms.HmsVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.cache2.EntityEntry;
import hms.cache2.EntityRegistry;
import hms.model.ModelBase;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.entry.DataSourceFactory;
import hms.util.DataFileUtils;
import hms.util.FileUtil;
import hms.util.UniqueNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Manages grids.
 */
public class DataSetCollection extends ModelBase {

  private static final Logger logger
      = Logger.getLogger(DataSetCollection.class.getName());

  /**
   * Keyed by type and name, so the same name may exist once per DataType.
   */
  private final EntityRegistry grids;

  /** The key a grid had before the rename being told to observers, and the grid. */
  private EntityEntry renamedFrom;
  private CropGrid renamedGrid;

  private DataSetCollection() {
    // Starts with an empty name. The parser sets the real name afterwards.
    super("");
    grids = new EntityRegistry();
  }

  public static DataSetCollection create() {
    return new DataSetCollection();
  }

  public Collection<CropGrid> getGrids() {
    return grids.findAll();
  }

  public CropGrid getGrid(String name, DataType type) {
    // While a rename's observers are told, the grid is found under its old name too: a basin
    // model opened then (BasinRecordListener) reads the old name from its file.
    if (renamedFrom != null && renamedFrom.equals(EntityEntry.keyOf(type, name))) {
      return renamedGrid;
    }
    return grids.findById(EntityEntry.keyOf(type, name))
        .orElse(null);
  }

  public TimeStamp getGridInfo(String name, DataType type) {
    return Optional.ofNullable(getGrid(name, type))
        .map(CropGrid::getSnapshot)
        .orElse(null);
  }

  /**
   * Retrieves or creates a new grid for the given name and type.
   *
   * @param name  the grid name
   * @param type  the grid type
   * @return the newly-created or previously existing grid
   */
  public CropGrid getOrCreateGrid(String name, DataType type) {
    // Unlike addGrid, creating a grid here sends no observer notification.
    Optional<CropGrid> optGrid = grids.findById(EntityEntry.keyOf(type, name));
    if (optGrid.isPresent()) {
      return optGrid.get();
    }
    // Create a new grid and store it.
    CropGrid newGrid = CropGrid.create(name, type);
    grids.save(newGrid);
    return newGrid;
  }

  /**
   * Returns a non-null {@code HecTime}. If nothing has ever been modified,
   * the returned time will be undefined.
   *
   * @return the last modified time
   */
  @Override
  public HecTime getLastComponentModifiedTime() {
    // Undefined grid times are skipped. The result stays undefined only if no grid has a defined
    // time.
    HecTime mostRecent = new HecTime(10);
    for (CropGrid cropGrid : grids.findAll()) {
      HecTime gridMTime = cropGrid.getLastModified();
      if (gridMTime.isDefined()) {
        if(!mostRecent.isDefined() || gridMTime.greaterThan(mostRecent)) {
          mostRecent.set(gridMTime);
        }
      }
    }
    return mostRecent;
  }

  /**
   * Grids do not depend on other components. Returns undefined time.
   *
   * @return an undefined time
   */
  @Override
  public HecTime getLastDependentModifiedTime() {
    return new HecTime();
  }

  /**
   * Returns a new mutable list. Changing it does not affect the registry.
   */
  public List<CropGrid> getGridsOfType(DataType type) {
    return getGrids().stream()
        .filter(g -> g.getType().equals(type))
        .collect(Collectors.toCollection(ArrayList::new));
  }

  public int getGridCount() {
    return getGrids().size();
  }

  /**
   * Adds a grid to the grid manager.
   *
   * @param grid  the grid to add
   *
   * @return the added grid
   */
  public CropGrid addGrid(CropGrid grid) {
    // Check if an existing grid is already in the data set.
    Optional<CropGrid> existing = grids.findById(EntityEntry.keyFor(grid));
    grids.save(grid);
    // If a grid was replaced, notify replace observers. Otherwise, notify
    // of addition.
    if (existing.isPresent()) {
      notifyReplaced(existing.get(), grid);
    } else {
      notifyAdded(grid);
    }
    return grid;
  }

  /**
   * Copies a grid to a new instance under a unique name, copying the
   * underlying grid data file if desired.
   *
   * @param selectedGrid  a grid to copy
   * @param copyData      if true, grid data will be copied to the project
   *
   * @return a copy of the selected grid
   */
  public CropGrid copyGrid(CropGrid selectedGrid, boolean copyData) {
    DataSourceFactory source = selectedGrid.getWindow();
    // Without copyData, the copy shares the original's data source.
    DataSourceFactory dest = copyData
        ? DataFileUtils.copyToProjectDir(source)
        : source;
    // The name only needs to be unique within the same grid type.
    String uniqueName =
        findUniqueName(selectedGrid.getType(), selectedGrid.getName());
    CropGrid newGrid = CropGrid.create(uniqueName, selectedGrid.getType());
    newGrid.setWindow(dest);
    return addGrid(newGrid);
  }

  /**
   * Sets a new grid name for an existing grid.
   *
   * @param oldGridName    the current grid name
   * @param newGridName    the new label to set
   * @param type           the grid type
   */
  public void setGridLabel(String oldGridName, String newGridName, DataType type) {
    // The copy is saved under the new name alongside the original. The grid under the old name is
    // not removed.
    CropGrid newGrid = CropGrid.copyOf(getGrid(oldGridName, type));
    newGrid.setName(newGridName);
    addGrid(newGrid);
  }

  /**
   * Renames a grid to a new name. Returns null if the operation fails.
   *
   * @param oldName  the old name of the grid
   * @param newName  the new name of the grid
   * @param type     the grid type
   * @return the renamed grid or null if no grid exists
   */
  public CropGrid renameGrid(String oldName, String newName, DataType type) {
    // Retrieve and validate grid for renaming.
    Optional<CropGrid> optGrid = grids.findById(EntityEntry.keyOf(type, oldName));
    if (optGrid.isEmpty()) {
      logger.info(() -> "Attempted to rename a non-existent grid");
      return null;
    }
    CropGrid grid = optGrid.get();
    // The rename is accepted when the new name is free for this type. It is also accepted when
    // both names compare equal under DataUtil.equalsCollated after unsafe characters are replaced,
    // so a grid may be renamed to an equivalent form of its own name.
    if (isGridMissing(type, newName) || DataUtil.equalsCollated(
        FileUtil.replaceUnsafeChars(grid.getName()), FileUtil.replaceUnsafeChars(newName))) {
      // Remove from old reference.
      grids.dispose(grid);
      // Set new name and add.
      grid.setName(newName);
      grids.save(grid);
      // Notify renamed observers and return
      renamedFrom = EntityEntry.keyOf(type, oldName);
      renamedGrid = grid;
      try {
        notifyRenamed(oldName, grid);
      } finally {
        renamedFrom = null;
        renamedGrid = null;
      }
      return grid;
    } else {
      // On a name clash an error is reported and the unrenamed grid is returned, not null.
      ErrorProcessor.notifyError(10632, new Object[] {newName},
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return grid;
    }
  }

  /**
   * Removes a grid from the grid manager by grid type.
   *
   * @param gridName  the grid name to be removed
   * @param gridType  the grid type to be removed
   */
  public void removeGrid(String gridName, DataType gridType) {
    Optional<CropGrid> optGrid = grids.findById(EntityEntry.keyOf(gridType, gridName));
    if (optGrid.isEmpty()) {
      logger.info(() -> "Attempted to remove a non-existent grid");
      return;
    }
    // Remove grid from data set.
    CropGrid grid = optGrid.get();
    grids.dispose(grid);
    // Notify observers that grid was removed.
    notifyRemoved(grid);
  }

  /**
   * Collects data file names, not grid names. Grids sharing a file produce one entry.
   */
  public Set<String> getGridNames() {
    return getGrids().stream()
        .map(CropGrid::getWindow)
        .map(DataSourceFactory::getFilename)
        .collect(Collectors.toSet());
  }

  /**
   * Saves the grid manager to disk.
   *
   * @param manager  the grid manager
   * @param path     the file to write
   */
  public static void save(DataSetCollection manager, String path) {
    // The current version is stamped on the manager before writing, so the header records it.
    manager.setSavedModelVersion(HmsVersion.getVersion(3));
    GridManagerWriter.create(manager, path)
        .write();
  }

  public boolean isGridMissing(DataType type, String label) {
    return grids.findById(EntityEntry.keyOf(type, label))
        .isEmpty();
  }

  /**
   * Notifies observers when a grid has been added.
   *
   * @param grid  the added grid
   */
  private void notifyAdded(CropGrid grid) {
    notifyObservers(observer -> observer.onGridAdded(grid));
  }

  /**
   * Notifies observers when a grid has been removed.
   *
   * @param grid  the removed grid
   */
  private void notifyRemoved(CropGrid grid) {
    notifyObservers(observer -> observer.onGridRemoved(grid));
  }

  /**
   * Notifies observers when a grid has been renamed.
   *
   * @param oldName  the old name of the grid
   * @param grid     the renamed grid
   */
  private void notifyRenamed(String oldName, CropGrid grid) {
    notifyObservers(observer -> observer.onGridRenamed(oldName, grid));
  }

  /**
   * Notifies observers when a grid has been replaced.
   *
   * @param oldGrid  the replaced grid
   * @param newGrid  the added grid that replaced the old grid
   */
  private void notifyReplaced(CropGrid oldGrid, CropGrid newGrid) {
    notifyObservers(observer -> observer.onGridReplaced(oldGrid, newGrid));
  }

  /**
   * Notifies observers when a grid has been modified.
   *
   * @param notification  method to call on each observer
   */
  private void notifyObservers(Consumer<DataListener> notification) {
    // Observers registered on the project's grid collection are notified, not those of this
    // instance. A copy of the observer list is iterated, and only DataListener observers are
    // called.
    DataSetCollection registry = ProjectDataRegistry.getGridData();
    // Skip when no grid data is registered.
    if (registry == null) {
      return;
    }
    registry.getObserversCopy()
        .stream()
        .filter(DataListener.class::isInstance)
        .map(DataListener.class::cast)
        .forEach(notification);
  }

  /**
   * Returns a unique name for import or duplicate matching the provided type
   * and name.
   *
   * @param type  the grid type
   * @param name  the grid name
   * @return a unique grid name
   */
  public String findUniqueName(DataType type, String name) {
    // Predicate: name must not exist for the specified grid type.
    Predicate<String> pred = newName -> this.isGridMissing(type, newName);
    // A null or blank name falls back to a counted name based on "Grid".
    if (name == null || name.isBlank()) {
      return UniqueNames.generateUniqueCountName("Grid", pred);
    } else {
      return UniqueNames.generateUniqueCopyName(name, pred);
    }
  }

  /**
   * Clears cached grid data.
   */
  public static void resetCache() {
    GridReaderCache.INSTANCE.clearAll();
  }

  // Other names the callers use for the members above.

  public CropGrid findGrid(String name, DataType type) {
    return getGrid(name, type);
  }

  public CropGrid getData(String name, DataType type) {
    return getGrid(name, type);
  }

  public CropGrid getElementFor(String name, DataType type) {
    return getGrid(name, type);
  }

  public CropGrid getTypedElement(String name, DataType type) {
    return getGrid(name, type);
  }

  public CropGrid getItem(String name, DataType type) {
    return getGrid(name, type);
  }

  public CropGrid find(String name, DataType type) {
    return getGrid(name, type);
  }

  public CropGrid findGridRecord(String name, DataType type) {
    return getGrid(name, type);
  }

  public CropGrid get(String name, DataType type) {
    return getGrid(name, type);
  }

  public void deleteGrid(String name, DataType type) {
    removeGrid(name, type);
  }

  public void deleteGridData(String name, DataType type) {
    removeGrid(name, type);
  }

  public List<CropGrid> getItems(DataType type) {
    return getGridsOfType(type);
  }

  public List<CropGrid> getDataOfType(DataType type) {
    return getGridsOfType(type);
  }

  public Collection<CropGrid> listAll() {
    return getGrids();
  }

  public TimeStamp findDataSet(String name, DataType type) {
    return getGridInfo(name, type);
  }

  public List<CropGrid> listElements(DataType type) {
    return getGridsOfType(type);
  }

  public int count() {
    return getGridCount();
  }

  public int getCount() {
    return getGridCount();
  }

  public String defaultGridName(DataType type, String name) {
    return findUniqueName(type, name);
  }

  public String createDefaultName(DataType type, String name) {
    return findUniqueName(type, name);
  }

  public static void saveTo(DataSetCollection manager, String path) {
    save(manager, path);
  }
}
