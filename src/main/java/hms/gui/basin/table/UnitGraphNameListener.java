package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

/**
 * Responsible for observing changes to the unit graph name
 * and passing those changes on to the view
 */
class UnitGraphNameListener extends BasinEditorBase {
  final UnitGraphItem owner;
  /**
   * The owner is assigned before super so that callbacks from the base constructor can reach it.
   */
  UnitGraphNameListener(UnitGraphItem owner, Identifiable identifiable) {
    super(identifiable);
    this.owner = owner;
  }

  @Override
  public void onPropertyChanged(String oldName, String newName) {
    // The name is updated before the event fires, so listeners read the new value through getName.
    owner.name = newName;
    owner.changeSupport.firePropertyChange("name", oldName, newName);
  }
}
