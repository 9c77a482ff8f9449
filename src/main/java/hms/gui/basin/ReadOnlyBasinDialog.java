/*
 * Panel for a source basin that edits nothing: it builds no components, applies nothing, reloads
 * nothing and never asks for a save, whatever the node type.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.model.basin.BasinModel2;
import hms.model.basin.SourceBasin;

public class ReadOnlyBasinDialog extends SfcEditorPanel {

    public ReadOnlyBasinDialog(SourceBasin m, BasinModel2 ew) {
        super(m, ew);
        initComponents();

    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void initComponents() {


    }

    /**
     * Both branches return false, so no node type ever makes this panel request a save.
     */
    @Override
    public boolean needsSave(NodeType type) {
        if (type.equals(NodeType.BASIN)) {
            return false;
        }

        return false;
    }

    /**
     * With no editable state, apply always reports success.
     */
    @Override
    public boolean apply() {
        return true;
    }

    @Override
    public void applyValue(String name) {

    }

    @Override
    public void reload() {

    }

}
