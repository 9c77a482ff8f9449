package hms.model.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

/**
 * Marks the basin out of date whenever the watched data entry changes.
 */
class BasinChangeListener extends DataEntryListener {

  private Subbasin basin;

  public BasinChangeListener(Subbasin basin, DataEntry dataEntry) {
    super(dataEntry);
    this.basin = basin;
  }

  @Override
  public void detach() {
    super.detach();
    // Clearing the reference lets the basin be collected after detach; any later change callback
    // would then throw a NullPointerException.
    this.basin = null;
  }

  // Any change to the watched entry marks the basin as no longer up to date.
  @Override
  public void onNameChanged(String oldName) {
    basin.markStale();
  }

  @Override
  public void onFilePathChanged(String oldPath) {
    basin.markStale();
  }

  @Override
  public void onReset() {
    basin.markStale();
  }
}
