package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

/**
 * Gives the owning snow row the new name whenever the watched element is renamed.
 */
class ReloadListener extends BasinEditorBase
{
  final SnowMeltEditor owner;

  ReloadListener(SnowMeltEditor owner, Identifiable model)
  {
    super(model);
    this.owner = owner;
  }

  @Override
  public void onPropertyChanged(java.lang.String oldFullName, java.lang.String newFullName)
  {
    owner.setName(newFullName);
  }
}
