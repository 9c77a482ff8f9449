package hms.gui.g.meteorology;

import hms.model.met.MetModel;
import hms.model.met.MetNameModel;

/**
 * Name link on a meteorologic model that updates the subbasin label only when its current text
 * matches the old name ignoring case; for example, a label "Basin A" with old name "basin a"
 * becomes the new name, while renames of other items leave it unchanged.
 */
class SubbasinNameModel extends MetNameModel {

    final AbstractSubbasinPanel panel;

    SubbasinNameModel(AbstractSubbasinPanel panel, MetModel model) {
        super(model);
        this.panel = panel;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        if (panel.nameField2.getValue().equalsIgnoreCase(oldName)) {
            panel.nameField2.setValue(newName);
        }
    }

}
