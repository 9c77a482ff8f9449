package hms.gui.g.meteorology;

import hms.NodeType;
import hms.gui.editor.ComponentProvider;
import hms.model.met.MetModel;

import java.beans.PropertyChangeListener;

/**
 * The SubbasinPrecipitationPanel displays the components and data used to
 * describe the parameters used to define Precipitation at a Subbasin.
 *
 */
public class SubbasinPrecipitationPanel extends AbstractSubbasinPanel {

    private final transient SubbasinPrecipitationEditor editor;
    private final transient PropertyChangeListener listener;

    /**
     * Creates a SubbasinPrecipitationPanel.
     *
     * @param model contains the subbasin precipitation data to be edited
     * @param name the name of the subbasin
     */
    public SubbasinPrecipitationPanel(MetModel model, String name) {
        super(model, name);
        // The subbasin name selects the precipitation form; the editor is built before buildUi so
        // showEditor has something to show.
        this.editor = SubbasinPrecipitationEditor.createEditor(model.getPrecipitationMethod(),
                model.getSubbasinMet(name).getPrecipitation());
        this.listener = e -> showEditor(editor);
        // Refresh events from the editor rebuild this panel.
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
        // Base detach, editor detach, then listener removal, in that order.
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
