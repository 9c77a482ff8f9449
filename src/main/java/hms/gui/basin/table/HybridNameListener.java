/*
 * Forwards each property change of the watched identifiable to the parameter set's setName, which
 * fires a name event.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class HybridNameListener extends BasinEditorBase {

  final HybridParameterSet owner;
  HybridNameListener(HybridParameterSet owner, Identifiable identifiable) {
    super( identifiable );
    this.owner = owner;
  }

  @Override
  public void onPropertyChanged(String oldName, String newName) {
    owner.setName( newName );
  }

}
