package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

/**
 * Gives the gridded temperature index snow row the subbasin's new name after a rename.
 */
class SweHandler extends BasinEditorBase {
    final SnowmeltEditorModel owner;

    SweHandler(SnowmeltEditorModel owner, Identifiable subbasin) {
        super(subbasin);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        owner.setName(newName);
    }
}
