package hms.model.basin;

import hms.model.BasinEditorBase;
import hms.model.data.GageKey;

/**
 * Listener provides notification of changes to a Land Surface Point gage
 * registry.
 */
public class GageChangeListener extends BasinEditorBase {

  /**
   * Default no-op; subclasses override only the events they handle.
   */
  public void onGageAdded(GageKey gage) {
  }

  public void onGageRemoved(GageKey gage) {
  }
  
  public void onSubbasinNameChanged( String newName ) {}

}
