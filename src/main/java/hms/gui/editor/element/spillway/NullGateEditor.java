package hms.gui.editor.element.spillway;

import java.awt.Component;

/**
 * A Gui for editing an empty Gate value.
 */
class NullGateEditor extends GateEditorBase {

    @Override
    public void refresh() {
        // do nothing
    }

    @Override
    public Component[] getComponents() {
        // No rows, never modified, and apply does nothing, so SpillwayEditor can handle a missing
        // gate the same way as a real one.
        return new Component[0];
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void apply() {
        // do nothing
    }
}
