package hms.model.met.gage;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.CropGrid;
import hms.model.met.CropGridListener;

import org.locationtech.jts.geom.Coordinate;

/**
 * Monitors a dew point temperature grid and invalidates the values
 * of the owning method whenever the grid changes.
 */
class DewPointGridListener extends CropGridListener {
  
 
  /**
   * Set to null by reset; events arriving after that would fail on this reference.
   */
  private DewPointGridMethod owner;

  /**
   * Constructs from an owner and a dew point temperature grid.
   * @param method the owner
   * @param grid the grid to monitor
   */
  public DewPointGridListener(DewPointGridMethod method, CropGrid grid) {
    super(grid);
    owner = method;
  }

  /**
   * Clears the owner reference.
   */
  @Override
  public void reset() {
    super.reset();
    owner = null;
  }

  /**
   * Invalidates the owner's values.
   * @param label the grid's new label
   */
  @Override
  public void onLabelChanged(String label) {
    // Each change to the watched grid invalidates the owner's values in the same way.
    owner.invalidateValues();
  }

  /**
   * Invalidates the owner's values.
   * @param text the grid's new text
   */
  @Override
  public void onTextChanged(String text) {
    owner.invalidateValues();
  }

  /**
   * Invalidates the owner's values.
   * @param units the grid's new units
   */
  @Override
  public void onUnitChanged(String units) {
    owner.invalidateValues();
  }

  /**
   * Invalidates the owner's values.
   */
  @Override
  public void onRangeChanged(String time, String type) {
    owner.invalidateValues();
  }

  @Override
  public void onRecordChanged(DataSourceFactory factory) {
    owner.invalidateValues();
  }

  /**
   * Invalidates the owner's values.
   * @param position the grid's new location
   */
  @Override
  public void onLocationChanged(Coordinate position) {
    owner.invalidateValues();
  }

}
