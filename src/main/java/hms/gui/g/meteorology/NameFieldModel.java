package hms.gui.g.meteorology;

import hms.model.ComputeLink;
import hms.model.ModelBase;

/**
 * Name link on a model that copies each new name into the panel's name value label when the model
 * reports a rename.
 */
class NameFieldModel extends ComputeLink {

    final AbstractMetPanel panel;

    NameFieldModel(AbstractMetPanel panel, ModelBase model) {
        super(model);
        this.panel = panel;
    }

    @Override
    public void onNameChanged(String newName) {
        panel.nameValueField.setValue(newName);
    }

}
