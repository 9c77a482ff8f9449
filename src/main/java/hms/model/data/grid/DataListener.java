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

  public void onGridRenamed(String oldName, CropGrid grid) {
    // A rename is also handed on under the names the panels listen for.
    onGridChanged(oldName, grid);
    onParameterChanged(oldName, grid);
  }

  public void onGridChanged(String oldName, CropGrid grid) {}

  public void onParameterChanged(String oldName, CropGrid grid) {}

  public void onGridReplaced(CropGrid oldGrid, CropGrid newGrid) {}

}
