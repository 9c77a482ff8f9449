/*
 * Mirrors a rename of the watched element into the row's name field, then re-fires it to the row's
 * listeners as "name".
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class BasinNameListener extends BasinEditorBase {
  final ReachRow2 row;

  BasinNameListener(ReachRow2 row, Identifiable initial) {
    super(initial);
    this.row = row;
  }

  @Override
  public void onPropertyChanged(String oldName, String newName) {
    row.name = newName;
    row.changeSupport.firePropertyChange("name", oldName, newName);
  }
}
