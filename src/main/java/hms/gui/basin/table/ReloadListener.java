package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

/**
 * Rebuilds the owning table's current content whenever the watched element is renamed.
 */
class ReloadListener extends BasinEditorBase
{
  final TemperatureIndexTable owner;

  ReloadListener(TemperatureIndexTable owner, Identifiable model)
  {
    super(model);
    this.owner = owner;
  }

  @Override
  public void onPropertyChanged(java.lang.String oldFullName, java.lang.String newFullName)
  {
    owner.reload(owner.current);
  }
}
