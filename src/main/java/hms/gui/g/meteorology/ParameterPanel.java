package hms.gui.g.meteorology;

import hms.NodeType;
import hms.gui.editor.ComponentProvider;
import hms.model.met.MetModel;

import java.beans.PropertyChangeListener;

/**
 * Edits the temperature method of a meteorologic model.
 *
 */
public class ParameterPanel extends AbstractMetPanel {

    private final transient ParameterEditor editor;
    private final transient PropertyChangeListener listener;

    /**
     * Creates a new parameter panel for the specified meteorologic model.
     *
     * @param model contains the parameter data to be edited
     */
    public ParameterPanel(MetModel model) {
        super(model);
        this.editor = ParameterEditor.createEditor(model.getTemperatureMethod());
        // Rebuilds the panel rows whenever the editor reports a refresh.
        this.listener = e -> showEditor(editor);
        editor.addListener(listener);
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
        // Base detach, editor detach, then listener removal, so nothing reaches the cleared panel.
        editor.detachFromModel();
        editor.removeListener(listener);
    }

    @Override
    public boolean needsSave(NodeType type) {
        // Only the MET node depends on unsaved edits; other node types always give true.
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
