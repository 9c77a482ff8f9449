/*
 * Keeps a SubbasinParameterModel's name in step with its element. On each rename it stores the new
 * name and then fires a name event.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class NameListener6 extends BasinEditorBase {

  final SubbasinParameterModel model;

  NameListener6(final SubbasinParameterModel model,
      final Identifiable subbasin) {
    super(subbasin);
    this.model = model;
  }

  @Override
  public void onPropertyChanged(String oldValue, String newValue) {
    // The field is set first so that listeners reading getName during the event see the new value.
    model.name = newValue;
    model.changeSupport.firePropertyChange("name", oldValue, newValue);
  }

}
