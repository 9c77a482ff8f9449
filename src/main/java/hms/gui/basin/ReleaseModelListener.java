package hms.gui.basin;

import hms.model.basin.Reservoir;
import hms.model.basin.StructureListenerAdapter;

/**
 * Passes the reservoir's renames on to a reservoir editor.
 */
class ReleaseModelListener extends StructureListenerAdapter {
    final ElementEditorBase owner;
    private ElementEditorBase panel;

    ReleaseModelListener(ElementEditorBase owner, ElementEditorBase panel, Reservoir reservoir) {
        super(reservoir);
        this.owner = owner;
        this.panel = panel;
    }

    public void release() {
        detach();
        // Later events find the panel null and end in the empty catch below.
        panel = null;
    }

    @Override
    public void onNameChanged(String value) {
        try {
            panel.setElementName(value);
        } catch (NullPointerException e) {
        } // indicates we were released
    }
}
