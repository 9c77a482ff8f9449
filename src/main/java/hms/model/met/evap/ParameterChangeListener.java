/*
 * Callbacks that do nothing, which GriddedPenmanMonteithMethod calls on albedo and elevation-grid
 * changes; subclasses override them to react.
 */
package hms.model.met.evap;

import hms.ParameterValue;

public class ParameterChangeListener extends EvapTask {

  public ParameterChangeListener(GriddedPenmanMonteithMethod owner) {
    super(owner);
  }

  public void onValueChanged(ParameterValue newValue) {

  }

  public void onGridNameChanged(String newName) {

  }
}
