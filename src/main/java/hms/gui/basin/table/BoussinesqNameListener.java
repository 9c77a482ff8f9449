/*
 * Keeps the owner's row name in step with the basin element. On a name change, it stores the new
 * name and fires a "name" event carrying the old value.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class BoussinesqNameListener extends BasinEditorBase {
  final BoussinesqParams owner;

  BoussinesqNameListener(BoussinesqParams owner, Identifiable basin) {
    super(basin);

    this.owner = owner;
  }

  @Override
  public void onPropertyChanged(String old, String name) {
    owner.name = name;
    owner.changeSupport.firePropertyChange("name", old, name);
  }
}
