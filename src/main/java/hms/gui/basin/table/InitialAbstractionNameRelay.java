package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

/**
 * Strategy to update the owner model with changes made to the {@code GriddedScsLoss} element name.
 */
class InitialAbstractionNameRelay extends BasinEditorBase {
    /**
     * owner is the model whose listeners see the rename.
     */
    final InitialAbstractionModel owner;

    /**
     * Creates the name change model
     *
     * @param model The owner model to update when the {@code GriddedScsLoss} element name has been changed
     * @param element The {@code Identifiable} element being observed for name changes
     */
    InitialAbstractionNameRelay(InitialAbstractionModel model, Identifiable element) {
        super(element);
        this.owner = model;
    }

    @Override
    public void onPropertyChanged(String oldValue, String newValue) {
        // The element's rename is re-fired as a "name" property from the model, so table listeners
        // can redraw the name column.
        owner.propertyChanges.firePropertyChange("name", oldValue, newValue);
    }
}
