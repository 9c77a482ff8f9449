/*
 * Model listener that updates the editor frame's title whenever the watched model is renamed;
 * other callbacks keep ComputeLink's behavior.
 */
package hms.gui.basin.table;

import hms.model.ComputeLink;
import hms.model.ModelBase;

class RefreshingModelListener extends ComputeLink {

    final ElementEditorFrame owner;

    RefreshingModelListener(ElementEditorFrame owner, ModelBase baseModel) {
        super(baseModel);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String name) {
        this.owner.updateTitle();
    }
}
