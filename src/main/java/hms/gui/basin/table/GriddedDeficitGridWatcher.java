/*
 * Follows setting changes of one gridded deficit-constant loss method and refreshes the matching
 * column in the owning table. A type change only recomputes that parameter's cell values. A
 * grid-name change first rebinds the grid watcher through updateEntry and then recomputes, so
 * later edits to the new grid also reach the rows.
 */
package hms.gui.basin.table;

import hms.model.basin.loss.GriddedDeficitConstant;
import hms.model.basin.GridType;
import hms.model.basin.loss.DeficitParameter;

class GriddedDeficitGridWatcher extends DeficitStateListener {

  /**
   * Method whose cell values are recomputed; the table model passes the same instance as the
   * listened basin.
   */
  final GriddedDeficitConstant grid;
  final GriddedDeficitConstantTableModel owner;

  GriddedDeficitGridWatcher(
      GriddedDeficitConstantTableModel owner,
      GriddedDeficitConstant basin, GriddedDeficitConstant grid) {
    super(basin);
    this.owner = owner;
    this.grid = grid;
  }

  @Override
  public void initialDeficitTypeChanged(GridType stateType) {
    this.owner.updateCellValues(this.grid, DeficitParameter.INITIAL_DEFICIT);
  }

  @Override
  public void initialDeficitGridChanged(String grid) {
    // updateEntry runs first so the watcher follows the new grid; for a blank or unknown name the
    // old watcher stays, and values are still recomputed.
    this.owner
        .updateEntry(this.grid, DeficitParameter.INITIAL_DEFICIT, grid);
    this.owner.updateCellValues(this.grid, DeficitParameter.INITIAL_DEFICIT);
  }

  @Override
  public void maximumDeficitTypeChanged(GridType stateType) {
    this.owner.updateCellValues(this.grid, DeficitParameter.MAXIMUM_DEFICIT);
  }

  @Override
  public void maximumDeficitGridChanged(String grid) {
    this.owner.updateEntry(this.grid, DeficitParameter.MAXIMUM_DEFICIT, grid);
    this.owner.updateCellValues(this.grid, DeficitParameter.MAXIMUM_DEFICIT);
  }

  @Override
  public void percolationRateTypeChanged(GridType stateType) {
    this.owner
        .updateCellValues(this.grid, DeficitParameter.PERCOLATION_RATE);
  }

  @Override
  public void percolationRateGridChanged(String grid) {
    this.owner
        .updateEntry(this.grid, DeficitParameter.PERCOLATION_RATE, grid);
    this.owner
        .updateCellValues(this.grid, DeficitParameter.PERCOLATION_RATE);
  }

  @Override
  public void percentImperviousTypeChanged(GridType stateType) {
    this.owner
        .updateCellValues(this.grid, DeficitParameter.PERCENT_IMPERVIOUS);
  }

  @Override
  public void imperviousAreaGridChanged(String grid) {
    this.owner
        .updateEntry(this.grid, DeficitParameter.PERCENT_IMPERVIOUS, grid);
    this.owner
        .updateCellValues(this.grid, DeficitParameter.PERCENT_IMPERVIOUS);
  }
}
