package hms.model.data.grid;

import hec.heclib.util.HecTime;
import hms.model.data.entry.DataSourceFactory;

import org.locationtech.jts.geom.Coordinate;

/**
 * A grid listener with element-style hooks: the grid's events arrive as elementRenamed,
 * elementModified, sourceChanged and locationChanged. Every hook does nothing by default, so a
 * subclass overrides only the ones it needs.
 */
public class GridWatcher extends GridModelListener {

  public GridWatcher(CropGrid grid) {
    super(grid);
  }

  /** Stops listening to the grid. */
  public void dispose() {
    detach();
  }

  private String gridName() {
    return (getOwner() instanceof CropGrid) ? ((CropGrid) getOwner()).getName() : "";
  }

  @Override
  public void onModified(HecTime time) {
    elementModified(gridName());
  }

  @Override
  public void onNameChanged(String name) {
    elementRenamed(name, gridName());
  }

  @Override
  public void onPathChanged(String path) {
    elementRenamed(gridName(), path);
  }

  @Override
  public void onChange(DataSourceFactory window) {
    sourceChanged(window);
    super.onChange(window);
  }

  @Override
  protected void onLocationChanged(Coordinate location) {
    locationChanged(location);
  }

  public void elementRemoved(String oldName) {
  }

  public void elementAdded(String newName) {
  }

  public void elementRenamed(String name, String fullPath) {
  }

  public void elementModified(String name) {
  }

  public void sourceChanged(DataSourceFactory to) {
  }

  public void locationChanged(Coordinate location) {
  }
}
