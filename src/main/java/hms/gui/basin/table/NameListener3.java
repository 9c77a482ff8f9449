/*
 * Forwards a name change on the watched basin element to its KWaveTransformRow by overwriting the
 * row's name and firing a "name" property change with both names.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

/**
 * Dedicated single object listener
 */
class NameListener3 extends BasinEditorBase {
    final KWaveTransformRow owner;

    NameListener3(KWaveTransformRow owner, Identifiable bc) {
        super(bc);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        owner.name = newName;
        owner.changeSupport.firePropertyChange("name", oldName, newName);
    }
}
