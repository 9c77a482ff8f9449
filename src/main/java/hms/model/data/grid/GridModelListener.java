/*
 * Gives grid listeners an empty hook for each kind of change a CropGrid reports, so a subclass
 * overrides only the hooks it needs. A window change is split into a code call, a label call and a
 * combined call.
 */
package hms.model.data.grid;

import hms.model.data.TimestampListener;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gridmapping.GridMapping;

import javax.measure.Unit;

import org.locationtech.jts.geom.Coordinate;

/**
 * Callback functions for responding to grid state changes.
 *
 * @see CropGrid
 */
public class GridModelListener extends TimestampListener {
  
  public GridModelListener(CropGrid grid) {
    super(grid);
  }
  
  // <editor-fold desc="Structure Changed">
  
  @Override
  public void onChange(DataSourceFactory window) {
    // All three hooks run on every window change, even when only one of the code and the label
    // differs.
    onCodeChanged(window.getCode());
    onDescriptionChanged(window.getLabel());
    onTimeChanged(window.getCode(), window.getLabel());
  }
  
  protected void onCodeChanged(String name) {
  }
  
  protected void onDescriptionChanged(String description) {
  }
  
  protected void onTimeChanged(String watershedName, String name) {
  }
  
  protected void onUnitChanged(Unit<?> units) {
  }
  
  protected void onLocationChanged(Coordinate stormCenter) {
  }
  
  protected void onProjectionChanged(GridMapping projection) {
  }
  
  // </editor-fold>
  
}
