/*
 * Copies the value of any property change reported for the basin element into
 * SnowPropertiesModel.setName, whatever property name was reported.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class NameSyncModel extends BasinEditorBase {
    final SnowPropertiesModel owner;

    NameSyncModel(SnowPropertiesModel owner, Identifiable model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(String name, String value) {
        owner.setName(value);
    }
}
