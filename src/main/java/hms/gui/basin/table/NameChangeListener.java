/*
 * Copies a changed name into a CanopyParameters row and fires a "name" property change, passing
 * the callback's first argument as the old value and the new name as the new value.
 */
package hms.gui.basin.table;

class NameChangeListener extends hms.model.BasinEditorBase {
    final CanopyParameters owner;

    NameChangeListener(CanopyParameters parameters, hms.model.Identifiable host) {
        super(host);
        this.owner = parameters;
    }

    @Override
    public void onPropertyChanged(String parameterName, String value) {
        owner.name = value;
        owner.changeSupport.firePropertyChange("name", parameterName, value);
    }
}
