package hms.gui.g.meteorology;

import hms.NodeType;
import hms.gui.editor.ComponentProvider;
import hms.model.met.MetModel;

import java.beans.PropertyChangeListener;

/**
 * Edits the shortwave radiation method of a meteorologic model.
 *
 */
public class RadiationPanel extends AbstractMetPanel {

    private final transient RadiationEditor editor;
    private final transient PropertyChangeListener listener;

    /**
     * Creates a new RadiationPanel for the specified meteorologic model.
     *
     * @param model contains the radiation data to be edited
     */
    public RadiationPanel(MetModel model) {
        super(model);
        this.editor = RadiationEditor.createEditor(model.getShortwaveMethod());
        // Rebuilds the panel rows whenever the editor reports a refresh.
        this.listener = e -> showEditor(editor);
        editor.addListener(listener);
        // Editor and listener must be set before buildUi and showEditor use them.
        buildUi();
        showEditor(editor);
    }

    @Override
    public boolean apply() {
        editor.applyChanges();
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Order is base detach, then editor detach, then listener removal, so no refresh reaches a
        // cleared panel.
        editor.detachFromModel();
        editor.removeListener(listener);
    }

    @Override
    public boolean needsSave(NodeType type) {
        // Only the MET node depends on unsaved edits; every other node type always gives true.
        if (type.equals(NodeType.MET)) {
            return editor.isModified();
        } else {
            return true;
        }
    }

    @Override
    public ComponentProvider getEditor() {
        return editor;
    }

}
