package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

/**
 * Forwards renames of the subbasin to the energy budget snow row's name.
 */
class SnowElementListener extends BasinEditorBase {
    final SnowSoilParameters owner;

    SnowElementListener(SnowSoilParameters owner, Identifiable model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        owner.setName(newName);
    }
}
