/*
 * Base for basin tables whose rows are grid cells and whose values may come from named grids. It
 * keeps one basin watcher and a map of grid watchers keyed by subbasin and parameter. updateEntry
 * looks a grid up in the project registry and registers a GridCellDataWatcher for it. That watcher
 * calls updateCellValues when the grid changes, and the recomputed per-cell values are pushed into
 * the matching rows. detachItems releases every watcher; reapplySorter detaches, rebuilds through
 * the superclass and then makes a fresh basin watcher.
 */
package hms.gui.basin.table;

import hms.model.data.ProjectDataRegistry;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.LossMethodType;
import hms.model.basin.Subbasin;
import hms.model.basin.SubbasinParameterKey;
import hms.model.Descriptor;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import app.grid.GridCell;
import hms.util.NumberUtils;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridModelListener;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractGriddedTable extends BasinTableModel3 {

  private BasinListenerAdapter3 basinWatcher;
  /**
   * Holds at most one grid watcher per subbasin-parameter pair, so a replaced grid stops pushing
   * values once its watcher is detached.
   */
  private final Map<SubbasinParameterKey, GridModelListener> cellEntries = new HashMap<>();

  AbstractGriddedTable(ComputationBuilder context) {
    super(context);
    this.basinWatcher = createBasinWatcher();
  }

  private BasinListenerAdapter3 createBasinWatcher() {
    return new BasinChangeWatcher(this, this.basinManager);
  }

  @Override
  public void dispose() {
    detachItems();
    super.dispose();
  }

  @Override
  void reapplySorter() {
    detachItems();
    super.reapplySorter();
    // A new basin watcher is needed here because detachItems above detached the previous one.
    this.basinWatcher = createBasinWatcher();
  }

  void detachItems() {
    this.basinWatcher.detach();
    for (GridModelListener watcher : this.cellEntries.values()) {
      if (watcher != null) {
        watcher.detach();
      }
    }
    this.cellEntries.clear();
  }

  void updateEntry(LossMethodType basin, Descriptor parameter, String gridName) {
    SubbasinParameterKey key = SubbasinParameterKey.of(basin.getBasin(), parameter);
    // A blank or missing name, or a grid not found below, returns early and leaves any existing
    // watcher for this key in place.
    if (gridName == null || gridName.isBlank()) {
      return;
    }
    DataType gridType = parameter.getFormat();
    CropGrid grid = ProjectDataRegistry.getGridData().find(gridName, gridType);
    if (grid == null) {
      return;
    }
    if (this.cellEntries.containsKey(key)) {
      this.cellEntries.get(key).detach();
      this.cellEntries.remove(key);
    }
    GridCellDataWatcher watcher = new GridCellDataWatcher(this, grid, basin, parameter);
    this.cellEntries.put(key, watcher);
  }

  void updateCellValues(LossMethodType basin, Descriptor parameter) {
    Subbasin subbasin = basin.getBasin();
    GridCell[] grid = subbasin.getCells().toArray(GridCell[]::new);
    // The results are paired with the cell array by index, so result[count] is taken as the value
    // of grid[count].
    double[] result = basin.getValues(parameter, grid);
    Map<BasinInfo, Object> cells = new HashMap<>();
    for (int count = 0; count < grid.length; count++) {
      cells.put(grid[count].getCell(), result[count]);
    }
    for (ElementView value : this.items) {
      if (value instanceof ParameterValueSetter item) {
        BasinInfo cell = value.getId();
        // Only rows of this subbasin are updated; a row whose cell got no value is given NaN,
        // formatted.
        if (cell.getSubbasinName().equals(subbasin.getName())) {
          item.setValue(parameter, NumberUtils.formatDouble((double) cells.getOrDefault(cell,
              Double.NaN)));
        }
      }
    }
  }
}
