package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

/**
 * Strategy to update the owner model with changes made to the {@code GriddedDeficitConstant} element name.
 */
class DeficitRateNameRelay extends BasinEditorBase {
    /**
     * owner is the editor whose listeners see the rename.
     */
    final DeficitRateEditor owner;

    /**
     * Creates the name change model
     *
     * @param model The owner model to update when the {@code GriddedDeficitConstant} element name has been changed
     * @param element The {@code Identifiable} element being observed for name changes
     */
    DeficitRateNameRelay(DeficitRateEditor model, Identifiable element) {
        super(element);
        this.owner = model;
    }

    @Override
    public void onPropertyChanged(String oldValue, String newValue) {
        // The element's rename is re-fired as a "name" property from the editor, so table
        // listeners can redraw the name column.
        owner.propertyChanges.firePropertyChange("name", oldValue, newValue);
    }
}
