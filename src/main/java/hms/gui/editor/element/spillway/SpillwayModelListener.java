package hms.gui.editor.element.spillway;

import hms.model.basin.hydraulics.AbstractSpillway;
import hms.model.basin.hydraulics.SpillwayGate;
import hms.model.basin.hydraulics.SpillwayListener;

/**
 * A model listener for a Reservoir Spillway that rebuilds the gate part of the editor
 * when a gate is modified.
 */
class SpillwayModelListener extends SpillwayListener {

    final SpillwayEditor editor;

    SpillwayModelListener(SpillwayEditor editor, AbstractSpillway spillway) {
        super(spillway);
        this.editor = editor;
    }

    @Override
    public void onGateModified(SpillwayGate gate) {
        editor.refreshGateMethod();
        editor.updateGateEditor();
        editor.reload();
    }
}
