/*
 * Keeps an ErosionElement's name in step with its basin element. A name change writes the owner's
 * package-private field directly and fires it again as a "name" property change.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class BurnNameBinding extends BasinEditorBase {
    final ErosionElement owner;

    BurnNameBinding(ErosionElement owner, Identifiable basin) {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(String oldValue, String value) {
        owner.name = value;
        owner.changeSupport.firePropertyChange("name", oldValue, value);
    }
}
