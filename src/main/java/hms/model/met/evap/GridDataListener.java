/*
 * Sends name, description and time changes of one grid to the owning method's notifyChanged. That
 * call clears the method's cached elevation grid, so the next lookup fetches it again from the
 * registry.
 */
package hms.model.met.evap;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

class GridDataListener extends GridModelListener {
  private GriddedPenmanMonteithMethod owner;

  public GridDataListener(GriddedPenmanMonteithMethod station,
      CropGrid dataGrid) {
    super(dataGrid);
    owner = station;
  }

  @Override
  public void detach() {
    super.detach();
    // Clearing the owner leaves the detached listener holding no reference to the method.
    owner = null;
  }

  @Override
  public void onNameChanged(String newVersion) {
    owner.notifyChanged();
  }

  @Override
  public void onDescriptionChanged(String newVersion) {
    owner.notifyChanged();
  }

  @Override
  public void onTimeChanged(String oldTime, String newTime) {
    owner.notifyChanged();
  }

}
