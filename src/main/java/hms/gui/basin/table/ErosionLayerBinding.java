package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

/**
 * Keeps the model's basin name in step with the element that owns the sediment settings; the name
 * has no setter, so this writes the field and fires the event directly.
 */
class ErosionLayerBinding extends BasinEditorBase {

    final ErosionModel owner;

    ErosionLayerBinding(ErosionModel owner, Identifiable element) {
        super(element);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        owner.basinName = newName;
        owner.propertyChanges.firePropertyChange("name", oldName, newName);
    }
}
