package hms.model.data.grid;

import hms.model.ComputeLink;
import hms.model.ModelBase;

/**
 * Convenience base class for providing listeners to grid events.
 */
public class DataListener extends ComputeLink {

  public DataListener(ModelBase component) {
    super(component);
  }

  /**
   * Empty default handlers let subclasses override only the events they need.
   */
  public void onGridAdded(CropGrid grid) {}

  public void onGridRemoved(CropGrid grid) {}

  public void onGridRenamed(String oldName, CropGrid grid) {}

  public void onGridReplaced(CropGrid oldGrid, CropGrid newGrid) {}

}
