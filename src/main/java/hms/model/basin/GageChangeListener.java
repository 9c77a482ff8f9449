package hms.model.basin;

import hms.model.BasinEditorBase;
import hms.model.data.SeriesKey;

/**
 * Listener provides notification of changes to a Land Surface Point gage
 * registry.
 */
public class GageChangeListener extends BasinEditorBase {

  public GageChangeListener(LandSurfacePoint point) {
    super(point);
  }

  /**
   * Default no-op; subclasses override only the events they handle.
   */
  public void onGageAdded(SeriesKey gage) {
  }

  public void onGageRemoved(SeriesKey gage) {
  }
  
  public void onSubbasinNameChanged( String newName ) {}

}
