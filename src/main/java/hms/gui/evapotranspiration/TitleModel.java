/*
 * Keeps the dialog's title in step with the model's name by calling updateTitle whenever the name
 * changes.
 */
package hms.gui.evapotranspiration;

import hms.model.ComputeLink;
import hms.model.ModelBase;

class TitleModel extends ComputeLink {
final EtDialog dialog;

TitleModel(
        EtDialog etDialog,
        ModelBase model
) {
    super(model);
    dialog = etDialog;
}

@Override
public void onNameChanged(String name) {
    dialog.updateTitle();
}
}
