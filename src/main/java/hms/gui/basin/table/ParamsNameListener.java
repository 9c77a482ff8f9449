/*
 * Keeps a ParamsEditor's name in step with the identifiable element it observes.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class ParamsNameListener extends BasinEditorBase {
  final ParamsEditor owner;
  ParamsNameListener(ParamsEditor owner, Identifiable identifiable) {
    super(identifiable);
    this.owner = owner;
  }

  @Override
  public void onPropertyChanged(String oldName, String newName) {
    // The field is updated before the event fires, so any listener that reads the name sees the
    // new value.
    owner.name = newName;
    owner.changeSupport.firePropertyChange("name", oldName, newName);
  }
}
