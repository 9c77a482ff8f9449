package hms.model.met.gage;

import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.MetMethod;

/**
 * Receives notifications from a {@link DewPointGridMethod} when its
 * grid name or its grid selection method changes. Subclasses may
 * override the notifications they are interested in.
 */
public class DewPointGridObserver extends MetMethod {
  
  /**
   * Observers are tied to one method at construction.
   */
  public DewPointGridObserver(DewPointGridMethod owner) {
    super(owner);
  }

  /**
   * This method is invoked when the name of the grid that is used
   * to load dew point values changes.
   * @param name the new grid name
   */
  public void onGridNameChanged(String name) {
    // do nothing by default
  }

  /**
   * This method is invoked when the method that is used to select
   * among grids changes.
   * @param method the new selection method
   */
  public void onGridSelectionChanged(TimeShiftMethod method) {
    // do nothing by default
  }

}
