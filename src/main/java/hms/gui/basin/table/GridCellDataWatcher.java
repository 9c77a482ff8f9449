/*
 * Watches one crop grid for a single loss method and parameter. On any data, path or name change
 * it asks the owning table to recompute that parameter's per-cell values and push them into its
 * rows.
 */
package hms.gui.basin.table;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;
import hms.model.basin.LossMethodType;
import hms.model.Descriptor;
import hms.model.data.entry.DataSourceFactory;

class GridCellDataWatcher extends GridModelListener {

  final LossMethodType basin;
  final Descriptor parameter;
  final AbstractGriddedTable owner;

  GridCellDataWatcher(
      AbstractGriddedTable owner,
      CropGrid grid,
      LossMethodType basin,
      Descriptor parameter) {
    super(grid);
    this.owner = owner;
    this.basin = basin;
    this.parameter = parameter;
  }

  @Override
  public void onChange(DataSourceFactory gridData) {
    // The argument is not used; values are read again from the loss method.
    this.owner.updateCellValues(this.basin, this.parameter);
  }

  @Override
  public void onPathChanged(String cell) {
    this.owner.updateCellValues(this.basin, this.parameter);
  }

  @Override
  public void onNameChanged(String cell) {
    this.owner.updateCellValues(this.basin, this.parameter);
  }
}
