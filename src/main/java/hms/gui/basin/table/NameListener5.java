/*
 * Copies a basin element's new name into a SubbasinRow and announces it as a "name" property
 * change carrying the old and new names.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class NameListener5 extends BasinEditorBase
{
  final SubbasinRow owner;

  NameListener5(SubbasinRow owner, Identifiable model)
  {
    super(model);
    this.owner = owner;
  }

  @Override
  public void onPropertyChanged(java.lang.String oldName, java.lang.String newName)
  {
    owner.name = newName;
    owner.changeSupport.firePropertyChange("name", oldName, newName);
  }
}
